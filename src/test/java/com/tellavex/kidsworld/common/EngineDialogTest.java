/*
 * Drives NDKActivity.ShowDialog with each dialog type it uses and checks the returnMessage(tag,
 * answer) call the engine gets. It also drives ShowDialogFromJava, which answers a DialogCallback
 * and never the engine. The tests cover these types: 0 closes itself and answers 1; 1 asks yes or
 * no; 2 is an OK that cannot be cancelled; 3 builds its body and buttons from JSON; 4 is a toast;
 * 1000 is the ban popup. Message keys such as notconnect_network are replaced by localised text.
 * The Before method empties the recorded engine calls so each test sees only its own.
 */
package com.tellavex.kidsworld.common;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// NDKActivity.ShowDialog as the engine calls it, and ShowDialogFromJava as the Java side does
@RunWith(RobolectricTestRunner.class)
public class EngineDialogTest {
	private DreamWorld activity;
	/**
	 * Strings handed back by ShowDialogFromJava, in order; No and cancel give an empty string, Yes
	 * gives the action.
	 */
	private final List<String> answers = new ArrayList<String>();
	private final NDKActivityHandler.DialogCallback callback = new NDKActivityHandler.DialogCallback() {
		public void onDialogComplete(String action) {
			answers.add(action);
		}
	};

	@Before
	public void start() {
		activity = KidsWorldApp.startDreamWorld();
		KidsWorldApp.engineCalls();
	}

