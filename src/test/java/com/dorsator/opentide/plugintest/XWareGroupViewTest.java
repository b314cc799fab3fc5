/*
 * Checks that XWareGroupView spreads six wares over rows of four tiles, fills the short last row
 * with hidden tiles, and keeps exactly one tile checked. The first ware starts checked, and a
 * click moves the check and the selected ware together. A helper turns the checked state of the
 * group's listItems into a string of 1s and 0s.
 */
package com.dorsator.opentide.plugintest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;

import com.dorsator.opentide.babyclub.entity.WareEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XWareGroupViewTest {
	@Test
	public void setWaresLaysOutRowsOfFourAndKeepsOnePicked() {
		List<WareEntity> wares = new ArrayList<WareEntity>();
		for (int i = 0; i < 6; i++) {
			WareEntity ware = new WareEntity();
			// Gives each ware a distinct price that parses as a number, "10" to "15".
			ware.price = "1" + i;
			ware.expireAmount = "1";
			ware.expireUnit = "1";
			wares.add(ware);
		}
		XWareGroupView group = new XWareGroupView(RuntimeEnvironment.getApplication());
		group.setWares(wares);

		// two rows of spacer + 4 tiles each; the second row is padded with 2 invisible tiles
		LinearLayout rows = (LinearLayout) group.getChildAt(0);
		assertEquals(2, rows.getChildCount());
		// With six wares the second row holds wares five and six at child indexes 1 and 3, and
		// hidden padding at 5 and 7.
		LinearLayout second = (LinearLayout) rows.getChildAt(1);
		assertEquals(9, second.getChildCount());
		assertEquals(View.VISIBLE, second.getChildAt(3).getVisibility());
		assertEquals(View.INVISIBLE, second.getChildAt(5).getVisibility());
		// One character per tile in listItems order, so "100000" means six real tiles with only
		// the first checked.
		assertEquals("100000", checkedTiles(group));
		assertSame(wares.get(0), group.getSelected());

		XWareView sixth = (XWareView) second.getChildAt(3);
		// The click goes to the tile's first child, where the tile's click handling sits, not to
		// the tile itself.
		sixth.getChildAt(0).performClick();
		assertEquals("000001", checkedTiles(group));
		assertSame(wares.get(5), group.getSelected());
	}

	private static String checkedTiles(XWareGroupView group) {
		String ret = "";
		// listItems holds only the six ware tiles; the padding tiles are not in it, as the
		// six-character strings show.
		for (XWareView tile : group.listItems) {
			ret += tile.isChecked() ? "1" : "0";
		}
		return ret;
	}
}
