/*
 * Activity base that runs an on-screen numeric keypad, a search keypad and a simple running
 * calculator. The key handlers pass tokens to setKeypadValue, which edits the text of
 * edtKeypadValue and enforces the decimal, range and length limits. In calculatorMode it also
 * keeps a running total across +, - and x in the shared fields total, addend, subtrahend,
 * multiplicand and multiplier. calculatorDone writes the final result and resets that state, and
 * resetCalculator clears it without writing anything. initKeypad must run before any operator key
 * is used, because it binds the plus, minus and multiply buttons that setKeypadValue recolours.
 * Search keys append to etSearchText, and after onLongClick the next key is typed in upper case.
 */
package com.evdenor.xnapppresales.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.data.RouteSettings;
import app.util.AppUtils;
import app.util.CalcOperation;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The operator key backgrounds show the calculator state: keypad_key_selected marks the operator
 * just pressed, keypad_keys_v2_prev_sel marks the operator waiting for its second operand, and
 * keypad_keys_v2 marks an idle key.
 */
public class CustomKeypadV2 extends XnappBaseActivity implements View.OnTouchListener,
		View.OnLongClickListener {

	public Button qtyPriceButton;
	public ImageButton plusButton;
	public ImageButton minusButton;
	public ImageButton multiplyButton;
	/**
	 * Cleared on the first attachKeyListeners call, so the digit listeners are attached at most
	 * once.
	 */
	public boolean listenersPending = true;
	public boolean upperCaseSearch = false;
	/**
	 * Upper bound for the typed value, and -1 turns the check off. A key that would exceed the
	 * bound is dropped: with maxValue 100, typing "9" after "99" keeps "99".
	 */
	public double maxValue = -1;
	/**
	 * Lower bound. With the default 0, minus outside calculatorMode on "0" gives -1 and is
	 * reverted to "0".
	 */
	public double minValue = 0;
	/**
	 * Compared with the length of the whole text, so "." counts: with a limit of 5, "12.34" fits
	 * but "12.345" is refused.
	 */
	public double maxLength = 5;
	public boolean replaceValue = false;
	/**
	 * Copy of the last text this class wrote to edtKeypadValue.
	 */
	public String value;
	public LinearLayout keypadLayout;
	public boolean decimalAllowed = true;
	public int placeholder;
	/**
	 * True only between a + key and the next key. An x that arrives while it is true sets
	 * replaceTotal.
	 */
	public boolean addPending = false;
	/**
	 * Makes the next product replace total instead of being added to it. It is cleared when that
	 * product is applied or when the calculator is reset.
	 */
	public boolean replaceTotal = false;
	/**
	 * True after +, - or x, so the next digit starts a new number instead of appending to the
	 * shown one.
	 */
	public boolean operatorPressed = false;
	/**
	 * If not "0", the operator keys show this value before they apply their operator, then reset
	 * it to "0". Any non-operator key also resets it.
	 */
	public String savedValue = "0";
	/**
	 * When off, + and - step the shown value by one. When on, they queue calculator operations the
	 * way x does.
	 */
	public boolean calculatorMode = false;
	/**
	 * Holds the operator of the key being handled in the current setKeypadValue call. It is reset
	 * on entry, so None means the key was a digit, a dot or backspace.
	 */
	public CalcOperation pendingOperator = CalcOperation.None;
	/**
	 * Holds the operator whose second operand is being typed. Digits typed while it is set update
	 * addend, subtrahend or multiplier.
	 */
	public CalcOperation activeOperator = CalcOperation.None;

	public double total = 0; //final total
	/**
	 * Operands of the open operation: total is the running result, addend and subtrahend are the
	 * pending right-hand sides of + and -, and multiplicand × multiplier is the pending product.
	 * multiplier and multiplicand rest at 1.
	 */
	public double subtrahend = 0;
	public double addend = 0;
	public double multiplier = 1;
	public double multiplicand = 1;
	/**
	 * Decides whether a pending product is added to or subtracted from total. x after - gives
	 * Subtract, and x in any other case gives Add.
	 */
	public CalcOperation pendingMultiplyOperator = CalcOperation.None;

	/**
	 * Label and package name of each installed package whose name contains "calcul", collected by
	 * initKeypad in route mode 1. onBtnKeyPadMultiply launches the first entry.
	 */
	public ArrayList<HashMap<String, Object>> calculatorApps = new ArrayList<>();
	public PackageManager packageManager = null;

	/**
	 * type selects which layout ids to bind: 2 uses the sale keypad ids, FlagHolder.defaultMode
	 * uses the price keypad ids, and any other value uses the stock multiply key and leaves
	 * qtyPriceButton unassigned.
	 */
	public void initKeypad(int type) {
		plusButton = (ImageButton) findViewById(R.id.btnKeyPadPlus);
		minusButton = (ImageButton) findViewById(R.id.btnKeyPadMinus);
		int keyId;
		if (type == 2) {
			qtyPriceButton = (Button) findViewById(R.id.btnKeyPadQtyWeight);
			keyId = R.id.btnSaleKeyPadMultiply;
		} else if(type == FlagHolder.defaultMode){
			qtyPriceButton = (Button) findViewById(R.id.btnKeyPadPrice);
			keyId = R.id.btnKeyPadMultiply;
		} else
			keyId = R.id.btnStkKeyPadMultiply;
		multiplyButton = (ImageButton) findViewById(keyId);

		// In route mode 1 the multiply key becomes a calculator launcher. A failure while scanning
		// packages is logged, and calculatorApps keeps whatever was found before it.
		if (RouteSettings.getRouteMode() == 1) {
			try{
				multiplyButton.setImageResource(R.drawable.calculator);

				packageManager = getPackageManager();
				// Flag 0 asks for no extra package details; only the package name and the
				// application label are read.
				List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);

				for (PackageInfo packageInfo : installedPackages) {
					String packageName = packageInfo.packageName;
					if (packageName.toLowerCase().contains("calcul")) {
						HashMap<String, Object> tempData = new HashMap<>();
						ApplicationInfo appInfo = packageInfo.applicationInfo;
						CharSequence appName = appInfo.loadLabel(packageManager);
						tempData.put("appName", appName);
						tempData.put("packageName", packageName);
						calculatorApps.add(tempData);
					}
				}
			}catch (Exception ex){
				FileLogger.logException("initKeypad", ex, getClass().getSimpleName());
			}
		}else{
			multiplyButton.setImageResource(R.drawable.multiply);
		}
	}

	public void setDecimalAllowed(boolean value) {
		decimalAllowed = value;
	}

	public void setMaxLength(int value) {
		maxLength = value;
	}

	/**
	 * Digit and dot keys pass their label text straight to setKeypadValue as the token.
	 */
	public void btnKeyPad(View view) {
		Button button = (Button) view;
		setKeypadValue(button.getText().toString());
	}

	/**
	 * setKeypadValue treats the token "-1" as backspace.
	 */
	public void btnKeyPadBackSpace(View view) {
		setKeypadValue("-1");
	}

	/**
	 * Hides the keypad without calling calculatorDone, so an open calculation and its key
	 * highlights stay as they are.
	 */
	public void btnKeyPadHide(View view) {
		keypadLayout.setVisibility(View.GONE);
		footerToolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * A non-"0" savedValue is shown first so the subtraction applies to it, and then it is reset.
	 */
	public void btnKeyPadMinus(View view) {
		if (!savedValue.equalsIgnoreCase("0"))
			displayValue(savedValue);
		setKeypadValue("-");
		savedValue = "0";
	}

	/**
	 * Commits any calculator result before hiding the keypad and switching the window back to
	 * fullscreen.
	 */
	public void btnKeyPadOk(View view) {
		try{
			calculatorDone();

			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}catch (Exception ex){
			FileLogger.logException("btnKeyPadOk", ex, getClass().getSimpleName());
		}
	}

	public void btnKeyPadPlus(View view) {
		if (!savedValue.equalsIgnoreCase("0"))
			displayValue(savedValue);
		setKeypadValue("+");
		savedValue = "0";
	}

	public void btnKeyPadSearch(View view) {
		Button button = (Button) view;
		setSearchValue(button.getText().toString());
	}

	public void btnKeyPadSearchBackSpace(View view) {
		setSearchValue("-1");
	}

	public void btnKeyPadSpace(View view) {
		setSearchValue(" ");
	}

	/**
	 * Writes value without any limit or calculator handling and sets replaceValue. Does nothing
	 * when the layout has no edtKeypadValue.
	 */
	public void displayValue(String value) {
		EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
		if (editText != null) {
			editText.setText(value);
			this.value = value;
			replaceValue = true;
		}
	}

	/**
	 * Empty hook. setKeypadValue and calculatorDone call it with each new keypad text, so an
	 * override can react to changes.
	 */
	public void onValueChanged(String value) {

	}

	/**
	 * Applies one key token to edtKeypadValue in three phases: edit the text, revert it to the
	 * shown text if it breaks maxValue, minValue or maxLength, then update the calculator
	 * operands. In calculatorMode, 2 then + sets total to 2 and activeOperator to Add, 3 sets
	 * addend to 3, and a second + makes total 5 and shows "5". An exception before the final
	 * setText is logged and leaves the text unchanged.
	 */
	public void setKeypadValue(String value) {
		try {
			//CANCEL operator if any
			pendingOperator = CalcOperation.None;
			if (!decimalAllowed && value.equals("."))
				return;
			EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
			if (editText != null) {
				String keypadValue = editText.getText().toString();

				// addPending lasts for one key only: + sets it, any other key clears it, and an x
				// that arrives while it is set marks replaceTotal.
				if (value.equalsIgnoreCase("+")) {
					addPending = true;
				} else { //reset addPending if any other operator other than +
					if (value.equalsIgnoreCase("x") && addPending)
						replaceTotal = true;
					addPending = false;
				}

				if (value.equals("-1")) { //Backspace
					// Removing the last character of an empty text throws, and the outer catch
					// logs it, so backspace on an empty field changes nothing.
					keypadValue = keypadValue.substring(0, keypadValue.length() - 1);
					if (keypadValue.length() == 0) { //value 0
						keypadValue = "0";
					} else if (keypadValue.endsWith(".")) {
						// A trailing dot is removed after the digit before it is deleted: "12.5"
						// becomes "12." and then "12".
						keypadValue = keypadValue.replace(".", " ").trim();
					}

					// Backspace cancels a highlighted + and zeroes total, but keeps activeOperator
					// and the stored operands.
					pendingOperator = CalcOperation.None;
					plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
					total = 0;
				} else if (value.equals("+")) { //ADD
					// Outside calculatorMode, + adds one to the shown value: "5" becomes "6.0"
					// when decimals are allowed and "6" when they are not.
					if (!calculatorMode) {
						replaceValue = true;
						if (decimalAllowed)
							keypadValue = String.valueOf(Float.valueOf(keypadValue) + 1);
						else
							keypadValue = String.valueOf(Integer.valueOf(keypadValue) + 1);
					} else {
						// Switching operator first removes the highlight from the other two keys.
						if (activeOperator != CalcOperation.None) {
							minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
							multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
						}

						replaceValue = true;
						pendingOperator = CalcOperation.Add;
						plusButton.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
					}
				} else if (value.equals("-")) { //SUBTRACT
					if (!calculatorMode) {
						replaceValue = true;
						if (decimalAllowed)
							keypadValue = String.valueOf(Float.valueOf(keypadValue) - 1);
						else
							keypadValue = String.valueOf(Integer.valueOf(keypadValue) - 1);
					} else {
						if (activeOperator != CalcOperation.None) {
							plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
							multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
						}

						replaceValue = true;
						pendingOperator = CalcOperation.Subtract;
						minusButton.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
					}
				} else if (value.equals("x")) { //MULIPLY
					// x always takes the calculator path, whatever calculatorMode is.
					replaceValue = true;

					if (activeOperator == CalcOperation.Add) {
						pendingMultiplyOperator = CalcOperation.Add;
						plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
					} else if (activeOperator == CalcOperation.Subtract) {
						minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
						pendingMultiplyOperator = CalcOperation.Subtract;
					} else {
						pendingMultiplyOperator = CalcOperation.Add;
						plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
					}

					pendingOperator = CalcOperation.Multiply;
					multiplyButton.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
				} else {
					// An empty or zero text is replaced by the typed digit, except that "0.0"
					// appends it, so "0.0" then 5 gives "0.05". A dot here gives "0.".
					if (keypadValue.length() == 0 || keypadValue.equals("0") || keypadValue.equals("0.0")) {
						if (value.equals(".")) {
							keypadValue = "0.";
						} else {
							replaceValue = false;
							if (keypadValue.equals("0.0"))
								keypadValue += value;
							else
								keypadValue = value;
						}
					} else if (value.equals(".")) { //DECIMAL
						// A second dot is ignored.
						if (keypadValue.contains("."))
							keypadValue = keypadValue;
						else
							keypadValue += value;
					} else {
						// After an operator the next digit starts a new number: "2", then +, then
						// 3 shows "3", not "23".
						if ((replaceValue && keypadValue.equals("0")) || operatorPressed) {
							replaceValue = false;
							keypadValue = value;
						} else {
							keypadValue += value;
						}
					}
				}

				if (value.equalsIgnoreCase("+") || (value.equalsIgnoreCase("x")) || value.equalsIgnoreCase("-")) {
					operatorPressed = true;
				} else {
					operatorPressed = false;
					savedValue = "0";
				}

				// Text containing "/" skips the limits. Otherwise any breach reverts to the text
				// already shown, so the key has no effect. This check runs before the calculator
				// block, so totals written below are not limited.
				if (!keypadValue.contains("/")) {
					if (maxValue != -1 && Float.valueOf(keypadValue) > maxValue)
						keypadValue = editText.getText().toString();
					if (Float.valueOf(keypadValue) < minValue)
						keypadValue = editText.getText().toString();
					if (keypadValue.length() > maxLength)
						keypadValue = editText.getText().toString();
				}

				// A non-operator key updates the operand of the open operation only when the text
				// is a plain unsigned number. "0." or "-1.0" fail the pattern and leave the
				// operand as it was.
				if (pendingOperator == CalcOperation.None) {
					if (activeOperator == CalcOperation.Add) {
						if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
							addend = Double.parseDouble(keypadValue);
						}
						plusButton.setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
					} else if (activeOperator == CalcOperation.Subtract) {
						if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
							subtrahend = Double.parseDouble(keypadValue);
						}
						minusButton.setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
					} else if (activeOperator == CalcOperation.Multiply) {
						if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
							multiplier = Double.parseDouble(keypadValue);
						}
						multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
					}
				} else {
					// An operator key first folds the open operation into total, and then it
					// becomes the new activeOperator.
					if (pendingOperator == CalcOperation.Multiply) {
						if (activeOperator == CalcOperation.Multiply) {//2x5x
							// Chained products: 2 x 5 x makes multiplicand 10 and resets
							// multiplier, so 3 then OK gives 30.
							multiplicand *= multiplier;
							multiplier = 1;
						} else {
							if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
								// x after + or - takes the shown number as multiplicand. For
								// example, 2 + 3 x 4 then OK gives 2 + 3×4 = 14, because the
								// product is used in place of addend.
								multiplicand = Double.parseDouble(keypadValue);
							}
						}
						activeOperator = pendingOperator;
					} else if (pendingOperator == CalcOperation.Add || pendingOperator == CalcOperation.Subtract) {
						if (activeOperator == CalcOperation.Add) {
							if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
								total += addend;
								// The result is shown as a double when qtyPriceButton shows the
								// price label. Otherwise total is cast to int, so 5.7 shows as
								// "5".
								keypadValue = qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))
										? Double.toString(total) : Integer.toString((int) total);
								addend = 0;
							}
						} else if (activeOperator == CalcOperation.Subtract) {
							if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
								total -= subtrahend;
								keypadValue = qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))
										? Double.toString(total) : Integer.toString((int) total);
								subtrahend = 0;
							}
						} else if (activeOperator == CalcOperation.Multiply) {
							// A product followed by + or - is folded into total in the direction
							// stored in pendingMultiplyOperator.
							if (pendingMultiplyOperator == CalcOperation.Add) {
								if (replaceTotal) { // multiply pressed right after add: the product replaces the total
									total = (multiplicand * multiplier);
								} else {
									total += multiplicand * multiplier;
								}
								keypadValue = qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))
										? Double.toString(total) : Integer.toString((int) total);
								addend = 0;
								multiplier = 1;
								multiplicand = 1;
								replaceTotal = false;
							} else if (pendingMultiplyOperator == CalcOperation.Subtract) {
								total -= multiplicand * multiplier;
								keypadValue = qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))
										? Double.toString(total) : Integer.toString((int) total);
								subtrahend = 0;
								multiplier = 1;
								multiplicand = 1;
							}
						} else if (activeOperator == CalcOperation.None) {
							// First operator of a calculation: the shown number becomes total.
							if (!keypadValue.isEmpty() && keypadValue.matches("\\d+(?:\\.\\d+)?")) {
								total = Double.parseDouble(keypadValue);
							}
						}
						activeOperator = pendingOperator;
					}
				}

				// The text, possibly reverted or replaced by a result, becomes both the displayed
				// value and the stored value.
				editText.setText(keypadValue);
				this.value = keypadValue;
				onValueChanged(keypadValue);
			}
		} catch (Exception ex) {
			FileLogger.logException("setKeypadValue", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Backspace on an empty search text throws, is logged, and changes nothing. Any other key is
	 * appended, in upper case when upperCaseSearch is set.
	 */
	public void setSearchValue(String value) {
		try {
			EditText etSearchText = (EditText) findViewById(R.id.etSearchText);
			if (etSearchText != null) {
				String keypadValue = etSearchText.getText().toString();
				if (value.equals("-1")) {
					keypadValue = keypadValue.substring(0, keypadValue.length() - 1);
				} else {
					if (upperCaseSearch)
						value = value.toUpperCase();
					keypadValue += value;
				}
				etSearchText.setText(keypadValue);
			}
		} catch (Exception ex) {
			FileLogger.logException("setSearchValue", ex, this.getClass().getSimpleName());
		}
		// Reset after every call, whether it succeeded or not, so a long press affects only the
		// next key.
		upperCaseSearch = false;
	}

	/**
	 * Writes the result of the open operation and resets the operands and key highlights. Does
	 * nothing outside calculatorMode, and with no open operation it resets without writing. For
	 * example, 2 - 3 then OK gives 2 - 3 and shows "-1" or "-1.0".
	 */
	public void calculatorDone() {
		try {
			if (calculatorMode) {
				String keypadValue;
				EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
				if (activeOperator == CalcOperation.Add) {
					if (qtyPriceButton != null && qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price)))
						keypadValue = String.valueOf(total + addend);
					else
						keypadValue = String.valueOf((int) (total + addend));
					editText.setText(keypadValue);
					value = keypadValue;
					onValueChanged(keypadValue);
				} else if (activeOperator == CalcOperation.Subtract) {
					if (qtyPriceButton != null && qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price)))
						keypadValue = String.valueOf(total - subtrahend);
					else
						keypadValue = String.valueOf((int) (total - subtrahend));
					editText.setText(keypadValue);
					value = keypadValue;
					onValueChanged(keypadValue);
				} else if (activeOperator == CalcOperation.Multiply) {
					// The product is applied with the same rules as in setKeypadValue.
					if (pendingMultiplyOperator == CalcOperation.Add) {
						if (replaceTotal) { // multiply pressed right after add: the product replaces the total
							total = (multiplicand * multiplier);
						} else {
							total += multiplicand * multiplier;
						}
					} else if (pendingMultiplyOperator == CalcOperation.Subtract) {
						total -= multiplicand * multiplier;
					}
					if (qtyPriceButton != null && qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price)))
						keypadValue = String.valueOf(total);
					else
						keypadValue = String.valueOf((int) total);
					editText.setText(keypadValue);
					value = keypadValue;
					onValueChanged(keypadValue);
				}

				// pendingMultiplyOperator is left as it is. It is read only while activeOperator
				// is Multiply, and reaching that state always takes an x press, which rewrites it
				// first.
				pendingOperator = activeOperator = CalcOperation.None;
				replaceTotal = false;
				total = addend = subtrahend = 0;
				multiplier = multiplicand = 1;
				plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
				minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
				multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
			}
		} catch (Exception ex) {
			FileLogger.logException("CalculatorDone", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Same reset as calculatorDone without writing a result. pendingMultiplyOperator is not reset
	 * here.
	 */
	public void resetCalculator() {
		// Unlike calculatorDone, this runs whatever calculatorMode is and also sets replaceValue.
		replaceValue = true;
		pendingOperator = activeOperator = CalcOperation.None;
		replaceTotal = false;
		total = addend = subtrahend = 0;
		multiplier = multiplicand = 1;
		plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
		minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
		multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
	}

	/**
	 * Attaches this activity as the touch listener of the ten digit keys. listenersPending is
	 * cleared before the lookup, so a layout without btnKeyPad0 is not tried again.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void attachKeyListeners() {
		if (listenersPending)
			listenersPending = false;
		else
			return;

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

		if (btnKeyPad0 == null)
			return;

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

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// touches are not consumed; the click handlers do the work
		return false;
	}

	/**
	 * Applies the app language after the superclass has created the activity, and again after each
	 * configuration change.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setLanguage(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.setLanguage(this);
	}

	/**
	 * Arms upperCaseSearch for the next search key. Returning false leaves the long press
	 * unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		upperCaseSearch = true;
		return false;
	}

	/**
	 * In route mode 1 the key launches the first calculator app found, or shows a toast when none
	 * was found. A package without a launch intent is skipped. In any other mode the key works
	 * like + and - with the x token.
	 */
	public void onBtnKeyPadMultiply(View view) {
		if (RouteSettings.getRouteMode() == 1) {
			try{
				if(calculatorApps.size() >= 1){
					String packageName = (String) calculatorApps.get(0).get("packageName");
					Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
					if (launchIntent != null) {
						startActivity(launchIntent); // Launch the calculator app
					}
				}else{
					Toast.makeText(this, getString(R.string.LblText_CalculatorNotAvailable), Toast.LENGTH_LONG).show();
				}
			}catch(Exception ex){
				FileLogger.logException("onBtnKeyPadMultiply", ex, getClass().getSimpleName());
			}
		} else {
			if (!savedValue.equalsIgnoreCase("0"))
				displayValue(savedValue);
			setKeypadValue("x");
			savedValue = "0";
		}
	}
}
