/*
 * Runs the statistics SDK end to end against a local stats server. Each test starts the SDK with
 * three callbacks, lets the tracer thread finish the upload that init requested, then starts a new
 * server. The tests log events and flush. They then wait for the upload outcome that the writer
 * thread logs under the FileTracer tag, and inspect the bulks the server received. Further tests
 * cover failed uploads, a log file left too long, the screen receiver that stores pause and resume
 * times, and trace lines that Logger writes to a dated file.
 */
package com.fentenix.d.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentenix.log.report.EventCallback;
import com.fentenix.log.report.ReportCallback;
import com.fentenix.log.report.UploadCallback;
import com.fentenix.util.AppContext;
import com.fentenix.util.DateUtils;
import com.fentenix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.StatsServer;

// Statistics.init starts the stats log and the trace log (Logger on LogTracer); both keep their state for the whole JVM.
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * One day in milliseconds, 86,400,000, used to age the log file.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private StatsServer server;

	@Before
	public void startSdk() throws Exception {
		// Gives the shadow file system 100000 blocks, all free, under "/", so disk space queries
		// get a value.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		// Tests find the ReportCallback JSON under "UserInfo" and the UploadCallback JSON under
		// "AppInfo" in each bulk.
		Statistics.init(RuntimeEnvironment.getApplication(), new EventCallback() {
			public JSONObject toJson() {
				return new JSONObject(Collections.singletonMap("Sdk", "fentenix"));
			}
		}, new UploadCallback() {
			public JSONObject toJson() {
				return new JSONObject(Collections.singletonMap("AppId", AppContext.getAppId()));
			}
		}, new ReportCallback() {
			public JSONObject toJson() {
				return new JSONObject(Collections.singletonMap("UserId", "user-1"));
			}
		});
		Logger.info("sdk started");
		// the writer thread handles the upload that init asked for before the test logs anything
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("fentenix.statistcs.Tracer")) {
				shadowOf(looper).idle();
			}
		}
		// The server starts only after the init upload is handled, so its bulks list holds only
		// what the test itself sends.
		server = StatsServer.start();
	}

	@After
	public void stopServer() {
		// Tests that restart the server assign the new one to this field, so this call stops the
		// last server started.
		server.stop();
	}

	@Test
	public void uploadsLoggedEventsInBulksOf200AndDeletesTheFile() throws Exception {
		// 201 events split into bulks of 200 and 1; the second bulk's only event is event200, with
		// n = 200.
		for (int i = 0; i < 201; i++) {
			Statistics.log2("pay", "event" + i, Collections.singletonMap("n", i));
		}
		Statistics.flush();
		awaitUpload(1, "upload the statistics log success!!!");

		List<JSONObject> bulks = server.bulks();
		assertEquals(2, bulks.size());
		JSONArray last = bulks.get(1).getJSONArray("EventArray");
		assertEquals(200, bulks.get(0).getJSONArray("EventArray").length());
		assertEquals("event200", last.getJSONObject(0).getString("name"));
		assertEquals(200, last.getJSONObject(0).getJSONObject("params").getInt("n"));
		assertEquals("user-1", bulks.get(1).getJSONObject("UserInfo").getString("UserId"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
				bulks.get(1).getJSONObject("AppInfo").getString("AppId"));
		assertTrue(bulks.get(1).getJSONArray("DeviceInfo").getJSONObject(0).has("UniqueId"));
		// A successful upload deletes the log file.
		assertFalse(Statistics.getLogFile().exists());
	}

	@Test
	public void keepsTheFileWhenTheUploadFailsAndSendsItNextTime() throws Exception {
		// With the server down, the flush below fails and its failure is logged under FileTracer.
		server.stop();
		Statistics.log2("pay", "offline", null);
		Statistics.flush();
		awaitUpload(1, "upload the statistics fail!!!");
		assertTrue(Statistics.getLogFile().length() > 0);

		// a day later the server is back
		Statistics.getLogFile().setLastModified(System.currentTimeMillis() - DAY);
		server = StatsServer.start();
		Statistics.flush();
		awaitUpload(2, "upload the statistics log success!!!");
		// The restarted server is a new instance, so the resent event is in its first bulk.
		assertEquals("offline", server.bulks().get(0).getJSONArray("EventArray").getJSONObject(0).getString("name"));
	}

	@Test
	public void dropsAFileUnsentForMoreThanAWeek() throws Exception {
		server.stop();
		Statistics.log2("pay", "long ago", null);
		Statistics.flush();
		awaitUpload(1, "upload the statistics fail!!!");

		// Eight days is past the seven-day limit, so the old file is dropped and only "today" is
		// sent.
		Statistics.getLogFile().setLastModified(System.currentTimeMillis() - 8 * DAY);
		server = StatsServer.start();
		Statistics.log2("pay", "today", null);
		Statistics.flush();
		awaitUpload(2, "upload the statistics log success!!!");
		JSONArray events = server.bulks().get(0).getJSONArray("EventArray");
		assertEquals(1, events.length());
		assertEquals("today", events.getJSONObject(0).getString("name"));
	}

	@Test
	public void screenOffAndOnRecordPauseAndResumeTimes() {
		SharedPreferences times = AppContext.getContext().getSharedPreferences("statistics_run_time", 0);
		// Cleared so values left by earlier tests cannot satisfy the checks.
		times.edit().clear().commit();
		// A new receiver for each broadcast still sees the pause time, because the times live in
		// shared preferences.
		new StatsReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(times.getLong("pause_time", 0) > 0);
		assertFalse(times.contains("resume_time"));
		new StatsReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(times.contains("resume_time"));
	}

	@Test
	public void loggerWritesTraceLinesToTodaysFile() throws Exception {
		// a request body as HttpConnectWrapper logs it: more than the 512-char buffer, so it is written at once
		String request = new JSONObject(Collections.singletonMap("Body", new String(new char[600]).replace('\0', 'x'))).toString();
		Logger.error(request);
		// Path of today's trace file: internal dir, fentenix/logs, the app id, then a yyyy-MM-dd
		// folder.
		File today = new File(AppContext.getInternalDir(), "fentenix/logs/" + AppContext.getAppId() + "/"
				+ DateUtils.create("yyyy-MM-dd").format(System.currentTimeMillis()) + "/1.iapplog");
		String text = "";
		// Writing happens on another thread, so this polls every 100 ms for up to 5 s until the
		// request text shows up.
		for (int i = 0; i < 50 && !text.contains(request); i++) {
			Thread.sleep(100);
			text = today.exists() ? new String(Files.readAllBytes(today.toPath()), "UTF-8") : "";
		}
		// Expects a time with milliseconds, level letter E, a bracketed field, the request
		// verbatim through \Q...\E, and a newline; (?s) lets .* skip earlier lines.
		assertTrue(text, text.matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\.\\d{3} E \\[[^]]+\\] \\Q" + request + "\\E\n"));
	}

	// waits until the writer thread has handled the n-th upload result since the test began
	private static void awaitUpload(int n, String result) throws InterruptedException {
		List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("FileTracer");
		// Polls up to 100 times at 100 ms, about 10 s. If fewer than n results arrive, get(n - 1)
		// throws and the test fails.
		for (int i = 0; i < 100 && results.size() < n; i++) {
			Thread.sleep(100);
			results = ShadowLog.getLogsForTag("FileTracer");
		}
		assertEquals(result, results.get(n - 1).msg);
	}
}
