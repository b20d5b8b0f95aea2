/*
 * Lets the user review and edit per-unit promotion discounts on the current order lines. initViews
 * reads the transaction type from the intent, and loadPromoItems builds one PromoItem per promoted
 * line from OrderTaking.orderLines, or from InvoiceSales.mainOrderList for type 2. Touching a
 * row's amount or percentage opens the inherited keypad; each keypad value passes through
 * onValueChanged to applyPromotion, which updates the item and its order line, records a promotion
 * detail and rebuilds the adapter. The next menu item or a left swipe returns RESULT_OK; back or a
 * right swipe cancels the previous promotion and returns RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.AppUtils;
import app.data.PromotionCalculator;
import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.model.PromotionPlan;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class PromotionReview extends CustomKeypad {
    public ExpandableListView promotionList;
    /**
     * One entry per promoted order line, in order-line order. Positions match the group positions
     * of the expandable list and selectedRowIndex.
     */
    public ArrayList<PromoItem> promoItems;
    public int transactionType = 0; // 2 = invoice
    /**
     * Compared as text against each order line's line number when a promotion is applied;
     * initViews sets it to 1.
     */
    public int lineNumber = 0;
    /**
     * When this is checked at load time, each item's amount shows the price minus the discount
     * instead of the discount itself.
     */
    public RadioButton discountRadio;
    /**
     * Row being edited by the keypad; it stays -1 until a row's amount or percentage is touched.
     */
    public int selectedRowIndex = -1;
    /**
     * True when the keypad edits the percentage field and false for the amount field.
     * applyPromotion uses it to decide how to read the value.
     */
    public boolean editingPercent = false;
    /**
     * Field that keypad input is echoed into. The row touch listeners set it together with
     * selectedRowIndex and editingPercent.
     */
    private TextView keypadTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppUtils.checkActivityLoaded(this)){
            finish();
            return;
        }
        setContentView(R.layout.promotion_review_layout);
        try {
            FileLogger.writeTaggedLog("OnCreate", getClass().getSimpleName(), 4, "NAV");
            setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_PromotionReview));

            // initViews must run before loadPromoItems, which reads discountRadio and sets the
            // adapter on promotionList.
            initViews();
            loadPromoItems();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, PromotionReview.class.getSimpleName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after a configuration change.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "PromotionReview - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item){

        // Only the next item is handled here, and it confirms with RESULT_OK; any other item
        // returns false.
        if (item.getItemId() == R.id.item_next) {
            finishWithResult();
            return true;
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets the views handle the touch first, then also feeds it to the inherited
        // gestureDetector so that onFling sees flings anywhere on the screen. The detector's
        // result becomes the return value.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }


    @Override
    public void onValueChanged(String value) {
        try {
            // keypadTarget holds the field the keypad is editing, set by the row touch
            // listeners.
            TextView txtTarget = keypadTarget;
            if (txtTarget != null) {
                txtTarget.setText(value);
            }
            // Until a row is touched, selectedRowIndex is -1, so the list lookup in applyPromotion
            // throws and its catch logs the error without changing anything.
            double val = AppUtils.parseDoubleSafe(value);
            applyPromotion(selectedRowIndex, val, editingPercent);
        } catch (Exception ex) {
            FileLogger.logException("setValue", ex, PromotionReview.class.getSimpleName());
        }
    }

    /**
     * Applies a keypad value to one row. The input is a percentage of the price when
     * isPercentInput is true, and a per-unit amount otherwise. The value is converted into both
     * forms, the percentage is rounded to the app's decimal places, and the row total becomes the
     * promo quantity times the amount.
     */
    public final void applyPromotion(int position, double inputValue, boolean isPercentInput) {
        try {
            PromoItem promoItem = promoItems.get(position);
            // Rows that carry free goods cannot be edited; a toast is shown and nothing changes.
            if (promoItem.getFreeGoodQty() != 0) {
                Toast.makeText(this, getString(R.string.LblText_FGPromoCantChange), Toast.LENGTH_LONG).show();
                return;
            }
            // Input above the price, or above 100 in percent mode, is rejected.
            if (inputValue > (isPercentInput ? 100.0 : promoItem.getPrice())) {
                Toast.makeText(this, getString(R.string.LblText_PromoShouldLessThanPrice), Toast.LENGTH_LONG).show();
                return;
            }

            double pct;
            double amt;
            // With a price of 50, a percent input of 20 gives an amount of 10, and an amount input
            // of 10 gives 20 percent. With a price of 0, only an input of 0 passes the check
            // above, and the percentage is then set to 0 to avoid dividing by zero.
            if (isPercentInput) {
                pct = inputValue;
                amt = (inputValue / 100.0) * promoItem.getPrice();
            } else {
                amt = inputValue;
                pct = promoItem.getPrice() > 0 ? (inputValue / promoItem.getPrice()) * 100.0 : 0.0;
            }

            // Only the percentage is rounded; the amount keeps full precision for the order line
            // and the total.
            pct = AppUtils.roundDecimal(pct, AppStartup.getDecimalPlaces());
            promoItem.setPercentage(pct);
            promoItem.setAmount(amt);
            // Total is the promo quantity times the per-unit amount, for example 3 × 10 = 30.
            promoItem.setTotal(promoItem.getPromoValue() * amt);

            // update the first matching order line that is not a free good
            if (transactionType == FlagHolder.defaultMode) {
                for (OrderLine order : OrderTaking.orderLines) {
                    if (order.getItemCode().equals(promoItem.getItemCode()) && order.getFreeGoodQty() == 0
                            && order.getLineNo().equals(String.valueOf(lineNumber))) {
                        order.setPromoAmount(amt);
                        // Line total is quantity × (price + add-on − promo + extra charge), for
                        // example 2 × (50 + 0 − 10 + 0) = 80. The promo amount must be set first
                        // because it is read back here.
                        double itemTotal = order.getQuantity() * (order.getPrice() + order.getAddOnAmount() - order.getPromoAmount() + order.getExtraCharge());
                        order.setLineTotal(itemTotal);
                        // break stops after the first match, so a second line with the same code
                        // and line number keeps its old values.
                        break;
                    }
                }
            } else if (transactionType == 2) {
                for (OrderLine o : InvoiceSales.mainOrderList) {
                    if (o.getItemCode().equals(promoItem.getItemCode()) && o.getFreeGoodQty() == 0
                            && o.getLineNo().equals(String.valueOf(lineNumber))) {
                        o.setPromoAmount(amt);
                        double itemTotal = o.getQuantity() * (o.getPrice() + o.getAddOnAmount() - o.getPromoAmount() + o.getExtraCharge());
                        o.setLineTotal(itemTotal);
                        break;
                    }
                }
            }

            // The PromoItem was changed in place; set stores the same object back at its position.
            promoItems.set(position, promoItem);

            // A plan with promotion id -1, zeroed slab, quantity, discount type and priority
            // values, and empty texts carries only the item's description. insertPromoDetail
            // receives it together with the transaction type, the line number, the item code
            // parsed by AppUtils.parseIntSafe, the free-good description, the promo quantity and
            // the new amount.
            PromotionCalculator promoCalc = new PromotionCalculator(this);
            PromotionPlan plan = new PromotionPlan();
            plan.setPromotionId(-1);
            plan.setSlabId(0);
            plan.setSlabNo(0);
            plan.setBudgetCode("0");
            plan.setRemarks("");
            plan.setCategory("");
            plan.setPromotionType("");
            plan.setDescription(promoItem.getDescription());
            plan.setDiscountType(0);
            plan.setFreeQty(0);
            plan.setBuyQty(0);
            plan.setPriority(0);
            promoCalc.insertPromoDetail(transactionType, lineNumber, AppUtils.parseIntSafe(promoItem.getItemCode()),
                    promoItem.getFreeGoodDesc(), promoItem.getPromoValue(), amt, 1, 0, 0, plan, 0);

            // A new adapter is built so that its group count and rows reflect the updated
            // promoItems.
            promotionList.setAdapter(new PromoListAdapter());
        } catch (Exception ex) {
            FileLogger.logException("savePromotionReview", ex, PromotionReview.class.getSimpleName());
        }
    }

    /**
     * Caches the views of one group row so that recycled rows skip findViewById.
     */
    public class GroupViewHolder {
        public TextView description, percentage, amount;
        public LinearLayout rowLayout;
    }

    /**
     * Shows each PromoItem as a group row with its description, percentage and amount, plus a
     * child row with its total and free-good quantity. It is constructed from the current
     * promoItems size, so it is recreated whenever that list changes.
     */
    public class PromoListAdapter extends BaseExpandableAdapter {

        public PromoListAdapter() {
            super(promoItems.size(), 1);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final GroupViewHolder viewHolder;
            try {
                // A fresh row is inflated and its holder is stored as the tag; a recycled row
                // reuses the holder from its tag.
                if (convertView == null) {
                    viewHolder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.promotion_review_list_main, null);

                    viewHolder.description = (TextView) rowView.findViewById(R.id.tvItemDesc);
                    viewHolder.percentage = (TextView) rowView.findViewById(R.id.tvPercentage);
                    viewHolder.amount = (TextView) rowView.findViewById(R.id.tvPromoAmt);
                    viewHolder.rowLayout = (LinearLayout) rowView.findViewById(R.id.linOrderTakingList);

                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (GroupViewHolder) rowView.getTag();
                }

                if (viewHolder != null) {
                    PromoItem rp = promoItems.get(groupPosition);
                    viewHolder.description.setText(rp.getDescription());
                    // The display rounds to AppStartup.getDecimalPlaces, and the stored item
                    // values are not changed here.
                    viewHolder.percentage.setText(String.valueOf(AppUtils.roundDecimal(rp.getPercentage(), AppStartup.getDecimalPlaces())));
                    viewHolder.amount.setText(String.valueOf(AppUtils.roundDecimal(rp.getAmount(), AppStartup.getDecimalPlaces())));

                    // Listeners are reattached on every bind so that a recycled row's listener
                    // captures the current groupPosition. Touching the amount resets the keypad
                    // field to 0, shows the keypad, puts this row in amount mode and points
                    // keypadTarget at this field. It then highlights the field and clears the
                    // percentage highlight.
                    viewHolder.amount.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            EditText t = (EditText) findViewById(R.id.edtKeypadValue);
                            t.setText("0");

                            keypadFlags = viewHolder.amount.getId();
                            keypadLayout.setVisibility(View.VISIBLE);

                            viewHolder.amount.requestFocus();

                            keypadFlags = viewHolder.amount.getId();
                            selectedRowIndex = groupPosition;
                            editingPercent = false;
                            keypadTarget = viewHolder.amount;

                            viewHolder.amount.setBackgroundResource(R.drawable.lstrow_main_expanded);
                            viewHolder.percentage.setBackgroundResource(R.drawable.lstrow);
                            // Returning true consumes the touch on the field.
                            return true;
                        }
                    });

                    // Works like the amount listener but sets percentage mode, so keypad values
                    // are read as a percent of the price.
                    viewHolder.percentage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            EditText t = (EditText) findViewById(R.id.edtKeypadValue);
                            t.setText("0");

                            keypadFlags = viewHolder.percentage.getId();
                            keypadLayout.setVisibility(View.VISIBLE);

                            viewHolder.percentage.requestFocus();

                            keypadFlags = viewHolder.percentage.getId();
                            selectedRowIndex = groupPosition;
                            editingPercent = true;
                            keypadTarget = viewHolder.percentage;

                            viewHolder.percentage.setBackgroundResource(R.drawable.lstrow_main_expanded);
                            viewHolder.amount.setBackgroundResource(R.drawable.lstrow);
                            return true;
                        }
                    });

                    // The row background marks whether the group is expanded.
                    if (isExpanded) {
                        if (viewHolder.rowLayout != null) {
                            viewHolder.rowLayout.setBackgroundResource(R.drawable.lstrow_main_expanded);
                        }
                    } else {
                        if (viewHolder.rowLayout != null) {
                            viewHolder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                        }
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getGroupView", ex, PromoListAdapter.class.getSimpleName());
            }
            return rowView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView,
                                 ViewGroup parent) {
            View rowView = convertView;

            try {
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.promotion_review_child, null);

                    if (rowView != null) {
                        // The list scrolls to the group only when a new child view is inflated,
                        // not when a recycled one is reused.
                        promotionList.smoothScrollToPosition(groupPosition);
                    }
                }

                if (rowView != null) {
                    PromoItem promoItem = promoItems.get(groupPosition);
                    TextView txtTotalPromo = (TextView) rowView.findViewById(R.id.tvTotalPromoValue);
                    TextView txtFreeGood = (TextView) rowView.findViewById(R.id.tvFreeGoodValue);
                    // The child shows the unrounded total and the free-good quantity.
                    txtTotalPromo.setText(String.valueOf(promoItem.getTotal()));
                    txtFreeGood.setText(String.valueOf(promoItem.getFreeGoodQty()));
                }
            } catch (Exception ex) {
                FileLogger.logException("getChildView", ex, PromoListAdapter.class.getSimpleName());
            }

            return rowView;
        }
    }

    /**
     * Rebuilds promoItems from the order lines of the current transaction type, keeping only lines
     * whose promo flag trims to "1" and whose promo quantity is above 0, then sets a fresh
     * adapter. It runs at start and on any radio check change, so the items are rebuilt from the
     * order lines each time.
     */
    public final void loadPromoItems() {
        try {
            promoItems = new ArrayList<PromoItem>();
            PromoItem item;
            if (transactionType == FlagHolder.defaultMode) {
                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                    OrderLine ol = OrderTaking.orderLines.get(i);
                    if (ol.getPromoFlag() != null && ol.getPromoFlag().trim().equals("1") && ol.getPromoQty() > 0) {
                        item = new PromoItem();
                        String desc = ol.getDescription();
                        item.setDescription(desc);
                        item.setFreeGoodQty(ol.getFreeGoodQty());
                        // The percentage is the discount over the price, for example 10 on a price
                        // of 50 gives 20.
                        double percentage = ol.getPromotionDiscount() / ol.getPrice() * 100.0;
                        item.setPercentage(percentage);
                        double selAmt = ol.getPromotionDiscount();
                        // With the discount radio checked, the amount shown is the net unit price,
                        // for example 50 − 10 = 40; otherwise it is the discount, 10.
                        if (discountRadio.isChecked()) {
                            selAmt = ol.getPrice() - selAmt;
                        }
                        item.setAmount(selAmt);
                        item.setPrice(ol.getPrice());
                        item.setPromoValue(ol.getPromoQty());
                        item.setItemCode(ol.getItemCode());
                        item.setFreeGoodDesc(ol.getFreeGoodDesc());
                        // The total uses the discount, not the displayed amount, for example a
                        // promo quantity of 3 × 10 = 30.
                        item.setTotal(ol.getPromoQty() * ol.getPromotionDiscount());

                        promoItems.add(item);
                    }
                }
            } else if (transactionType == 2) {
                for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                    OrderLine ol = InvoiceSales.mainOrderList.get(i);
                    if (ol.getPromoFlag() != null && ol.getPromoFlag().trim().equals("1") && ol.getPromoQty() > 0) {
                        item = new PromoItem();
                        String desc = ol.getDescription();
                        item.setDescription(desc);
                        item.setFreeGoodQty(ol.getFreeGoodQty());
                        // Invoice lines take the discount from getPromoAmount; the calculations
                        // otherwise match the default branch.
                        double percentage = ol.getPromoAmount() / ol.getPrice() * 100.0;
                        item.setPercentage(percentage);

                        double selAmt = ol.getPromoAmount();
                        if (discountRadio.isChecked()) {
                            selAmt = ol.getPrice() - selAmt;
                        }
                        item.setAmount(selAmt);

                        item.setPrice(ol.getPrice());
                        item.setPromoValue(ol.getPromoQty());
                        item.setItemCode(ol.getItemCode());
                        item.setFreeGoodDesc(ol.getFreeGoodDesc());
                        item.setTotal(ol.getPromoQty() * ol.getPromoAmount());

                        promoItems.add(item);
                    }
                }
            }

            promotionList.setAdapter(new PromoListAdapter());
        } catch (Exception ex) {
            FileLogger.logException("loadPromotionReview", ex, PromotionReview.class.getSimpleName());
        }
    }

    /**
     * Confirms without any further saving, since applyPromotion has already changed the order
     * lines.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    public final void cancelAndExit() {
        // cancelPreviousPromotion runs before the activity finishes with RESULT_CANCELED.
        PromotionCalculator promoCalc = new PromotionCalculator(this);
        promoCalc.cancelPreviousPromotion();

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Taps, presses and scrolls are not consumed by these callbacks.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // dx is positive for a rightward swipe, and dyOrg is positive for an upward one.
            float dx = e2.getX() - e1.getX();
            float dyOrg = e1.getY() - e2.getY();

            // horizontal swipe: right cancels, left confirms
            if (Math.abs(dyOrg) < 250 && Math.abs(velocityX) >= 200 && Math.abs(dx) >= 120) {
                // For example, moving from x 100 to x 300 gives a dx of 200, which passes the 120
                // threshold, so a fast right swipe with little vertical drift cancels.
                if (dx > 0) {
                    cancelAndExit();
                    return true;
                } else {
                    finishWithResult();
                    return true;
                }
            } else if (Math.abs(dx) < 250 && Math.abs(velocityY) >= 200 && Math.abs(dyOrg) >= 120) {
                // Vertical flings within the same limits are consumed without any action.
                return true;
            }
        } catch (Exception ex) {
            FileLogger.logException("onFling", ex, PromotionReview.class.getSimpleName());
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first back key event cancels; repeats from a held key and all other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelAndExit();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view handles go to the gesture detector and are always reported as
        // handled.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Holds one row's display and pricing values: amount is per unit, promoValue holds the order
     * line's promo quantity, and total covers the whole promo quantity.
     */
    public class PromoItem {
        public String description;
        public double percentage;
        public double amount;
        public int freeGoodQty;
        public double price;
        public double promoValue;
        public String itemCode;
        public String freeGoodDesc;
        public double total;

        public double getAmount() {
            return amount;
        }

        public void setPercentage(double perc) {
            this.percentage = perc;
        }

        public double getPrice() {
            return price;
        }

        public double getPercentage() {
            return percentage;
        }

        public void setFreeGoodQty(int qty) {
            this.freeGoodQty = qty;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public int getFreeGoodQty() {
            return freeGoodQty;
        }

        public void setPrice(double value) {
            this.price = value;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setItemCode(String code) {
            this.itemCode = code;
        }

        public void setPromoValue(double promoValue) {
            this.promoValue = promoValue;
        }

        public double getPromoValue() {
            return promoValue;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public void setFreeGoodDesc(String value) {
            this.freeGoodDesc = value;
        }

        public String getFreeGoodDesc() {
            return freeGoodDesc;
        }

        public double getTotal() {
            return total;
        }
    }

    public final void initViews() {
        try {
            Intent intent = getIntent();
            // Falls back to FlagHolder.defaultMode when the intent carries no TransactionType,
            // which makes OrderTaking.orderLines the source.
            transactionType = intent.getIntExtra("TransactionType", FlagHolder.defaultMode);
            lineNumber = 1;
            discountRadio = (RadioButton) findViewById(R.id.radio0);
            RadioButton percentageRadio = (RadioButton) findViewById(R.id.radio1);
            promotionList = (ExpandableListView) findViewById(R.id.expandableList_PromotionReview);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            // The keypad stays hidden until a row's amount or percentage is touched.
            keypadLayout.setVisibility(View.GONE);

            // Either radio changing its checked state reloads the rows, so the amount column
            // switches between the discount and the net price.
            discountRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    loadPromoItems();
                }
            });

            percentageRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    loadPromoItems();
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, PromotionReview.class.getSimpleName());
        }
    }
}
