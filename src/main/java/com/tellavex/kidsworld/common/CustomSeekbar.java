/*
 * A custom view that draws a seek bar from bitmaps and turns touches into progress. setProgress
 * clamps the value to 0..mMax and redraws. onDraw crops the progress bitmap to the value's
 * fraction of its width or height and places the thumb on the crop edge. Moving or lifting a touch
 * sets the progress from the touch's fraction of the view size and reports it to the listener with
 * fromUser true.
 */
package com.tellavex.kidsworld.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// Seek bar drawn from bitmaps: type 0 is the vertical volume bar (progress 0 at the top), type 1 the horizontal
// movie bar, which also shows how much of the movie is downloaded.
public class CustomSeekbar extends View {
	public interface OnSeekBarChangeListener {
		void onProgressChanged(CustomSeekbar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CustomSeekbar seekBar);

		void onStopTrackingTouch(CustomSeekbar seekBar);
	}

	private Bitmap mBackground;
	private Bitmap mProgress;
	private Bitmap mThumb;
	private Bitmap mDownload;
	private boolean isHorizontal;
	private int mMax = 100;
	private int mValue = 0;
	private float mDownloadPer = 0;
	private OnSeekBarChangeListener mListener;

	public CustomSeekbar(Context context, Bitmap background, Bitmap progress, Bitmap thumb, Bitmap download, int type) {
		super(context);
		mBackground = background;
		mProgress = progress;
		mThumb = thumb;
		mDownload = download;
		isHorizontal = type == 1;
		// The view fits both the bar and the thumb in each direction; a 300x20 bar with a 40x40
		// thumb gives 300x40.
		setLayoutParams(new FrameLayout.LayoutParams(Math.max(background.getWidth(), thumb.getWidth()),
				Math.max(background.getHeight(), thumb.getHeight())));
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMaxValue(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		// With mMax 100, 130 becomes 100 and -5 becomes 0.
		mValue = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public int getProgress() {
		return mValue;
	}

	/**
	 * The downloaded share is drawn as per times the download bitmap's width, so 0.25 of a 200 px
	 * bitmap shows 50 px.
	 */
	public void setdownloadper(float per) {
		mDownloadPer = per;
		invalidate();
	}

	private float getRate() {
		// A mMax of zero or less gives 0 rather than dividing by zero; 30 of 120 gives 0.25.
		return mMax <= 0 ? 0 : (float) mValue / mMax;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The background is centered in the view, and the progress and download bitmaps start from
		// its top-left corner.
		int left = (width - mBackground.getWidth()) / 2;
		int top = (height - mBackground.getHeight()) / 2;
		canvas.drawBitmap(mBackground, left, top, null);
		if (isHorizontal) {
			if (mDownload != null) {
				int downloaded = (int) (mDownload.getWidth() * mDownloadPer);
				// The source and target rects of the same size crop the bitmap instead of scaling
				// it.
				canvas.drawBitmap(mDownload, new Rect(0, 0, downloaded, mDownload.getHeight()), new Rect(left, top, left + downloaded, top + mDownload.getHeight()), null);
			}
			// Drawn after the download bitmap, so progress covers the downloaded part.
			int done = (int) (mProgress.getWidth() * getRate());
			canvas.drawBitmap(mProgress, new Rect(0, 0, done, mProgress.getHeight()), new Rect(left, top, left + done, top + mProgress.getHeight()), null);
			// The thumb is centered on the progress edge and centered vertically in the view.
			canvas.drawBitmap(mThumb, left + done - mThumb.getWidth() / 2, (height - mThumb.getHeight()) / 2, null);
		} else {
			// The top done pixels are skipped, so a 200 px bar at rate 0.25 is drawn from 50 to
			// 200 and shrinks from the top as the value grows.
			int done = (int) (mProgress.getHeight() * getRate());
			canvas.drawBitmap(mProgress, new Rect(0, done, mProgress.getWidth(), mProgress.getHeight()), new Rect(left, top + done, left + mProgress.getWidth(), top + mProgress.getHeight()), null);
			canvas.drawBitmap(mThumb, (width - mThumb.getWidth()) / 2, top + done - mThumb.getHeight() / 2, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed while the view is disabled.
		if (!isEnabled()) {
			return false;
		}
		// A finger outside the view gives a fraction outside 0..1, which setProgress clamps; x 150
		// in a 300 px view with max 100 gives 50.
		float position = isHorizontal ? event.getX() / getWidth() : event.getY() / getHeight();
		switch (event.getAction()) {
		// A press only starts tracking; the progress changes on the first move.
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			setProgress(Math.round(position * mMax));
			if (mListener != null) {
				mListener.onProgressChanged(this, mValue, true);
				// The stop callback follows the final onProgressChanged of the lift.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mListener.onStopTrackingTouch(this);
				}
			}
			break;
		}
		return true;
	}
}
