/*
 * A ProgressBar that draws only an orange arc, starting at the top and sweeping clockwise by
 * progress/max of a full turn.
 */
package com.tellavex.kidsworld.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// Percent ring of the loading dialog
public class circleprogress extends ProgressBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public circleprogress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(255, 187, 51));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side, and the oval is inset by it so the stroke
		// stays inside; 100x100 gives a 10 px stroke on the oval 10..90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// -90 degrees is the top, so progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
	}
}
