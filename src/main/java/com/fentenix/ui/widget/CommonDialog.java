/*
 * The Builder collects a title, a message, cancelability and two optional buttons, then show()
 * sets the alert layout, fills it in and shows it in one step. Buttons without a listener are
 * hidden, so text alone never makes a button appear. The builder keeps the dialog it last showed,
 * which setPositiveButton_bg works on, so that call must come after show().
 */
package com.fentenix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsator.opentide.plugin.R;
import com.fentenix.ui.resource.ResourceHelper;

/**
 * the pay SDK's alert: a title, a message and up to two buttons; a button runs its listener, then closes the dialog
 */
public class CommonDialog extends Dialog {

	/**
	 * Package-private, so dialogs are made only through Builder, with the ipay_dialog style.
	 */
	CommonDialog(Context context) {
		super(context, R.style.ipay_dialog);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private boolean cancelable = true;
		private String positiveText;
		private String neutralText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener neutralListener;
		/**
		 * Set by show() and used afterwards by button clicks and setPositiveButton_bg; each call
		 * to show() replaces it.
		 */
		private CommonDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		public CommonDialog show() {
			dialog = new CommonDialog(context);
			dialog.setContentView(R.layout.ipay_layout_common_alert_dialog);
			// When the dialog is not cancelable, back and outside taps do not close it; the
			// buttons still do.
			dialog.setCancelable(cancelable);
			((TextView) dialog.findViewById(R.id.dialog_msg_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_msg)).setText(message);
			// Wired after setContentView because bindButton looks the buttons up in the dialog's
			// layout.
			bindButton(R.id.b_positive_button, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(R.id.b_neutral_button, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
			dialog.show();
			return dialog;
		}

		private void bindButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A null listener hides the button even when text was set; for example,
			// setNeutralButton("OK", null) shows no neutral button.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The listener runs before dismiss and receives the open dialog together with
					// BUTTON_POSITIVE or BUTTON_NEUTRAL.
					listener.onClick(dialog, which);
					dialog.dismiss();
				}
			});
		}

		/**
		 * sets the background of the positive button of the shown dialog to the drawable of that name
		 */
		public void setPositiveButton_bg(Context context, String drawableName) {
			// The drawable is looked up by name in the given context's package; a name that does
			// not exist gives id 0, which clears the background.
			dialog.findViewById(R.id.b_positive_button).setBackgroundResource(ResourceHelper.getId(context, drawableName, "drawable"));
		}
	}
}
