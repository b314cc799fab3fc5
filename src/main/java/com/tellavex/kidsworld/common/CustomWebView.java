/*
 * Builds a dimmed overlay holding a WebView, in one of three setups chosen by constructor: a
 * fixed-aspect page with a corner close button, a sized popup notice whose close and link taps
 * store a version preference, and a full-screen page with a back button and a loading dialog. Each
 * setup loads its URL with caching off and JavaScript on, sends store links to a store app instead
 * of loading them, and cancels loads that hit certificate errors. Buttons add themselves after the
 * WebView because the popup and corner close buttons read its layout size to place themselves.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.WakeLockManager;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class CustomWebView extends FrameLayout {

	private WebView m_Web = null;
	private Context m_Context;
	/**
	 * Only read by onBackPressed: while true, onBackPressed leaves the page untouched and returns
	 * false.
	 */
	public boolean m_isPopupshow = false;
	public boolean m_isPause = false;
	/**
	 * Set by onBackPressed when it disables the page.
	 */
	public boolean m_isAdvertising_Exit = false;
 
	/**
	 * Stored under "popupversion" by the popup setup; stays empty in the other two setups.
	 */
	private String m_InfoVersion = "";
	
	/**
	 * Created only by the full-screen setup, and nulled by dismissdlg so it is dismissed at most
	 * once.
	 */
	public Dialog m_progressdlg = null;
	public Handler dlghandler = null;
	
	public CustomWebView(Context context, String url) {
		super(context.getApplicationContext());

		this.setBackgroundColor(Color.argb(150, 0, 0, 0));

		m_Context = context;

		WindowManager windowManager_Screen = (WindowManager)NDKActivity.BSC_Activity.getSystemService(Context.WINDOW_SERVICE);
		Display screen = windowManager_Screen.getDefaultDisplay();

		DisplayMetrics screenInfo = new DisplayMetrics();
		screen.getMetrics(screenInfo);

		// Height fills the screen and width keeps a 700:550 ratio, e.g. 1100 px tall gives scale
		// 2.0 and a 1400 px wide page.
		double initialHeight = screenInfo.heightPixels;
		double scale = initialHeight / 550;
		double webviewsize_width = scale * 700;
		
		FrameLayout.LayoutParams WebView_layout = new FrameLayout.LayoutParams((int)webviewsize_width, (int)initialHeight);
		WebView_layout.gravity = Gravity.CENTER;
		
		m_Web = new WeakReference<WebView>(new WebView(context.getApplicationContext())).get();
		
		// Zoom percentage from screen width, so page content is sized to the display rather than
		// the view.
		m_Web.setInitialScale(getScale());


		// Fixed text zoom keeps system font-size settings from resizing page text.
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				m_Web.getSettings().setTextZoom(100);
			}
		} catch (Exception e) {

		}

		m_Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_Web.getSettings().setJavaScriptEnabled(true);
		m_Web.getSettings().setSupportZoom(true);
		addView(m_Web, WebView_layout);

		// Must follow addView(m_Web, ...): addHomeButton reads m_Web.getLayoutParams(), which
		// would be null before that.
		addView(addHomeButton());
		
		m_Web.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The splash image is removed only once a page finishes, not when loading starts.
				NDKActivity.removeSplashImage();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself; false lets it
				// navigate normally.
				boolean returnValue = false;
				Uri uri = Uri.parse(url);

				if ("play.google.com".equals(uri.getHost())) {
					// Open in Google Play
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + uri.getQuery()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						m_Context.getApplicationContext().startActivity(intent);
					} catch (ActivityNotFoundException e) { // no store app on the device
					}

					// Still true when no store app exists, so the WebView does not fall back to
					// loading the web page.
					returnValue = true;
				}else if (url.contains("amzn://apps/android")){
					// Open in AMAZON Store
					KidsWORLDGGHelper.openAppStore(url);

					returnValue = true;
				}
				return returnValue;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load instead of continuing past the certificate error.
				handler.cancel();
			}
		});

		m_Web.loadUrl(url);

		WakeLockManager.getInstance().sendMessage(WakeLockManager.KEEP_SCREEN_RESET);
	}
	
	// 웹 공지사항
	public CustomWebView(Context context, String url, String infoversion, float width, float height, boolean isbackground) {
		// Popup notice: width and height scale by screen width, the backdrop is optional, and
		// infoversion is saved when the popup is closed or a link is tapped.
		super(context.getApplicationContext());

		if(isbackground)
			this.setBackgroundColor(Color.argb(150, 0, 0, 0));

		m_Context = context;
		m_InfoVersion = infoversion;

		WindowManager windowManager_Screen = (WindowManager)NDKActivity.BSC_Activity.getSystemService(Context.WINDOW_SERVICE);
		Display screen = windowManager_Screen.getDefaultDisplay();

		DisplayMetrics screenInfo = new DisplayMetrics();
		screen.getMetrics(screenInfo);

		// E.g. a 1920 px wide screen gives scale 1.5, so a requested 800x400 becomes 1200x600.
		float scale = ((float)screenInfo.widthPixels / 1280);

		width *= scale;
		height *= scale;
		
		FrameLayout.LayoutParams WebView_layout = new FrameLayout.LayoutParams( (int)width, (int)height );
		WebView_layout.gravity = Gravity.CENTER;
		
		m_Web = new WeakReference<WebView>(new WebView(context.getApplicationContext())).get();

		addView(m_Web, WebView_layout);

		// Like the home button, this reads m_Web's layout params, so it must be added after the
		// WebView.
		addView(addPopupCloseButton());
		
		int initialWidth = screenInfo.widthPixels;
		int PIC_WIDTH = m_Web.getRight() - m_Web.getLeft();
		 
		Double val = new Double(PIC_WIDTH)/new Double(initialWidth);
		val = val * 100d;
		
		if(val == 0) //레이아웃 전이라 폭이 0이면 화면 폭 기준 배율 사용
			val = initialWidth  / 1280d * 100d;
		
		FileWriteRead.Log("d","BMA","initialWidth : " + initialWidth);
		// With the fallback, a 1920 px wide screen yields 150.
		m_Web.setInitialScale(val.intValue()); 

		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				m_Web.getSettings().setTextZoom(100);
			}
		} catch (Exception e) {
		}

		m_Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		m_Web.getSettings().setJavaScriptEnabled(true);
		
		m_Web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnValue = false;
				// Any link tap, even one loaded in place, stores the version; "0.0" skips the
				// write.
				if(!m_InfoVersion.equals("0.0")){
					KidsWORLDGGHelper.writePreferences("popupversion", m_InfoVersion,"popupevent");			
				}
				Uri uri = Uri.parse(url);
				String host = uri.getHost() == null ? "" : uri.getHost();
				String termGoogleStore = "market://";
				String termAmazonStore = "amzn://apps/android?";

				if (host.contains("play.google.com") || url.contains(termGoogleStore)|| url.contains(termAmazonStore)) {
					KidsWORLDGGHelper.openAppStore("market://details?" + uri.getQuery());
					returnValue = true;
				}else if(host.contains("www.bluepin.co.kr")) {
					KidsWORLDGGHelper.openWeburlLink(url);
					returnValue = true;
				}

				return returnValue;
			}
		});
		// Software rendering with a transparent background lets the dimmed backdrop show through
		// the page.
		m_Web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		m_Web.setBackgroundColor( Color.TRANSPARENT );
		m_Web.loadUrl(url);

		// 팝업 뒤쪽으로 터치가 전달되지 않도록 모두 소비
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		WakeLockManager.getInstance().sendMessage(WakeLockManager.KEEP_SCREEN_RESET);
	}
	
	/**
	 * Full-screen page with a back button and a progress dialog that is shown after a short delay
	 * and dismissed on load, error or timeout.
	 */
	public CustomWebView(Context context, String url, boolean islogin) {
		super(context.getApplicationContext());
		m_progressdlg = ProgerssDialog.dialogShow(NDKActivity.BSC_Activity, "",
				new ProgerssDialog.OnCancelInterface() {
					@Override
					public void onCancel() {
					}

				}, false);

		this.setBackgroundColor(Color.argb(150, 0, 0, 0));

		m_Context = context;

		FrameLayout.LayoutParams WebView_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		WebView_layout.gravity = Gravity.CENTER;
		
		m_Web = new WeakReference<WebView>(new WebView(context.getApplicationContext())).get();
		addView(m_Web, WebView_layout);

		// The back button is pinned to the top-left corner and does not depend on the WebView's
		// size.
		addView(addCloseButton());

		
		m_Web.setInitialScale(getScale());
		

		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				m_Web.getSettings().setTextZoom(100);
			}
		} catch (Exception e) {

		}

		m_Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_Web.getSettings().setJavaScriptEnabled(true);
		m_Web.getSettings().setSupportZoom(true);
		
		m_Web.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// dismissdlg runs on finish, certificate error and load error, so any outcome
				// clears the dialog.
				dismissdlg();
				NDKActivity.removeSplashImage();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnValue = false;
				Uri uri = Uri.parse(url);
				
				if ("play.google.com".equals(uri.getHost())) {
					// Open in Google Play
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + uri.getQuery()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						m_Context.getApplicationContext().startActivity(intent);
					} catch (ActivityNotFoundException e) { // no store app on the device
					}

					returnValue = true;
				}else if (url.contains("amzn://apps/android")){
					// Open in AMAZON Store
					KidsWORLDGGHelper.openAppStore(url);

					returnValue = true;
				}
				return returnValue;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
				dismissdlg();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismissdlg();
			} 
		});

		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		m_Web.loadUrl(url);
		
		WakeLockManager.getInstance().sendMessage(WakeLockManager.KEEP_SCREEN_RESET);
		
		// 0: 로딩 다이얼로그 표시 후 5초 뒤 닫기 예약, 그 외: 다이얼로그 닫기
		dlghandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					if(m_progressdlg != null)
						m_progressdlg.show();
					dlghandler.sendEmptyMessageDelayed(1, 5000);
				} else {
					dismissdlg();
				}
				return false;
			}
		});

		dlghandler.sendEmptyMessageDelayed(0, 300);
	}
	
	/**
	 * Returns true once, when the page is visible and no popup flag is set, and then turns off its
	 * clicks, focus and JavaScript. It returns false in every other case, including later calls
	 * for a hidden page.
	 */
	public boolean onBackPressed() {
		if(m_Web.getVisibility() == VISIBLE) {
			if (!m_isPopupshow) {
				m_isAdvertising_Exit = true;
				m_Web.setClickable(false);
				m_Web.setFocusable(false);
				m_Web.setLongClickable(false);
				m_Web.setFocusableInTouchMode(false);
				m_Web.getSettings().setJavaScriptEnabled(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Safe to call repeatedly: nulling the field makes later calls, including the timed one, do
	 * nothing.
	 */
	public void dismissdlg() {
		if(m_progressdlg != null)
		{
			if(m_progressdlg.isShowing())
				m_progressdlg.dismiss();

			m_progressdlg = null;
		}
	}

	private Button addCloseButton() {
		Button btn_home = new Button(getContext().getApplicationContext());

		FrameLayout.LayoutParams HomeRtn_layout = new FrameLayout.LayoutParams((int) GetSizeResolution.getinstance().get_BSC_width(117), (int) GetSizeResolution.getinstance().get_BSC_width(110));
		HomeRtn_layout.gravity = Gravity.LEFT | Gravity.TOP;
		HomeRtn_layout.setMargins(0, 0, 0, 0);

		btn_home.setBackgroundResource(KidsWORLDConfig.getIdentifier(m_Context, "advertising_btn_back", "drawable"));
		KidsWORLDConfig.setButtonWord(btn_home, "back");
		btn_home.setLayoutParams(HomeRtn_layout);

		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The display mode is set before the activity's back handling runs, so that
				// handling sees this view as active.
				NDKActivity.setdisplayMode(NDKVarDefine.BSC_CUSTOMWEBVIEW);
				NDKActivity.BSC_Activity.onBackPressed();
			}
		});

		return btn_home;
	}
	
	private Button addHomeButton() { 
		Button btn_home = new Button(getContext().getApplicationContext());

		FrameLayout.LayoutParams HomeRtn_layout = new FrameLayout.LayoutParams((int) GetSizeResolution.getinstance().get_BSC_width(44), (int) GetSizeResolution.getinstance().get_BSC_height(44));
		HomeRtn_layout.gravity = Gravity.RIGHT | Gravity.TOP;
		

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager)NDKActivity.BSC_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);
		
		// Both widths are ints, so the halving truncates before the double, e.g. (1920 - 1400)/2 =
		// 260, plus 4 gives a 264 px right margin. The button lands just inside the page's
		// top-right corner.
		double marginLeft = (metrics.widthPixels - m_Web.getLayoutParams().width)/2;
		marginLeft += 4;
		
		HomeRtn_layout.setMargins(0, 4, (int)marginLeft, 0); 
 

		btn_home.setBackgroundResource(KidsWORLDConfig.getIdentifier(m_Context, "customwebview_btn_x", "drawable"));
		KidsWORLDConfig.setButtonWord(btn_home, "close");
		btn_home.setLayoutParams(HomeRtn_layout);

		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NDKActivity.setdisplayMode(NDKVarDefine.BSC_CUSTOMWEBVIEW);
				NDKActivity.BSC_Activity.onBackPressed();
			}
		});

		return btn_home;
	}

	/**
	 * Screen width as a percentage of 1280, truncated, e.g. 1920 px gives 150 and 720 px gives 56
	 * (from 56.25).
	 */
	private int getScale(){
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager)m_Context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);

		double fixwidth = (double)metrics.widthPixels/1280d * 100d;
		return (int)fixwidth;
	}
	
	private Button addPopupCloseButton() { 
		Button btn_home = new Button(getContext().getApplicationContext());

		FrameLayout.LayoutParams HomeRtn_layout = new FrameLayout.LayoutParams((int) GetSizeResolution.getinstance().get_BSC_width(64), (int) GetSizeResolution.getinstance().get_BSC_width(64));
		HomeRtn_layout.gravity = Gravity.LEFT | Gravity.TOP; 

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager)NDKActivity.BSC_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);
		
		// Left margin puts the button's right edge 12 scaled units inside the page's right edge;
		// the top margin puts it 16 units below the page's top edge, both measured from the screen
		// centre.
		float xBtnLeftMargin = (metrics.widthPixels/2.0f + m_Web.getLayoutParams().width/2.0f) - (HomeRtn_layout.width + GetSizeResolution.getinstance().get_BSC_width(12));
		float yBtnTopMargin = (metrics.heightPixels/2.0f - m_Web.getLayoutParams().height/2.0f) + GetSizeResolution.getinstance().get_BSC_width(16);  


		HomeRtn_layout.setMargins((int)xBtnLeftMargin,(int)yBtnTopMargin, 0, 0);
		btn_home.setBackgroundResource(KidsWORLDConfig.getIdentifier(m_Context, "noticepopup_cancle", "drawable"));
		KidsWORLDConfig.setButtonWord(btn_home, "close");
		btn_home.setLayoutParams(HomeRtn_layout);

		btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NDKActivity.setdisplayMode(NDKVarDefine.BSC_CUSTOMWEBVIEW);
				// Closing stores the version even when it is "0.0", unlike the link-tap path.
				KidsWORLDGGHelper.writePreferences("popupversion", m_InfoVersion, "popupevent");
				NDKActivity.BSC_Activity.onBackPressed();
			}

		});

		return btn_home;
	}
}
