/*
 * Base of the one-click pay pages: each subclass fixes a page id, the intent extra that carries
 * its PageResponse, and a layout. onCreate builds one input row per element of that page, and the
 * submit button sends the edited values through PayFlowHelper along with this activity's handler.
 * Answers arrive on the main looper as messages whose arg1 is a result code; onPayMessage then
 * opens the next page, shows an error, fills in the order amount or ends the flow. The static
 * screens list holds every open page, so finishFlow can close them all at once.
 */
package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsator.opentide.plugin.R;
import com.fentenix.c.message.OrderResponse;
import com.fentenix.c.message.PageResponse;
import com.fentenix.pay.PayFlowHelper;
import com.fentenix.pay.protocol.element.ElementItem;

import java.util.ArrayList;

/**
 * a page of the one-click pay flow: shows the fields of the PageResponse it is given, submits them and acts on the answer
 */
abstract class PayPageActivity extends Activity {

	/** the open pages of the flow, closed together when the flow ends */
	static final ArrayList<Activity> screens = new ArrayList<Activity>();

	/**
	 * Id sent with each submission, naming the page the values came from.
	 */
	private final String pageId;
	private final String extraKey;
	private final int layoutId;
	/**
	 * One EditText per element of page, in the same order as page.getElements(); submit relies on
	 * that index match.
	 */
	private final ArrayList<EditText> inputs = new ArrayList<EditText>();
	/**
	 * Null when the intent carries no PageResponse, in which case showPage shows no rows.
	 */
	private PageResponse page;

