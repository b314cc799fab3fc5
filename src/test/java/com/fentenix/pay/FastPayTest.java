/*
 * Drives the fast pay flow of PayFlowHelper against a local checkout server. That server records
 * each request and answers with replies queued by answer(), or with an unpaid refusal when none is
 * queued. startFastPay opens the screen named by the page's PageID. A screen asks for the ware
 * details on creation, and submit sends command 801 with the filled fields. After the last page,
 * command 802 queries the result. Outcomes reach FastPayCallback, which appends to result, or the
 * startLoading handler, which stores message. Helpers advance the main looper and wait for loading
 * dialogs, because requests run on other threads.
 */
package com.fentenix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsator.opentide.plugin.R;
import com.fentenix.c.message.PageResponse;
import com.fentenix.conn.proxy.ProxyConfig.ProxyHost;
import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CheckoutServer;

@RunWith(RobolectricTestRunner.class)
public class FastPayTest {

	/**
	 * A page with one empty CardNo field. Tests swap "cardno" to make other pages; the swap is
	 * case-sensitive, so "CardNo" stays.
	 */
	private static final String CARDNO_PAGE = "{\"PageID\":\"cardno\",\"ElementList\":[{\"id\":\"CardNo\",\"value\":\"\"}],\"ElementNameList\":[\"Card number\"]}";

	private CheckoutServer server;
	private Activity host;
	/**
	 * Callback words are appended in call order, e.g. "fail fail fail ".
	 */
	private String result = "";
	private String message;

	private final FastPayCallback callback = new FastPayCallback() {
		public void onSuccess() { result += "success "; }
		public void onFail() { result += "fail "; }
		public void onCancel() { result += "cancel "; }
	};

	@Before
	public void setUp() throws Exception {
		server = CheckoutServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** startFastPay as the host app calls it; returns the screen it opened, created */
	private Activity start(String pageJson) throws Exception {
		// The screen is created from the intent that startFastPay fired, and on creation it sends
		// the first request, which this waits out.
		PayFlowHelper.startFastPay(host, "order-7", pageJson, callback);
		Intent intent = shadowOf(host).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		waitForAnswer();
		return screen;
	}

	private void submit(Activity screen, String... values) throws Exception {
		// The rows follow the page's element order; each row has an edit field that gets the value
		// at the same position.
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.collect_layout);
		for (int i = 0; i < values.length; i++)
			((EditText) rows.getChildAt(i).findViewById(R.id.edit)).setText(values[i]);
		screen.findViewById(R.id.button_submit).performClick();
		waitForAnswer();
	}

