package com.tellavex.kidsworld.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Plays an overlay page's script (Robolectric's WebView runs none) and the user in front of the app's dialogs
class PageScript {
	// Calls a method of the JavaScript interface the page registered under the name, as the page's script does
	static Object call(View overlay, String name, String method, Object... arguments) throws Exception {
		Object bridge = shadowOf(webView(overlay)).getJavascriptInterface(name);
		// The first public method of that name is called, so the arguments must fit its
		// parameters.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// Lets the call through even when the bridge's class isn't public.
				m.setAccessible(true);
				Object result = m.invoke(bridge, arguments);
				// Runs what the call posted to the main thread.
				KidsWorldApp.idle(100);
				return result;
			}
		}
		throw new NoSuchMethodException(method);
	}

	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The search is depth-first, and the first match wins. A view that is no ViewGroup ends it
		// with null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// The message of the alert dialog on screen, or null
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog without a message yields the text "null".
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		KidsWorldApp.idle(100);
	}

	static Intent nextStarted() {
		// Each call takes the next intent off Robolectric's list, and gives null once the list is
		// empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Waits for the work of a background thread, running the main looper meanwhile
	static void await(BooleanSupplier condition) throws InterruptedException {
		// It waits about 5 s at most. Unlike MediaHost.waitFor it returns quietly on timeout, so
		// the caller's assertion decides.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			KidsWorldApp.idle(10);
		}
	}

	// The engine calls logged until one contains the text (for jobs on threads of their own)
	static String engineCallsUntil(String text) throws InterruptedException {
		StringBuilder calls = new StringBuilder();
		// Each poll drains the log, so the calls of every poll are appended and kept.
		await(() -> calls.append(KidsWorldApp.engineCalls()).append('\n').indexOf(text) >= 0);
		return calls.toString();
	}
}
