/*
 * Base activity for screens with an on-screen keypad. Layout buttons call the btnKeyPad handlers,
 * which send numeric keys to setKeypadValue on the edtKeypadValue field and the space key to
 * setSearchValue on the etSearchText field. setKeypadValue builds a candidate from the field's
 * current text and the pressed key. It reverts to the old text when the candidate breaks maxValue,
 * minValue or maxLength, then calls onValueChanged, an empty public hook subclasses can override.
 * A long press sets uppercase, which the next setSearchValue call applies and then clears.
 */
package com.evdenor.xnapppresales.adapter;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.AppUtils;
import app.util.CharSetType;
import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

public class CustomKeypad extends XnappBaseActivity implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * -1 means no upper limit; any other value is a ceiling checked after each key.
     */
    public double maxValue = -1;
    public double minValue = 0;
    /**
     * Compared against the candidate's character count, so dots, signs and the ".0" that plus and
     * minus produce all count toward it.
     */
    public double maxLength = 5;
    public String currentValue;
    public boolean freshInput=false;
    public boolean allowDecimal = true;
    public boolean initialized = true;
    public boolean appendMode=false;
    public int keypadFlags;
    public LinearLayout keypadLayout;

    public boolean uppercase=false;

    public CustomKeypad() {
        CharSetType charSetType = CharSetType.Alpha;
    }

    public void setRange(double minValue, double maxValue){
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }

    public void onValueChanged(String value) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
    }

    /**
     * The button's label is the key value, so digit and "." labels pass straight through.
     */
    public void btnKeyPad(View v){
        Button button=(Button)v;
        setKeypadValue(button.getText().toString());
    }
    public void btnKeyPadBackSpace(View v){
        setKeypadValue("-1");
    }
    public void btnKeyPadOk(View v){
        try {
            // keypadLayout is not assigned in this class, so a subclass must set it; if it is null
            // the exception is logged and the footer and window flags stay as they were.
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        }catch (Exception ex){
            AppLogger.logException("btnKeyPadOk", ex, this.getClass().getSimpleName());
        }
    }
    public void btnKeyPadMinus(View v){
       setKeypadValue("-");
    }
    public void btnKeyPadPlus(View v){
        setKeypadValue("+");
    }
    public void btnKeyPadSpace(View v){
        // Space goes to the search field, not the numeric one.
        setSearchValue(" ");
    }
    /**
     * Writes the field directly, skipping validation and onValueChanged.
     */
    public void setKeypadText(String value) {
        EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
        if (editText != null) {
            editText.setText(value);
            currentValue = value;
            freshInput = true;
        }
    }

   public void setKeypadValue(String value) {
        try {

            // Rejected before the field is looked up, so the field and onValueChanged are
            // untouched.
            if (!allowDecimal && value.equals(".")) {
                return;
            }
            EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
            if (editText != null) {
                String text = editText.getText().toString();

                if (value.equals("-1")) {
                    // Backspace drops the last character: "12.5" becomes "12." and then loses its
                    // dot to give "12", and an emptied field shows "0". On an already empty field
                    // substring throws and the catch below logs it.
                    value = text.substring(0, text.length() - 1);
                    if (value.length() == 0)
                        value = "0";
                    else if (value.endsWith("."))
                        value = value.replace(".", " ").trim();
                } else if (value.equals("+")) {
                    freshInput = true;
                    // Plus and minus go through float, so "5" becomes "6.0"; non-numeric text
                    // throws and is logged with the field unchanged.
                    float v = Float.valueOf(text);
                    v = v + 1;
                    value = String.valueOf(v);
                } else if (value.equals("-")) {
                    freshInput = true;
                    float v = Float.valueOf(text);
                    v = v - 1;
                    value = String.valueOf(v);
                } else {
                    // On an empty or zero field a "." gives "0.", and a digit replaces "0" or
                    // empty text but is appended to "0.0", so "0.0" plus "5" gives "0.05".
                    if (text.length() == 0 || text.equals("0") || text.equals("0.0")) {
                        if (value.equals(".")) {
                            value = "0.";
                        } else {
                            freshInput = false;
                            if (text.equals("0.0")) {
                                value = text + value;
                            }
                        }
                    } else if (value.equals(".")) {
                        // A second dot is ignored by keeping the current text.
                        if (text.contains(".")) {
                            value = text;
                        }else{
                            value = text + value;
                        }
                    }else {
                        // Otherwise the digit is appended: "12" and "3" give "123".
                        if(appendMode){
                            if (freshInput && text.equals("0")) {
                                value = String.valueOf(value);
                                freshInput = false;
                            } else {
                                value = text + value;
                            }
                        }else {
                            if (freshInput && text.equals("0")) {
                                value = String.valueOf(value);
                                freshInput = false;
                            } else {
                                value = text + value;
                            }
                        }
                    }
                }

                // Any candidate containing "/" skips every range and length check.
                if (!value.contains("/")) {
                    if (maxValue != -1) {
                        // With maxValue 100, "99" plus "5" gives 995, which reverts to "99".
                        if (Float.valueOf(value) > maxValue) {
                            value = text;
                        }
                    }

                    // This also runs for typed digits: with the default minValue 0, minus on "0"
                    // gives -1.0 and is reverted; with minValue 10 a first digit 5 is reverted
                    // too.
                    if (Float.valueOf(value) < minValue) {
                        value = text;
                    }

                    // With maxLength 5, "12345" plus "6" is reverted.
                    if (value.length() > maxLength) {
                        value = text;
                    }
                }

                // The hook fires even when the candidate was reverted to the old text.
                editText.setText(value);
                currentValue = value;
                onValueChanged(value);
            }
        } catch (Exception ex) {
            AppLogger.logException("setKeypadValue", ex, this.getClass().getSimpleName());
        }
    }



    /**
     * Appends the key, upper-cased when a long press came first, or removes the last character for
     * "-1"; on an empty field that removal throws and is logged.
     */
    public void setSearchValue(String value) {
        try {
            EditText editText = (EditText) findViewById(R.id.etSearchText);
            if (editText != null) {
                String text = editText.getText().toString();
                if(value.equals("-1"))
                    text = text.substring(0, text.length() - 1);
                else
                    text = text + (uppercase==true?value.toUpperCase():value);
                editText.setText(text);
            }
        } catch (Exception ex) {
            AppLogger.logException("setSearchValue", ex, this.getClass().getSimpleName());
        }
        // Cleared outside the try, so a failed key still uses up the upper-case request.
        uppercase=false;
    }





    @SuppressLint("ClickableViewAccessibility")
    public void attachTouchListeners(){
        // initialized starts true and is cleared here, so only the first call registers listeners.
        if(initialized) {
            initialized = false;
            Button btnKeyPad0 = (Button) findViewById(R.id.btnKeyPad0);
            Button btnKeyPad1 = (Button) findViewById(R.id.btnKeyPad1);
            Button btnKeyPad2 = (Button) findViewById(R.id.btnKeyPad2);
            Button btnKeyPad3 = (Button) findViewById(R.id.btnKeyPad3);
            Button btnKeyPad4 = (Button) findViewById(R.id.btnKeyPad4);
            Button btnKeyPad5 = (Button) findViewById(R.id.btnKeyPad5);
            Button btnKeyPad6 = (Button) findViewById(R.id.btnKeyPad6);
            Button btnKeyPad7 = (Button) findViewById(R.id.btnKeyPad7);
            Button btnKeyPad8 = (Button) findViewById(R.id.btnKeyPad8);
            Button btnKeyPad9 = (Button) findViewById(R.id.btnKeyPad9);

            // Only btnKeyPad0 is null-checked; layouts without it skip registration entirely.
            if (btnKeyPad0 != null) {
                btnKeyPad0.setOnTouchListener(this);
                btnKeyPad1.setOnTouchListener(this);
                btnKeyPad2.setOnTouchListener(this);
                btnKeyPad3.setOnTouchListener(this);
                btnKeyPad4.setOnTouchListener(this);
                btnKeyPad5.setOnTouchListener(this);
                btnKeyPad6.setOnTouchListener(this);
                btnKeyPad7.setOnTouchListener(this);
                btnKeyPad8.setOnTouchListener(this);
                btnKeyPad9.setOnTouchListener(this);
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the buttons' normal click handling still
        // runs.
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
