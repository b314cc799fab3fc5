// Example, not a test: logs events and a trace line as the pay SDK would, uploads them to the stats stand-in, prints what it got and the files written.
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fentenix.d.stats.Statistics;
import com.fentenix.log.report.EventCallback;
import com.fentenix.log.report.ReportCallback;
import com.fentenix.log.report.UploadCallback;
import com.fentenix.utils.EventTracker;
import com.fentenix.utils.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsExample {
	@Test
	public void run() throws Exception {
		ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the device has 400 MB free
		StatsServer server = StatsServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Statistics.init(app, new EventCallback() {
			public JSONObject toJson() {
				return new JSONObject(Collections.singletonMap("Sdk", "fentenix"));
			}
		}, new UploadCallback() {
			public JSONObject toJson() {
				return new JSONObject(Collections.singletonMap("Channel", "demo"));
			}
		}, new ReportCallback() {
			public JSONObject toJson() {
				return new JSONObject(Collections.singletonMap("UserId", "user-1"));
			}
		});
		// init asked for an upload of what an earlier run left; let the writer thread see to it first
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("fentenix.statistcs.Tracer")) {
				shadowOf(looper).idle();
			}
		}
		Statistics.log2("pay", "open", Collections.singletonMap("page", "cardno"));
		Statistics.log2("pay", "submit", Collections.singletonMap("page", "verifycode"));
		EventTracker.onEvent("http_exception", Collections.singletonMap("msg", "connect timed out"));
		Logger.info("pay flow started for order A1");

		// 11 s later both writers have flushed their buffers to disk
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Thread.sleep(500);
		File root = new File(app.getFilesDir(), "fentenix");
		System.out.println("files before the upload:");
		print(root);

		Statistics.flush();
		File statsFile = Statistics.getLogFile();
		for (int i = 0; i < 100 && statsFile.exists(); i++) {
			Thread.sleep(100);
		}
		server.stop();
		for (JSONObject bulk : server.bulks()) {
			System.out.println("the stats server received:\n" + bulk.toString(2));
		}
		System.out.println("files after the upload:");
		print(root);
	}

	private static void print(File file) throws Exception {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				print(child);
			}
		} else {
			System.out.println("  " + file + " (" + file.length() + " bytes)");
			if (file.getName().endsWith(".iapplog")) {
				System.out.print("    " + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			}
		}
	}
}
