/*
 * A full-screen overlay that shows a centred frame animation and consumes every touch, so input is
 * blocked while it is visible. createInstance builds one shared instance and hides it straight
 * away. start sizes the image as a percentage of the first frame, shows the overlay, brings it to
 * the front and runs the animation. stop halts and hides it. start and stop act on the shared
 * instance, so createInstance must run before either is called.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.GetSizeResolution;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class ProgressLoading extends FrameLayout {
	private static ProgressLoading singleton = null;
	private ImageView img = null;
	private int frameWidth = 0;
	private int frameHeight = 0;
	public static ProgressLoading createInstance (Context context) {
		if (singleton == null) {
			singleton = new ProgressLoading(context);
			// Hiding at creation means the overlay starts out GONE, which lets the first start
			// pass its visibility check.
			singleton.stop();
		}
		return singleton;
	}
	
	public static ProgressLoading getInstance (){
		return singleton;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch, so views underneath get none while the overlay is
		// shown.
		return true;
	}
	
	public ProgressLoading(Context context) {
		super(context);
		FrameLayout.LayoutParams mainparam = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().screenWidth, (int)GetSizeResolution.getinstance().screenHeight);
		mainparam.gravity = Gravity.CENTER;
		setLayoutParams(mainparam);
		
		img = new ImageView(context);
		final BitmapFactory.Options options = new WeakReference<BitmapFactory.Options>(new BitmapFactory.Options()).get();
		// Decoding the first frame fills options.outWidth and outHeight, which are kept as the
		// base frame size for start.
		BitmapFactory.decodeResource(context.getResources(), KidsWORLDConfig.getIdentifier(context, "progress_loading1", "drawable"), options);
		
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().get_BSC_width(frameWidth = options.outWidth), (int)GetSizeResolution.getinstance().get_BSC_width(frameHeight = options.outHeight));
		layoutParam.gravity = Gravity.CENTER;
		
		img.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "progress_loading", "drawable"));
		addView(img, layoutParam);
	}

	public void start(int percent) {
		// The check on visibility makes repeated calls while shown do nothing, so the animation is
		// not resized or restarted.
		if (img != null && singleton.getVisibility() != View.VISIBLE) {
			// The integer percent is divided by 100.0f. For example, a 200x100 frame at 50 gives
			// 100x50 before scaling.
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().get_BSC_width(frameWidth * (percent / 100.0f)), (int)GetSizeResolution.getinstance().get_BSC_width(frameHeight * (percent / 100.0f)));
			layoutParam.gravity = Gravity.CENTER;
			layoutParam.setMargins(0, (int)GetSizeResolution.getinstance().get_BSC_width(20), 0, 0);
			img.setLayoutParams(layoutParam);
			
			singleton.setVisibility(View.VISIBLE);
			singleton.bringToFront();
			
			final AnimationDrawable frameAni = (AnimationDrawable)img.getBackground();
			frameAni.start();
		}
	}
	
	public void stop() {
		if (img != null) {
			final AnimationDrawable frameAni = (AnimationDrawable)img.getBackground();
			frameAni.stop();
			singleton.setVisibility(View.GONE);
		}
	}
}
