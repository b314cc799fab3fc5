package com.fentenix.fastpay.ui;

import com.dorsator.opentide.plugin.R;

/**
 * page "cardinfo" of the one-click pay flow (card holder and card details); its PageResponse comes in the extra "cardinfo"
 */
public class InputBankCarMoreInfoActivity extends PayPageActivity {

	public InputBankCarMoreInfoActivity() {
		super("cardinfo", "cardinfo", R.layout.ipay_oneclickpay_layout_input_card_info);
	}
}
