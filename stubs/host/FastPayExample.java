// Example, not a test: starts the one-click bank card pay flow as a host app would, against the pay server stand-in, and prints what the screens show and what the stand-in answered.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsator.opentide.plugin.R;
import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.pay.PayFlowHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CheckoutServer;

@RunWith(RobolectricTestRunner.class)
public class FastPayExample {

	@Test
	public void payByBankCard() throws Exception {
		CheckoutServer server = CheckoutServer.start();
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			PayFlowHelper.startFastPay(host, "order-1001",
					"{\"PageID\":\"cardno\",\"ElementList\":[{\"id\":\"CardNo\",\"value\":\"\"}],\"ElementNameList\":[\"Bank card number\"]}",
					new FastPayCallback() {
						public void onSuccess() { System.out.println("host app: paid"); }
						public void onFail() { System.out.println("host app: failed"); }
						public void onCancel() { System.out.println("host app: cancelled"); }
					});
			Intent intent = shadowOf(host).getNextStartedActivity();
			System.out.println("opened: " + intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			TextView order = (TextView) screen.findViewById(R.id.payAmountTextView);
			waitUntil(() -> order.length() > 0);
			System.out.println("screen, order line (answer to the bind query): " + order.getText());
			ViewGroup rows = (ViewGroup) screen.findViewById(R.id.collect_layout);
			for (int i = 0; i < rows.getChildCount(); i++)
				System.out.println("screen, field: " + ((TextView) rows.getChildAt(i).findViewById(R.id.tv_tip_title)).getText());
			((EditText) rows.getChildAt(0).findViewById(R.id.edit)).setText("6222020200112233445");
			System.out.println("user types 6222020200112233445 and taps " + ((TextView) screen.findViewById(R.id.button_submit)).getText());
			screen.findViewById(R.id.button_submit).performClick();
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println("screen, dialog: " + ((TextView) dialog.findViewById(R.id.dialog_msg)).getText());
			for (int i = 0; i < server.requests.size(); i++) {
				System.out.println("stand-in got:      " + server.requests.get(i));
				System.out.println("stand-in answered: " + server.answers.get(i));
			}
		} finally {
			server.stop();
		}
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
