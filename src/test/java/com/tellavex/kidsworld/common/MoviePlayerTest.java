/*
 * Robolectric tests of the movie player that the engine opens through
 * KidsWORLDGGHelper.Set_Movie_View. Each test starts DreamWorld fresh and sets up the device
 * through MediaHost: the app in front, the decoder, Wi-Fi and free space. Each also writes
 * AES-encrypted movies into the content folder or serves them from a loopback server. The
 * download, player and timer threads run on real time, so waits go through MediaHost.waitFor,
 * which polls while it steps the looper; idle alone only moves the looper's clock. Leaving is
 * checked the same way each time: vdo goes back to null, and the last engine call names the page
 * returned to.
 */
package com.tellavex.kidsworld.common;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.EncryptedFileDataSourceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.NDKActivity;
import standin.Engine;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
	private ServerSocket server;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.close();
		}
	}

	// The engine opens the movie page: the splash shows, then the player and its controls
	private static VideoView_K open(String files, String urls, boolean preview) throws InterruptedException {
		// Empties the engine log first, so later contains and endsWith checks see only this
		// player's calls.
		KidsWorldApp.engineCalls();
		// Paths and URLs are comma-separated lists in the same order, and the flag asks for
		// preview play. vdo is set only after the splash, so it is polled.
		KidsWORLDGGHelper.Set_Movie_View(files, urls, preview);
		MediaHost.waitFor(() -> KidsWORLDConfig.vdo != null);
		return KidsWORLDConfig.vdo;
	}

	private static File content(String name) {
		// The files argument holds paths such as "/movie/a.mp4", so the file used by a test is
		// this one under the app's content path.
		return new File(NDKActivity.getNDKPathinfo().getOgPath() + "/movie/" + name);
	}

	private static byte[] encrypted(byte[] movie) throws Exception {
		// Encrypts with the engine's "moviekey" value, the key the player decrypts with.
		return MediaHost.encrypt(movie, Engine.get("moviekey"));
	}

	private static String dialog() {
		// Returns null when no dialog has been shown or the latest one was dismissed, so polling
		// loops can wait for one to appear.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? org.robolectric.Shadows.shadowOf(dialog).getMessage().toString() : null;
	}

	// The player has left through the page before it (after the splash's second)
	private static void assertLeftToPreviousPage(String engineCall) {
		// One second covers the splash shown on the way out, after which vdo has to be null.
		KidsWorldApp.idle(1000);
		assertNull(KidsWORLDConfig.vdo);
		assertTrue(KidsWorldApp.engineCalls().endsWith(engineCall));
	}

	@Test
	public void moviePlaysWhileItDownloadsResumesABrokenDownloadAndLeavesAtItsEnd() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		// 4 << 20 is 4 MiB of movie. The server below holds the first answer at 7 << 19, which is
		// 3.5 MiB, until the latch is released.
		byte[] movie = encrypted(MediaHost.mp4(20000, 4 << 20));
		CountDownLatch drop = new CountDownLatch(1);
		server = MediaHost.serve("/a.mp4", movie, 7 << 19, drop);
		try {
			VideoView_K video = open("/movie/a.mp4", MediaHost.url(server, "/a.mp4"), false);
			MediaHost.waitFor(() -> video.mExoPlayer != null);
			KidsWorldApp.idle(1000);
			// The clock reaching 00:01 while the download is unfinished shows that playback
			// started on partial data.
			MediaHost.waitFor(() -> "00:01".equals(KidsWORLDConfig.VCF.txt_curTime.getText().toString()));

			assertFalse(video.DownloadModule.isDownloadComplete);
			assertEquals("00:20", KidsWORLDConfig.VCF.txt_totalTime.getText().toString());
		} finally {
			// Released in finally, so the server thread never stays blocked when an assertion
			// above fails.
			drop.countDown();
		}
		// The reset connection makes the download module set isRetry. The idle that follows lets
		// its retry timer fire.
		MediaHost.waitFor(() -> KidsWORLDConfig.vdo.DownloadModule.isRetry);
		KidsWorldApp.idle(1100);
		// The retry asks for a Range from the bytes already saved, so the file ends byte-equal to
		// the served ciphertext.
		MediaHost.waitFor(() -> content("a.mp4").length() == movie.length);
		assertArrayEquals(movie, Files.readAllBytes(content("a.mp4").toPath()));
		// Each pass moves the looper by a second until the player leaves at the movie's end.
		MediaHost.waitFor(() -> {
			KidsWorldApp.idle(1000);
			return KidsWORLDConfig.vdo == null;
		});
		assertTrue(KidsWorldApp.engineCalls().endsWith("prevpage()"));
	}

	@Test
	public void controlsAndTheNextMovieAfterTheCoinCheck() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		MediaHost.write(content("a.mp4"), encrypted(MediaHost.mp4(5000, 64 * 1024)));
		server = MediaHost.serve("/b.mp4", encrypted(MediaHost.mp4(8000, 64 * 1024)), 0, null);
		// a.mp4 is already on disk and b.mp4 exists only on the server. The leading marker on the
		// file list is passed as the engine sends it.
		VideoView_K video = open("!@#STARTCONTENTS/movie/a.mp4,/movie/b.mp4", "http://127.0.0.1:9/a.mp4," + MediaHost.url(server, "/b.mp4"), false);
		Video_Control_Frame controls = KidsWORLDConfig.VCF;
		MediaHost.waitFor(() -> video.mExoPlayer != null);
		KidsWorldApp.idle(1000);
		// Clicking the frame shows the controls. On the first of two movies prev is disabled and
		// next is enabled.
		controls.performClick();
		KidsWorldApp.idle(50);
		assertEquals(View.VISIBLE, controls.mMovie_Progress_SeekBar.getVisibility());
		assertFalse(controls.prev.isEnabled());
		assertTrue(controls.next.isEnabled());

		MediaHost.touch(controls.play, 0.5f, 0.5f);
		assertFalse(video.mExoPlayer.getPlayWhenReady());
		assertEquals("Play", controls.play.getText().toString());
		MediaHost.touch(controls.play, 0.5f, 0.5f);
		assertTrue(video.mExoPlayer.getPlayWhenReady());
		assertEquals("Pause", controls.play.getText().toString());
		MediaHost.waitFor(() -> controls.mMovie_Progress_SeekBar.getProgress() >= 1000);
		// A touch at 0.8 of the seek bar's width moves to 0.8 × 5000 = 4000 ms, checked within 100
		// ms.
		MediaHost.touch(controls.mMovie_Progress_SeekBar, 0.8f, 0.5f);
		assertEquals(4000, video.mExoPlayer.getCurrentPosition(), 100);

		// Locking hides play and leaves only the lock button, now labelled Unlock.
		MediaHost.touch(controls.lock, 0.5f, 0.5f);
		assertEquals(View.GONE, controls.play.getVisibility());
		assertEquals("Unlock", controls.lock.getText().toString());
		assertEquals(View.VISIBLE, controls.lock.getVisibility());
		MediaHost.touch(controls.lock, 0.5f, 0.5f);
		assertEquals(View.VISIBLE, controls.play.getVisibility());
		controls.btn_sound.performClick();
		// Touching the sound bar at its top edge, a y fraction of 0, sets the music stream to its
		// maximum.
		MediaHost.touch(controls.mSoundseekbar, 0.5f, 0f);
		AudioManager audio = (AudioManager) controls.getContext().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		KidsWorldApp.idle(2000);
		// Two more seconds in, the engine is asked about the coin for the next movie by its file
		// name.
		assertTrue(KidsWorldApp.engineCalls().contains("checkcoin(\"b.mp4\")"));
		// Answering 1 plays b.mp4, which the server reports as 8000 ms, as a full movie. On the
		// last movie prev is enabled and next is disabled.
		KidsWORLDGGHelper.closePlayer(1);
		MediaHost.waitFor(() -> video.mExoPlayer != null && video.mExoPlayer.getDuration() == 8000);
		assertTrue(video.video_Path.endsWith("/movie/b.mp4"));
		assertFalse(video.isPreviewPlay);
		assertTrue(controls.prev.isEnabled());
		assertFalse(controls.next.isEnabled());

		// After more than 2 s of play, the first back press only shows the return toast; the
		// second one leaves.
		MediaHost.waitFor(() -> video.getPlayTime() > 2.0f);
		NDKActivity.BSC_Activity.onBackPressed();
		KidsWorldApp.idle(0);
		assertEquals(NDKActivity.getLocalizedString("return_container"), ShadowToast.getTextOfLatestToast());
		NDKActivity.BSC_Activity.onBackPressed();
		assertLeftToPreviousPage("prevpage()");
	}

	@Test
	public void onMobileDataTheNextDownloadIsAskedAndCheckcoinZeroPlaysAPreview() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		MediaHost.network(ConnectivityManager.TYPE_MOBILE);
		MediaHost.write(content("a.mp4"), encrypted(MediaHost.mp4(2000, 64 * 1024)));
		server = MediaHost.serve("/b.mp4", encrypted(MediaHost.mp4(30000, 64 * 1024)), 0, null);
		VideoView_K video = open("/movie/a.mp4,/movie/b.mp4", "http://127.0.0.1:9/a.mp4," + MediaHost.url(server, "/b.mp4"), false);
		MediaHost.waitFor(() -> video.mExoPlayer != null);
		KidsWorldApp.idle(2500);

		// The dialog appears while a.mp4 plays, before b.mp4 downloads. Accepting stores
		// networklteok as "true" and asks for the coin check.
		assertEquals(NDKActivity.getLocalizedString("requestltedownload"), dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		KidsWorldApp.idle(600);
		assertEquals("true", FileWriteRead.getPreferences("networklteok", ""));
		assertTrue(KidsWorldApp.engineCalls().contains("checkcoin(\"b.mp4\")"));

		// Answering 0 turns on preview play: the preview layer, its toast and a disabled seek bar.
		// Tapping the layer leaves for the purchase page.
		KidsWORLDGGHelper.closePlayer(0);
		MediaHost.waitFor(() -> KidsWORLDConfig.VCF.preview_layout.getVisibility() == View.VISIBLE);
		assertTrue(video.isPreviewPlay);
		assertEquals(NDKActivity.getLocalizedString("ispreviewplayon"), ShadowToast.getTextOfLatestToast());
		assertFalse(KidsWORLDConfig.VCF.mMovie_Progress_SeekBar.isEnabled());
		KidsWORLDConfig.VCF.preview_layout.performClick();
		assertLeftToPreviousPage("gopurchaselayer()");
	}

	@Test
	public void coinIsChargedOnceAfter17SecondsAndAPreviewIsCutThere() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		MediaHost.write(content("a.mp4"), encrypted(MediaHost.mp4(30000, 64 * 1024)));
		VideoView_K video = open("/movie/a.mp4", "http://127.0.0.1:9/a.mp4", true);
		MediaHost.waitFor(() -> video.mExoPlayer != null);
		MovieCoinManager coins = new MovieCoinManager();
		KidsWorldApp.engineCalls();

		// A separate manager: 17.4 s is too early, 17.6 s charges, and 18.0 s doesn't charge
		// again, so exactly one reducecoin call is logged.
		coins.ReduceCoin(17.4f, video.video_Path, false);
		coins.ReduceCoin(17.6f, video.video_Path, false);
		coins.ReduceCoin(18.0f, video.video_Path, false);
		assertEquals("reducecoin(\"a.mp4\", 17.6)", KidsWorldApp.engineCalls());

		// The player's own manager, called with true, ends the preview at 17.6 s and leaves the
		// page.
		video.Mc.ReduceCoin(17.6f, video.video_Path, true);
		KidsWorldApp.idle(0);
		assertLeftToPreviousPage("prevpage()");
	}

	@Test
	public void downloadErrorsNoNetworkAndADamagedFileEndThePlayer() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		// The server answers only /a.mp4, so the request for /gone.mp4 gets a 404, which appears
		// as streamingservererror.
		server = MediaHost.serve("/a.mp4", new byte[16], 0, null);
		open("/movie/gone.mp4", MediaHost.url(server, "/gone.mp4"), false);
		MediaHost.waitFor(() -> dialog() != null);
		assertEquals(NDKActivity.getLocalizedString("streamingservererror"), dialog());
		assertLeftToPreviousPage("prevpage()");

		// With no active network the player waits past its splash and then shows
		// notconnect_network.
		MediaHost.network(-1);
		open("/movie/gone.mp4", MediaHost.url(server, "/gone.mp4"), false);
		KidsWorldApp.idle(1100);
		MediaHost.waitFor(() -> NDKActivity.getLocalizedString("notconnect_network").equals(dialog()));
		assertLeftToPreviousPage("prevpage()");

		// 1000 zero bytes hold no MP4 header, so the decoder refuses the file. The player reports
		// moviefileerror and deletes it.
		File damaged = MediaHost.write(content("damaged.mp4"), new byte[1000]);
		open("/movie/damaged.mp4", "http://127.0.0.1:9/damaged.mp4", false);
		MediaHost.waitFor(() -> NDKActivity.getLocalizedString("moviefileerror").equals(dialog()));
		assertFalse(damaged.exists());
		assertLeftToPreviousPage("prevpage()");

		// Available blocks drop from the 1 << 19 that device() set to 1 << 10. While a.mp4 plays,
		// the engine is told the movie ends for lack of memory.
		ShadowStatFs.registerStats(NDKActivity.getNDKPathinfo().getOgPath(), 1 << 20, 1 << 10, 1 << 10);
		MediaHost.network(ConnectivityManager.TYPE_WIFI);
		MediaHost.write(content("a.mp4"), encrypted(MediaHost.mp4(1000, 64 * 1024)));
		VideoView_K video = open("/movie/a.mp4,/movie/b.mp4", "http://127.0.0.1:9/a.mp4," + MediaHost.url(server, "/b.mp4"), false);
		MediaHost.waitFor(() -> video.mExoPlayer != null);
		KidsWorldApp.idle(1500);
		assertTrue(KidsWorldApp.engineCalls().contains("movieendbymemory()"));
		assertLeftToPreviousPage("prevpage()");
	}

	@Test
	public void movieIsDecryptedFromAPositionInsideItAndTheXorHeaderIsUndone() throws Exception {
		KidsWorldApp.startDreamWorld();
		MediaHost.device();
		byte[] movie = MediaHost.mp4(5000, 64 * 1024);
		File file = MediaHost.write(content("a.mp4"), encrypted(movie));
		VideoView_K video = open("/movie/a.mp4", "http://127.0.0.1:9/a.mp4", false);
		MediaHost.waitFor(() -> video.mExoPlayer != null);
		// the player reopens one source at each seek: at a cipher block's start, inside a block, back at the start
		DataSource source = ((EncryptedFileDataSourceFactory) video.ExoVideoSource.getDataSource()).createDataSource();
		// 4096 is at the start of a 16-byte cipher block, while 5 and 4100 fall inside one. In
		// CBC, starting inside a block needs the previous ciphertext block, and 0 needs the IV.
		for (int position : new int[] { 4096, 5, 4100, 0 }) {
			assertArrayEquals(Arrays.copyOfRange(movie, position, movie.length), read(source, file, position));
		}
		// The home button leaves like back does.
		MediaHost.touch(KidsWORLDConfig.VCF.home, 0.5f, 0.5f);
		assertLeftToPreviousPage("prevpage()");

		// Written unencrypted. Once opened, its first bytes on disk read "kyc", yet reading
		// through the data source still gives the original bytes.
		file = MediaHost.write(content("plain.mp4"), movie);
		VideoView_K xorVideo = open("/movie/plain.mp4", "http://127.0.0.1:9/plain.mp4", false);
		MediaHost.waitFor(() -> xorVideo.mExoPlayer != null);
		assertEquals("kyc", new String(Files.readAllBytes(file.toPath()), 0, 3, "ISO-8859-1"));
		assertArrayEquals(movie, read(xorVideo, file, 0));
		assertEquals(5000, xorVideo.mExoPlayer.getDuration());

		// the engine opens another movie while this one plays: the first player and its controls leave
		Video_Control_Frame controls = KidsWORLDConfig.VCF;
		// Opened while the other movie still plays. The old player, its controls and its timer
		// have to be released.
		KidsWORLDGGHelper.Set_Movie_View("/movie/a.mp4", "http://127.0.0.1:9/a.mp4", false);
		MediaHost.waitFor(() -> KidsWORLDConfig.vdo != xorVideo);
		assertNull(xorVideo.getParent());
		assertNull(controls.getParent());
		assertNull(xorVideo.timer);
	}

	// Reads the movie from a position to its end as the player does after a seek: a new DataSource of its factory
	private static byte[] read(VideoView_K video, File file, long position) throws Exception {
		return read(((EncryptedFileDataSourceFactory) video.ExoVideoSource.getDataSource()).createDataSource(), file, position);
	}

	/**
	 * Opens at the position with an unset length, reads 16 KiB chunks until -1 marks the end, and
	 * closes the source so it can be opened again.
	 */
	private static byte[] read(DataSource source, File file, long position) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		source.open(new DataSpec(Uri.fromFile(file), position, C.LENGTH_UNSET));
		byte[] buffer = new byte[16 * 1024];
		for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
			data.write(buffer, 0, read);
		}
		source.close();
		return data.toByteArray();
	}
}
