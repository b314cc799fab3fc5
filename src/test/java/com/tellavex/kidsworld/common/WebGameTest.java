/*
 * Drives the web game view through its page script bridge. A rank reward with code 1000 adds coins
 * and shows a dialog, while another code or a missing code only shows a message. Pressing back
 * closes the view.
 */
package com.tellavex.kidsworld.common;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Bluepin.lib.NDKActivity;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebGameTest {
	@Test
	public void rankRewardGivesCoinsAndBackClosesTheGame() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		NDKActivity.removeSplashImage();
		KidsWORLDGGHelper.KWOpenGameWiew("game.appmaker.example/rank");
		KidsWorldApp.idle(300);
		KidsWORLDGameView game = KidsWORLDGGHelper.KWGameView;
		// The calls are read and dropped here, because the exact comparison with playCoinMP3()
		// below expects each read to hold only the calls made since the previous read.
		KidsWorldApp.engineCalls();

		assertSame(NDKActivity.MainFrame, game.getParent());
		assertEquals("http://game.appmaker.example/rank", shadowOf(PageScript.webView(game)).getLastLoadedUrl());
		// Code 1000 with point 20 is the case that pays: the dialog reports 20 coins and the
		// engine gets addOtherCoin(20, "rank"). The coin sound comes only after the dialog's
		// button is pressed.
		PageScript.call(game, "kidsworld_game", "get_rank_reward", "{\"code\":\"1000\",\"point\":\"20\",\"type\":\"rank\",\"rank\":\"1\"}");
		assertEquals("20 coins received. Coins: 20", PageScript.dialogMessage());
		assertTrue(KidsWorldApp.engineCalls().endsWith("addOtherCoin(20, \"rank\")"));
		PageScript.press(BUTTON_POSITIVE);
		assertEquals("playCoinMP3()", KidsWorldApp.engineCalls());
		// With activity checking on, Robolectric throws when an intent resolves to nothing, yet
		// the Play link must still be reported as handled.
		shadowOf(activity.getApplication()).checkActivities(true); // a device with no store app
		WebView web = PageScript.webView(game);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.a"));

		activity.onBackPressed();
		KidsWorldApp.idle(600);
		assertNull(KidsWORLDGGHelper.KWGameView);
		assertNull(game.getParent());
	}

	@Test
	public void rewardAlreadyTakenOrMissingGivesNoCoins() throws Exception {
		KidsWorldApp.startDreamWorld();
		KidsWORLDGGHelper.KWOpenGameWiew("http://game.appmaker.example/rank");
		KidsWorldApp.idle(300);
		KidsWORLDGameView game = KidsWORLDGGHelper.KWGameView;

		PageScript.call(game, "kidsworld_game", "get_rank_reward", "{\"code\":\"2000\",\"point\":\"20\",\"type\":\"rank\",\"rank\":\"1\"}");
		assertEquals("You already received this reward.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		PageScript.call(game, "kidsworld_game", "get_rank_reward", "{\"point\":\"20\"}");
		assertEquals("There is no reward to receive.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		PageScript.call(game, "kidsworld_game", "default_popup", "Play again tomorrow!");
		assertEquals("Play again tomorrow!", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		assertFalse(KidsWorldApp.engineCalls().contains("addOtherCoin"));
	}
}
