/*
 * Keypad logic for fragment-based screens. Layout buttons call the btnKeyPad handlers, which send
 * numeric keys to setKeypadValue on the edtKeypadValue field and search keys and space to
 * setSearchValue on the etSearchText field. The freshInput flag links the numeric keys:
 * setKeypadText and the plus and minus keys set it so the next digit replaces the shown value
 * instead of extending it, and every other key that reaches the field clears it. setKeypadValue
 * reverts to the old text when a candidate breaks the limits, then calls the empty onValueChanged
 * hook. A long press upper-cases the next search key.
 */
package com.evdenor.xnapppresales.adapter;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.CharSetType;
import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulca.R;

public class CustomKeypadFragment extends XnappBaseFragmentActivity implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * -1 disables the upper limit.
     */
    public double maxValue = -1;
    public double minValue = 0;
    public double maxLength = 5;
    public String currentValue;
    public boolean freshInput=false;
    public boolean allowDecimal = true;
    public boolean uppercase=false;

    public CustomKeypadFragment() {
        CharSetType charSetType = CharSetType.Alpha;
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }

    public void onValueChanged(String value) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Language is applied through the application context here.
        AppUtils.setLanguage(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(getApplicationContext());
    }

    public void btnKeyPad(View v){
        Button button=(Button)v;
        setKeypadValue(button.getText().toString());
    }

    /**
     * The button's label is the text appended to the search field.
     */
    public void btnKeyPadSearch(View v){
        Button button = (Button) v;
        setSearchValue(button.getText().toString());
    }

    public void btnKeyPadBackSpace(View v){
        setKeypadValue("-1");
    }
    public void btnKeyPadOk(View v){
    }
    public void btnKeyPadMinus(View v){
       setKeypadValue("-");
    }
    public void btnKeyPadPlus(View v){
        setKeypadValue("+");
    }
    public void btnKeyPadSpace(View v){
        setSearchValue(" ");
    }

    public void setKeypadText(String value) {
        EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
        if (editText != null) {
            editText.setText(value);
            currentValue = value;
            // Marks the seeded value so the next digit replaces it rather than appending.
            freshInput = true;
        }
    }

    public void setKeypadValue(String value) {
        try {

            if (!allowDecimal && value.equals(".")) {
                return;
            }
            EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
            if (editText != null) {
                String text = editText.getText().toString();

                if (value.equals("-1")) {
                    // Backspace clears the flag so later digits append to the shortened value;
                    // "12.5" becomes "12".
                    freshInput = false;
                    value = text.substring(0, text.length() - 1);
                    if (value.length() == 0)
                        value = "0";
                    else if (value.endsWith("."))
                        value = value.replace(".", " ").trim();
                } else if (value.equals("+")) {
                    freshInput = true;
                    // Float formatting adds a fraction, so "7" becomes "8.0"; non-numeric text
                    // throws and is logged with the field unchanged.
                    float v = Float.valueOf(text);
                    v = v + 1;
                    value = String.valueOf(v);
                } else if (value.equals("-")) {
                    freshInput = true;
                    float v = Float.valueOf(text);
                    v = v - 1;
                    value = String.valueOf(v);
                }  else {
                    // A digit replaces empty, "0" or "0.0" text outright, so "0.0" plus "5" gives
                    // "5"; a "." gives "0.".
                    if (text == null || text.length() == 0 || text.equals("0") || text.equals("0.0")) {
                        if (value.equals(".")) {
                            freshInput = false;
                            value = "0.";
                        } else {
                            freshInput = false;
                        }
                    } else if (value.equals(".")) {
                        freshInput = false;
                        // A second dot keeps the current text.
                        if (text.contains(".")) {
                            value = text;
                        }else{
                            value = text + value;
                        }
                    }else {
                        // After a seeded or plus/minus value the digit stands alone, so "8.0" and
                        // "3" give "3"; otherwise "12" and "3" give "123".
                        if (freshInput) {
                            freshInput = false;
                        } else {
                            value = text + value;
                        }
                    }
                }

                // Candidates containing "/" skip all checks.
                if (!value.contains("/")) {
                    if (maxValue != -1) {
                        // With maxValue 50, "45" plus "6" gives 456 and reverts to "45".
                        if (Float.valueOf(value) > maxValue) {
                            value = text;
                        }
                    }

                    // Only plus and minus leave freshInput set here; a typed value below the
                    // minimum is kept, since its next digits can bring it into range.
                    if (freshInput && Float.valueOf(value) < minValue) {
                        value = text;
                    }

                    // The character count includes dots and signs, so "-12.0" uses all of the
                    // default 5.
                    if (value.length() > maxLength) {
                        value = text;
                    }
                }

                // The hook fires even after a revert.
                editText.setText(value);
                currentValue = value;
                onValueChanged(value);
            }
        } catch (Exception ex) {
            AppLogger.logException("setKeypadValue", ex, this.getClass().getSimpleName());
        }
    }



    public void setSearchValue(String value) {
        try {
            EditText editText = (EditText) findViewById(R.id.etSearchText);
            if (editText != null) {
                String text = editText.getText().toString();
                // For "-1" the last character is removed; on an empty field that throws and is
                // logged.
                if(value.equals("-1"))
                    text = text.substring(0, text.length() - 1);
                else
                    text = text + (uppercase==true?value.toUpperCase():value);
                editText.setText(text);
            }
        } catch (Exception ex) {
            AppLogger.logException("setSearchValue", ex, this.getClass().getSimpleName());
        }
        // Cleared even when the key failed, so one long press affects at most one key.
        uppercase=false;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so click handling still runs.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false does not consume the long press; the flag waits for the next
        // setSearchValue call.
        uppercase=true;
        return false;
    }
}