	/**
	 * getLatestAlertDialog still returns the earlier dialog when none is shown, which the test of
	 * a JSON dialog without buttons relies on.
	 */
	private AlertDialog show(String msg, int type, int tag) {
		NDKActivity.ShowDialog(msg, type, tag);
		KidsWorldApp.idle(0);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(Button button) {
		button.performClick();
		KidsWorldApp.idle(0);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void okDialogClosesItselfAfterThreeSecondsAndAnswersYes() throws Exception {
		// The self-closing dialog needs real time, so the test sleeps 3.3 s before idling, then
		// expects it closed with answer 1 for tag 7.
		AlertDialog dialog = show("notconnect_network", 0, 7);
		assertEquals("No network connection.", message(dialog));
		Thread.sleep(3300);
		KidsWorldApp.idle(0);
		assertFalse(dialog.isShowing());
		assertEquals("returnMessage(7, 1)", KidsWorldApp.engineCalls().trim());
	}

	@Test
	public void yesNoAndOkDialogsAnswerTheEngine() {
		// Negative answers 0 and positive answers 1; the type-2 OK cannot be cancelled and answers
		// 1.
		click(show("requestltedownload", 1, 3).getButton(AlertDialog.BUTTON_NEGATIVE));
		click(show("requestltedownload", 1, 4).getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog ok = show("exitbyerror", 2, 5);
		assertFalse(shadowOf(ok).isCancelable());
		click(ok.getButton(AlertDialog.BUTTON_POSITIVE));
		String calls = KidsWorldApp.engineCalls();
		assertTrue(calls, calls.contains("returnMessage(3, 0)") && calls.contains("returnMessage(4, 1)") && calls.contains("returnMessage(5, 1)"));
		assertFalse(calls.contains("returnMessage(3, 1)"));
	}

	@Test
	public void aNewerDialogOrAToastLeavesTheOpenDialogItsOwnAnswer() throws Exception {
		show("notconnect_network", 0, 7);
		// A second dialog makes the open one answer 0 at once, while the second still closes by
		// itself with 1.
		AlertDialog second = show("notconnect_network", 0, 8);
		Thread.sleep(3300);
		KidsWorldApp.idle(0);
		assertFalse(second.isShowing());
		assertEquals("returnMessage(7, 0)\nreturnMessage(8, 1)", KidsWorldApp.engineCalls().trim());

		final List<String> newer = new ArrayList<String>();
		// When a newer Java dialog replaces the open one, the older callback gets nothing and only
		// the newer one receives the No answer.
		NDKActivity.ShowDialogFromJava("requestltedownload", 1, "ACTION", callback, true);
		KidsWorldApp.idle(0);
		NDKActivity.ShowDialogFromJava("requestltedownload", 1, "ACTION", newer::add, true);
		KidsWorldApp.idle(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(answers.isEmpty());
		assertEquals(Collections.singletonList(""), newer);

		AlertDialog open = show("requestltedownload", 1, 3);
		// A toast answers at once and does not displace the open dialog, which still answers 0
		// when cancelled.
		NDKActivity.ShowDialog("toast_exit", 4, 12);
		KidsWorldApp.idle(0);
		open.cancel();
		KidsWorldApp.idle(0);
		assertEquals("returnMessage(12, 1)\nreturnMessage(3, 0)", KidsWorldApp.engineCalls().trim());
	}

	@Test
	public void customDialogLocalisesItsJsonAndAnswersTheIndexOfTheButton() {
		// Body parts that are keys are localised, raw text is kept, and the parts are joined; the
		// answer is the button's index in the JSON list, so Close answers 1 and is found by its
		// label.
		AlertDialog dialog = show("{\"body\":[\"ok\",\" / raw text\"],\"button\":[\"yes\",\"close\",\"no\"]}", 3, 9);
		assertEquals("OK / raw text", message(dialog));
		Button close = null;
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			if (dialog.getButton(which).getText().toString().equals("Close")) {
				close = dialog.getButton(which);
			}
		}
		click(close);
		assertTrue(KidsWorldApp.engineCalls().contains("returnMessage(9, 1)"));

		// With two buttons, the first JSON entry, index 0, sits on the negative button.
		click(show("{\"body\":[\"ok\"],\"button\":[\"ok\",\"close\"]}", 3, 10).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(KidsWorldApp.engineCalls().contains("returnMessage(10, 0)"));
	}

	@Test
	public void customDialogWithoutButtonsIsNotShown() {
		AlertDialog before = show("exitbyerror", 2, 1);
		// An empty button list shows nothing, so the latest dialog is still the earlier one and
		// tag 11 gets no answer.
		assertSame(before, show("{\"body\":[\"ok\"],\"button\":[]}", 3, 11));
		assertFalse(KidsWorldApp.engineCalls().contains("returnMessage(11"));
	}

	@Test
	public void toastAnswersAtOnceWithLocalisedOrRawText() {
		NDKActivity.ShowDialog("toast_exit", 4, 12);
		KidsWorldApp.idle(0);
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertTrue(KidsWorldApp.engineCalls().contains("returnMessage(12, 1)"));
		// Text that is no known key is shown unchanged.
		NDKActivity.ShowDialog("支付失败", 4, -1);
		KidsWorldApp.idle(0);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", NDKActivity.getLocalizedString(""));
	}

	@Test
	public void banPopupExitsOrAsksForTheSupportMail() {
		// The ban popup's negative button asks for requestemail(); without an active network it
		// toasts and shows the same message again as a new dialog, whose positive button finishes
		// the activity.
		AlertDialog ban = show("message_hacking_popup", 1000, -1);
		click(ban.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(KidsWorldApp.engineCalls().contains("requestemail()"));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ban, again);
		assertEquals(message(ban), message(again));
		click(again.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void javaYesNoDialogAnswersNoForNoAndBack() {
		// No and back both hand back an empty string, Yes hands back the action, and the engine
		// hears nothing.
		NDKActivity.ShowDialogFromJava("requestltedownload", 1, "ACTION", callback, true);
		KidsWorldApp.idle(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		NDKActivity.ShowDialogFromJava("requestltedownload", 1, "ACTION", callback, true);
		KidsWorldApp.idle(0);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		KidsWorldApp.idle(0);
		NDKActivity.ShowDialogFromJava("requestltedownload", 1, "ACTION", callback, true);
		KidsWorldApp.idle(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("[, , ACTION]", answers.toString());
		assertFalse(KidsWorldApp.engineCalls().contains("returnMessage"));
	}
}
