/*
 * Robolectric tests of the event web page that opens over the game. Each test starts DreamWorld
 * from a reset process state, opens the page the way the engine does, and then drives the page's
 * "advertising" JavaScript interface through PageScript. The page's messages are JSON strings, and
 * each one picks a branch: coins, coupon, video, install, review, link or email. Results are
 * checked through dialogs, started intents, view parents and visibility, and the engine-call log.
 * Reading that log also empties it, so each check sees only the calls made since the previous
 * read.
 */
package com.tellavex.kidsworld.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import standin.Engine;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest {
	/**
	 * The page's first URL. Its host is also the event site that the WebViewClient keeps inside
	 * the view, as the last test checks.
	 */
	private static final String URL = "http://event.appmaker.example/kw_event3/index.html";

	// The engine opens the event page and switches the back key to it
	private static AdvertisingView openEventPage() {
		// Adding the view and switching the display mode together stand for the engine opening the
		// page; addAdverstingView also sets the static adView returned below.
		KidsWORLDGGHelper.addAdverstingView(URL);
		NDKActivity.setdisplayMode(NDKVarDefine.BSC_ADVERTISING);
		KidsWorldApp.idle(2500); // the page takes the splash away after 2 s
		// Discards the engine calls made while opening, so the first check in a test sees only
		// what the page then causes.
		KidsWorldApp.engineCalls();
		return KidsWORLDGGHelper.adView;
	}

	/**
	 * Delivers one page message exactly as the page's script would. The "type" field in the JSON
	 * chooses how the bridge handles it.
	 */
	private static void page(AdvertisingView page, String json) throws Exception {
		PageScript.call(page, "advertising", "checkEnableByClientID", json);
	}

	/**
	 * Banner and event coins are credited and confirmed by dialog, and a town jump leaves the page
	 * and returns the game view.
	 */
	@Test
	public void eventPageGivesBannerCoinsAndJumpsToATown() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		// The page reads this id back through loadKidsWorldClientID a few lines down.
		Engine.set("uuid", "0123456789abcdef0123456789abcdef");
		AdvertisingView page = openEventPage();

		// The page sits directly in NDKActivity.MainFrame, over the GL surface that the end of the
		// test shows again.
		assertSame(NDKActivity.MainFrame, page.getParent());
		assertEquals(URL, shadowOf(PageScript.webView(page)).getLastLoadedUrl());
		assertEquals("0123456789abcdef0123456789abcdef", PageScript.call(page, "advertising", "loadKidsWorldClientID"));
		assertEquals(31, PageScript.call(page, "advertising", "getAppVersionCode"));
		// Here the coin comes as the string "30"; the event_coin message below sends a number, and
		// both are accepted.
		page(page, "{\"type\":\"banner\",\"coin\":\"30\",\"event_name\":\"spring\"}");
		// addOtherCoin is logged before the dialog is pressed. The total reads 30 because
		// newProcess resets the engine's coin to "0".
		assertTrue(KidsWorldApp.engineCalls().contains("addOtherCoin(30, \"spring\")"));
		assertEquals("30 coins received. Coins: 30", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		// An exact match: pressing OK adds only the coin sound, because the coin was already
		// logged when the message arrived.
		assertEquals("playCoinMP3()", KidsWorldApp.engineCalls());
		// For event_coin the dialog shows the page's own msg text. The coin and the fixed event
		// name "event" reach the engine only after OK is pressed.
		page(page, "{\"type\":\"event_coin\",\"coin\":5,\"msg\":\"Thanks for joining!\"}");
		assertEquals("Thanks for joining!", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		assertTrue(KidsWorldApp.engineCalls().endsWith("addOtherCoin(5, \"event\")\nplayCoinMP3()"));

		// jumptotown copies class, path_wide and key into NDKActivity's three TOWN_START statics,
		// which the next line joins with spaces.
		PageScript.call(page, "advertising", "jumptotown", "{\"key\":\"k1\",\"path_wide\":\"town/a_wide\",\"class\":\"Town\"}");
		assertEquals("Town town/a_wide k1", NDKActivity.TOWN_STARTCLASSNAME + " " + NDKActivity.TOWN_STARTPATHWIDE + " " + NDKActivity.TOWN_STARTKEY);
		// One second later the display status is back to BSC_DISPLAY, and the engine is told the
		// page jumped.
		KidsWorldApp.idle(1000);
		assertEquals(NDKVarDefine.BSC_DISPLAY, NDKVarDefine.CUR_DISPLAY_STATUS);
		assertEquals("AdvertistingJumpPage()", KidsWorldApp.engineCalls());
		// Removal completes through the main looper, so idle(0) has to run before the parent can
		// be null.
		KidsWORLDGGHelper.removeAdverstingView();
		KidsWorldApp.idle(0);
		assertNull(page.getParent());
		assertEquals(View.VISIBLE, activity.mGLSurfaceView.getVisibility());
	}

	@Test
	public void couponAnswersAndMessagesThePageDoesNotKnow() throws Exception {
		KidsWorldApp.startDreamWorld();
		AdvertisingView page = openEventPage();

		// The code "50 point" credits 50 coins. addCouponCoin is logged only after OK is pressed,
		// as the endsWith check shows.
		page(page, "{\"type\":\"coupon\",\"code\":\"50 point\"}");
		assertEquals("50 coins received. Coins: 50", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		assertTrue(KidsWorldApp.engineCalls().endsWith("addCouponCoin(50)"));
		// Error codes from the server map to fixed messages, such as -5000 for an expired coupon.
		page(page, "{\"type\":\"coupon\",\"error\":-5000}");
		assertEquals("This coupon has expired.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		// the server's answer to an empty code
		page(page, "{\"type\":\"coupon\",\"error\":-1}");
		assertEquals("Enter the coupon code.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);

		// An unknown type brings no dialog and no engine call.
		page(page, "{\"type\":\"lottery\",\"coin\":9}");
		assertNull(PageScript.dialogMessage());
		assertEquals("", KidsWorldApp.engineCalls());
		// The closing brace is missing. The parse fails, and the generic error shows the message
		// text in parentheses.
		page(page, "{\"type\":\"banner\"");
		assertEquals("An unknown error occurred.({\"type\":\"banner\")", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
	}

	@Test
	public void videoInstallReviewAndLinkEventsGoToTheEngine() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		AdvertisingView page = openEventPage();
		WebView web = PageScript.webView(page);
		// DreamWorld is reported as the task on screen, as MediaHost.foreground does.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		String movie = "http://event.appmaker.example/ad.mp4";
		// The shadow media player treats this URL as a 3000 ms movie, so it completes within the
		// idle(3100) below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(3000, 0));

		page(page, "{\"type\":\"video\",\"coin\":15,\"url\":\"" + movie + "\"}");
		// The video view is added as the page's last child, and the web view is hidden while it
		// plays.
		StreamingView video = (StreamingView) page.getChildAt(page.getChildCount() - 1);
		assertEquals(View.GONE, web.getVisibility());
		// The window isn't real, so the surface callbacks are fired by hand to start playback.
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(video.getHolder());
		}
		// 3100 ms is past the 3000 ms movie. At completion the engine verifies the coin and URL,
		// the web view returns and the video view is removed.
		KidsWorldApp.idle(3100);
		assertTrue(KidsWorldApp.engineCalls().contains("verifyAdWitch(15, \"" + movie + "\")"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertNull(video.getParent());

		// An install message asks the page's script for the store link, passing the package name.
		page(page, "{\"type\":\"install\",\"coin\":7,\"url\":\"com.other.app\"}");
		assertEquals("javascript:getTypeInstallGooglePlayLink('com.other.app')", shadowOf(web).getLastLoadedUrl());
		PageScript.call(page, "advertising", "typeInstallcallback", "com.other.app");
		assertEquals("market://details?id=com.other.app", PageScript.nextStarted().getDataString());
		// Once the package manager has an icon for it, the same callback verifies the coin instead
		// of opening the store.
		shadowOf(activity.getPackageManager()).setApplicationIcon("com.other.app", new ColorDrawable()); // installed now
		PageScript.call(page, "advertising", "typeInstallcallback", "com.other.app");
		assertTrue(KidsWorldApp.engineCalls().endsWith("verifyAdWitch(7, \"com.other.app\")"));

		// The first review opens the store page. The repeat shows "already taken part", and
		// addReviewCoin is logged both times.
		page(page, "{\"type\":\"review\",\"code\":10,\"url\":\"com.tellavex.KidsSamsungChina\"}");
		assertEquals("market://details?id=com.tellavex.KidsSamsungChina", PageScript.nextStarted().getDataString());
		page(page, "{\"type\":\"review\",\"code\":10,\"url\":\"com.tellavex.KidsSamsungChina\"}");
		assertEquals("You have already taken part.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		assertEquals("addReviewCoin(10)\naddReviewCoin(10)", KidsWorldApp.engineCalls());

		// A link message sets the static exit flag and asks the engine to move the page.
		page(page, "{\"type\":\"link\"}");
		assertTrue(AdvertisingView.m_isAdvertising_Exit);
		assertEquals("AdvertistingMovePage()", KidsWorldApp.engineCalls());
	}

	@Test
	public void pageLinksErrorImageAndBackKey() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		AdvertisingView page = openEventPage();
		WebView web = PageScript.webView(page);

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.a"));
		assertEquals("market://details?id=com.a", PageScript.nextStarted().getDataString());
		// The mail intent is started through the main looper, hence idle(0) before nextStarted.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@appmaker.example");
		KidsWorldApp.idle(0);
		Intent mail = PageScript.nextStarted();
		assertEquals("help@appmaker.example KidsWORLD event", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// send_event_email starts a mail to a fixed event address, not one taken from the message.
		page(page, "{\"type\":\"send_event_email\"}");
		assertEquals("event@mail.example", PageScript.nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/today");
		assertEquals("http://news.example/today", PageScript.nextStarted().getDataString());
		// Pages on the event site return false and load inside the view.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://event.appmaker.example/kw_event3/p2.html"));
		// a host that only begins with the event site's name is not the event site
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://event.appmaker.example.news.example/p.html"));
		assertEquals("https://event.appmaker.example.news.example/p.html", PageScript.nextStarted().getDataString());

		// A load error puts an ImageView with a background just under the page's top child.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", URL);
		ImageView error = (ImageView) page.getChildAt(page.getChildCount() - 2);
		assertNotNull(error.getBackground());

		// The back key is routed to the page, and 100 ms later the engine gets
		// AdvertistingPrevPage.
		activity.onBackPressed();
		KidsWorldApp.idle(100);
		assertTrue(KidsWorldApp.engineCalls().endsWith("AdvertistingPrevPage()"));
		KidsWORLDGGHelper.removeAdverstingView();
		KidsWorldApp.idle(0);
		assertNull(KidsWORLDGGHelper.adView);
	}
}
