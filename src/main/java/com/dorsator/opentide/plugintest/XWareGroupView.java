/*
 * Shows a list of wares as a scrolling grid of rows of up to four XWareView items and keeps one of
 * them selected. setWares stores the list and builds the rows. Each real item is kept in listItems
 * and shares one checked-change listener. Checking an item unchecks the others and records its
 * index, which getSelected uses to return the matching entity.
 */
package com.dorsator.opentide.plugintest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorsator.opentide.babyclub.entity.WareEntity;

import java.util.ArrayList;
import java.util.List;

public class XWareGroupView extends ScrollView {
	private static final String TAG = "XWareGroupView";

	Context ctx;
	LinearLayout llContent;
	List<WareEntity> listWares;
	List<XWareView> listItems;
	int currentSelectedItemIndex = 0;

	/**
	 * Acts only on checks: the checked button's tag is read as its index, every item with another
	 * group id is unchecked, and that index becomes the current selection.
	 */
	CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				for (XWareView xw : listItems) {
					int id = (Integer) buttonView.getTag();
					if (xw.getGroupId() != id) {
						xw.setChecked(false);
					}
					currentSelectedItemIndex = id;
				}
			}
		}
	};

	public XWareGroupView(Context context) {
		this(context, null);
	}

	public XWareGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		llContent = new LinearLayout(ctx);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		llContent.setLayoutParams(lp);
		llContent.setOrientation(LinearLayout.VERTICAL);
		listItems = new ArrayList<XWareView>();
		addView(llContent);
	}

	public void setWares(List<WareEntity> wares) {
		listWares = wares;
		handleWares();
	}

	/**
	 * Needs setWares to have run with a non-empty list; the index starts at 0, which matches the
	 * first item being pre-checked.
	 */
	public WareEntity getSelected() {
		return listWares.get(currentSelectedItemIndex);
	}

	private void handleWares() {
		if (listWares == null || listWares.size() == 0) {
			return;
		}

		// Rows take four wares each, plus a row for any remainder. For example, 10 wares give rows
		// of 4, 4 and 2, while 8 wares give two full rows and no empty one.
		int totalSize = listWares.size();
		int lineIndex = 0;

		while (true) {
			if (totalSize >= 4) {
				llContent.addView(generateLine(lineIndex++, 4));
				totalSize -= 4;
			} else {
				llContent.addView(generateLine(lineIndex++, totalSize));
				totalSize = 0;
			}
			if (totalSize <= 0) {
				break;
			}
		}
	}

	private LinearLayout generateLine(int lineIndex, int count) {
		LinearLayout ret = new LinearLayout(ctx);

		ret.setOrientation(LinearLayout.HORIZONTAL);
		ret.addView(getSpace());
		XWareView view;
		int index;
		for (int i = 0; i < count; i++) {
			// every full line holds 4 wares
			index = lineIndex * 4 + i;
			view = new XWareView(ctx);
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGroupId(index);
			view.setContent(listWares.get(index));
			view.setOnSelectedListener(mListener);

			if (index == 0) {
				view.setChecked(true);
			}

			listItems.add(view);
			ret.addView(view);
			ret.addView(getSpace());
		}

		// Short rows after the first are padded with invisible items so their columns line up with
		// the rows above; these placeholders stay out of listItems and get no listener.
		if (lineIndex > 0 && count < 4) {
			for (int i = 0; i < 4 - count; i++) {
				view = new XWareView(ctx);
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setGroupId(0);
				view.setVisibility(View.INVISIBLE);
				ret.addView(view);
				ret.addView(getSpace());
			}
		}

		return ret;
	}

	private View getSpace() {
		View view = new View(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Equal weights split the spare row width evenly among the spacers placed around each
		// item.
		lp.weight = 1;
		view.setLayoutParams(lp);
		return view;
	}
}
