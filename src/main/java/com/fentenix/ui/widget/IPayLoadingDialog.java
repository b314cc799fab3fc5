/*
 * A progress dialog in the ipay_dialog style that shows the ipay_loading_dialog layout.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.dorsator.opentide.plugin.R;

/**
 * the modal spinner shown while a pay request runs
 */
public class IPayLoadingDialog extends ProgressDialog {

	public IPayLoadingDialog(Activity activity) {
		super(activity, R.style.ipay_dialog);
		// Not cancelable, so the back key and outside touches leave it open and the caller must
		// dismiss it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipay_loading_dialog);
	}
}
