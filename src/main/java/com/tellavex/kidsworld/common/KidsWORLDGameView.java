/*
 * Shows a web game page full-screen in a WebView, with a close button on top and a modal spinner
 * dialog until the page finishes or fails. The constructor builds the views and the dialog,
 * registers the "kidsworld_game" JavaScript bridge, and starts the load, which is a POST when the
 * URL carries a body. The page calls the bridge to report rank rewards, which credit coins through
 * NativeMethod and show a result dialog on the UI thread, or to ask for a plain popup. The dialog
 * is shared through m_progressdlg, which dismissprogressdlg nulls; a check 200 ms after
 * construction reads it to decide whether to add a hidden close button over the spinner.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.Config;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellavex.KidsSamsungChina.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class KidsWORLDGameView extends android.widget.FrameLayout {
    private WebView m_Web                   = null;
    private Context m_Context               = null;
    /**
     * Reset on every reward dialog build and set true only on a credited reward; the OK listener
     * reads it, so the coin sound plays only after a successful reward.
     */
    boolean         isNeedCoinsound         = false;

    public FrameLayout      webprogressframe;
    /**
     * Becomes null once dismissprogressdlg runs, which also tells the delayed close-button check
     * that loading has ended.
     */
    public Dialog           m_progressdlg; 

    /**
     * Exposed to page scripts as "kidsworld_game"; its methods run on the WebView's JavaScript
     * thread, not the UI thread, so UI work is posted with runOnUiThread.
     */
    private class KidsWORLD_Game {
        @JavascriptInterface
        public void get_rank_reward(String jsonData){
            final String responseCode_;
            final String coin_;
            final String type_;
            
            // These defaults stand if parsing fails part-way; for example, {"code":"1000"} alone
            // throws at "point", leaving coin "0" and type "reward", so the success branch credits
            // 0 coins.
            String responseCode = "3000";
            String coin         = "0";
            String type         = "reward";
            
            try {
                JSONObject jsobject = new JSONObject(jsonData);
                responseCode   = jsobject.getString("code");
                coin           = jsobject.getString("point");
                type           = jsobject.getString("type");
                jsobject.getString("rank");
            } catch (Exception e) { }
            
            // Final copies let the anonymous Runnable below capture the parsed values.
            responseCode_ = responseCode;
            coin_         = coin;
            type_         = type;
            
            NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextThemeWrapper cw = new ContextThemeWrapper(m_Context, Config.dialogTheme);
                    AlertDialog.Builder aler = new AlertDialog.Builder(cw);
                    String btnMsg = NDKActivity.getLocalizedString("ok");
                    isNeedCoinsound = false;
                    if (responseCode_.equals("1000")) {
                        // The total is computed before addOtherCoin runs, so it shows the balance
                        // after crediting; with point "30" and a current balance of 100 the
                        // message ends in 130.
                        aler.setMessage(coin_ + " " + NDKActivity.getLocalizedString("receive_coin") + " " + (NativeMethod.getCoin()+Integer.parseInt(coin_)));
                        NativeMethod.addOtherCoin(Integer.parseInt(coin_), type_);
                        isNeedCoinsound = true;
                    } else if (responseCode_.equals("2000")) {
                        aler.setMessage(NDKActivity.getLocalizedString("already_received_reward"));  
                    } else {
                        aler.setMessage(NDKActivity.getLocalizedString("no_receive_reward"));
                    }
                    
                    // The sound plays only when OK is pressed; cancelling the dialog with back
                    // skips it.
                    aler.setPositiveButton(btnMsg,new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (isNeedCoinsound) { NativeMethod.playCoinMP3();}
                        }
                    });
                    
                    aler.setCancelable(true);
                    Dialog alertDialog = aler.create();
                    alertDialog.show();
                    
                    // These views are looked up only after show(), because the dialog's message
                    // and button views exist only once it has been created.
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    if( textView != null){
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NDKVarDefine.DIALOGMESSAGESIZE);
                        textView.setGravity(Gravity.CENTER);
                    }
                    Button btn1 = ((AlertDialog)alertDialog).getButton( AlertDialog.BUTTON_POSITIVE );
                    if( btn1 != null){
                        btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NDKVarDefine.DIALOGBUTTONSIZE);
                    }
                }
            });
        }
        /**
         * Shows the page's text in a native dialog with a single yes button; the callback ignores
         * the chosen action.
         */
        @JavascriptInterface
        public void default_popup(String msg){
            NDKActivityHandler.DialogCallback call = new NDKActivityHandler.DialogCallback() {
                @Override
                public void onDialogComplete(String sAction) {

                }
            };
            NDKActivity.ShowDialogFromJava(msg, NDKVarDefine.BUTTON_TYPE_YES, null, call, false);
        }
    }

    public KidsWORLDGameView(Context context, String url) {
        // The layout and the WebView use the application context, while m_Context keeps the
        // caller's context for the dialog theme, the window service and resource lookup.
        super(context.getApplicationContext());
        android.widget.FrameLayout.LayoutParams webView_layout = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        webView_layout.gravity = Gravity.CENTER;
        
        m_Context = context;
        isNeedCoinsound = false;
        m_Web = (new WeakReference<WebView>(new WebView(context.getApplicationContext()))).get();
        addView(m_Web, webView_layout);
        addView(addCloseButton());
        // This runs before any layout, so the WebView's width is still 0 here and getScale takes
        // its display-width fallback.
        m_Web.setInitialScale(getScale());
        
        try{            
            // The SDK string is parsed inside try so a parse failure only skips the call; a text
            // zoom of 100 keeps page text independent of the system font scale.
            if ( Integer.parseInt( android.os.Build.VERSION.SDK ) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                m_Web.getSettings().setTextZoom(100);
            }
        }catch (Exception e) {  }       
        
        /*******************************************************
         * Load Animation View
         */
        webprogressframe = new FrameLayout(NDKActivity.BSC_Activity);       
        // The spinner frame spans the whole display, so the dialog covers the screen while
        // loading.
        android.widget.FrameLayout.LayoutParams webprogressframe_layout = new android.widget.FrameLayout.LayoutParams(
                NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getWidth(),
                NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getHeight());
        webprogressframe_layout.gravity = Gravity.TOP | Gravity.LEFT;

        ProgressBar webprogress = new ProgressBar(NDKActivity.BSC_Activity);
        android.widget.FrameLayout.LayoutParams webprogress_layout = new android.widget.FrameLayout.LayoutParams(
                (int)GetSizeResolution.getinstance().get_BSC_width(50),
                (int)GetSizeResolution.getinstance().get_BSC_height(50));
        webprogress_layout.gravity = Gravity.CENTER;
        webprogress.setLayoutParams(webprogress_layout);
        webprogressframe.addView(webprogress);
        
        // Cancelling the spinner dialog, for example with back, removes the whole game view
        // through the helper.
        m_progressdlg = new Dialog(NDKActivity.BSC_Activity, R.style.webdlg);
        m_progressdlg.addContentView(webprogressframe, webprogressframe_layout);
        m_progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KidsWORLDGGHelper.KWGameViewRemove();
            }
        });
        // Shown before the load starts; onPageFinished, onReceivedError and onReceivedSslError
        // each dismiss it.
        m_progressdlg.show();
        
        m_Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_Web.getSettings().setJavaScriptEnabled(true);
        m_Web.getSettings().setSupportZoom(true);   
        // Registered before the load so the page's scripts can reach the bridge from the first
        // load.
        m_Web.addJavascriptInterface(new KidsWORLD_Game(), "kidsworld_game");

        m_Web.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KidsWORLDGameView.this.dismissprogressdlg();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url); 
                KidsWORLDGameView.this.dismissprogressdlg();
                // onPageFinished can fire more than once for one load; repeat calls are harmless
                // because dismissprogressdlg does nothing once the field is null.
                NDKActivity.removeSplashImage();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                boolean result = true;
                Uri uri = Uri.parse(url);
                if ("play.google.com".equals(uri.getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + uri.getQuery()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        m_Context.getApplicationContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) { // no store app on the device
                    }
                }
                //Amazon market
                else if( url.contains("amzn://apps/android") ){
                    KidsWORLDGGHelper.openAppStore(url);
                }
                else { result = false; }
                
                return result;
            }
            @Override
            public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
                // The load is cancelled on any SSL error and only the spinner is removed; the game
                // view stays open.
                handler.cancel();
                KidsWORLDGameView.this.dismissprogressdlg();
            }
        });
        
        // for postData
        if( !url.startsWith("http://") && !url.startsWith("https://") ){
            url = "http://"+url;
        }
        String postmsg = "";
        if( url.contains("!@#") ){
            String tempUrl = url;
            int index = tempUrl.indexOf("!@#");
            url      = tempUrl.substring(0, index);
            postmsg  = tempUrl.substring(index+3, tempUrl.length());
            m_Web.postUrl(url, postmsg.getBytes() );
        }else{
            m_Web.loadUrl(url);
        }
        
        // After 200 ms, if loading is still in progress, an invisible close button is added to the
        // spinner frame, so tapping its top-right corner still closes the view.
        Handler h = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                if( m_progressdlg != null ){
                    Button closebtn = addCloseButton();
                    closebtn.setAlpha(0.f);
                    webprogressframe.addView(closebtn);
                }
                
                return false;
            }
        });
        h.sendEmptyMessageDelayed(0, 200);
    }
    
    /**
     * Returns true whenever the WebView exists and is visible; what to do with that answer is up
     * to the caller.
     */
    public boolean onBackPressed(){
        if (m_Web != null && m_Web.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    
    public void dismissprogressdlg(){
        // The dialog is captured locally because the field is nulled at the end; the frame is
        // hidden at once and the captured dialog is dismissed 100 ms later.
        final Dialog dialog = m_progressdlg;
        if( m_progressdlg != null){
            if( m_progressdlg.isShowing() ){
                webprogressframe.setVisibility(View.INVISIBLE);
                Handler h = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if( dialog != null && dialog.isShowing() ){
                            dialog.dismiss();
                        }
                        return false;
                    }                               
                });
                h.sendEmptyMessageDelayed(0, 100);
            }
        }
        m_progressdlg = null;
    }
    
    /**
     * Builds a new 100 x 100 scaled close button, set 10 units from the top and right, that
     * removes the game view; the constructor uses it once visibly and once, invisibly, inside the
     * spinner frame.
     */
    private Button addCloseButton(){
        Button btn_home = new Button(getContext().getApplicationContext());
        //Home Button Create
        android.widget.FrameLayout.LayoutParams homeRtn_layout = new android.widget.FrameLayout.LayoutParams(
                (int)GetSizeResolution.getinstance().get_BSC_width(100),
                (int)GetSizeResolution.getinstance().get_BSC_height(100));
        homeRtn_layout.gravity = Gravity.TOP|Gravity.RIGHT;
        homeRtn_layout.setMargins(0, (int)GetSizeResolution.getinstance().get_BSC_height(10),
                (int)GetSizeResolution.getinstance().get_BSC_width(10), 0);
        int resourceID = KidsWORLDConfig.getIdentifier(m_Context,"gameweb_x_btn","drawable");
        btn_home.setBackgroundResource(resourceID);
        KidsWORLDConfig.setButtonWord(btn_home, "close");
        btn_home.setLayoutParams(homeRtn_layout);
        btn_home.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                KidsWORLDGGHelper.KWGameViewRemove();
            }
        });
        return btn_home;
    }
    
    /**
     * Returns the WebView's width as a percentage of the display width; if the WebView has no
     * width yet, it uses display width over 1280, so a 1920-pixel display gives 150.
     */
    private int getScale(){
        Display display = ((WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int PIC_WIDTH = m_Web.getRight() - m_Web.getLeft();
        Double val = new Double(PIC_WIDTH) / new Double(width);
        val = val * 100d;
        if (val == 0){
            val = (width / 1280d)*100;
        }
        return val.intValue();
    }
}
