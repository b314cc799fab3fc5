// Host glue, not a test: starts Kids WORLD under Robolectric the way a user does and prints what is on screen.
// mvn -q -Prun test -Dtest=KidsWorldHost                     starts DreamWorld, the launcher activity
// mvn -q -Prun test -Dtest=KidsWorldHost -Dbundle=<path>     starts the viewer BMA5 on a content bundle, as the container does
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidsWorldHost {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String bundle = System.getProperty("bundle", "");
		Intent intent;
		if (bundle.length() > 0) {
			intent = new Intent().setClassName(app, "Bluepin.lib.BMA5").putExtra("bundlename", bundle);
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		System.out.println("[host] starting " + intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		System.out.println("[host] on screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("[host] dialog: " + dialogText(dialog));
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("[host] started activity: " + next.getComponent().getClassName());
			if (next.getComponent().getPackageName().equals(app.getPackageName())) {
				Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() != activity) {
					System.out.println("[host]   its dialog: " + dialogText(dialog));
				}
				print(started.getWindow().getDecorView(), "    ");
			}
		}
	}

	private static String dialogText(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			TextView message = dialog.findViewById(android.R.id.message);
			return message == null ? dialog.toString() : String.valueOf(message.getText());
		}
		return dialog.getClass().getName();
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + visibility + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
