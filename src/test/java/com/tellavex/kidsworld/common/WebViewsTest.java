/*
 * Opens the three custom web views the engine can ask for: a full page, a notice popup and a brand
 * app page. Checks which links each one hands to another app and which it leaves to its WebView,
 * and that each one's button detaches it and reports closeCustomView() to the engine.
 */
package com.tellavex.kidsworld.common;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
	/**
	 * Shared setup: the splash is removed and the looper idled first. Engine calls so far are read
	 * and dropped, so each test's exact check of closeCustomView() is expected to see only its own
	 * calls.
	 */
	private static void start() {
		KidsWorldApp.startDreamWorld();
		NDKActivity.removeSplashImage(); // the engine has loaded its first scene
		KidsWorldApp.idle(200);
		KidsWorldApp.engineCalls();
	}

	@Test
	public void fullPageWebViewShowsItsSpinnerAndClosesBackToTheEngine() {
		start();
		KidsWORLDGGHelper.webView("login.appmaker.example/member");
		KidsWorldApp.idle(300);
		CustomWebView view = KidsWORLDGGHelper.customWebView;

		assertSame(NDKActivity.MainFrame, view.getParent());
		assertEquals("http://login.appmaker.example/member", shadowOf(PageScript.webView(view)).getLastLoadedUrl());
		assertTrue(view.m_progressdlg.isShowing());
		// Returning false means the client does not take the tel: link and loading is left to the
		// WebView.
		assertFalse(shadowOf(PageScript.webView(view)).getWebViewClient().shouldOverrideUrlLoading(PageScript.webView(view), "tel:0123456789"));
		// After 5000 ms the spinner is expected to be gone, with its field set to null rather than
		// the dialog merely hidden.
		KidsWorldApp.idle(5000);
		assertNull(view.m_progressdlg);
		view.getChildAt(1).performClick(); // the back button
		KidsWorldApp.idle(100);
		assertEquals(NDKVarDefine.BSC_CUSTOMWEBVIEW, NDKVarDefine.CUR_DISPLAY_STATUS);
		assertNull(view.getParent());
		assertEquals("closeCustomView()", KidsWorldApp.engineCalls());
	}

	@Test
	public void noticePopupRemembersItsVersionAndOpensStoreLinks() {
		start();
		SharedPreferences popupevent = NDKActivity.BSC_Activity.getSharedPreferences("popupevent", 0);
		KidsWORLDGGHelper.popupWebView("http://notice.appmaker.example/n.html", "0.0", 800, 500, true);
		KidsWorldApp.idle(0);
		CustomWebView view = KidsWORLDGGHelper.customWebView;
		WebView web = PageScript.webView(view);
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.bluepin.co.kr/kidsworld"));
		assertEquals("http://www.bluepin.co.kr/kidsworld", PageScript.nextStarted().getDataString());
		assertFalse(popupevent.contains("popupversion")); // version 0.0 is not remembered on a link
		// Other pages on the notice host and mailto: links return false, so they stay in the
		// popup's WebView.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://notice.appmaker.example/n2.html"));
		assertFalse(client.shouldOverrideUrlLoading(web, "mailto:help@appmaker.example"));

		KidsWORLDGGHelper.popupWebView("http://notice.appmaker.example/n.html", "3.2", 800, 500, true);
		KidsWorldApp.idle(0);
		view = KidsWORLDGGHelper.customWebView;
		web = PageScript.webView(view);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.a"));
		KidsWorldApp.idle(0);
		assertEquals("market://details?id=com.a", PageScript.nextStarted().getDataString());
		assertEquals("3.2", popupevent.getString("popupversion", ""));
		// The preferences are cleared here, so the assertion after the close shows that closing
		// writes 3.2 again by itself.
		popupevent.edit().clear().commit();
		view.getChildAt(1).performClick(); // the close button
		KidsWorldApp.idle(100);
		assertEquals("3.2", popupevent.getString("popupversion", ""));
		assertNull(view.getParent());
		assertEquals("closeCustomView()", KidsWorldApp.engineCalls());
	}

	@Test
	public void brandAppPageOpensGooglePlayAndClosesWithItsX() {
		start();
		KidsWORLDGGHelper.brandAppWebView("http://brand.appmaker.example/apps");
		KidsWorldApp.idle(0);
		CustomWebView view = KidsWORLDGGHelper.customWebView;
		WebView web = PageScript.webView(view);

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.b"));
		assertEquals("market://details?id=com.b", PageScript.nextStarted().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://brand.appmaker.example/more"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@appmaker.example"));
		view.getChildAt(1).performClick();
		KidsWorldApp.idle(100);
		assertNull(view.getParent());
		assertEquals("closeCustomView()", KidsWorldApp.engineCalls());
	}
}
