// Example, not a test: three membership offers (1, 3, 6 months) as tiles in an activity; taps the second and prints the selection.
import android.app.Activity;
import android.widget.LinearLayout;

import com.dorsator.opentide.babyclub.entity.WareEntity;
import com.dorsator.opentide.plugintest.XWareGroupView;
import com.dorsator.opentide.plugintest.XWareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WareTilesExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<WareEntity> wares = new ArrayList<WareEntity>();
		for (String[] offer : new String[][] { { "15", "1" }, { "40", "3" }, { "75", "6" } }) {
			WareEntity ware = new WareEntity();
			ware.price = offer[0];
			ware.expireAmount = offer[1];
			ware.expireUnit = "1";
			wares.add(ware);
		}
		XWareGroupView group = new XWareGroupView(activity);
		group.setWares(wares);
		activity.setContentView(group);
		System.out.println("shown, selected: " + group.getSelected());

		// the row holds spacer, tile, spacer, tile, ...: the second tile is child 3; a tap lands on its content
		LinearLayout row = (LinearLayout) ((LinearLayout) group.getChildAt(0)).getChildAt(0);
		((XWareView) row.getChildAt(3)).getChildAt(0).performClick();
		System.out.println("tapped the second tile, selected: " + group.getSelected());
		for (int i = 1; i < row.getChildCount(); i += 2) {
			XWareView tile = (XWareView) row.getChildAt(i);
			System.out.println("tile " + tile.getGroupId() + " checked: " + tile.isChecked());
		}
	}
}
