/*
 * Image view that overlays guide lines on its picture: three vertical and three horizontal dashed
 * lines at 1/4, 1/2 and 3/4 of the canvas, each drawn in white and then again in black 2 px
 * further right or down as a shadow. setHighlights stores two flags and invalidates the view. The
 * next onDraw colours the middle vertical and/or horizontal shadow line red and clears that flag,
 * so the red lasts for one draw unless setHighlights is called again.
 */
package com.torrolin.postermaker.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import utils.DeviceUtils;

public class GuidelineImageView extends AppCompatImageView {

	private Paint paint;
	private Context context;

	/**
	 * Each flag is read and cleared by onDraw, so it is consumed by one draw.
	 */
	boolean highlightVertical = false;
	boolean highlightHorizontal = false;

	public GuidelineImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		setup(context);
	}

	private void drawLine(Canvas canvas, int x1, int y1, int x2, int y2, Paint paint)
	{
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		canvas.drawPath(path, paint);
	}

	private void setup(Context context) {

		this.context = context;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(DeviceUtils.dpToPx(context, 2.0F));

		// The stroke runs in dashes of 5 px on and 5 px off, starting 1 px into the pattern.
		DashPathEffect dashPath = new DashPathEffect(new float[]{5,5}, (float)1);
		paint.setPathEffect(dashPath);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setHighlights(boolean vertical, boolean horizontal) {
		highlightVertical = vertical;
		highlightHorizontal = horizontal;

		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Positions come from the canvas size, and all of them use integer division.
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		int offset = 2;

		// Vertical
		paint.setColor(Color.WHITE);

		int x = width/4;
		drawLine(canvas, x, 0, x, height, paint);

		x = width/2;
		drawLine(canvas, x, 0, x, height, paint);

		// The multiplication happens before the division, so a width of 401 gives 1203/4 = 300.
		x = width * 3/4;
		drawLine(canvas, x, 0, x, height, paint);

		// Horizontal

		int y = height/4;
		drawLine(canvas, 0, y, width, y, paint);

		y = height/2;
		drawLine(canvas, 0, y, width, y, paint);

		y = height * 3/4;
		drawLine(canvas, 0, y, width, y, paint);

		// Shadow
		paint.setColor(Color.BLACK);

		// Each shadow is shifted 2 px from its white line, so a width of 400 puts the white lines
		// at 100, 200 and 300 and the shadows at 102, 202 and 302.
		x = width/4 + 2;
		drawLine(canvas, x, 0, x, height, paint);

		if(highlightVertical){
			paint.setColor(Color.RED);
			// The flag is cleared as soon as it has been used, so a later redraw paints this line
			// black again.
			highlightVertical = false;
		}

		x = width/2 + 2;
		drawLine(canvas, x, 0, x, height, paint);

		// Black is restored here so only the middle line can be red.
		paint.setColor(Color.BLACK);
		x = width * 3/4 + 2;
		drawLine(canvas, x, 0, x, height, paint);



		// Horizontal

		y = height/4 + offset;
		drawLine(canvas, 0, y, width, y, paint);

		if(highlightHorizontal) {
			paint.setColor(Color.RED);
			highlightHorizontal = false;
		}

		y = height/2 + offset;
		drawLine(canvas, 0, y, width, y, paint);

		paint.setColor(Color.BLACK);
		y = height * 3/4 + offset;
		drawLine(canvas, 0, y, width, y, paint);

	}
}
