/*
 * EditText that requests the Done IME action in each constructor. When the back key is released
 * before the input method handles it, it passes its current text to an optional OnImeBackListener.
 */
package com.evdenor.xnapppresales.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EditTextBackEvent extends EditText {

	public EditTextBackEvent(Context context) {
		super(context);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Only ACTION_UP is reported, so each back press gives one callback. The event then goes
	 * through the view's normal key dispatch, and that result is returned.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
				this.imeBackListener != null) {
			this.imeBackListener.onKeyBack(this, this.getText().toString());
		}
		return super.dispatchKeyEvent(event);
	}

	public OnImeBackListener imeBackListener;

	public void setOnEditTextImeBackListener(OnImeBackListener listener) {
		this.imeBackListener = listener;
	}

	/**
	 * Receives the field and its text at the moment back was released.
	 */
	public interface OnImeBackListener {
		public abstract void onKeyBack(EditTextBackEvent editTextEntry, String value);
	}
}
