/*
 * Checks the device facts sent with stats uploads, and the signal level that
 * SignalStrengthReceiver computes. Setup gives the shadow file system a known size and the shadow
 * telephony manager an IMEI, then calls DeviceInfo.init and clears the cached static fields.
 * Strength is a SignalStrength whose getters return fixed readings. It lets the tests feed exact
 * GSM or CDMA/EVDO values into computeSignalLevel and into the shadow telephony manager.
 */
package com.fentenix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private Application app;

	@Before
	public void initDevice() {
		app = RuntimeEnvironment.getApplication();
		// 100000 blocks, so the internal disk space below is 100000 times ShadowStatFs.BLOCK_SIZE.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		DeviceInfo.init(app);
		// the facts are cached for the process; each test is a new device
		DeviceInfo.deviceId = null;
		DeviceInfo.screenSize = null;
		DeviceInfo.diskSpace = null;
		DeviceInfo.hashedId = null;
	}

	@Test
	public void factsForTheStatsUpload() throws Exception {
		// toJson returns an array; the facts are its first object.
		JSONObject facts = DeviceInfo.toJson().getJSONObject(0);
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels + "*" + metrics.heightPixels, facts.getString("ScreenSize"));
		// The key is spelled "innernal", as the code reads it.
		assertEquals(100000L * ShadowStatFs.BLOCK_SIZE, facts.getJSONObject("DiskSpace").getLong("innernal"));
		assertEquals("Android " + Build.VERSION.RELEASE, facts.getString("OsVersion"));
		assertEquals("860000000000001", facts.getString("DeviceId"));
		assertEquals(DeviceInfo.getSessionId(), facts.getString("SessionId"));
		// The unique id is 32 lowercase hex characters.
		assertTrue(facts.getString("UniqueId").matches("[0-9a-f]{32}"));
	}

	@Test
	public void uniqueIdIsKeptAcrossRunsAndFollowsTheImei() {
		String first = DeviceInfo.getUniqueId();
		// Clearing only the cached hash and asking again gives the same id, so the id is rebuilt
		// from inputs that did not change.
		DeviceInfo.hashedId = null;
		assertEquals(first, DeviceInfo.getUniqueId());
		DeviceInfo.hashedId = null;
		// A different device id yields a different unique id.
		DeviceInfo.deviceId = "860000000000002";
		assertNotEquals(first, DeviceInfo.getUniqueId());
	}

	@Test
	public void signalLevelsFromGsmAndCdmaEvdo() {
		assertEquals(-1, SignalStrengthReceiver.computeSignalLevel(null));
		// Pairs of raw GSM value and expected level; 99 and 2 both map to 0, and 12 maps to 4.
		int[][] gsm = { { 99, 0 }, { 2, 0 }, { 3, 1 }, { 5, 2 }, { 8, 3 }, { 12, 4 } };
		for (int[] row : gsm) {
			assertEquals(row[1], SignalStrengthReceiver.computeSignalLevel(new Strength(row[0], 0, 0, 0, 0)));
		}
		// the lower of CDMA dBm/Ec/Io, the lower of EVDO dBm/SNR, then the lower non-zero of the two
		assertEquals(2, SignalStrengthReceiver.computeSignalLevel(new Strength(-1, -90, -100, -70, 8)));
		assertEquals(3, SignalStrengthReceiver.computeSignalLevel(new Strength(-1, -120, -100, -70, 6)));
		assertEquals(1, SignalStrengthReceiver.computeSignalLevel(new Strength(-1, -98, -100, -120, 0)));
	}

	@Test
	public void receiverListensForSignalOnFirstBroadcast() {
		final int[] connectivityChanges = { 0 };
		// Counts onConnectivityChanged calls instead of running the real reaction.
		SignalStrengthReceiver receiver = new SignalStrengthReceiver() {
			public void onConnectivityChanged() {
				connectivityChanges[0]++;
			}
		};
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, connectivityChanges[0]);
		// No signal reading has arrived yet, so the level is still -1.
		assertEquals(-1, receiver.signalLevel);
		// Setting a strength on the shadow telephony manager reaches the listener the receiver
		// registered on its first broadcast; GSM value 8 gives level 3, as in the table above.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSignalStrength(new Strength(8, 0, 0, 0, 0));
		assertEquals(3, receiver.signalLevel);
	}

	// GSM when gsm >= 0, else CDMA/EVDO
	private static final class Strength extends SignalStrength {
		/**
		 * Each getter returns its field unchanged, so the receiver sees exactly the readings a
		 * test passes in.
		 */
		private final int gsm, cdmaDbm, cdmaEcio, evdoDbm, evdoSnr;

		Strength(int gsm, int cdmaDbm, int cdmaEcio, int evdoDbm, int evdoSnr) {
			this.gsm = gsm;
			this.cdmaDbm = cdmaDbm;
			this.cdmaEcio = cdmaEcio;
			this.evdoDbm = evdoDbm;
			this.evdoSnr = evdoSnr;
		}

		public boolean isGsm() {
			return gsm >= 0;
		}

		public int getGsmSignalStrength() {
			return gsm;
		}

		public int getCdmaDbm() {
			return cdmaDbm;
		}

		public int getCdmaEcio() {
			return cdmaEcio;
		}

		public int getEvdoDbm() {
			return evdoDbm;
		}

		public int getEvdoSnr() {
			return evdoSnr;
		}
	}
}
