package com.evdenor.xnapppresales.scratchcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * One reel of the scratch card slot: shows a digit 0-9. A vertical drag moves the digit on by one
 * for every step of the drag (downwards forward, upwards back), and each change is reported to
 * the listener.
 */
public class ScratchcardSpinner extends TextView {

	public static final float STEP_PIXELS = 20f;

	public int currentDigit = 0;
	public float lastY;
	public DigitChangeListener digitChangeListener;

	public interface DigitChangeListener {
		void onDigitChanged(ScratchcardSpinner spinner, int digit);
	}

	public ScratchcardSpinner(Context context) {
		super(context);
		init();
	}

	public ScratchcardSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		setGravity(Gravity.CENTER);
		setText(String.valueOf(currentDigit));
	}

	public void setOnDigitChangeListener(DigitChangeListener listener) {
		digitChangeListener = listener;
	}

	public int getCurrentDigit() {
		return currentDigit;
	}

	public void setCurrentDigit(int digit) {
		currentDigit = ((digit % 10) + 10) % 10;
		setText(String.valueOf(currentDigit));
		if (digitChangeListener != null)
			digitChangeListener.onDigitChanged(this, currentDigit);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float dy = event.getY() - lastY;
				int steps = (int) (dy / STEP_PIXELS);
				if (steps != 0) {
					lastY += steps * STEP_PIXELS;
					setCurrentDigit(currentDigit + steps);
				}
				break;
			default:
				break;
		}
		return true;
	}
}
