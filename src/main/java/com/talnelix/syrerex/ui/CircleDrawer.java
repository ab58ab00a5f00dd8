/*
 * Holds the drawing rectangle and the three paints of a circular progress view: a gray background
 * paint, a ring paint in the main color and an orange progress paint. The stroke width, fill style
 * and color setters change all the affected paints together, so they stay in step. setBounds turns
 * the view size, padding and stroke width into the rectangle the circle is drawn in.
 */
package com.talnelix.syrerex.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

class CircleDrawer {

	final CircleProgress view;
	
	public RectF bounds;
	public int padding;
	public boolean fill;
	public Paint backgroundPaint;
	public Paint progressPaint;
	public Paint ringPaint;
	public int color;
	public int strokeWidth;
	public int startAngle;
	public int rotation;
	
	public CircleDrawer(CircleProgress view) {
		
		this.view = view;
		bounds = new RectF();
		fill = true;
		padding = 0;
		strokeWidth = 0;
		
		// The default color goes only to the ring paint; the progress paint gets its own color
		// below.
		color=0xffFFCC00;
		
		startAngle = 90;
		
		progressPaint = new Paint(); 
		progressPaint.setAntiAlias(true); 
		progressPaint.setStyle(Paint.Style.FILL);   
		progressPaint.setStrokeWidth(strokeWidth);	
		progressPaint.setColor(Color.parseColor("#ff6701"));
		
		
		ringPaint = new Paint(); 
		ringPaint.setAntiAlias(true); 
		ringPaint.setStyle(Paint.Style.FILL);   
		ringPaint.setStrokeWidth(strokeWidth);	
		ringPaint.setColor(color);
		
		backgroundPaint = new Paint(); 
		backgroundPaint.setAntiAlias(true); 
		backgroundPaint.setStyle(Paint.Style.FILL);   
		backgroundPaint.setStrokeWidth(strokeWidth);	
		backgroundPaint.setColor(Color.GRAY);
	}
	
	/**
	 * The width is also kept in the field because setBounds reads it, so the bounds only take a
	 * new width after setBounds is called again.
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.progressPaint.setStrokeWidth(strokeWidth);
		this.ringPaint.setStrokeWidth(strokeWidth);
		this.backgroundPaint.setStrokeWidth(strokeWidth);
		this.strokeWidth = strokeWidth;
	 }
	
	/**
	 * Insets by half the stroke so a stroked edge stays inside the view, and a nonzero padding
	 * field takes the place of the view's own padding. For example, w=100, h=100, strokeWidth=10
	 * and padding=5 give 10,10,90,90, and an odd stroke of 5 insets by 2 because of integer
	 * division.
	 */
	public void setBounds(int w, int h) {
		if(padding!=0) {
			bounds.set(strokeWidth / 2 + padding, strokeWidth / 2 + padding, w - strokeWidth / 2 - padding, h- strokeWidth / 2 - padding);
		} else {
			int paddingLeft = view.getPaddingLeft();
			int paddingRight = view.getPaddingRight();
			int paddingTop = view.getPaddingTop();
			int paddingBottom = view.getPaddingBottom();
			bounds.set(paddingLeft + strokeWidth / 2, paddingTop + strokeWidth / 2, w - paddingRight - strokeWidth / 2, h - paddingBottom- strokeWidth / 2);
		}
	}
	
	public void setFill(boolean fill) {
		this.fill = fill;
		if(fill) {
			progressPaint.setStyle(Paint.Style.FILL);
			ringPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setStyle(Paint.Style.FILL);
		}else {
			progressPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStyle(Paint.Style.STROKE);
			backgroundPaint.setStyle(Paint.Style.STROKE);
		}
	}
	
	/**
	 * Recolors the progress and ring paints only; the background paint and the color field keep
	 * their values.
	 */
	public void resetColor(int color){
	CircleDrawer.this.progressPaint.setColor(color);
	CircleDrawer.this.ringPaint.setColor(color);
	}
}
