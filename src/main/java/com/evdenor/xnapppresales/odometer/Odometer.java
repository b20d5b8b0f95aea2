package com.evdenor.xnapppresales.odometer;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The odometer reading input of the odometer screen (layout odometer, id odometer_spinner): a
 * whole number of up to MAX_DIGITS digits. setValue shows a reading, getValue reads the entered
 * one (0 when empty), and the listener hears every change the user makes.
 */
public class Odometer extends LinearLayout {

    public static final int MAX_DIGITS = 9;

    public interface OnValueChangeListener {
        void onValueChange(Odometer odometer, int value);
    }

    private final EditText input;
    private OnValueChangeListener valueChangeListener;
    private boolean settingValue = false;

    public Odometer(Context context) {
        this(context, null);
    }

    public Odometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DIGITS)});
        input.setGravity(Gravity.CENTER);
        input.setTextSize(32);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingValue && valueChangeListener != null)
                    valueChangeListener.onValueChange(Odometer.this, getValue());
            }
        });
    }

    public int getValue() {
        String text = input.getText().toString().trim();
        if (text.isEmpty())
            return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setValue(int value) {
        settingValue = true;
        input.setText(String.valueOf(Math.max(0, value)));
        input.setSelection(input.getText().length());
        settingValue = false;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
}
