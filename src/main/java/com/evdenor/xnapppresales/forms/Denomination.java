/*
 * Lets the user count cash note by note and checks that count against the cash settlement amount.
 * loadDenominations fills the static denomination, count and amount arrays, which initViews and
 * the list adapter then read. Touching a row's count opens the inherited keypad and marks that row
 * as active. Each keypad value then rewrites that row's count, its amount and the running total.
 * Done accepts only when the counted cash equals the settlement amount exactly, and print renders
 * the three arrays into a text report that is written to a file and sent to the label printer.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import app.data.AppSettings;
import app.data.SettlementRepository;
import app.report.DenominationReport;
import app.printing.LabelPrinter;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

public class Denomination extends CustomKeypad {

    /**
     * Starts as nine zeros, but the adapter's constructor points it at the denominations array, so
     * after initViews both names refer to the same values.
     */
    public double[] unitValues = new double[9];
    public static double[] denominations;

    /**
     * Parallel to denominations by index: counts[i] holds the notes of value denominations[i], and
     * amounts[i] holds that row's value, recomputed as unit value times count whenever the row is
     * edited. Being static, these arrays are shared by every instance of this activity.
     */
    public static int[] counts;
    public static double[] amounts;
    /**
     * The id that getView gave the active row's amount view; onValueChanged uses it to find the
     * view it must update.
     */
    public int amountViewId;
    public double cashAmount = 0, totalDenomAmount = 0;
    public TextView totalDenomView;
    /**
     * Index of the row being edited; it stays -1 until a row is touched, and onValueChanged
     * changes no array while it is -1.
     */
    public int selectedIndex = -1;


    public final void initViews() {
        try {
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            keypadLayout.findViewById(R.id.btnKeyPadDecimal).setVisibility(View.GONE);
            TextView tvCashAmount = (TextView) findViewById(R.id.tvAmountCash);
            totalDenomView = (TextView) findViewById(R.id.tvTotalDenomCash);

            cashAmount = new SettlementRepository(this).getCashSettlementAmount();
            // String.valueOf on a double keeps the decimal part, so an amount of 150 appears as
            // "150.0".
            tvCashAmount.setText(String.valueOf(cashAmount));

            ListView lvDenomination = (ListView) findViewById(R.id.list);
            // Relies on loadDenominations having filled the static arrays first, which the call
            // order in onCreate ensures.
            DenominationAdapter denominationAdapter = new DenominationAdapter(this, R.layout.cash_main_collection, denominations);
            lvDenomination.setAdapter(denominationAdapter);
        } catch (Exception ex) {
            FileLogger.logException("initialise", ex, Denomination.class.getSimpleName());
        }
    }

    public final void loadDenominations() {
        try {
            denominations = AppSettings.getDenominations();
            counts = new int[denominations.length];
            amounts = new double[denominations.length];
            // The default arrays are read by the same index, so each must hold at least as many
            // entries as there are configured denominations. A shorter array throws, the exception
            // is only logged, and the arrays are left partly filled.
            for (int i = 0; i < denominations.length; i++) {
                counts[i] = AppConstants.defaultCounts[i];
                amounts[i] = AppConstants.defaultAmounts[i];
            }
        } catch (Exception ex) {
            FileLogger.logException("setDenomination", ex, Denomination.class.getSimpleName());
        }
    }

    public void printDenomination() {
        try {
            DenominationReport report = new DenominationReport();
            // The text is written to a file before it is printed, so a printer failure still
            // leaves the file behind; any exception here also shows the failure toast.
            String denominationText = report.buildDenominationReport(denominations, counts, amounts);

            AppUtils.writeTextFile(denominationText, "DenominationPrint.txt");
            LabelPrinter printer = new LabelPrinter(this);
            printer.printLabel(denominationText, "", "");
        } catch (Exception ex) {
            FileLogger.logException("btnPrint", ex, Denomination.class.getSimpleName());
            Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sums the amounts array in double arithmetic, unlike onDoneClicked, which multiplies unit
     * values by counts in BigDecimal.
     */
    public void updateTotal() {

        try {
            totalDenomAmount = 0;
            for (int i = 0; i < denominations.length; i++) {
                totalDenomAmount += amounts[i];
            }
        } catch (Exception ex) {
            FileLogger.logException("setTotalDenomAmount", ex, Denomination.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Menu id 107 is one of the two action ids passed to setupToolbars in onCreate.
                case 107:
                    printDenomination();
                    break;
                case R.id.item_done: {
                    onDoneClicked();
                }
                break;
                default:
                    // Unhandled ids return false so the base class can process them; handled ids
                    // return true even when their action throws.
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, Denomination.class.getSimpleName());
        }
        return true;
    }

    public class ViewHolder {

        public TextView denomLabel;
        public TextView countView;
        public TextView amountView;

    }

    public class DenominationAdapter extends BaseAdapter {

        public int resourceId;
        public boolean firstRow = true;

        public DenominationAdapter(Context context, int resourceId, double[] unitValues) {
            super();
            try {
                // the list shows the given values, which also become the activity's unit values
                Denomination.this.unitValues = unitValues;
                this.resourceId = resourceId;
            } catch (Exception ex) {
                FileLogger.logException("CashDenominationListViewAdapter", ex, DenominationAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return unitValues.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            try {
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(resourceId, null);
                    holder.denomLabel = (TextView) convertView.findViewById(R.id.tvDenominationRow);
                    holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
                    holder.amountView = (TextView) convertView.findViewById(R.id.tvAmountRow);
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();

                final ViewHolder row = holder;

                if (holder != null) {

                    // Ids are offset by row position so that findViewById can reach each row's
                    // views later. A count view gets position + 100 and an amount view position +
                    // 30000, so row 2 gets 102 and 30002.
                    holder.countView.setId(position + 100);
                    holder.amountView.setId(position + 30000);

                    holder.countView.setOnTouchListener(new View.OnTouchListener() {

                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            // Each touch resets the keypad entry to "0" and makes this row the
                            // active one. It stores the count view's id as the keypad target,
                            // along with the row index and the amount view's id for
                            // onValueChanged.
                            EditText txtSetText = (EditText) findViewById(R.id.edtKeypadValue);
                            txtSetText.setText("0");
                            keypadLayout.setVisibility(View.VISIBLE);
                            row.countView.requestFocus();
                            Denomination.this.keypadFlags = row.countView.getId();
                            Denomination.this.selectedIndex = position;
                            Denomination.this.amountViewId = row.amountView.getId();
                            return true;
                        }
                    });

                    holder.denomLabel.setText(String.valueOf(unitValues[position]));
                    holder.countView.setText(String.valueOf(counts[position]));
                    holder.amountView.setText(String.valueOf(amounts[position]));

                    // Row 0's count view takes focus only the first time that row is drawn, so
                    // redrawing the top of the list does not move focus again.
                    if (position == 0 && firstRow) {
                        holder.countView.requestFocus();
                        firstRow = false;
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, DenominationAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    public void onDoneClicked() {
        try {

            // BigDecimal.valueOf uses each double's shortest decimal form, and compareTo ignores
            // scale. For unit values 100 and 50 with counts 1 and 2, the counted total of 200.0
            // therefore equals a cash amount of 200 and the screen closes. Any difference keeps
            // the screen open and shows a failure toast.
            BigDecimal counted = BigDecimal.ZERO;
            for (int i = 0; i < counts.length; i++) {
                counted = counted.add(BigDecimal.valueOf(unitValues[i]).multiply(BigDecimal.valueOf(counts[i])));
            }
            if (BigDecimal.valueOf(cashAmount).compareTo(counted) == 0) {
                finish();
            } else
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, Denomination.class.getSimpleName());
        }
    }


    @Override
    public void onValueChanged(String value) {
        try {
            // keypadFlags holds the id of the count view that was last touched; if no view has
            // that id, the value is dropped.
            TextView editText = (TextView) findViewById(keypadFlags);

            if (editText == null)
                return;
            editText.setText(value);
            // The value is shown before it is parsed, so non-numeric text stays on screen while
            // the parse throws and is only logged. A negative count is displayed but changes no
            // array.
            int count = Integer.valueOf(value);

            if (count > 0 && selectedIndex != -1) {
                counts[selectedIndex] = count;
                // Positive and zero counts are handled alike: the amount becomes unit value times
                // count, so 3 notes of 20.0 give 60.0, and then the grand total is recomputed and
                // shown.
                amounts[selectedIndex] = unitValues[selectedIndex] * counts[selectedIndex];
                ((TextView) findViewById(amountViewId)).setText(String.valueOf(amounts[selectedIndex]));
                updateTotal();
                totalDenomView.setText(String.valueOf(totalDenomAmount));
            } else if (count == 0 && selectedIndex != -1) {
                counts[selectedIndex] = count;
                amounts[selectedIndex] = unitValues[selectedIndex] * counts[selectedIndex];
                ((TextView) findViewById(amountViewId)).setText(String.valueOf(amounts[selectedIndex]));
                updateTotal();
                totalDenomView.setText(String.valueOf(totalDenomAmount));
            }
        } catch (Exception ex) {
            FileLogger.logException("setValue", ex, Denomination.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.denomination);
        setupToolbars(true, true, true, false, false, new int[]{107, R.id.item_done}, new int[]{}, getString(R.string.AdvList_Denomination));

        loadDenominations();
        initViews();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "Denomination - onDestroy");
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled. It hides an open keypad instead of
        // leaving, and a later press finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                keypadLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }
}
