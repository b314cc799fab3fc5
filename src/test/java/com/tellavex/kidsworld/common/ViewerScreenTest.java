/*
 * Drives what the engine controls around its own surface, namely the splash, the InterfaceFrame
 * side menu and D-pad key routing, through their static entry points, then checks the views and
 * engine calls after idling the main looper. Splash removal and menu taps are timed, so the idles
 * between calls decide what each assertion sees. In the D-pad test, the display mode set before
 * each dispatch picks where the key goes.
 */
package com.tellavex.kidsworld.common;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import Bluepin.lib.BMA5;
import Bluepin.lib.DpadManager;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.Splash;

import static org.junit.Assert.*;

// What the engine puts on screen around its view: splash, side menu, D-pad focus
@RunWith(RobolectricTestRunner.class)
public class ViewerScreenTest {
	@Test
	public void splashIsLoadedAndRemovedForTheEngine() {
		KidsWorldApp.startDreamWorld();
		// The splash stays for at least 50 ms after removeSplashImage and is gone by 150 ms,
		// leaving three children in the frame.
		NDKActivity.removeSplashImage();
		KidsWorldApp.idle(50);
		assertNotNull(Splash.getinstance());
		KidsWorldApp.idle(100);
		assertNull(Splash.getinstance());
		assertEquals(3, NDKActivity.MainFrame.getChildCount());

		// loadSplashImage puts the splash on top of the frame; a second call leaves the count at
		// 4, so it adds no second splash.
		NDKActivity.loadSplashImage();
		KidsWorldApp.idle(0);
		Splash splash = Splash.getinstance();
		assertSame(splash, NDKActivity.MainFrame.getChildAt(NDKActivity.MainFrame.getChildCount() - 1));
		NDKActivity.loadSplashImage();
		KidsWorldApp.idle(0);
		assertEquals(4, NDKActivity.MainFrame.getChildCount());

		// A splash built and added by hand removes itself from its parent within 100 ms of
		// removeSplash.
		Splash covering = new Splash(NDKActivity.BSC_Activity, true);
		NDKActivity.MainFrame.addView(covering);
		covering.removeSplash();
		KidsWorldApp.idle(100);
		assertNull(covering.getParent());
	}

	@Test
	public void sideMenuTapReachesTheEngineOncePerSecond() throws Exception {
		KidsWorldApp.startDreamWorld();
		InterfaceFrame menu = InterfaceFrame.getinstance();
		File image = new File(Environment.getExternalStorageDirectory(), "menu_left.png");
		FileOutputStream out = new FileOutputStream(image);
		// A 40 × 300 PNG serves as the bar image; its 40 px width is the one checked after scaling
		// at the end.
		android.graphics.Bitmap.createBitmap(40, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		menu.CreateMenuDefault("left", image.getPath());
		menu.CreateMenuDefault("right", image.getPath());
		menu.CreateIcon("left", 10, 100, 40, 40);
		menu.CreateIcon("left", 10, 200, 40, 40);
		KidsWorldApp.idle(0);
		assertNotNull(menu.getBackground());

		// After 1100 ms of idle, of two taps at the same moment only the first, at y 220 on the
		// second icon (index 1), reaches the engine; after another 1100 ms a tap at y 120 goes
		// through as index 0.
		KidsWorldApp.idle(1100);
		KidsWorldApp.engineCalls();
		tap(menu, 30, 220);
		tap(menu, 30, 120);
		assertEquals("interfaceframeSelectIndex(1)", KidsWorldApp.engineCalls().trim());
		KidsWorldApp.idle(1100);
		tap(menu, 30, 120);
		assertEquals("interfaceframeSelectIndex(0)", KidsWorldApp.engineCalls().trim());

		// The same PNG is served at /menu.png; the server is closed right after CreateMenuDefault,
		// so the image is fetched within that call, and the bar width is 40 scaled by
		// GetOperaterWidth_Menu and rounded.
		ServerSocket server = MediaHost.serve("/menu.png", Files.readAllBytes(image.toPath()), 0, null);
		menu.resetinit();
		menu.CreateMenuDefault("left", MediaHost.url(server, "/menu.png")); // the menu bar image from the web
		server.close();
		assertEquals(Math.round(GetSizeResolution.getinstance().GetOperaterWidth_Menu(40)), menu.getMenubarWidth());
	}

	/**
	 * Only ACTION_DOWN is sent, with no UP, so the menu must act on the down alone.
	 */
	private static void tap(InterfaceFrame menu, float x, float y) {
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void dpadKeysGoWhereTheDisplayIs() {
		BMA5 viewer = KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle");
		KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		// In interaction mode a left key shows the D-pad and sends keycode 21 with action 0
		// (ACTION_DOWN) to the engine.
		NDKActivity.setdisplayMode(NDKVarDefine.INTERACTION_DISPLAY);
		viewer.dispatchKeyEvent(left);
		KidsWorldApp.idle(0);
		String calls = KidsWorldApp.engineCalls();
		assertTrue(calls, calls.contains("setDpadVisible(true)") && calls.contains("sendDpadEvent(21, 0)"));

		final Message[] forwarded = new Message[1];
		// Replacing DpadManager's videoFrameHandler captures what movie mode forwards; the keycode
		// travels in the message's data Bundle.
		DpadManager.getinstance().videoFrameHandler = new Handler() {
			public void handleMessage(Message msg) {
				forwarded[0] = msg;
			}
		};
		NDKActivity.setdisplayMode(NDKVarDefine.MOVIE_DISPLAY);
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		KidsWorldApp.idle(0);
		assertEquals(KeyEvent.KEYCODE_ENTER, forwarded[0].getData().getInt("keycode"));

		// In BSC_DISPLAY mode the same key goes to the container instead, as
		// sendDpadEventToContainer.
		NDKActivity.setdisplayMode(NDKVarDefine.BSC_DISPLAY);
		viewer.dispatchKeyEvent(left);
		KidsWorldApp.idle(0);
		assertTrue(KidsWorldApp.engineCalls().contains("sendDpadEventToContainer(21, 0)"));
	}
}
