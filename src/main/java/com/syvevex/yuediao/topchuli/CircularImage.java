/*
 * Draws the ImageView's normal content through a circular clip. Each onDraw rebuilds one reused
 * Path as a circle centred in the padded area, clips the canvas to it, lets ImageView draw, then
 * restores the canvas.
 */
package com.syvevex.yuediao.topchuli;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn clipped to the largest circle that fits in the view.
 */
public class CircularImage extends ImageView {

	private final Path clip = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// A content area of zero or negative size would give a circle with no area, so the image
		// is drawn unclipped instead.
		if (w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		clip.reset();
		// The radius is half the shorter side. For example, a 120x80 view with padding 10 gives
		// w=100 and h=60, a centre at (60, 40) and a radius of 30.
		clip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
				Path.Direction.CW);
		// Restoring to the saved count keeps the clip from affecting anything drawn after this
		// view.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
