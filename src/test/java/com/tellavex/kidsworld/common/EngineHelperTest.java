/*
 * Tests the static helpers of KidsWORLDGGHelper that the engine calls: coins passed in the launch
 * intent, checking for and starting other apps, tracker names, store and web links, local time,
 * preferences and viewing counts. It also covers the support mails sent through the
 * NDKActivityHandler mail handlers. Values a helper returns are asserted directly. Answers sent
 * later arrive as invokeindexSTRING(index, text) engine calls or as Engine values. Started
 * activities are read back from Robolectric's shadow application or activity.
 */
package com.tellavex.kidsworld.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import standin.Engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The helpers the engine calls on KidsWORLDGGHelper, and the support mail it asks for
@RunWith(RobolectricTestRunner.class)
public class EngineHelperTest {
	/**
	 * Takes the next intent started on the application, so each call consumes one.
	 */
	private static Intent nextStarted() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void coinsHandedOverBySisterAppAreReadOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// Launched with delivercoin 30, the first read gives 30 and later reads give -1.
		KidsWorldApp.startDreamWorld(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("delivercoin", 30));
		assertEquals(30, KidsWORLDGGHelper.getDeliverCoin());
		assertEquals(-1, KidsWORLDGGHelper.getDeliverCoin());
	}

	@Test
	public void installedAppsAreListedAndCalledWithCoins() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// An icon and a launcher activity make com.sister.app count as installed; com.other.app
		// has neither.
		packages.setApplicationIcon("com.sister.app", new ColorDrawable());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sister.app");
		ComponentName main = new ComponentName("com.sister.app", "com.sister.app.Main");
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

		// The input is split on semicolons and the output lists name,true or name,false; per
		// package in input order; the form with an index sends the same text to the engine.
		assertEquals("com.sister.app,true;com.other.app,false;", KidsWORLDGGHelper.App_Is_Installed("com.sister.app;com.other.app"));
		KidsWORLDGGHelper.App_Is_Installed("com.sister.app;com.other.app", 4);
		KidsWorldApp.idle(0);
		assertTrue(KidsWorldApp.engineCalls().contains("invokeindexSTRING(4, \"com.sister.app,true;com.other.app,false;\")"));

		// App_Call starts the app's launcher component with the coins in delivercoin.
		KidsWORLDGGHelper.App_Call("com.sister.app", 25);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.sister.app", call.getComponent().getPackageName());
		assertEquals(25, call.getIntExtra("delivercoin", 0));
	}

	@Test
	public void trackerGetsThePageNameWithoutFolderSuffixOrExtension() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		final StringBuilder sent = new StringBuilder();
		NDKActivity.g_Tracker = new Bluepin.lib.tracker(activity) {
			public void send_tracker(String type, String name, String value, int event) {
				sent.append(type + "|" + name + "|" + value + "|" + event);
			}
		};
		// castle_wide.json yields castle, losing its folder, the _wide suffix and the extension;
		// page_3.json loses only its extension.
		KidsWORLDGGHelper.send_tracker("TOWN", "Data/town/castle_wide.json", "page_3.json", 1);
		assertEquals("TOWN|castle|page_3|1", sent.toString());
	}

	@Test
	public void storeAndWebLinksOpen() {
		KidsWorldApp.startDreamWorld();
		// A bare package becomes a market details link, while a market link is used as given.
		KidsWORLDGGHelper.openAppStore("com.sister.app");
		KidsWorldApp.idle(0);
		assertEquals("market://details?id=com.sister.app", nextStarted().getDataString());
		KidsWORLDGGHelper.openAppStore("market://details?id=com.other.app");
		KidsWorldApp.idle(0);
		assertEquals("market://details?id=com.other.app", nextStarted().getDataString());
		KidsWORLDGGHelper.openWeburlLink("http://kidsworld.example/");
		KidsWorldApp.idle(0);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://kidsworld.example/", web.getDataString());
	}

	@Test
	public void timeComesFromTheLocalClockWithoutNetworkTime() throws Exception {
		KidsWorldApp.startDreamWorld();
		KidsWorldApp.engineCalls();
		long before = System.currentTimeMillis();
		// The answer comes from another thread, so the test polls ntptime every 50 ms up to 100
		// times, about 5 s, and needs a time between the clock readings taken before and after.
		KidsWORLDGGHelper.SntpConnect();
		String ms = null;
		for (int i = 0; i < 100 && ms == null; i++) {
			Thread.sleep(50);
			ms = Engine.get("ntptime");
			ms = ms == null || ms.isEmpty() ? null : ms;
		}
		assertTrue(Long.parseLong(ms) >= before && Long.parseLong(ms) <= System.currentTimeMillis());
	}

	@Test
	public void preferencesAndViewCountsForTheEngine() {
		KidsWorldApp.startDreamWorld();
		KidsWORLDGGHelper.writePreferences("bgm", "off", "");
		assertEquals("off", KidsWORLDGGHelper.getPreferences("bgm", "KidsWorld"));
		// Writing the same id twice gives one entry with viewcount 2; the first read returns it
		// and the second an empty list, so reading empties the list.
		KidsWORLDGGHelper.writeOnChargingList("{\"id\":\"book1\"}");
		KidsWORLDGGHelper.writeOnChargingList("{\"id\":\"book1\"}");
		KidsWorldApp.engineCalls();
		KidsWORLDGGHelper.getChargingList(5);
		KidsWORLDGGHelper.getChargingList(6);
		String calls = KidsWorldApp.engineCalls();
		assertTrue(calls, calls.contains("invokeindexSTRING(5, \"{\"charginglist\":[{\"id\":\"book1\",\"viewcount\":2}]}\")"));
		assertTrue(calls, calls.contains("invokeindexSTRING(6, \"{\"charginglist\":[]}\")"));
		assertEquals("CHINAKIDSWORLD", KidsWORLDGGHelper.getMarketName());
		assertEquals("KidsWorld_Chn", KidsWORLDGGHelper.getAppName());
	}

	@Test
	public void supportMailCarriesTheUserData() {
		KidsWorldApp.startDreamWorld();
		Engine.set("coin", "120");
		// The address and subject come from the message bundle; the body carries the engine's coin
		// value and the UUID.
		Message answer = new Message();
		Bundle data = new Bundle();
		data.putString("EMAIL", "help@kidsworld.example");
		data.putString("SUBJECT", "Kids WORLD help");
		answer.setData(data);
		NDKActivityHandler.mail_handler.sendMessage(answer);
		KidsWorldApp.idle(0);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@kidsworld.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Kids WORLD help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Value : 120") && body.contains("UUID : " + NDKActivity.mUUID.getUUid()));

		// The event mail handler needs no data and uses its own address.
		NDKActivityHandler.event_mail_handler.sendEmptyMessage(0);
		KidsWorldApp.idle(0);
		assertArrayEquals(new String[] { "event@mail.example" }, nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
