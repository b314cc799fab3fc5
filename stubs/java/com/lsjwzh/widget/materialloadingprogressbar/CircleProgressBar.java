// Stand-in for the material loading spinner: the framework's indeterminate ProgressBar in the first colour of the scheme.
package com.lsjwzh.widget.materialloadingprogressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
	public CircleProgressBar(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public void setColorSchemeResources(int... colorResIds) {
		setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0], null)));
	}

	public void setCircleBackgroundEnabled(boolean enabled) {
		if (!enabled) {
			setBackground(null);
		}
	}
}
