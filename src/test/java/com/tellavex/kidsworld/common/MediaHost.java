package com.tellavex.kidsworld.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import Bluepin.lib.AES;
import Bluepin.lib.NDKActivity;

import static org.robolectric.Shadows.shadowOf;

// The device's part of the media jobs: its decoder (tells Robolectric's media player the length of the media it is
// given, read from the file), its window (creates the surfaces), and the media a test plays: sounds, movies, a server.
public class MediaHost {
	// As a device's decoder: each file descriptor handed to a MediaPlayer is read, a WAV or MP4 is registered with its
	// duration, anything else is refused
	public static void decodeFiles() {
		// The key is the descriptor with its offset, so the same file opened at two offsets is
		// registered separately.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String key = fd + "@" + offset;
			// Only the first 64 KB are examined, so an MP4 whose mvhd lies further in is refused.
			// An unreadable or short file leaves the rest of the buffer zero; then no header is
			// found and the file is refused too.
			ByteBuffer head = ByteBuffer.allocate(64 * 1024);
			try {
				new FileInputStream(fd).getChannel().read(head, offset);
			} catch (IOException e) {
				// unreadable: refused below
			}
			register(DataSource.toDataSource(key), head.array());
			return key;
		});
	}

	// Registers media reached by path or URL
	public static void register(String path, byte[] media) {
		register(DataSource.toDataSource(path), media);
	}

	private static void register(DataSource source, byte[] media) {
		int duration = duration(media);
		if (duration < 0) {
			ShadowMediaPlayer.addException(source, new IOException("not a media file"));
		} else {
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
		}
	}

	// Milliseconds of a WAV (data size / byte rate) or an MP4 (mvhd duration / timescale), else -1
	static int duration(byte[] media) {
		// The offsets are those of the 44-byte header wav() writes: byte rate at 28, data size at
		// 40. Long arithmetic keeps size × 1000 from overflowing int. For wav(1000): 16000 × 1000
		// / 16000 = 1000 ms.
		ByteBuffer bytes = ByteBuffer.wrap(media);
		if (new String(media, 0, 4).equals("RIFF")) {
			bytes.order(ByteOrder.LITTLE_ENDIAN);
			return (int) (bytes.getInt(40) * 1000L / bytes.getInt(28));
		}
		// ISO-8859-1 maps each byte to one char, so the index is the byte offset. In a version 0
		// mvhd the timescale sits at +16 and the duration at +20. For mp4(5000, …): 5000 × 1000 /
		// 1000 = 5000.
		int mvhd = new String(media, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("mvhd");
		return mvhd < 0 ? -1 : (int) (bytes.getInt(mvhd + 20) * 1000L / bytes.getInt(mvhd + 16));
	}

	// A real sound: a 440 Hz tone, 16-bit mono PCM at 8 kHz
	public static byte[] wav(int millis) {
		// At 8 kHz there are 8 samples per millisecond, 2 bytes each. wav(500) is 4000 samples, 44
		// + 8000 bytes.
		int samples = millis * 8;
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The byte rate 16000 is 8000 Hz × 2 bytes and block align is 2. The RIFF size counts
		// everything after its own first 8 bytes.
		wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return wav.array();
	}

	// An MP4 of the given length: ftyp, moov with mvhd (timescale 1000), and an mdat filling the rest
	public static byte[] mp4(int millis, int length) {
		ByteBuffer mp4 = ByteBuffer.allocate(length);
		// The ftyp box is 24 bytes: size, type, major brand, minor version and two compatible
		// brands.
		mp4.putInt(24).put("ftypisom".getBytes()).putInt(512).put("isommp41".getBytes());
		// moov (116) holds only mvhd (108). Version/flags, creation and modification time are
		// zero, then timescale and duration come in the order duration() reads them.
		mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
				.putInt(1000).putInt(millis).putInt(0x10000).putShort((short) 0x100);
		// The rest of mvhd stays zero. mdat starts right after moov, at 24 + 116 = 140, so length
		// must leave room for its 8-byte header.
		mp4.position(140);
		mp4.putInt(length - 140).put("mdat".getBytes());
		// The bytes vary along the file, so a read from a wrong offset cannot match.
		for (int i = mp4.position(); i < length; i++) {
			mp4.put((byte) (i * 31));
		}
		return mp4.array();
	}

	// As the movie server stores a movie: AES-CBC with the movie key (the length is a multiple of 16)
	public static byte[] encrypt(byte[] movie, String movieKey) throws Exception {
		// With NoPadding, doFinal throws unless the length is a multiple of 16.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		// The key is the string's bytes in the default charset and must come to 16, 24 or 32
		// bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(movieKey.getBytes(), "AES"), new IvParameterSpec(AES.iv));
		return cipher.doFinal(movie);
	}

	public static File write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	// As the window does once a surface view is shown: its surface is created and sized
	public static void showSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Iterating over a copy lets a callback add or remove callbacks without breaking the loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		// The view's laid-out size; before layout this is 0 × 0.
		holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
	}

	// A movie server on loopback: GET path answers the file from the offset a Range header asks, any other path 404.
	// The first answer stops after holdAt bytes until drop is counted down, then its connection is reset, as when the
	// network goes (drop null: no stop).
	public static ServerSocket serve(final String path, final byte[] content, final int holdAt, final CountDownLatch drop) throws IOException {
		// Port 0 takes any free port; url() reads it back.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// After close(), accept throws, the catch swallows it, and the loop test ends the
			// thread.
			for (boolean first = true; !server.isClosed(); first = false) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
					String target = request.readLine().split(" ")[1];
					int from = 0;
					for (String line; !(line = request.readLine()).isEmpty(); ) {
						if (line.startsWith("Range: bytes=")) {
							// Only the start of "bytes=N-" is used; the answer always runs to the
							// end of the content.
							from = Integer.parseInt(line.replaceAll("\\D*(\\d+)-.*", "$1"));
						}
					}
					OutputStream out = socket.getOutputStream();
					if (!target.equals(path)) {
						out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
						continue;
					}
					out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
							+ (content.length - from) + "\r\n\r\n").getBytes());
					// Only the first connection is held. Later requests get everything from their
					// offset.
					int end = first && drop != null ? Math.min(holdAt, content.length) : content.length;
					out.write(content, from, end - from);
					out.flush();
					if (end < content.length) {
						// This blocks the thread until the test counts down, so a test must count
						// down even when it fails.
						drop.await();
						// With zero linger, the close at the end of the try sends a reset instead
						// of a normal end of stream.
						socket.setSoLinger(true, 0);
					}
				} catch (IOException | InterruptedException e) {
					// closed, or the player went away
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	// The network the device is on: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none
	public static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how "no network" is shown.
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			// This also sets the type name, so getTypeName() agrees with getType().
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	// The app is the task on screen, as a device reports it while the user is in it
	public static void foreground() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), DreamWorld.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	// A device in use: the app on screen, its decoder, Wi-Fi, and 2 GB free where the app keeps its content
	public static void device() {
		foreground();
		decodeFiles();
		network(ConnectivityManager.TYPE_WIFI);
		// The arguments are total, free and available blocks. At 4096-byte blocks, 1 << 19
		// available is 2 GB.
		ShadowStatFs.registerStats(NDKActivity.getNDKPathinfo().getOgPath(), 1 << 20, 1 << 19, 1 << 19);
	}

	// Runs the main looper until the condition holds, giving the app's own threads (download, player, timers) real time
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before the deadline, so one already true returns at once.
		// Otherwise it fails after 10 s of wall-clock time.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			KidsWorldApp.idle(0);
		}
	}

	// A finger put down and lifted at a point given as fractions of the view's size
	public static void touch(View view, float x, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Each event gets the current time. Fractions become pixels: 0.8 on a 500 px wide view
			// is x = 400.
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * x, view.getHeight() * y, 0));
		}
		KidsWorldApp.idle(0);
	}

	public static String url(ServerSocket server, String path) {
		return "http://127.0.0.1:" + server.getLocalPort() + path;
	}
}
