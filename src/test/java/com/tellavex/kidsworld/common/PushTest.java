/*
 * Starts MyPushIntentService with a push body in its intent and checks the notification it posts
 * and the intent inside that notification. The service posts from another thread, so push polls
 * through PageScript.await for notification 0, for up to 200 rounds of 25 ms. A local HttpServer
 * serves the picture when one should load, and whether it loads decides between the big-picture
 * and the plain notification.
 */
package com.tellavex.kidsworld.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tellavex.KidsSamsungChina.MyPushIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import Bluepin.lib.NDKActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The extra fields each test sends; class, path_wide and key reappear in NDKActivity's
	 * TOWN_START fields once DreamWorld starts from the notification.
	 */
	private static final String TOWN = "\"class\":\"Town\",\"path_wide\":\"town/a_wide\",\"key\":\"k7\"";

	// Umeng delivers the message to the push service; its worker thread posts notification 0
	private static Notification push(String extra) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		String body = "{\"body\":{\"title\":\"New town\",\"text\":\"Come and see\"},\"extra\":{" + extra + "}}";
		Intent message = new Intent(app, MyPushIntentService.class).putExtra("body", body);
		// Flags 0 and start id 1 stand for one delivered message.
		Robolectric.buildService(MyPushIntentService.class, message).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		PageScript.await(() -> notifications.getNotification(0) != null);
		// If no notification arrives within about 5 s this returns null and the caller's
		// assertions fail on it.
		return notifications.getNotification(0);
	}

	@Test
	public void pushWithPictureOpensDreamWorldAtItsTown() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port; the server is stopped as soon as push returns,
		// so the picture must already have been fetched by the time the notification is posted.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/banner.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		Notification notification;
		try {
			notification = push(TOWN + ",\"main_img\":\"http://localhost:" + server.getAddress().getPort() + "/banner.png\"");
		} finally {
			server.stop(0);
		}

		assertEquals("New town Come and see", notification.extras.getString(Notification.EXTRA_TITLE) + " " + notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
		// The intent saved in the content PendingIntent starts DreamWorld, as a tap on the
		// notification would.
		KidsWorldApp.startDreamWorld(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Town town/a_wide k7", NDKActivity.TOWN_STARTCLASSNAME + " " + NDKActivity.TOWN_STARTPATHWIDE + " " + NDKActivity.TOWN_STARTKEY);
	}

	@Test
	public void pushWithoutAPictureIsPlain() throws Exception {
		// Nothing is served at this address, so the picture fails: no template is set, and the
		// text also appears as the ticker.
		Notification notification = push(TOWN + ",\"main_img\":\"http://localhost:9/none.png\"");

		assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Come and see", notification.tickerText.toString());
		assertEquals("Town", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("STARTTOWNCLASS"));
	}
}
