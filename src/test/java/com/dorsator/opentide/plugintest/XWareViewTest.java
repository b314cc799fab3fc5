/*
 * Checks how XWareView.setContent draws a ware. The price becomes one digit image per character
 * after a leading child of line1. A member badge and its source image are picked from expireAmount
 * when expireUnit is "1". The content background follows the group id. Drawables are compared by
 * the resource they were loaded from.
 */
package com.dorsator.opentide.plugintest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dorsator.opentide.babyclub.entity.WareEntity;
import com.dorsator.opentide.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XWareViewTest {
	@Test
	public void setContentDrawsPriceDigitsBadgeAndBackground() {
		XWareView tile = tile(4, "128", "3", "1");
		// "128" gives four children: the leading child plus the digits 1, 2 and 8 at indexes 1 to
		// 3.
		assertEquals(4, tile.line1.getChildCount());
		assertEquals(R.drawable.dorsator_ware_num1, resId(((ImageView) tile.line1.getChildAt(1)).getDrawable()));
		assertEquals(R.drawable.dorsator_ware_num2, resId(((ImageView) tile.line1.getChildAt(2)).getDrawable()));
		assertEquals(R.drawable.dorsator_ware_num8, resId(((ImageView) tile.line1.getChildAt(3)).getDrawable()));
		// Amount "3" with unit "1" selects the three-month member badge.
		assertEquals(R.drawable.dorsator_ware_member3m, resId(tile.ivMemberInfo.getDrawable()));
		assertEquals(R.drawable.dorsator_pay_02, resId(tile.ivMemberinfo_src.getDrawable()));
		assertEquals(R.drawable.dorsator_ware_bg2, resId(tile.rlContent.getBackground()));
	}

	@Test
	public void unparsablePriceShowsZeroAndOtherUnitsGetNoBadge() {
		// "9.9" does not parse as a whole number, so the price is drawn as the single digit 0 and
		// line1 has two children.
		XWareView tile = tile(0, "9.9", "1", "1");
		assertEquals(2, tile.line1.getChildCount());
		assertEquals(R.drawable.dorsator_ware_num0, resId(((ImageView) tile.line1.getChildAt(1)).getDrawable()));

		// "30" gives two digits; unit "2" leaves both badge images without a drawable.
		tile = tile(0, "30", "3", "2");
		assertEquals(3, tile.line1.getChildCount());
		assertNull(tile.ivMemberInfo.getDrawable());
		assertNull(tile.ivMemberinfo_src.getDrawable());
	}

	private static XWareView tile(int groupId, String price, String expireAmount, String expireUnit) {
		WareEntity ware = new WareEntity();
		ware.price = price;
		ware.expireAmount = expireAmount;
		ware.expireUnit = expireUnit;
		XWareView ret = new XWareView(RuntimeEnvironment.getApplication());
		// Every test here sets the group id before setContent.
		ret.setGroupId(groupId);
		ret.setContent(ware);
		return ret;
	}

	private static int resId(Drawable drawable) {
		// getCreatedFromResId gives the resource id the drawable was inflated from, so it can be
		// compared with R.drawable constants.
		return shadowOf(drawable).getCreatedFromResId();
	}
}
