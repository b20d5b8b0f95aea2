/*
 * Records a signature as the sequence of touch events on a view and redraws it in black on white
 * each time a point is added. Each touch down, move and up is stored as a StrokePoint with type 0,
 * 2 or 1. onDraw joins each start or move point to the next point when that one is a move, and
 * otherwise draws a dot, so up points end a stroke without being drawn. clear empties the list and
 * repaints, and getSignPointCount reports how many events were stored.
 */
package com.evdenor.xnapppresales.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignCapture extends View {

	public ArrayList<StrokePoint> strokes = null;

	public Paint paint = null;

	public SignCapture(Context context) {
		super(context);
		this.initialize();
	}

	public SignCapture(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	public SignCapture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	public final void initialize() {
		strokes = new ArrayList<SignCapture.StrokePoint>();
		paint = new Paint();

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(7);

		strokes.clear();
	}

	public void clear() {
		strokes.clear();
		invalidate();
	}

	/**
	 * Counts every stored event, up events included, so a single tap gives 2.
	 */
	public int getSignPointCount() {
		return strokes.size();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawRGB(255, 255, 255);
		// Example: down, move, move, up gives a line from the start to the first move, a line from
		// the first move to the second, and a dot at the second move, since the point after it is
		// an up.
		for (int i = 0; i < strokes.size(); i++) {
			StrokePoint sPoint = strokes.get(i);
			if (sPoint.type == 0) {//Start
				if (i < strokes.size() - 1) {
					StrokePoint nextStroke = strokes.get(i + 1);
					if (nextStroke.type == 2) { //Move or continue
						canvas.drawLine(sPoint.point.x, sPoint.point.y, nextStroke.point.x, nextStroke.point.y, paint);
					} else
						canvas.drawPoint(sPoint.point.x, sPoint.point.y, paint);
				} else
					canvas.drawPoint(sPoint.point.x, sPoint.point.y, paint);
			}
			if (sPoint.type == 2) {//Move or Continue
				if (i < strokes.size() - 1) {
					StrokePoint nextStroke = strokes.get(i + 1);
					if (nextStroke.type == 2) //Move or continue
						canvas.drawLine(sPoint.point.x, sPoint.point.y, nextStroke.point.x, nextStroke.point.y, paint);
					else
						canvas.drawPoint(sPoint.point.x, sPoint.point.y, paint);
				} else
					canvas.drawPoint(sPoint.point.x, sPoint.point.y, paint);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				strokes.add(new StrokePoint(new Point((int)event.getX(), (int)event.getY()), 0));
				break;
			case MotionEvent.ACTION_UP:
				strokes.add(new StrokePoint(new Point((int)event.getX(), (int)event.getY()), 1));
				break;
			case MotionEvent.ACTION_MOVE:
				strokes.add(new StrokePoint(new Point((int)event.getX(), (int)event.getY()), 2));
				break;
			default:
				break;
		}

		invalidate();
		// Returning true keeps the move and up events of a gesture coming to this view after its
		// down.
		return true;
	}

	public class StrokePoint {
		public Point point;
		public int type; //2 - Move, 1 - Stop, 0 - Start


		public StrokePoint(Point pt, int strokeType) {
			this.point = pt;
			this.type = strokeType; //2 - Move, 1 - Stop, 0 - Start
		}
	}

}
