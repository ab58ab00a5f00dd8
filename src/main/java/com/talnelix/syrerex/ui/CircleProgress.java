/*
 * Draws a circular progress indicator: a full backdrop circle, a secondary arc and a primary arc,
 * each sized as a fraction of max. The CircleDrawer holds the bounds and paints: onSizeChanged
 * feeds it the view size and onDraw reads them back. onMeasure stores the background drawable that
 * onDraw checks. The progress setters clamp into 0..max and invalidate, and the animator's timer
 * is tied to window attach and detach.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talnelix.syrerex.StyleAttrs;

import java.util.Timer;

public class CircleProgress extends View
{
	private CircleDrawer painter;
	private CircleProgressAnimator helper;
	int max;
	private int progress;
	private int secondaryProgress;
	private Drawable background;

	private boolean indeterminate = true;

	public CircleProgress(Context context)
	{
		super(context);
		initView();
	}

	public CircleProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
		// Indices 0 to 4 of StyleAttrs.attrs are read as max, indeterminate, stroke width, color
		// and rotation, with the defaults given here when an attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.attrs);

		max        = a.getInteger(0, 100);
		indeterminate = a.getBoolean(1, true);
		int stroke = a.getInt(2, 10);

		// onDraw passes painter.fill as useCenter when drawing arcs; the stroke width is applied
		// only when the view is not indeterminate.
		painter.setFill(indeterminate);
		if (!indeterminate)
		{
			painter.setStrokeWidth(stroke);
		}

		int color = a.getColor(3, 0xffffcc00);
		Log.i("", "paintColor = " + Integer.toHexString(color));
		painter.resetColor(color);
		painter.rotation = a.getInt(4, 0);
		a.recycle();
	}

	private void initView()
	{
		painter = new CircleDrawer(this);
		helper = new CircleProgressAnimator(this);
		max = 100;
		progress = 0;
		secondaryProgress = 0;
	}

	/**
	 * Clamps into 0..max: with max 100, -5 becomes 0 and 150 becomes 100, and the redraw is then
	 * requested.
	 */
	public synchronized void setProgress(int prog)
	{
		progress = prog;

		if (progress <= 0)
			progress = 0;

		if (progress > max)
			progress = max;

		invalidate();
	}

	public synchronized void setMax(int max)
	{
		this.max = max;
		invalidate();
	}

	public synchronized void setSecondaryProgress(int prog)
	{
		secondaryProgress = prog;

		if (secondaryProgress < 0)
			secondaryProgress = 0;

		if (secondaryProgress > max)
			secondaryProgress = max;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		RectF bounds = painter.bounds;
		boolean useCenter = painter.fill;

		// The full backdrop circle is drawn only when the last onMeasure found no background
		// drawable.
		if (background == null)
		{
			canvas.drawArc(bounds, 0, 360, useCenter, painter.backgroundPaint);
		}
		// Example: max 100 and secondaryProgress 50 give 180 degrees, drawn as a negative sweep so
		// it runs counterclockwise from startAngle; progress 25 gives 90 degrees clockwise. The
		// float cast keeps the ratio from truncating to zero in integer division.
		float sweep = (float) secondaryProgress / max * 360.0f;
		int angle = painter.startAngle;
		canvas.drawArc(bounds, angle, -sweep, useCenter, painter.ringPaint);
		canvas.drawArc(bounds, angle, (float) progress / max * 360.0f, useCenter, painter.progressPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//获得宽高
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec); // ignore

		// Stores the background for onDraw; when present, its minimum width replaces the spec
		// size, and both measured dimensions come from the width, so the view is laid out square.
		background = getBackground();
		if (background != null)
		{
			widthSize = background.getMinimumWidth();
			heightSize = background.getMinimumHeight();
		}

		//设置宽高
		setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec),
				resolveSize(widthSize, widthMeasureSpec));
	} // End of onMeasure()

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes the drawing bounds on each resize; onDraw uses them as they are.
		painter.setBounds(w, h);
	}

	// The animator's timer thread lives while the view is on a window, so views no longer shown
	// leave no thread behind.
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (helper.timer == null)
			helper.timer = new Timer();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Relies on onAttachedToWindow having created the timer. It is nulled because a cancelled
		// Timer cannot be reused, so the next attach creates a fresh one.
		super.onDetachedFromWindow();
		helper.timer.cancel();
		helper.timer = null;
	}

}
