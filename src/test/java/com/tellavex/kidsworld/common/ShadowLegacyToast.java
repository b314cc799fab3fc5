package com.tellavex.kidsworld.common;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// Host part (robolectric.properties): on a device, a text toast of an app that targets SDK 26 has the framework's
// view, a LinearLayout holding the message; Robolectric's toast has none.
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {
	/**
	 * Gives the text toast a LinearLayout holding the message as a TextView, so code that reads
	 * toast.getView() finds what a device would give.
	 */
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		layout.addView(message);
		toast.setView(layout);
		return toast;
	}
}
