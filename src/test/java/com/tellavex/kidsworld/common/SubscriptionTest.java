/*
 * Exercises IabUtil's membership checks and DreamWorld.purchase against the pay API class, whose
 * answer the tests set, and reads each verdict from the setsubscriptionmode call sent to the
 * engine. The membership end date is stored under ENDDATE in the package's shared preferences,
 * tied to the device id and the engine's uuid; start() restarts DreamWorld and sets the uuid so
 * stored data can match. Checks run on other threads, so the results are gathered with
 * engineCallsUntil.
 */
package com.tellavex.kidsworld.common;

import android.content.SharedPreferences;

import com.dorsator.opentide.plugintest.DorsatorSDKPayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import Bluepin.lib.NDKActivity;
import standin.Engine;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;

// No NTP server name resolves here (stubs/hosts): every check takes the local-clock fallback
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	private static final String UUID = "0123456789abcdef0123456789abcdef";
	/**
	 * The engine gets "flag&date&": 1 with the end date for an active membership, 0 with both
	 * fields empty for none.
	 */
	private static final String ACTIVE = "setsubscriptionmode(\"1&2098.12.31&\")";
	private static final String NONE = "setsubscriptionmode(\"0&&\")";

	private static SharedPreferences start() {
		KidsWorldApp.startDreamWorld();
		NDKActivity.removeSplashImage();
		Engine.set("uuid", UUID);
		return NDKActivity.BSC_Activity.getSharedPreferences(NDKActivity.BSC_Activity.getPackageName(), 0);
	}

	// The engine's check at start, with the membership the app stored
	private static String check(String memberLength) throws InterruptedException {
		// DeviceId must equal the uuid before the range is stored, or the check treats the
		// membership as another device's.
		NDKActivity.DeviceId = UUID;
		// The membership range comes as "start" + "to" + "end"; isSubscribedcheck then judges it
		// against the local clock.
		IabUtil.isNeedCheckSubscribed(memberLength);
		IabUtil.isSubscribedcheck("");
		return PageScript.engineCallsUntil("setsubscriptionmode(");
	}

	@Test
	public void purchaseIsAnsweredUnpaidByTheBillingStandIn() throws Exception {
		SharedPreferences prefs = start();
		DreamWorld.purchase("starpass");
		KidsWorldApp.idle(100);

		// With the default answer a purchase fails: the failure toast, NONE to the engine and an
		// empty ENDDATE.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(KidsWorldApp.engineCalls().endsWith(NONE));
		assertEquals("", prefs.getString("ENDDATE", null));
	}

	@Test
	public void paidMembershipIsBoundToTheDeviceAndAskedAgainAtTheNextStart() throws Exception {
		SharedPreferences prefs = start();
		// Answer 1 with a range makes the purchase succeed; the finally block restores the default
		// so the tests don't depend on one another.
		DorsatorSDKPayApi.setAnswer(1, "2020-01-01 00:00:00to2098-12-31 23:59:59");
		try {
			DreamWorld.purchase("starpass");
			KidsWorldApp.idle(100);
			assertTrue(PageScript.engineCallsUntil("setsubscriptionmode(").endsWith(ACTIVE + "\n"));
		} finally {
			DorsatorSDKPayApi.setAnswer(0, "");
		}
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// ENDDATE holds hex; decoded and XORed with the uuid it gives the end date in dotted form
		// followed by "&", so the pay answer's 2098-12-31 23:59:59 is stored as 2098.12.31
		// 23:59:59.
		String stored = NDKActivity.mUUID.StringXorCalculater(NDKActivity.mUUID.hexToString(prefs.getString("ENDDATE", "")), UUID);
		assertTrue(stored.startsWith("2098.12.31 23:59:59&"));

		// next start: the engine checks, then the membership server (stand-in) knows no membership
		prefs = start();
		// After the restart the stored date first yields ACTIVE, and the server's answer then
		// yields NONE and clears ENDDATE; the indexOf comparison proves that order.
		IabUtil.isSubscribedcheck("");
		String calls = PageScript.engineCallsUntil(NONE);
		assertTrue(calls.indexOf(ACTIVE) >= 0 && calls.indexOf(ACTIVE) < calls.indexOf(NONE));
		assertEquals("", prefs.getString("ENDDATE", null));
	}

	@Test
	public void expiredOrRolledBackMembershipIsNotActive() throws Exception {
		start();
		assertTrue(check("2020-01-01 00:00:00to2020-06-30 00:00:00").contains(NONE));
		assertTrue(check("2020-01-01 00:00:00to2098-12-31 23:59:59").contains(ACTIVE));

		// the local clock went back before the last check: the check counts one day past it
		NDKActivity.DeviceId = UUID;
		// The last check time is set later than the local clock; the check then reports none and
		// stores one day past it: 2099.01.01 10:00:00 becomes 2099.1.2 10:00:00, without leading
		// zeros.
		IabUtil.setCheckDate("2099.01.01 10:00:00");
		IabUtil.isSubscribedcheck("");
		assertTrue(PageScript.engineCallsUntil("setsubscriptionmode(").contains(NONE));
		assertEquals("2099.1.2 10:00:00", IabUtil.getCheckDate());
	}

	@Test
	public void membershipOfAnotherDeviceIdAsksToValidateAgain() throws Exception {
		SharedPreferences prefs = start();
		// stored by an earlier version under the old device id; the engine has no id of its own yet
		NDKActivity.DeviceId = NDKActivity.mUUID.get_prevUUID(NDKActivity.BSC_Activity);
		// The range is stored under the previous device id and the engine's uuid is then emptied;
		// the check reports none, clears ENDDATE and shows a dialog whose positive button starts a
		// purchase, which fails with the default answer.
		IabUtil.isNeedCheckSubscribed("2020-01-01 00:00:00to2098-12-31 23:59:59");
		Engine.set("uuid", "");
		IabUtil.isSubscribedcheck("");

		assertTrue(PageScript.engineCallsUntil("setsubscriptionmode(").contains(NONE));
		assertEquals("", prefs.getString("ENDDATE", null));
		KidsWorldApp.idle(0);
		assertEquals("Your membership could not be confirmed on this device. Buy it again?", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}
}
