/*
 * Turns an incoming push payload into a system notification that opens the DreamWorld activity.
 * onMessage parses the JSON carried in the "body" extra into a UMessage, tries to download the
 * image named by its "main_img" extra, and hands the result to one of two builders: a plain
 * notification when no bitmap was obtained, a big-picture one otherwise. Both builders copy the
 * "class", "path_wide" and "key" extras into the launch intent and post under notification id 0.
 * Any parse or build failure is only logged.
 */
package com.tellavex.KidsSamsungChina;

import Bluepin.lib.NDKVarDefine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.tellavex.kidsworld.common.DreamWorld;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));

            Bitmap bigpicture = null;
            // The download runs synchronously inside onMessage. A network error leaves bigpicture
            // null, and so does data BitmapFactory cannot decode, since decodeStream returns null
            // rather than throwing.
            if (msg.extra != null && msg.extra.get("main_img") != null) {
                try {
                    URL url = new URL(msg.extra.get("main_img"));
                    URLConnection ucon = url.openConnection();
                    ucon.connect();
                    BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream());
                    bigpicture = BitmapFactory.decodeStream(bis);
                    bis.close();
                } catch (Exception e) {
                    // falls back to the plain notification below
                }
            }
            // For example, a message without "main_img", or one whose image fails to load, takes
            // the plain path; only a decoded bitmap selects the big-picture layout.
            if (bigpicture == null) {
                notification(context, msg);
            } else {
                notificationWithBigPicture(context, msg, bigpicture);
            }

        } catch (Exception e) {
            UmLog.e(TAG, e.getMessage());
        }

    }

    /**
     * Shows the message title as the content title and the message text as both content text and
     * ticker.
     */
    private static void notification(Context context, UMessage message) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = MyPushIntentService.getIdentifier(context, "noti_icon", "drawable");
        CharSequence title = message.title;
        CharSequence tickerText = message.text;
        long when = System.currentTimeMillis();

        // Empty-string defaults mean DreamWorld always receives all three string extras, even when
        // the push carries no extra map at all.
        String Town_ClassName  = "";
        String Town_PathWide = "";
        String Town_Key = "";
        if(message.extra!=null&&message.extra.get("class")!=null) {
                Town_ClassName = message.extra.get("class");
        }
        if(message.extra!=null&&message.extra.get("path_wide")!=null) {
                Town_PathWide = message.extra.get("path_wide");
        }
        if(message.extra!=null&&message.extra.get("key")!=null) {
                Town_Key = message.extra.get("key");
        }
        
        Intent i = new Intent(context.getApplicationContext(),DreamWorld.class);
        i.putExtra(NDKVarDefine.STARTTOWNCLASS, Town_ClassName);
        i.putExtra(NDKVarDefine.STARTTOWNPATHWIDE, Town_PathWide);
        i.putExtra(NDKVarDefine.STARTTOWNKEY, Town_Key);
        // A fresh value from 0 to 999999 is drawn for every notification.
        i.putExtra(NDKVarDefine.STARTTOWNID, new Random().nextInt(1000000));
 
        // The request code is the process id and the target is always DreamWorld, so notifications
        // posted by the same process resolve to the same PendingIntent. FLAG_UPDATE_CURRENT then
        // overwrites its extras with the newest ones.
        PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), android.os.Process.myPid(), i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification mNoti = new NotificationCompat.Builder(context)
            .setContentTitle(title)
            .setContentText(tickerText)
            .setSmallIcon(icon)
            .setTicker(tickerText)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .build();
        
        // Id 0 is shared with notificationWithBigPicture, so each new notification of either kind
        // replaces the one currently shown.
        mgr.notify(0, mNoti);

    }

    /**
     * Looks up a resource id in this app's package, returning 0 when nothing matches. With a null
     * type, name must be fully qualified, as in "package:type/entry", because no default type or
     * package is supplied.
     */
    public static int getIdentifier(Context context, String name, String type) {
        int returnValue;
        if (type != null)
            returnValue = context.getResources().getIdentifier(name, type, context.getPackageName());
        else
            returnValue = context.getResources().getIdentifier(name, null, null);
        return returnValue;
    }

    /**
     * Builds the same launch intent and PendingIntent as notification, but the ticker here shows
     * the title instead of the text, and the expanded view shows the downloaded banner.
     */
    private static void notificationWithBigPicture(Context context, UMessage message, Bitmap banner) {
        String Town_ClassName  = "";
        String Town_PathWide = "";
        String Town_Key = "";
        if(message.extra!=null&&message.extra.get("class")!=null) {
                Town_ClassName = message.extra.get("class");
        }
        if(message.extra!=null&&message.extra.get("path_wide")!=null) {
                Town_PathWide = message.extra.get("path_wide");
        }
        if(message.extra!=null&&message.extra.get("key")!=null) {
                Town_Key = message.extra.get("key");
        }
        
        Intent i = new Intent(context.getApplicationContext(),DreamWorld.class);
        i.putExtra(NDKVarDefine.STARTTOWNCLASS, Town_ClassName);
        i.putExtra(NDKVarDefine.STARTTOWNPATHWIDE, Town_PathWide);
        i.putExtra(NDKVarDefine.STARTTOWNKEY, Town_Key);
        i.putExtra(NDKVarDefine.STARTTOWNID, new Random().nextInt(1000000));
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), android.os.Process.myPid(), i, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence title = message.title;

        int icon = MyPushIntentService.getIdentifier(context, "noti_icon", "drawable");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon).setTicker(title)
                .setContentTitle(title).setContentText(message.text).setAutoCancel(true);

        // In the expanded state the title and text move into the big-picture style, with the text
        // shown as the summary under the image.
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(message.text);

        style.bigPicture(banner);
        builder.setStyle(style);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        // Builds notification and issues it
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }
}
