/*
 * Robolectric tests drive the HSSoundManager that NDKActivity exposes, after KidsWorldApp starts
 * the container or the viewer. They check the calls the engine received as returned by
 * KidsWorldApp.engineCalls, which each test drains once before the steps it checks. MediaHost
 * writes media of set lengths to external storage, and KidsWorldApp.idle advances time so players
 * reach their ends.
 */
package Bluepin.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.FrameLayout;

import com.tellavex.kidsworld.common.KidsWorldApp;
import com.tellavex.kidsworld.common.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;

// The engine's page media: sounds, recording and the in-page video, through the sound manager it calls
@RunWith(RobolectricTestRunner.class)
public class PageMediaTest {
	/**
	 * Writes a WAV of the given length under Bluepin/page/ and returns its path.
	 */
	private static String sound(String name, int millis) throws IOException {
		return MediaHost.write(new File(Environment.getExternalStorageDirectory(), "Bluepin/page/" + name), MediaHost.wav(millis)).getPath();
	}

	/**
	 * Start-up calls are drained last, so assertions see only calls made by the test's own steps.
	 */
	private static HSSoundManager startDreamWorld() {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		KidsWorldApp.engineCalls();
		return NDKActivity.getSoundManager();
	}

	@Test
	public void pageSoundsPlayTellTheEngineTheirEndAndGoWithThePage() throws Exception {
		HSSoundManager sounds = startDreamWorld();
		String music = sound("music.wav", 5000), voice = sound("voice.wav", 1000), click = sound("click.wav", 200);

		sounds.playBGM(music, true, 1);
		sounds.playBackgroundMusicForPath(music);
		// A path may carry "**kind++action"; the next test uses actions such as "narration stop"
		// and "all stop".
		sounds.playSound(voice + "**narration++DEFAULT", 2, false);
		sounds.playSingleSound(voice, 3, true);
		sounds.playEffect(click);
		// After 500 ms the 200 ms click has finished.
		KidsWorldApp.idle(500);
		ShadowSoundPool pool = Shadow.extract(sounds.soundpoolmanager);
		assertTrue(pool.wasPathPlayed(click));
		sounds.playEffect("/effect/missing.mp3"); // not in the assets: its load fails and nothing plays
		assertTrue(sounds.backgroundmusicforpath.isPlaying());
		sounds.stopSoundWithKey(3);
		KidsWorldApp.idle(600);
		// At 1100 ms the 1000 ms voice with tag 2 has ended and is reported. Tag 3 was stopped by
		// key and isn't reported, and the 5000 ms music still plays.
		assertEquals("audioPlayerDidFinishPlaying(2)", KidsWorldApp.engineCalls());

		sounds.playSingleSound(voice, 4, false);
		// The page change drops tag 4, so 1500 ms later nothing has been reported.
		sounds.nextPage();
		KidsWorldApp.idle(1500);
		assertEquals("", KidsWorldApp.engineCalls());
		sounds.playSound(voice + "**narration++DEFAULT", 5, false);
		// Ending the viewer reports only the release, and the path music keeps playing.
		sounds.endViewer();
		assertEquals("hssoundmanagerRelease()", KidsWorldApp.engineCalls());
		assertTrue(sounds.backgroundmusicforpath.isPlaying());
	}

	@Test
	public void narrationStopEndsOnlyNarrationsAndAllStopEndsEverySound() throws Exception {
		HSSoundManager sounds = startDreamWorld();
		String voice = sound("voice.wav", 3000), song = sound("song.wav", 3000);
		sounds.playSound(voice + "**narration++DEFAULT", 1, false);
		sounds.playSound(song, 2, false);

		// "narration stop" ends only narration tag 1; song tag 2 keeps playing.
		sounds.playSound(song + "**effect++narration stop", 3, false);
		assertEquals("audioPlayerDidFinishPlayingWithTag(1, 1)", KidsWorldApp.engineCalls());
		// "all stop" ends tags 2 and 3, and the single sound then starts.
		sounds.playSingleSound(voice + "**narration++all stop");
		assertEquals("audioPlayerDidFinishPlayingWithTag(2, 1)\naudioPlayerDidFinishPlayingWithTag(3, 1)", KidsWorldApp.engineCalls());
		assertTrue(sounds.singlesound.isPlaying());
		sounds.playEffect(song + "**effect++narration stop");
		// A narration stop from an effect also clears the single sound to null.
		assertNull(sounds.singlesound);
	}

