/*
 * Starts the app's two activities through KidsWorldApp and checks what the start leaves in
 * NDKActivity's static fields, the main frame, audio focus, preferences and the engine call log.
 * The second test shows that an installed package the app looks for halts the start before billing
 * is set up and leaves the user only a way out. The last test starts the BMA5 viewer with a bundle
 * path and checks what it passes to the engine.
 */
package com.tellavex.kidsworld.common;

import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;

import Bluepin.lib.BMA5;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.Splash;
import org.bma5.lib.Cocos2dxGLSurfaceView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void dreamWorldStartsWithSplashEngineViewAndOverlays() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();

		assertSame(activity, NDKActivity.BSC_Activity);
		FrameLayout frame = NDKActivity.MainFrame;
		// The engine's GL view is child 0, so the splash and overlays are drawn above it.
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(frame, Splash.getinstance().getParent());
		assertEquals(View.GONE, InterfaceFrame.getinstance().getVisibility());
		assertEquals(View.GONE, ProgressLoading.getInstance().getVisibility());
		assertNotNull(NDKActivity.mIabUtilUtil);
		assertNotNull(NDKActivity.getSoundManager());
		ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE));
		// The start requests permanent audio focus, read from the last focus request's duration
		// hint.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
		assertEquals("false", FileWriteRead.getPreferences("networklteok", ""));
		assertTrue(KidsWorldApp.engineCalls().contains("setcachepath(\"" + NDKActivity.getNDKPathinfo().getCachePath() + "\")"));
	}

	@Test
	public void cheatToolStopsTheStart() {
		// an installed app has an icon
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("net.gameguardian.plus", new ColorDrawable());
		// The shadow package manager counts a package with an icon as installed; the icon is
		// cleared in finally so the test leaves no installed package behind.
		try {
			DreamWorld activity = KidsWorldApp.startDreamWorld();

			// A null billing object shows the start stopped before billing setup.
			assertNull(NDKActivity.mIabUtilUtil);
			assertEquals(activity.getString(com.tellavex.KidsSamsungChina.R.string.message_hacking_popup),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			NDKActivity.removeSplashImage(); // the engine has loaded its first scene
			KidsWorldApp.idle(200);
			// The positive button of the warning dialog finishes the activity, pressed only after
			// the splash is removed and 200 ms have passed.
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			KidsWorldApp.idle(0);
			assertTrue(activity.isFinishing());
		} finally {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("net.gameguardian.plus", null);
		}
	}

	@Test
	public void viewerOpensTheBundleGivenByTheContainer() {
		// The trailing slash is dropped before setAppinfo, whose third argument is the viewer's og
		// cache path.
		BMA5 viewer = KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle/");

		assertTrue(KidsWorldApp.engineCalls().contains("setAppinfo(\"USEAES\", \"/sdcard/Bluepin/Sample.bundle\", \""
				+ viewer.getOgCacheReasource() + "\")"));
		// In the viewer the menu frame is INVISIBLE rather than GONE, and sound recording is set
		// up.
		assertEquals(View.INVISIBLE, InterfaceFrame.getinstance().getVisibility());
		assertNotNull(NDKActivity.getSoundManager().audiorecordManager);
		assertEquals(NDKVarDefine.BMA_VIEWER_STARTED, NDKVarDefine.CUR_DISPLAY_STATUS);
	}
}