	/**
	 * Bound to the main looper, so whichever thread PayFlowHelper answers on, onPayMessage runs on
	 * the UI thread; only arg1 and obj are read.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			onPayMessage(msg.arg1, msg.obj);
		}
	};

	PayPageActivity(String pageId, String extraKey, int layoutId) {
		this.pageId = pageId;
		this.extraKey = extraKey;
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so screens holds the pages that have been created
		// and not yet destroyed.
		screens.add(this);
		setContentView(layoutId);
		// Must be read before showPage, which builds the rows from it.
		page = (PageResponse) getIntent().getSerializableExtra(extraKey);
		showPage();
		findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				submit();
			}
		});
		// Only the first page of the flow (extra rootActivity true) asks for the order; the answer
		// comes back as code 20510 or 20511 and fills in the amount text.
		if (getIntent().getBooleanExtra("rootActivity", false))
			PayFlowHelper.submitBindQuery(this, handler);
	}

	/** the same page again: with a new PageResponse (the server sent this page back), or none (the pay result query sent the user back) */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without a PageResponse keeps the current rows and whatever the user has typed
		// in them.
		PageResponse newPage = (PageResponse) intent.getSerializableExtra(extraKey);
		if (newPage != null) {
			page = newPage;
			showPage();
		}
	}

	@Override
	protected void onDestroy() {
		screens.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back on the root page cancels the whole flow and tells the host app; on any other page
		// it just returns to the previous page.
		if (getIntent().getBooleanExtra("rootActivity", false)) {
			PayFlowHelper.fastPayCallback.onCancel();
			finishFlow();
		} else {
			super.onBackPressed();
		}
	}

	private void showPage() {
		LinearLayout rows = (LinearLayout) findViewById(R.id.collect_layout);
		// Old rows and inputs are cleared first, so a new PageResponse replaces the form instead
		// of extending it.
		rows.removeAllViews();
		inputs.clear();
		ElementItem[] elements = page == null ? null : page.getElements();
		// A missing page or element array leaves the form empty.
		if (elements == null)
			return;
		ArrayList names = page.getElementNames();
		// Row i is titled with name i, falling back to the element's id where the name list is
		// null or too short; for example, 3 elements and 2 names give the third row its id.
		for (int i = 0; i < elements.length; i++) {
			View row = getLayoutInflater().inflate(R.layout.ipay_oneclick_common_bank_info_collect_layout, rows, false);
			((TextView) row.findViewById(R.id.tv_tip_title)).setText(names != null && i < names.size() ? (String) names.get(i) : elements[i].id);
			EditText edit = (EditText) row.findViewById(R.id.edit);
			// The field starts with the value the server sent, so the user can send it back
			// unchanged.
			edit.setText(elements[i].value);
			inputs.add(edit);
			rows.addView(row);
		}
	}

	private void submit() {
		// Values are paired with element ids by index, so inputs and page.getElements() must match
		// in order and length, as showPage builds them.
		ElementItem[] items = new ElementItem[inputs.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ElementItem();
			items[i].id = page.getElements()[i].id;
			items[i].value = inputs.get(i).getText().toString();
		}
		// The answer comes back through handler as one of the codes onPayMessage handles.
		PayFlowHelper.submitOneclickPay(this, pageId, items, handler);
	}

	/**
	 * Codes not listed are ignored; the cast in each case fixes what the sender must attach as
	 * obj: a PageResponse, a String or an OrderResponse.
	 */
	private void onPayMessage(int code, Object obj) {
		switch (code) {
		// obj is the PageResponse of the page to show next, or one that names no page.
		case 20110:
		case 20210:
		case 20310:
			openNext((PageResponse) obj);
			break;
		// obj is a String shown in a dialog; the user stays on this page.
		case 20111:
		case 20211:
		case 20311:
		case 20411:
			PayFlowHelper.showMessageDialog(this, (String) obj);
			break;
		// obj is the failed PageResponse; its header's ErrMsg is shown, or the generic pay-fail
		// text when that is empty.
		case 20113:
		case 20212:
		case 20312:
			String message = ((PageResponse) obj).getHeader().errMsg;
			PayFlowHelper.showMessageDialog(this, TextUtils.isEmpty(message) ? getString(R.string.ipay_common_pay_fail) : message);
			break;
		// Success, cancel and failure each call the host callback once and then close every page
		// of the flow.
		case 20410:
			PayFlowHelper.fastPayCallback.onSuccess();
			finishFlow();
			break;
		case 20412:
			PayFlowHelper.fastPayCallback.onCancel();
			finishFlow();
			break;
		case 20413:
			// A toast is used because it outlasts the pages that are closed right after, where a
			// dialog would go with them.
			Toast.makeText(this, (String) obj, Toast.LENGTH_LONG).show();
			PayFlowHelper.fastPayCallback.onFail();
			finishFlow();
			break;
		case 20510:
			// Shown as the wares name and the price, separated by two spaces.
			OrderResponse order = (OrderResponse) obj;
			((TextView) findViewById(R.id.payAmountTextView)).setText(order.waresName + "  " + order.price);
			break;
		case 20511:
			((TextView) findViewById(R.id.payAmountTextView)).setText((String) obj);
			break;
		}
	}

	/** opens the page the server answered with; an answer that names no page means the payment is submitted: query its result */
	private void openNext(PageResponse next) {
		// Pages are matched by pageId; the verification page takes its PageResponse from the extra
		// "verify", not "verifycode".
		if ("cardno".equals(next.pageId))
			open(InputBankCarNoActivity.class, "cardno", next);
		else if ("cardinfo".equals(next.pageId))
			open(InputBankCarMoreInfoActivity.class, "cardinfo", next);
		else if ("verifycode".equals(next.pageId))
			open(VerificationCodeActivity.class, "verify", next);
		else
			PayFlowHelper.startLoading(this, handler);
	}

	/**
	 * A plain startActivity with no flags: whether an open page is reused, and so receives
	 * onNewIntent, depends on its launch mode.
	 */
	private void open(Class screen, String key, PageResponse next) {
		Intent intent = new Intent(this, screen);
		intent.putExtra(key, next);
		startActivity(intent);
	}

	private static void finishFlow() {
		// Iterates over a copy because onDestroy removes each page from screens, and the copy
		// keeps those removals from disturbing this loop.
		for (Activity screen : new ArrayList<Activity>(screens))
			screen.finish();
	}
}
