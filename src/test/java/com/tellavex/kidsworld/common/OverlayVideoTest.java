/*
 * Checks the two overlay video players by driving the engine-facing static helpers and reading
 * what each leaves behind: the clip file's first bytes, KidsWORLDGGHelper's static fields, the
 * logged engine calls and the visibility of the event page's web view. Time moves only through
 * KidsWorldApp.idle, so each assertion about playing or ending depends on the milliseconds idled
 * before it. The mini-video tests share protectedClip and startMiniVideo, which write an mp4,
 * protect it with encrypt.movie, then create, start and show the player in that order.
 */
package com.tellavex.kidsworld.common;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.encrypt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The mini video over a page (KidsWORLDGGHelper.KWVideo*) and the ad video of the event page
@RunWith(RobolectricTestRunner.class)
public class OverlayVideoTest {
	/**
	 * Reads exactly three bytes, decoded as ISO-8859-1 so each byte becomes one char; a file
	 * shorter than three bytes makes the String constructor throw.
	 */
	private static String head(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), 0, 3, "ISO-8859-1");
	}

	// The engine's clip as it keeps it: protected by encrypt.movie
	private static File protectedClip(String name, int millis) throws Exception {
		// The clip is written under clip/ in the engine's og path, so the player receives a path
		// shaped like the engine's own.
		File clip = MediaHost.write(new File(NDKActivity.getNDKPathinfo().getOgPath(), "clip/" + name), MediaHost.mp4(millis, 8192));
		// After this call the tests expect the file to start with "kyc", the protected header
		// head() reads back.
		encrypt.movie(clip.getParent() + "/", name, name, 0);
		return clip;
	}

	/**
	 * KWVideoCreate must run before KWVideoStart; the 300 ms idle lets the start finish before
	 * KWVideoView is read, and the second idle runs what showSurface posts.
	 */
	private static KidsWORLDVideoView startMiniVideo(String path, int type, String completeId) {
		KidsWORLDGGHelper.KWVideoCreate();
		KidsWORLDGGHelper.KWVideoStart(path, type, completeId);
		KidsWorldApp.idle(300);
		KidsWORLDVideoView video = KidsWORLDGGHelper.KWVideoView;
		MediaHost.showSurface(video);
		KidsWorldApp.idle(0);
		return video;
	}

	@Test
	public void miniVideoPlaysTheProtectedClipAndTellsTheEngineItsEnd() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		File clip = protectedClip("intro.mp4", 2000);
		assertEquals("kyc", head(clip));
		// Reading the log drains it, so later checks see only calls made after this point.
		KidsWorldApp.engineCalls();

		KidsWORLDVideoView video = startMiniVideo(clip.getPath(), 0, "introdone");
		assertTrue(video.mPlayer.isPlaying());
		// While the clip plays its header reads as three zero chars; once playback has ended the
		// test expects "kyc" again.
		assertEquals("\0\0\0", head(clip));
		KidsWorldApp.idle(400);
		assertNull(KidsWORLDGGHelper.blackView);
		// A touch on a type 0 video keeps the same view, unlike type 1 in the next test.
		MediaHost.touch(video, 0.5f, 0.5f);
		assertSame(video, KidsWORLDGGHelper.KWVideoView);

		// 300 + 400 ms already idled plus these 2000 ms pass the 2000 ms clip, so the end has run:
		// the view is cleared and postNotification with the id given to KWVideoStart is logged.
		KidsWorldApp.idle(2000);
		assertNull(KidsWORLDGGHelper.KWVideoView);
		assertTrue(KidsWorldApp.engineCalls().contains("postNotification(\"introdone\")"));
		assertEquals("kyc", head(clip));
	}

	@Test
	public void miniVideoOfTouchTypeLeavesOnATouchAndAMissingOrEmptyClipLeavesAfterRetries() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		File clip = protectedClip("intro.mp4", 5000);
		KidsWORLDVideoView video = startMiniVideo(clip.getPath(), 1, "introdone");
		// With type 1, one touch ends the video within 600 ms, the header is protected again and
		// no completion notification is sent.
		MediaHost.touch(video, 0.5f, 0.5f);
		KidsWorldApp.idle(600);
		assertNull(KidsWORLDGGHelper.KWVideoView);
		assertEquals("kyc", head(clip));
		assertFalse(KidsWorldApp.engineCalls().contains("postNotification"));

		// A path with no file behind it and a 0 ms clip must both leave KWVideoView and blackView
		// null after 600 ms.
		for (String path : new String[] { clip.getPath() + ".missing", protectedClip("empty.mp4", 0).getPath() }) {
			startMiniVideo(path, 0, "introdone");
			KidsWorldApp.idle(600);
			assertNull(KidsWORLDGGHelper.KWVideoView);
			assertNull(KidsWORLDGGHelper.blackView);
		}
	}

	@Test
	public void adVideoPlaysFromTheEventPageKeepsItsPlaceOverAPauseAndEarnsItsCoins() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		MediaHost.device();
		KidsWORLDGGHelper.addAdverstingView("http://127.0.0.1:9/event.html");
		KidsWorldApp.idle(0);
		AdvertisingView page = KidsWORLDGGHelper.adView;
		// The web view is expected at child 0, and the video view the script call adds is the
		// page's last child.
		WebView web = (WebView) page.getChildAt(0);
		String url = "http://127.0.0.1:9/ad.mp4";
		MediaHost.register(url, MediaHost.mp4(4000, 4096));
		// Robolectric runs no page script, so the test invokes the advertising bridge by
		// reflection with the JSON a page would pass: type video, a URL MediaHost serves, and 5
		// coins.
		Object script = shadowOf(web).getJavascriptInterface("advertising");
		script.getClass().getMethod("checkEnableByClientID", String.class)
				.invoke(script, "{\"type\":\"video\",\"url\":\"" + url + "\",\"coin\":5}");
		KidsWorldApp.idle(0);
		StreamingView video = (StreamingView) page.getChildAt(page.getChildCount() - 1);
		assertEquals(View.GONE, web.getVisibility());
		MediaHost.showSurface(video);
		KidsWorldApp.idle(1500);
		assertTrue(video.m_Player.isPlaying());

		// Pausing the activity must stop the player; after resume and 1000 ms of idle the position
		// is still 1500 ± 20 ms, the point reached before the pause.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		assertFalse(video.m_Player.isPlaying());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		KidsWorldApp.idle(1000);
		assertTrue(video.m_Player.isPlaying());
		assertEquals(1500, video.m_Player.getCurrentPosition(), 20);
		KidsWorldApp.engineCalls();
		// 2600 more ms run past the 4000 ms clip, so the end has run: exactly one engine call,
		// verifyAdWitch with the coins and URL, the web view shown again and the video view
		// detached.
		KidsWorldApp.idle(2600);
		assertEquals("verifyAdWitch(5, \"" + url + "\")", KidsWorldApp.engineCalls());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertNull(video.getParent());

		// an ad clip that cannot be opened: its buffering dialog goes and the back key returns to the page
		script.getClass().getMethod("checkEnableByClientID", String.class)
				.invoke(script, "{\"type\":\"video\",\"url\":\"ad/missing.mp4\",\"coin\":5}");
		// For a clip that cannot be opened, the buffering dialog must be closed once the surface
		// is shown and the posted work has run.
		KidsWorldApp.idle(0);
		MediaHost.showSurface((StreamingView) page.getChildAt(page.getChildCount() - 1));
		KidsWorldApp.idle(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		NDKActivity.setdisplayMode(NDKVarDefine.BSC_ADVERTISING); // the back key goes to the page
		activity.onBackPressed();
		KidsWorldApp.idle(100);
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}
