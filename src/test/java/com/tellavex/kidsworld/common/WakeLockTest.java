/*
 * Checks under Robolectric that play locks are counted and that the download on and off messages
 * switch three things together: the download lock, the window's keep-screen-on flag and the pause
 * watcher thread.
 */
package com.tellavex.kidsworld.common;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.WakeLockManager;

import static org.junit.Assert.*;

// The screen stays on while something plays, and the CPU while the engine downloads
@RunWith(RobolectricTestRunner.class)
public class WakeLockTest {
	@Test
	public void playingKeepsTheScreenOnUntilTheLastOneStops() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		WakeLockManager locks = WakeLockManager.getInstance();
		// There are two lock calls, so the first unlock is expected to leave the lock held and
		// only the second to release it.
		NDKActivity.locksleep();
		NDKActivity.locksleep();
		KidsWorldApp.idle(0);
		assertTrue(locks.mWakeLock.isHeld());
		NDKActivity.unlocksleep();
		KidsWorldApp.idle(0);
		assertTrue(locks.mWakeLock.isHeld());
		NDKActivity.unlocksleep();
		KidsWorldApp.idle(0);
		assertFalse(locks.mWakeLock.isHeld());
	}

	@Test
	public void downloadKeepsTheCpuAndItsWatcherUntilItEnds() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		WakeLockManager locks = WakeLockManager.getInstance();
		locks.sendMessage(WakeLockManager.KEEP_SCREEN_ON_FOR_DOWNLOAD);
		KidsWorldApp.idle(0);
		assertTrue(locks.mWakeLockforDownload.isHeld());
		// FLAG_KEEP_SCREEN_ON is a single bit, so the mask is non-zero exactly when the window
		// keeps the screen on.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Thread watcher = NDKActivity.PauseWatchThread;
		assertTrue(watcher.isAlive());

		locks.sendMessage(WakeLockManager.KEEP_SCREEN_OFF_FOR_DOWNLOAD);
		KidsWorldApp.idle(0);
		assertFalse(locks.mWakeLockforDownload.isHeld());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// After the off message the watcher field is expected to be cleared, not just stopped, and
		// its alive flag to read false.
		assertNull(NDKActivity.PauseWatchThread);
		assertFalse(NDKActivity.WatchThreadAlive);
	}
}