	@Test
	public void musicPausesAndResumesWithTheActivityAndKeepsItsPlaceOverAVolumeChange() throws Exception {
		HSSoundManager sounds = startDreamWorld();
		String music = sound("music.wav", 5000);
		sounds.playBackgroundMusic(music);
		sounds.playBackgroundMusicForPath(music);
		ShadowMediaPlayer first = Shadow.extract(sounds.backgroundmusic), firstForPath = Shadow.extract(sounds.backgroundmusicforpath);
		sounds.playBackgroundMusic(music);
		sounds.playBackgroundMusicForPath(music);
		// Playing again replaces each earlier player, which ends up released.
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		assertEquals(ShadowMediaPlayer.State.END, firstForPath.getState());
		sounds.playBGM(music, false, 1);

		// The pause goes through NDKActivity.onPause, so javapause reaches the engine and both
		// players stop.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(NDKActivity.BSC_Activity);
		assertFalse(sounds.backgroundmusic.isPlaying() || sounds.backgroundmusicforpath.isPlaying());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(NDKActivity.BSC_Activity);
		assertTrue(sounds.backgroundmusic.isPlaying() && sounds.backgroundmusicforpath.isPlaying());
		KidsWorldApp.idle(1000);
		((AudioManager) NDKActivity.BSC_Activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// The volume change comes 1000 ms into the music; the player restarts and seeks back, so
		// its position stays 1000 and its left volume becomes 0.5.
		sounds.setVolume(0.5f, "");
		KidsWorldApp.idle(0); // the restarted music's seek completes
		assertTrue(sounds.backgroundmusicforpath.isPlaying());
		assertEquals(0.5f, ((ShadowMediaPlayer) Shadow.extract(sounds.backgroundmusic)).getLeftVolume(), 0);
		assertEquals(0.5f, ((ShadowMediaPlayer) Shadow.extract(sounds.backgroundmusicforpath)).getLeftVolume(), 0);
		assertEquals(1000, sounds.backgroundmusicforpath.getCurrentPosition());
		// 4000 more ms reach the 5000 ms end, and only tag 1 reports its finish.
		KidsWorldApp.idle(4000);
		assertEquals("javapause()\njavaresume()\naudioPlayerDidFinishPlaying(1)", KidsWorldApp.engineCalls());
	}

	@Test
	public void recordingStopsAtTenMinutesAndWithThePageAndPlaysBack() throws Exception {
		KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle/");
		MediaHost.device();
		HSSoundManager sounds = NDKActivity.getSoundManager();
		String path = new File(Environment.getExternalStorageDirectory(), "record.3gp").getPath();
		// Recording starts through a message, so idle(0) must run before the recorder exists.
		sounds.audiorecordManager.SendRcMessage(AudioRecord.Start_Record, path);
		KidsWorldApp.idle(0);
		ShadowMediaRecorder recorder = Shadow.extract(sounds.audiorecordManager.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(path, recorder.getOutputPath());
		KidsWorldApp.engineCalls();
		// The max-duration event makes the manager report -100 and release the recorder.
		recorder.getInfoListener().onInfo(sounds.audiorecordManager.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals("audioPlayerDidFinishPlaying(-100)", KidsWorldApp.engineCalls());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		sounds.audiorecordManager.SendRcMessage(AudioRecord.Start_Record, path);
		KidsWorldApp.idle(0);
		recorder = Shadow.extract(sounds.audiorecordManager.recorder);
		// Pausing while recording ends the recording, reporting -100 before javapause.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(NDKActivity.BSC_Activity);
		assertEquals("audioPlayerDidFinishPlaying(-100)\njavapause()", KidsWorldApp.engineCalls());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(NDKActivity.BSC_Activity);
		// The pause has already released this recorder, and Stop_Record leaves it released.
		sounds.audiorecordManager.SendRcMessage(AudioRecord.Stop_Record, path);
		KidsWorldApp.idle(0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		MediaHost.write(new File(path), MediaHost.mp4(4000, 4096)); // as the device's recorder wrote it
		// The 4000 ms file played as tag 7 ends after 4000 ms; the earlier javaresume is listed
		// first.
		sounds.playSound(path, 7, false);
		KidsWorldApp.idle(4000);
		assertEquals("javaresume()\naudioPlayerDidFinishPlaying(7)", KidsWorldApp.engineCalls());
		sounds.nextPage();
		// A page change clears the recorder's current path.
		assertEquals("", sounds.audiorecordManager.Current_Path);
	}

	@Test
	public void inPageVideoPlaysWhereTheEngineSaysSeeksAndReportsItsEnd() throws Exception {
		KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle/");
		MediaHost.device();
		HSSoundManager sounds = NDKActivity.getSoundManager();
		String clip = MediaHost.write(new File(Environment.getExternalStorageDirectory(), "Bluepin/clip.mp4"), MediaHost.mp4(3000, 4096)).getPath();
		KidsWorldApp.engineCalls();
		sounds.playVideo(clip, 100, 50, 320, 240, 1, true, 21);
		KidsWorldApp.idle(100);
		VideoView_ video = sounds.videoview_;
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) video.getLayoutParams();
		GetSizeResolution size = GetSizeResolution.getinstance();
		// Left margin = menu bar width + scaled x of 100; top margin = scaled y of 50.
		assertEquals(Math.round(InterfaceFrame.getinstance().getMenubarWidth() + size.GetOperaterWidth(100)), place.leftMargin);
		assertEquals(Math.round(size.GetOperaterHeight(50)), place.topMargin);
		assertSame(NDKActivity.MainFrame, video.getParent());

		// The video prepares only once its surface is shown.
		MediaHost.showSurface(video);
		KidsWorldApp.idle(0);
		assertEquals("videoOnPrepare()\nonPrepare()", KidsWorldApp.engineCalls());
		assertTrue(video.mPlayer.isPlaying());
		StringBuilder calls = new StringBuilder();
		MediaHost.waitFor(() -> calls.append(KidsWorldApp.engineCalls()).indexOf("getseekbarPosition(3, 0)") >= 0);
		// 50 on a 3000 ms clip lands at 1500 ms.
		sounds.seekVideo(50);
		KidsWorldApp.idle(0);
		assertEquals(1500, video.mPlayer.getCurrentPosition());
		KidsWorldApp.idle(300);
		assertTrue(video.mPlayer.isPlaying());
		sounds.playNpauseOfVideo(false);
		assertFalse(video.mPlayer.isPlaying());
		sounds.playNpauseOfVideo(true);
		// The remaining 1500 ms reach the end, and tag 21 is reported.
		KidsWorldApp.idle(1500);
		assertTrue(KidsWorldApp.engineCalls().contains("audioPlayerDidFinishPlaying(21)"));

		// A 64-byte file with no media fails to prepare, and the engine gets onerrorPrepare.
		String broken = MediaHost.write(new File(Environment.getExternalStorageDirectory(), "Bluepin/broken.mp4"), new byte[64]).getPath();
		sounds.playVideo(broken, 100, 50, 320, 240, 1, true, 22);
		KidsWorldApp.idle(0);
		assertTrue(KidsWorldApp.engineCalls().endsWith("onerrorPrepare()"));
		sounds.nextPage(); // the page's video goes with it
		KidsWorldApp.idle(600);
		// After 600 ms the earlier video view is off its parent.
		assertNull(video.getParent());
	}
}
