/*
 * Brings the app up in tests. newProcess resets every static the app and engine keep: the display
 * state, dialogs, singletons, helper views, the movie player and the engine's values. Only then is
 * DreamWorld or the BMA5 viewer built with Robolectric and the main looper run once. idle moves
 * the paused looper's clock forward, and engineCalls reads the engine log and empties it.
 */
package com.tellavex.kidsworld.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import Bluepin.lib.BMA5;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.Splash;
import Bluepin.lib.WakeLockManager;
import standin.Engine;

import static org.robolectric.Shadows.shadowOf;

// Starts the app as a user or the container does, in a fresh process state (statics live as long as the JVM here)
public class KidsWorldApp {
	/**
	 * Uses the package's launch intent, as a launcher would, so DreamWorld sees the same intent as
	 * a cold start.
	 */
	public static DreamWorld startDreamWorld() {
		Application app = RuntimeEnvironment.getApplication();
		return startDreamWorld(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public static DreamWorld startDreamWorld(Intent intent) {
		// The reset has to come first; otherwise the new activity would find the previous test's
		// statics still set.
		newProcess();
		// setup() takes the activity through create, start and resume. idle(0) then runs the tasks
		// those steps posted.
		DreamWorld activity = Robolectric.buildActivity(DreamWorld.class, intent).setup().get();
		idle(0);
		return activity;
	}

	public static BMA5 startViewer(String bundle) {
		newProcess();
		// The viewer learns which bundle to open from the "bundlename" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMA5.class).putExtra("bundlename", bundle);
		BMA5 activity = Robolectric.buildActivity(BMA5.class, intent).setup().get();
		idle(0);
		return activity;
	}

	public static void idle(long millis) {
		// The clock moves forward by millis, and every task due by then runs. idle(0) runs only
		// the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// the engine calls logged since the last take
	public static String engineCalls() {
		return Engine.takeCalls();
	}

	private static void newProcess() {
		// This has to run before vdo is set to null further down, or the old player's timer thread
		// would be left running.
		if (KidsWORLDConfig.vdo != null) {
			KidsWORLDConfig.vdo.StopUpdateTimer(); // the old process's player thread ends with it
		}
		// Storage permission is granted up front, so the app's content paths can be written.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		NDKActivity.BSC_Activity = null;
		NDKActivity.setSoundManager(null);
		NDKActivity.progress = null;
		NDKActivity.mIabUtilUtil = null;
		NDKActivityHandler.al_dlg = null;
		NDKActivityHandler.dialogCaller = null;
		NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BSC_DISPLAY;
		FileWriteRead.aesstatus = false;
		FileWriteRead.BMA_PATH = "";
		FileWriteRead.ViewPageList = null;
		WakeLockManager.purgeWakeLockManager();
		Splash.deleteSplash();
		InterfaceFrame.reset_instance();
		// These singletons are private fields, so they are cleared by reflection.
		clear(ProgressLoading.class, "singleton");
		clear(Bluepin.lib.DpadManager.class, "m_instance");
		KidsWORLDGGHelper.adView = null;
		KidsWORLDGGHelper.customWebView = null;
		KidsWORLDGGHelper.KWVideoView = null;
		KidsWORLDGGHelper.KWGameView = null;
		KidsWORLDConfig.vdo = null;
		KidsWORLDConfig.VCF = null;
		// A new uuid object and an empty device id, so nothing from the last test's identity
		// carries over.
		NDKActivity.mUUID = new Bluepin.lib.NDKuuid();
		NDKActivity.DeviceId = "";
		NDKActivity.isConnect_Iap_Server = false;
		NDKActivity.isSubscriptionUsed = false;
		NDKActivity.isSendSubscribed = false;
		NDKActivity.IsNeedStartPreview = false;
		NDKActivity.TOWN_STARTCLASSNAME = NDKActivity.TOWN_STARTPATHWIDE = NDKActivity.TOWN_STARTKEY = "";
		// Engine values back to start, with a coin total of 0; tests that check totals count from
		// here.
		Engine.set("uuid", "");
		Engine.set("coin", "0");
		Engine.set("reviewed", "0");
		Engine.set("page.number", "0");
		Engine.set("page.type", "0");
		// Empties the log, dropping calls made while clearing.
		Engine.takeCalls();
	}

	/**
	 * Sets a private static field to null. Any reflection failure, such as a renamed field, fails
	 * the test as an AssertionError.
	 */
	private static void clear(Class<?> singletonClass, String field) {
		try {
			Field f = singletonClass.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
