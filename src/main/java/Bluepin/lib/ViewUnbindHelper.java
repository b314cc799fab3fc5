package Bluepin.lib;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

public class ViewUnbindHelper {
	// Takes the view off the screen and drops what it holds (drawables, listeners, children)
	public static void unbindReferences(View view) {
		if (view == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		unbindViewReferences(view);
	}

	private static void unbindViewReferences(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (imageView.getDrawable() != null) {
				imageView.getDrawable().setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		view.setOnTouchListener(null);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViewReferences(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	// Fades a new overlay in over the view it covers; the covered view stays visible
	public static void viewChange_FadinFadout(View inView, View outView, int mode) {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(300);
		inView.setVisibility(View.VISIBLE);
		inView.startAnimation(fadeIn);
	}
}
