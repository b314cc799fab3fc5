/*
 * Checks how DreamWorld hands content found on the SD card to the engine, how it removes listed
 * content, and how the auto-clean and coupon popups reach the engine. sdcard points NDKPathinfo's
 * external card at a cache folder and returns the app folder under it, so tests lay out real files
 * there before calling KidsWORLDGGHelper. Work that runs on other threads is awaited with
 * PageScript.engineCallsUntil or PageScript.await. Popups are found through Robolectric's shadow
 * dialogs and answered by clicking their buttons.
 */
package com.tellavex.kidsworld.common;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKPathinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
	/**
	 * Creates the parent folders and then an empty file; createNewFile leaves an existing file
	 * untouched.
	 */
	private static File file(File folder, String path) throws Exception {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	// Robolectric's storage has one volume: the device's SD card is a folder of the test
	private static File sdcard(DreamWorld activity) {
		File sdcard = new File(activity.getCacheDir(), "sdcard1");
		NDKActivity.getNDKPathinfo().setExsdcard(sdcard.getPath());
		// The returned folder is Android/data/<package>/.file on that card.
		return new File(sdcard, "Android/data/" + activity.getPackageName() + "/.file");
	}

	@Test
	public void contentsOnTheSdCardAreHandedToTheEngine() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		File contents = new File(sdcard(activity), "Contents");
		// Expected results: the .bundle folder that holds a Data folder is reported, and so is the
		// mp4; the .txt beside it is not, so there are exactly two contentsAutoAdd calls.
		new File(contents, "town/Forest.bundle/Data").mkdirs();
		file(contents, "movie/12/song.mp4");
		file(contents, "movie/12/song.txt");

		KidsWORLDGGHelper.ManagedContetnsForOtherThread();
		String calls = PageScript.engineCallsUntil("contentsAutoAddFinish()");
		assertTrue(calls.contains("contentsAutoAdd(\"" + contents + "/town/Forest.bundle\")"));
		assertTrue(calls.contains("contentsAutoAdd(\"" + contents + "/movie/12/song.mp4\")"));
		// Splitting on the call name yields one more piece than there are calls, hence the minus
		// one.
		assertEquals(2, calls.split("contentsAutoAdd\\(").length - 1);
	}

	@Test
	public void removalDeletesTheListedContentsTellsTheEngineAndEmptiesTheTrash() throws Exception {
		DreamWorld activity = KidsWorldApp.startDreamWorld();
		File trash = new File(sdcard(activity), "trash");
		file(trash, "old/a.mp4");
		// With EXCARD chosen, getOgPath gives the folder whose contents may be removed.
		NDKActivity.getNDKPathinfo().setSdcardLocation(NDKPathinfo.EXCARD);
		String og = NDKActivity.getNDKPathinfo().getOgPath();
		File movie = file(new File(og), "movie/1.mp4");
		// The town entry is the .bundle folder, two levels above main.plist.
		File town = file(new File(og), "town/Forest.bundle/Data/main.plist").getParentFile().getParentFile();
		// The progress view is toggled here so the test can check it is hidden once removal ends.
		activity.toggleprogressImpl(0);
		KidsWorldApp.idle(0);

		// a path outside the app's folder is passed over, the rest is still removed
		KidsWORLDGGHelper.RemoveFileForOtherThread("/sdcard/DCIM/photo.png;" + movie + ";" + town, false);
		KidsWorldApp.idle(2000);
		String calls = PageScript.engineCallsUntil("removeManagedContentsList(\"" + town + "\")");
		// Paths are split on semicolons, and each removed path gets postNotification2 and then
		// removeManagedContentsList, in that order; the trash folder goes too.
		assertTrue(calls.contains("postNotification2(\"refresh_managed_contents\", \"" + movie + "\")\nremoveManagedContentsList(\"" + movie + "\")"));
		assertFalse(calls.contains("photo.png"));
		assertFalse(movie.exists() || town.exists() || trash.exists());
		// The finished dialog comes after the engine calls, so the test waits for it rather than
		// idling a fixed time.
		PageScript.await(() -> PageScript.dialogMessage() != null);
		assertEquals("Storage clean-up finished.", PageScript.dialogMessage());
		assertFalse(NDKActivity.progress.isShowing());
		PageScript.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void autoCleanPopupAsksTheEngineToRemoveContentsUnusedForTheChosenDays() {
		KidsWorldApp.startDreamWorld();
		KidsWORLDGGHelper.ContentsAutoRemovePopup();
		KidsWorldApp.idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// Four choices, with the 7-day one checked at first; picking item 2 sends
		// contentsAutoRemove(15) and shows the deleting text.
		assertEquals(4, dialog.getListView().getCount());
		assertEquals("Not used for 7 days", dialog.getListView().getItemAtPosition(dialog.getListView().getCheckedItemPosition()));
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		KidsWorldApp.idle(0);
		assertEquals("Deleting contents…", NDKActivity.progress.ProgressTxt.getText());
		assertTrue(KidsWorldApp.engineCalls().endsWith("contentsAutoRemove(15)"));
	}

	@Test
	public void couponPopupSendsTheCodeAsTyped() {
		KidsWorldApp.startDreamWorld();
		// Each code, the empty one included, reaches the engine exactly as typed.
		for (String code : new String[] { "SPRING2017", "" }) {
			KidsWORLDGGHelper.CouponInputPopup();
			KidsWorldApp.idle(0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(code);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			KidsWorldApp.idle(0);
			assertTrue(KidsWorldApp.engineCalls().endsWith("requestCoupon(\"" + code + "\")"));
		}
	}
}
