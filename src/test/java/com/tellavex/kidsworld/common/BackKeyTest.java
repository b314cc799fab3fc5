/*
 * Drives the back-key handling of DreamWorld and the BMA5 viewer through Robolectric, and checks
 * what each press leads to for each display status in NDKVarDefine.CUR_DISPLAY_STATUS. For each
 * press, the tests check which engine call is made, which toast appears and whether the activity
 * finishes. Engine answers are set with Engine.set before a press. Calls are read back with
 * KidsWorldApp.engineCalls, which returns the recorded calls and empties the record, so a test
 * calls it once beforehand to see only what the press caused.
 */
package com.tellavex.kidsworld.common;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import Bluepin.lib.BMA5;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.Splash;
import standin.Engine;

import static org.junit.Assert.*;

// The back key by display state, as the user presses it
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
	/**
	 * Sends one event of the given action rather than a down/up pair, so a test picks the half of
	 * the press the activity sees; idle(0) then runs whatever the handling posted.
	 */
	private static void pressBack(android.app.Activity activity, int action) {
		activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		KidsWorldApp.idle(0);
	}

	/**
	 * Removing the splash and idling 200 ms lets the first scene load; the engineCalls call
	 * discards the start-up calls.
	 */
	private static DreamWorld startAndLoadFirstScene() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		NDKActivity.removeSplashImage();
		KidsWorldApp.idle(200);
		KidsWorldApp.engineCalls();
		return activity;
	}

	@Test
	public void containerAsksTheEngineThenWarnsThenExits() {
		DreamWorld activity = startAndLoadFirstScene();
		// With backpressedprevpage answering 1, the press is expected to leave the status at
		// BSC_DISPLAY and show no toast.
		Engine.set("backpressedprevpage", "1");
		pressBack(activity, KeyEvent.ACTION_UP);
		assertEquals(NDKVarDefine.BSC_DISPLAY, NDKVarDefine.CUR_DISPLAY_STATUS);
		assertNull(ShadowToast.getLatestToast());

		Engine.set("backpressedprevpage", "0");
		// A down event alone changes nothing here; the exit warning comes only with the up event.
		pressBack(activity, KeyEvent.ACTION_DOWN);
		assertEquals(NDKVarDefine.BSC_DISPLAY, NDKVarDefine.CUR_DISPLAY_STATUS);
		pressBack(activity, KeyEvent.ACTION_UP);
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertEquals(NDKVarDefine.BSC_EXIT_TOAST, NDKVarDefine.CUR_DISPLAY_STATUS);
		// After 4100 ms the warning has lapsed, the status is back to BSC_DISPLAY and the activity
		// keeps running.
		KidsWorldApp.idle(4100);
		assertEquals(NDKVarDefine.BSC_DISPLAY, NDKVarDefine.CUR_DISPLAY_STATUS);
		assertFalse(activity.isFinishing());

		// The first up warns again and the second, still inside the window, finishes the activity.
		pressBack(activity, KeyEvent.ACTION_UP);
		pressBack(activity, KeyEvent.ACTION_UP);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashAndLoadingBlockTheBackKey() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		// This press comes while the splash is up, and the later check covers it too: neither it
		// nor the press during loading may reach backpressedprevpage.
		pressBack(activity, KeyEvent.ACTION_UP);
		NDKActivity.removeSplashImage();
		KidsWorldApp.idle(200);
		KidsWORLDGGHelper.showProgressLoading(50);
		KidsWorldApp.idle(0);
		pressBack(activity, KeyEvent.ACTION_UP);
		// The bare name is matched, so no call of any form passes; once loading is hidden, the
		// full call text is expected.
		assertFalse(KidsWorldApp.engineCalls().contains("backpressedprevpage"));
		KidsWORLDGGHelper.hideProgressLoading();
		KidsWorldApp.idle(0);
		pressBack(activity, KeyEvent.ACTION_UP);
		assertTrue(KidsWorldApp.engineCalls().contains("backpressedprevpage()"));
	}

	@Test
	public void interactiveContentReturnsToTheContainerOnTheSecondPress() {
		DreamWorld activity = startAndLoadFirstScene();
		// Interactive content warns first and calls viewerEnd() only on a second press inside the
		// window; after 4100 ms a press warns again instead.
		NDKActivity.setdisplayMode(NDKVarDefine.INTERACTION_DISPLAY);
		pressBack(activity, KeyEvent.ACTION_UP);
		assertEquals("Press back again to return to Kids WORLD.", ShadowToast.getTextOfLatestToast());
		assertFalse(KidsWorldApp.engineCalls().contains("viewerEnd"));
		pressBack(activity, KeyEvent.ACTION_UP);
		assertTrue(KidsWorldApp.engineCalls().contains("viewerEnd()"));
		KidsWorldApp.idle(4100);
		pressBack(activity, KeyEvent.ACTION_UP);
		assertFalse(KidsWorldApp.engineCalls().contains("viewerEnd"));
	}

	@Test
	public void viewerClosesOnlyOnceTheEngineShowsThePage() {
		BMA5 viewer = KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle");
		KidsWorldApp.engineCalls();
		// Before any display status is set, a press makes no engine call at all.
		pressBack(viewer, KeyEvent.ACTION_DOWN);
		assertEquals("", KidsWorldApp.engineCalls());

		// With INTERACTION_DISPLAY the press asks finishViewer(), clears BSC_Activity and the
		// sound manager but keeps Splash, and the viewer finishes only after finishedCCDirector.
		NDKActivity.setdisplayMode(NDKVarDefine.INTERACTION_DISPLAY);
		pressBack(viewer, KeyEvent.ACTION_DOWN);
		assertTrue(KidsWorldApp.engineCalls().contains("finishViewer()"));
		assertEquals(NDKVarDefine.BMA_VIEWER_BACKKEY_PRESSED, NDKVarDefine.CUR_DISPLAY_STATUS);
		assertNull(NDKActivity.BSC_Activity);
		assertNull(NDKActivity.getSoundManager());
		assertNotNull(Splash.getinstance());
		BMA5.finishedCCDirector(); // the engine's answer once its director has ended
		KidsWorldApp.idle(0);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void viewerPurgesTheEngineWhileItIsStillLoading() {
		BMA5 viewer = KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle");
		// In BSC_SPLASH a press purges the window manager instead of finishing through the engine.
		NDKActivity.setdisplayMode(NDKVarDefine.BSC_SPLASH);
		KidsWorldApp.engineCalls();
		pressBack(viewer, KeyEvent.ACTION_DOWN);
		assertTrue(KidsWorldApp.engineCalls().contains("purgeWndManager()"));
	}
}
