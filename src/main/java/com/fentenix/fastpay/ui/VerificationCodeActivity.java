package com.fentenix.fastpay.ui;

import com.dorsator.opentide.plugin.R;

/**
 * page "verifycode" of the one-click pay flow (SMS verification code); its PageResponse comes in the extra "verify"
 */
public class VerificationCodeActivity extends PayPageActivity {

	public VerificationCodeActivity() {
		// Android creates activities through a public no-argument constructor, so the page
		// settings are fixed here.
		super("verifycode", "verify", R.layout.ipay_oneclickpay_layout_input_verificode);
	}
}
