/*
 * Checks the storage permission flow that DreamWorld starts when access is missing. askForStorage
 * denies storage on the shadow application, calls checkPermission and builds PermissionActivity
 * from exactly the intent that was started. Each test then acts as the user through PageScript and
 * delivers results through onRequestPermissionsResult, with the rationale flag deciding which
 * dialog follows a denial. Finishing the permission activity means access was obtained; finishing
 * NDKActivity.BSC_Activity means the app gives up.
 */
package com.tellavex.kidsworld.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	// Storage access is taken away; the app checks it as at its start
	private static ActivityController<PermissionActivity> askForStorage() {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		// Denial must be set after startDreamWorld and before checkPermission; otherwise no
		// activity is started and the started intent is null.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
		activity.checkPermission(NDKVarDefine.ACCESS_WRITE_STORAGE_ID);
		Intent started = PageScript.nextStarted();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
		// setup runs create, start and resume, so the first dialog is already showing when this
		// returns.
		return Robolectric.buildActivity(PermissionActivity.class, started).setup();
	}

	private static void answer(PermissionActivity activity, int result, boolean rationale) {
		// The rationale flag is set before the result arrives because the activity reads it when
		// handling a denial: true leads to the cannot-run dialog, false to the settings offer.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
		activity.onRequestPermissionsResult(0, new String[] { STORAGE }, new int[] { result });
		KidsWorldApp.idle(0);
	}

	@Test
	public void missingStorageAccessIsExplainedAndRequested() {
		PermissionActivity activity = askForStorage().get();

		assertEquals("Kids WORLD needs storage access to save its contents.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		// Only the positive press on the explanation dialog sends the request.
		assertArrayEquals(new String[] { STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		answer(activity, PackageManager.PERMISSION_GRANTED, false);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void denialExitsAndBackAsksAgain() {
		PermissionActivity activity = askForStorage().get();

		// Nothing is requested before a button is pressed; back on the explanation dialog also
		// requests access.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		activity.onBackPressed();
		assertArrayEquals(new String[] { STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		answer(activity, PackageManager.PERMISSION_DENIED, true);
		assertEquals("Kids WORLD cannot run without storage access.", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		assertTrue(NDKActivity.BSC_Activity.isFinishing());
	}

	@Test
	public void neverAskAgainOffersTheSettingsAndChecksOnReturn() {
		ActivityController<PermissionActivity> controller = askForStorage();
		PermissionActivity activity = controller.get();
		PageScript.press(BUTTON_POSITIVE);

		answer(activity, PackageManager.PERMISSION_DENIED, false);
		assertEquals("Storage access was denied. Open the settings to allow it?", PageScript.dialogMessage());
		PageScript.press(BUTTON_POSITIVE);
		Intent settings = PageScript.nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE); // allowed in the settings
		// pause then resume stands for the return from the settings screen: on resume the activity
		// checks again and finishes, since access is now granted.
		controller.pause().resume();
		assertTrue(activity.isFinishing());

		// A fresh round in which the negative button on the settings offer closes the app instead.
		answer(askForStorage().get(), PackageManager.PERMISSION_DENIED, false);
		PageScript.press(BUTTON_NEGATIVE);
		assertTrue(NDKActivity.BSC_Activity.isFinishing());
	}
}
