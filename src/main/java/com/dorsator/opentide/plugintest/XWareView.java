/*
 * Shows one selectable offer card: it inflates a layout, draws a price as a row of digit images
 * and picks membership images from the offer's expiry unit and amount. The constructor builds the
 * view tree once and wires a click anywhere on the card to check its radio button. setGroupId
 * picks the card background and tags the radio button. setContent stores the entity and renders
 * it; checked state and selection events go through the radio button.
 */
package com.dorsator.opentide.plugintest;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dorsator.opentide.babyclub.entity.WareEntity;
import com.dorsator.opentide.plugin.R;

public class XWareView extends RelativeLayout {
	private static final String TAG = "XWareView";
	private static final int[] NUM_RES = { R.drawable.dorsator_ware_num0,
			R.drawable.dorsator_ware_num1, R.drawable.dorsator_ware_num2,
			R.drawable.dorsator_ware_num3, R.drawable.dorsator_ware_num4,
			R.drawable.dorsator_ware_num5, R.drawable.dorsator_ware_num6,
			R.drawable.dorsator_ware_num7, R.drawable.dorsator_ware_num8,
			R.drawable.dorsator_ware_num9 };

	private static final int EXPIRE_UNIT_YEAR = 0;
	private static final int EXPIRE_UNIT_MONTH = 1;
	private static final int EXPIRE_UNIT_DAY = 2;
	private static final int EXPIRE_UNIT_HOUR = 3;
	private static final int[] BG_RES = { R.drawable.dorsator_ware_bg1,
			R.drawable.dorsator_ware_bg2, R.drawable.dorsator_ware_bg3 };
	private static final int[] MI_RES = { R.drawable.dorsator_ware_member1m,
			R.drawable.dorsator_ware_member3m, R.drawable.dorsator_ware_member6m };

	/**
	 * The views below come from the layout inflated in the constructor and stay valid for the
	 * card's life.
	 */
	Context ctx;
	RelativeLayout rlContent;
	LinearLayout line1, line2;
	RadioButton rdBtn;
	ImageView ivMemberInfo, ivBackground, ivMemberinfo_src;
	WareEntity mWare;
	boolean isChecked = false;
	/**
	 * Stays -1 until setGroupId is called.
	 */
	int mGroupId = -1;

	public XWareView(Context context) {
		this(context, null);
	}

	public XWareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		rlContent = (RelativeLayout) View.inflate(ctx,
				R.layout.dorsator_view_xware, null);
		line1 = (LinearLayout) rlContent.findViewById(R.id.line1);
		line2 = (LinearLayout) rlContent.findViewById(R.id.line2);
		rdBtn = (RadioButton) rlContent.findViewById(R.id.radio);
		ivMemberInfo = (ImageView) rlContent.findViewById(R.id.memberinfo);
		ivBackground = (ImageView) rlContent.findViewById(R.id.bg);
		ivMemberinfo_src = (ImageView) rlContent
				.findViewById(R.id.memberinfo_src);
		// A tap on the card checks the radio button, which also fires any listener set through
		// setOnSelectedListener.
		rlContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rdBtn.setChecked(true);
			}
		});
		addView(rlContent);
	}

	public void setContent(WareEntity ware) {
		mWare = ware;
		handleContent();
	}

	public void setGroupId(int id) {
		mGroupId = id;
		rdBtn.setTag(id);
		// The id cycles through the three backgrounds, for example id 4 gives 4 % 3 = 1, the
		// second one; it expects a non-negative id.
		rlContent.setBackgroundResource(BG_RES[id % BG_RES.length]);
	}

	public int getGroupId() {
		return mGroupId;
	}

	/**
	 * Reads the radio button, not the isChecked field, so a tap on the card is reflected here.
	 */
	public boolean isChecked() {
		return rdBtn.isChecked();
	}

	public void setChecked(boolean b) {
		isChecked = b;
		rdBtn.setChecked(b);
	}

	public void setOnSelectedListener(CompoundButton.OnCheckedChangeListener l) {
		rdBtn.setOnCheckedChangeListener(l);
	}

	private void handleContent() {
		if (mWare == null) {
			return;
		}

		int price = 0;
		int amount = 0;
		int unit = 0;

		// Fields parsed before a failure keep their values and the rest stay 0, so a bad
		// expireUnit leaves unit at 0, the year case, which sets no images.
		try {
			price = Integer.parseInt(mWare.price);
			amount = Integer.parseInt(mWare.expireAmount);
		    unit = Integer.parseInt(mWare.expireUnit);
		} catch (Exception e) {
			Log.d(TAG, "parse string to integer failure, " + mWare.toString());
		}

		int remain;
		// Digits are taken least significant first, and each is inserted at position 1, ahead of
		// those added before it. For price 25, 5 is inserted, then 2 is inserted in front of it,
		// reading "2 5". The do-while makes a price of 0 still show one "0".
		do {
			remain = price % 10;
			price = price / 10;
			ImageView image = getNumView(remain);
			line1.addView(image, 1);
		} while (price != 0);
		switch (unit) {
		case EXPIRE_UNIT_YEAR:
			break;
		case EXPIRE_UNIT_MONTH:
			// Only 1, 3 and 6 months have images, mapped to MI_RES indexes 0, 1 and 2; other
			// amounts leave both images as they were.
			switch (amount) {
			case 1:
				ivMemberinfo_src.setImageResource(R.drawable.dorsator_pay_01);
				ivMemberInfo.setImageResource(MI_RES[0]);
				break;
			case 3:
				ivMemberinfo_src.setImageResource(R.drawable.dorsator_pay_02);
				ivMemberInfo.setImageResource(MI_RES[1]);
				break;
			case 6:
				ivMemberinfo_src.setImageResource(R.drawable.dorsator_pay_03);
				ivMemberInfo.setImageResource(MI_RES[2]);
				break;
			}
			break;
		case EXPIRE_UNIT_DAY:
			break;
		case EXPIRE_UNIT_HOUR:
			break;
		}
	}

	/**
	 * Returns null for anything outside 0 to 9.
	 */
	private ImageView getNumView(int num) {
		ImageView ret = null;
		if (num >= 0 && num <= 9) {
			ret = new ImageView(ctx);
			ret.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ret.setAdjustViewBounds(true);
			ret.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ret.setImageResource(NUM_RES[num]);
		}
		return ret;
	}
}
