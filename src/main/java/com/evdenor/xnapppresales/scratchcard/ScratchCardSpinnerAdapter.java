/*
 * Combines three ScratchcardSpinner reels, inflated from a layout, into one view whose value is
 * the reels' digits read as a decimal number. Each reel reports digit changes to refreshValue,
 * which recomputes the number and notifies the listener only when it differs. sendTouchEvent lets
 * a caller drive a single reel with synthetic touches, and onMeasure limits the view's height
 * relative to its width.
 */
package com.evdenor.xnapppresales.scratchcard;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;

import com.evdenor.xnappsales.ulca.R;

public class ScratchCardSpinnerAdapter extends TableLayout {

	/**
	 * Weighted sum from refreshValue: reel 0 counts ones, reel 1 tens, reel 2 hundreds.
	 */
	public int value;

	public ScratchcardSpinner[] spinners;

	/**
	 * Listener for value changes. Gets called regardless which one of the 3 spinners was changed.
	 */
	public OnValueChangeListener valueListener;

	public ScratchCardSpinnerAdapter(Context context) {
		super(context);
		init();
	}

	public ScratchCardSpinnerAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this; any failure while inflating or looking up reels is printed and
	 * swallowed, leaving the unfilled slots of spinners null.
	 */
	public final void init() {
		spinners = new ScratchcardSpinner[3];
		LayoutInflater inflater;

		try {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.widget_scratchcard, this, true);

			spinners[0] = (ScratchcardSpinner) findViewById(R.id.widget_odometer_spinner_1);
			spinners[1] = (ScratchcardSpinner) findViewById(R.id.widget_odometer_spinner_10);
			spinners[2] = (ScratchcardSpinner) findViewById(R.id.widget_odometer_spinner_100);

			for (ScratchcardSpinner spinner : spinners) {
				spinner.setOnDigitChangeListener(new ScratchcardSpinner.DigitChangeListener() {
					@Override
					public void onDigitChanged(ScratchcardSpinner spinner, int digit) {
						refreshValue();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendTouchEvent(int type, float x, float y, int spinnerPosition) {
		// downTime is now and eventTime 100 ms later, with no meta state; a spinnerPosition
		// outside 0 to 2 dispatches nothing.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, type, x, y, 0);
		if (spinnerPosition == 0) {
			spinners[0].dispatchTouchEvent(event);
		} else if (spinnerPosition == 1) {
			spinners[1].dispatchTouchEvent(event);
		} else if (spinnerPosition == 2) {
			spinners[2].dispatchTouchEvent(event);
		}
	}

	/**
	 * Digits 3, 7 and 1 on reels 0, 1 and 2 give 3*1 + 7*10 + 1*100 = 173.
	 */
	public final void refreshValue() {
		int nWeight = 1;
		int nValue = 0;
		for (ScratchcardSpinner spinner : spinners) {
			nValue += spinner.getCurrentDigit() * nWeight;
			nWeight *= 10;
		}

		int oldValue = value;
		value = nValue;
		if (oldValue != value && valueListener != null) {
			valueListener.onValueChanged(this, value);
		}

	}

	public void setValue(int value) {
	}

	public int getValue() {
		return value;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// Caps height at the ceiling of width/3*1.66: for width 300 the cap is 166, so a height of
		// 400 becomes 166 while 120 stays 120.
		int diameter = (int) Math.ceil(width / 3.f * 1.66f);

		height = diameter < height ? diameter : height;
		setMeasuredDimension(width, height);
	}

	public void setOnValueChangeListener(OnValueChangeListener  onChangeListener) {
		valueListener = onChangeListener;		
	}

	public static interface OnValueChangeListener {
		public void onValueChanged(ScratchCardSpinnerAdapter spinnerAdapter, int newValue);
	}

}
