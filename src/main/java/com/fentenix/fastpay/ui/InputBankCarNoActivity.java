package com.fentenix.fastpay.ui;

import com.dorsator.opentide.plugin.R;

/**
 * page "cardno" of the one-click pay flow (bank card number); its PageResponse comes in the extra "cardno"
 */
public class InputBankCarNoActivity extends PayPageActivity {

	public InputBankCarNoActivity() {
		super("cardno", "cardno", R.layout.ipay_oneclickpay_layout_input_card_no);
	}
}