	/** waits until the loading dialog of the request is gone and its answer handled */
	private static void waitForAnswer() throws InterruptedException {
		// The dialog is taken before waiting, so the wait watches this request's loading dialog
		// and not a later one.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 20 s. Each turn advances the main looper clock 500 ms, so delayed posts
		// run, and sleeps 10 ms so request threads can progress.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(10);
		}
		// Runs whatever the last turn posted, such as handling the answer once the dialog is gone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startFastPayOpensTheScreenOfThePage() {
		// Each row holds the PageID, the intent extra key carrying the page, and the expected
		// screen class; "verifycode" uses the key "verify".
		String[][] pages = { { "cardno", "cardno", InputBankCarNoActivity.class.getName() }, { "cardinfo", "cardinfo", InputBankCarMoreInfoActivity.class.getName() }, { "verifycode", "verify", VerificationCodeActivity.class.getName() } };
		for (String[] page : pages) {
			PayFlowHelper.startFastPay(host, "order-7", CARDNO_PAGE.replace("cardno", page[0]), callback);
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertEquals(page[2], intent.getComponent().getClassName());
			PageResponse response = (PageResponse) intent.getSerializableExtra(page[1]);
			assertEquals("CardNo", response.getElements()[0].id);
			assertTrue(intent.getBooleanExtra("rootActivity", false));
		}
	}

	@Test
	public void startFastPayFailsWithoutPageOrderOrPageId() {
		// An empty page, an empty order id, and a page without PageID each cause one onFail and
		// open no screen.
		PayFlowHelper.startFastPay(host, "order-7", "", callback);
		PayFlowHelper.startFastPay(host, "", CARDNO_PAGE, callback);
		PayFlowHelper.startFastPay(host, "order-7", "{\"ElementList\":[]}", callback);
		assertEquals("fail fail fail ", result);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void submitSendsTheFilledFieldsAndOpensTheNextPage() throws Exception {
		// Answers the creation request: the screen shows the ware name, two spaces, then the
		// price.
		server.answer(0, "", new JSONObject("{\"WaresName\":\"1 month\",\"Price\":\"15.00\"}"));
		Activity screen = start("{\"PageID\":\"cardinfo\",\"ElementList\":[{\"id\":\"Name\",\"value\":\"\"},{\"id\":\"Phone\",\"value\":\"\"}]}");
		assertEquals("1 month  15.00", ((TextView) screen.findViewById(R.id.payAmountTextView)).getText().toString());
		server.answer(0, "", new JSONObject("{\"PageID\":\"verifycode\",\"ElementList\":[{\"id\":\"SmsCode\",\"value\":\"\"}]}"));
		// The second field is left empty, and the sent body lists only the filled one.
		submit(screen, "Li Lei", "");
		// Request 0 is the creation request; request 1 is the submit.
		JSONObject sent = server.requests.get(1);
		assertEquals(801, sent.getInt("CommandID"));
		assertEquals("order-7", sent.getString("OrderID"));
		assertEquals("{\"PageID\":\"cardinfo\",\"ElementList\":[{\"id\":\"Name\",\"value\":\"Li Lei\"}]}", sent.getJSONObject("Body").toString());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SmsCode", ((PageResponse) next.getSerializableExtra("verify")).getElements()[0].id);
	}

	@Test
	public void submitShowsTheServerRefusalTheNetworkFailureAndABadDigest() throws Exception {
		Activity screen = start(CARDNO_PAGE);
		// No answer is queued, so the server's unpaid refusal is shown in the dialog.
		submit(screen, "6222020200112233445");
		assertEquals(CheckoutServer.UNPAID_MESSAGE, dialogMessage());

		server.corruptDigest();
		submit(screen, "6222020200112233445");
		// Three answers sent means the corrupted reply did arrive; the client still shows the
		// network error for it.
		assertEquals(3, server.answers.size());
		assertEquals(host.getString(R.string.ipay_network_unconnent), dialogMessage());

		server.stop();
		submit(screen, "6222020200112233445");
		assertEquals(host.getString(R.string.ipay_network_unconnent), dialogMessage());
	}

	@Test
	public void paidAfterTheLastPageWhenTheResultQuerySucceeds() throws Exception {
		Activity screen = start(CARDNO_PAGE);
		// A success with no next page ends the page flow, so a result query, command 802, follows
		// as the third request.
		server.answer(0, "", null);
		submit(screen, "6222020200112233445");
		waitUntil(() -> result.length() > 0);
		assertEquals(802, server.requests.get(2).getInt("CommandID"));
		assertEquals("success ", result);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void throughTheSystemProxyTheRequestNamesThePayServer() throws Exception {
		// The proxy records the x-online-host header of each request and answers 200 with no body.
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		List<String> onlineHosts = new ArrayList<String>();
		proxy.createContext("/", exchange -> {
			onlineHosts.add(exchange.getRequestHeaders().getFirst("x-online-host"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			new OneclickHttpConnection().doOneclickPost("oneclickpay", "{}", ProxyHost.DEFAULT);
			assertEquals(Arrays.asList("checkout.example:3100"), onlineHosts);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}
	}

	/** startLoading as a screen calls it; the handler keeps the code and text it gets */
	private void startLoading() {
		message = null;
		// The handler records arg1 and obj as "code text".
		PayFlowHelper.startLoading(host, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				message = msg.arg1 + " " + msg.obj;
			}
		});
	}

	private String query() throws InterruptedException {
		startLoading();
		// Also stops when the query starts a screen, the case where no message arrives and null is
		// returned.
		waitUntil(() -> message != null || shadowOf(host).peekNextStartedActivity() != null);
		return message;
	}

	@Test
	public void resultQueryNavigatesOrFails() throws Exception {
		PayFlowHelper.startFastPay(host, "order-7", CARDNO_PAGE, callback);
		// Takes the fast pay screen's intent, so the later check sees only the screen started by
		// the query.
		shadowOf(host).getNextStartedActivity();
		// With no queued answer, the refusal comes back as code 20411 with the unpaid text.
		assertEquals("20411 " + CheckoutServer.UNPAID_MESSAGE, query());
		server.answer(3, "Card blocked", new JSONObject("{\"NextStep\":\"exit\"}"));
		assertEquals("20413 Card blocked", query());
		server.answer(2, "Check the card number", new JSONObject("{\"NextStep\":\"cardno\"}"));
		// Code 2 with NextStep "cardno" sends no message. It reopens the card number screen with
		// CLEAR_TOP and toasts the server text.
		assertNull(query());
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(InputBankCarNoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("Check the card number", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultQueryGivesUpAfterTwelveRetriesOfCode106() throws Exception {
		PayFlowHelper.startFastPay(host, "order-7", CARDNO_PAGE, callback);
		// Every query answer is code 106, which the flow keeps retrying.
		server.answer(106, "", null);
		startLoading();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.b_neutral_button) != null);
		// 13 requests: the first query plus 12 retries, after which a dialog with a neutral button
		// appears.
		assertEquals(1 + 12, server.requests.size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("等待交易", ((TextView) dialog.findViewById(R.id.b_positive_button)).getText().toString());
		// The neutral button cancels, which the handler receives as code 20412.
		dialog.findViewById(R.id.b_neutral_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20412 用户取消", message);
	}
}
