/*
 * Shows a read-only, line-by-line summary of a past order that the launching Intent passes in as a
 * serialized OrderRecord. onCreate reads that header record and sets the toolbar title. initViews
 * then fills the header labels, and loadOrderDetails queries the order's lines. For each cursor
 * row it builds an OrderRecord, adds to the activity's subtotal and totalTax fields, and hands the
 * list to ItemAdapter. ItemAdapter reads the shared items list and the header order to work out
 * each row's line amount, promotion, tax and free-good display. initViews must run before
 * loadOrderDetails, which writes into the views it looks up, and the tax label is set last because
 * it may use the totalTax that loadOrderDetails has summed.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.CustomerSession;
import app.data.LocationConfig;
import app.data.OrderHistoryQuery;
import app.data.TaxCalculator;
import app.model.OrderRecord;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Screen built on XnappBaseActivity. Its fields hold the looked-up header views, the header order
 * and the running totals that both loading and row binding read.
 */
public class OrderHistorySummary extends XnappBaseActivity {

    private static final String TAG = "OrderHistorySummary";

    public ListView listView;
    public TextView totalGrossView;
    public TextView netAmountView;
    public TextView lineCountView;

    /**
     * Line records built by loadOrderDetails. ItemAdapter reads rows from this field by list
     * position.
     */
    public ArrayList<OrderRecord> items;
    /**
     * Header record taken from the Intent. Its visit count, line count and other getters choose
     * the title, which cursor columns are read and how tax is shown.
     */
    public OrderRecord order;
    /**
     * Callers must put a Serializable OrderRecord under this key. If it is absent, order stays
     * null, the first getter call throws, and onCreate's catch only logs it, so no title or lines
     * appear.
     */
    public static String orderDataExtraKey = "OrderHistoryData";

    /**
     * totalTax and subtotal start at 0 and only grow. Each non-free line in loadOrderDetails adds
     * to them.
     */
    public double totalTax;
    public double subtotal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.writeTaggedLog("onCreate : start", "OrderHistorySummary", 2, "TRACE");

            setContentView(R.layout.orderhistory_details);

            Intent callerIntent = getIntent();
            // The cast requires the extra to be an OrderRecord. A different type throws
            // ClassCastException into the catch below.
            order = (OrderRecord) callerIntent.getSerializableExtra(orderDataExtraKey);

            String strTitle;

            // A visit count of exactly 3 selects the invoice-detail title with the route number.
            // Every other value uses the order-detail title with the document number. Both
            // branches pass the same toolbar flags.
            if(order.getVisitCount()==3) {
                strTitle = getString(R.string.LblText_OrderHistoryInvoiceDetail) + " - " + order.getRouteNumber();
                setupToolbars(false, false, true, false, true,
                        null, null,
                        strTitle);
            }
            else
            {
                strTitle = getString(R.string.LblText_OrderHistoryDetail) + " - " + order.getDocumentNo();
                setupToolbars(false, false, true, false, true,
                        null, null,
                        strTitle);
            }

            // initViews reads order and loadOrderDetails writes into the views initViews finds, so
            // both must follow the Intent read and stay in this order.
            initViews();
            loadOrderDetails();

            // Appends to the label's layout text. A positive getLatitude() value is shown as the
            // tax total; otherwise the totalTax summed in loadOrderDetails is shown, rounded to
            // AppStartup.getDecimalPlaces() places.
            TextView txtTotalTax = findViewById(R.id.txtTotalTax);
            if(order.getLatitude() >0)
                txtTotalTax.setText(((TextView) findViewById(R.id.txtTotalTax)).getText() + " : " + AppUtils.formatDecimal(AppUtils.roundDecimal(order.getLatitude(), AppStartup.getDecimalPlaces())));
            else
                txtTotalTax.setText(((TextView) findViewById(R.id.txtTotalTax)).getText() + " : " + AppUtils.formatDecimal(AppUtils.roundDecimal(this.totalTax, AppStartup.getDecimalPlaces())));

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, OrderHistorySummary.class.getSimpleName());
        }
    }

    /**
     * Looks up the summary views, hides the two quantity labels and appends order.getQuantity() to
     * the total-value label. order must already be set, or the catch logs a NullPointerException.
     */
    public void initViews() {
        try {
            AppLogger.writeTaggedLog("initialise : start", TAG, 2, "TRACE");

            listView = findViewById(R.id.listView_OrderSummary);
            totalGrossView = findViewById(R.id.txtTotalGross);
            netAmountView = findViewById(R.id.txtNetAmt);
            lineCountView = findViewById(R.id.txtNoOfLines);

            TextView txtLbl = findViewById(R.id.txtTotalQtyTitle);
            txtLbl.setVisibility(View.GONE);

            txtLbl = findViewById(R.id.txtTotalQty);
            txtLbl.setVisibility(View.GONE);

            txtLbl = findViewById(R.id.txtTotalVal);
            // Text is appended to the current label text, so running this twice on the same view
            // repeats the value.
            txtLbl.setText(((TextView) findViewById(R.id.txtTotalVal)).getText() + " "
                    + AppUtils.formatDecimal(AppUtils.roundDecimal(order.getQuantity(), AppStartup.getDecimalPlaces())));

        } catch (Exception ex) {
            AppLogger.logException("initialise", ex, OrderHistorySummary.class.getSimpleName());
        }
    }

    /**
     * Reads every detail row for order into items. It adds line values to subtotal and totalTax,
     * extends the header discount with per-line promotions, then fills the header totals and
     * attaches ItemAdapter. The cursor is closed whether or not an exception occurs.
     */
    public void loadOrderDetails() {

        Cursor cursor = null;
        try {
            AppLogger.writeTaggedLog("loadOrderDetails : start", TAG, 2, "TRACE");

            OrderHistoryQuery orderHistoryQuery = new OrderHistoryQuery();
            double totalDiscount;
            items = new ArrayList<>();

            cursor = orderHistoryQuery.getOrderHistoryDetails(this, order);
            // The discount total starts from the header's own discount. Line promotions are added
            // to it only when the header line count is 1.
            totalDiscount = order.getDiscount();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderRecord item = new OrderRecord();
                        item.setReserved3(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                        item.setReserved2(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        item.setSyncKey(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setOrderStatus(cursor.getString(cursor.getColumnIndex("ItemDescription")));
                        item.setReserved(cursor.getString(cursor.getColumnIndex("ItemDescriptionA")));
                        // The quantity column is read with getInt, so any fractional part stored
                        // in it is dropped before the multiplications below.
                        item.setAmount(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        item.setWeight(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        item.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                        item.setTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        item.setStatus(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));

                        // Only when the header line count is 1 are promotions added to the
                        // discount and display quantity and distributed promotion read. Otherwise
                        // total stays at its default and the quantity text stays unset.
                        if(order.getLineCount()==1) {
                            if (item.getStatus() == 0) {
                                totalDiscount = totalDiscount + (item.getPrice() * item.getAmount());
                            }
                            // The invoice view (visit count 3) skips these columns. Otherwise the
                            // distributed promotion is kept only when getBarcodeMode() is 1 and is
                            // zeroed for any other mode.
                            if (order.getVisitCount() != 3) {
                                if (LocationConfig.getBarcodeMode() == 1)
                                    item.setTotal(cursor.getDouble(cursor.getColumnIndex("DistributedPromotionAmount")));
                                else
                                    item.setTotal(0.0);

                                item.setTransactionType(cursor.getString(cursor.getColumnIndex("ItemDisplayQty")));
                            }
                            // If no display quantity text came from the row, one is derived by
                            // UomConverter from the item code and integer quantity.
                            if (item.getTransactionType() == null || item.getTransactionType().isEmpty())
                                item.setTransactionType(UomConverter.getAutoUOMWithFlag(this, item.getSyncKey(), 1, item.getAmount(), false));
                        }

                        // Free goods (status 1) add nothing to the totals. Example: price 10.0,
                        // quantity 3, excise 0.5 adds 30.0 to subtotal and 1.5 to totalTax.
                        if (item.getStatus() == 0) {
                            subtotal = subtotal + (item.getWeight() * item.getAmount());
                            totalTax = totalTax + (item.getAmount() * item.getTax());
                        }

                        items.add(item);

                    } while (cursor.moveToNext());
                }

                // With no rows, the header labels keep their layout text and no adapter is set, so
                // the list stays empty.
                if (items.size() > 0) {
                    totalGrossView.setText(totalGrossView.getText() + " "
                            + AppUtils.formatDecimal(AppUtils.roundDecimal(subtotal, AppStartup.getDecimalPlaces())));
                    // The net amount shown is the header's getQuantity() value, not a sum of the
                    // lines.
                    netAmountView.setText(netAmountView.getText() + " "
                            + AppUtils.formatDecimal(AppUtils.roundDecimal(order.getQuantity(), AppStartup.getDecimalPlaces())));
                    ((TextView) findViewById(R.id.txtTotalDisc)).setText(((TextView) findViewById(R.id.txtTotalDisc)).getText()
                            + " " + AppUtils.formatDecimal(AppUtils.roundDecimal(totalDiscount, AppStartup.getDecimalPlaces())));

                    ItemAdapter itemAdapter = new ItemAdapter(items);
                    listView.setAdapter(itemAdapter);
                    // The line count shown is the number of cursor rows, free goods included.
                    lineCountView.setText(Integer.toString(items.size()));

                }
            }

        } catch (Exception ex) {
            AppLogger.logException("loadOrderDetails", ex, this.getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Binds each entry of the outer items list into a recycled row view. Row visibility depends on
     * the item's promotion, tax and free-good status.
     */
    public class ItemAdapter extends BaseAdapter {

        public ItemAdapter(ArrayList<OrderRecord> items) {
            // Assigns the passed list to the outer field, so the adapter and the activity share
            // one list.
            OrderHistorySummary.this.items = items;
        }

        @Override
        public int getCount() {
            return OrderHistorySummary.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row and its tagged ViewHolder when available. Otherwise it
            // inflates a new row and caches its child views in the tag.
            View row = convertView;
            ViewHolder holder = null;

            try {

                if (row != null) {
                    holder = (ViewHolder) row.getTag();
                } else {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.ordersummary_listview_readonly_v2, null);

                    holder.itemCodeView = row.findViewById(R.id.tvItemCode);
                    holder.promoAmtView = row.findViewById(R.id.tvPromoAmt);
                    holder.itemDescView = row.findViewById(R.id.tvItemDesc);
                    holder.orderQtyView = row.findViewById(R.id.tvOrder);
                    holder.lineAmtView = row.findViewById(R.id.tvTotalLineAmt);
                    holder.soValueView = row.findViewById(R.id.tvSOVal);
                    holder.lineTaxView = row.findViewById(R.id.tvLineLevelTax);
                    holder.cstStockView = row.findViewById(R.id.tvCstStock);
                    holder.unitPriceView = row.findViewById(R.id.tvUnitPrice);
                    TextView tvTHB = row.findViewById(R.id.tvTHB);
                    holder.promotionImage = row.findViewById(R.id.imgPromotion);
                    holder.soAchievedImage = row.findViewById(R.id.imgSOAchieved);
                    ImageView imgTax = row.findViewById(R.id.imgLineLevelTax);
                    ImageView imgUnitPrice = row.findViewById(R.id.imgUnitPrice);
                    holder.row3Layout = row.findViewById(R.id.lstRow3);
                    holder.freeGoodImage = row.findViewById(R.id.imgFreegood);

                    holder.thbLayout = row.findViewById(R.id.thblayout);
                    holder.taxLayout = row.findViewById(R.id.lin_LineLevelTax);

                    row.setTag(holder);

                }

            } catch (Exception ex) {
                AppLogger.logException("getView", ex, this.getClass().getSimpleName());
                // If inflation or lookup fails, the row is returned without binding.
                return row;
            }

            if(holder!= null) {
                try {
                    AppLogger.writeTaggedLog("getView : start", TAG, 2, "TRACE");

                    double lineAmt;

                    OrderRecord item = items.get(position);

                    holder.itemCodeView.setText(item.getSyncKey());
                    holder.itemDescView.setText(item.getOrderStatus());
                    holder.orderQtyView.setText(item.getTransactionType());

                    double tax = item.getTax();
                    // For a header line count of 1, a positive getLatitude() hides the per-line
                    // tax. Otherwise, when getPrinterLines() is 1, the per-unit tax is recomputed
                    // from the header tax rate. Example: price 20, promotion 2, rate 5 gives (18 ×
                    // 5) / 100 = 0.9 per unit, and quantity 4 shows 3.6. Other line counts show
                    // the stored per-unit tax unmultiplied.
                    if (order.getLineCount() == 1) {
                        if(order.getLatitude() >0)
                            tax = 0;
                        else {

                            if (LocationConfig.getPrinterLines() == 1) {
                                TaxCalculator taxCalculator = new TaxCalculator(OrderHistorySummary.this);
                                double headertax = taxCalculator.getCascadeHeaderTax(CustomerSession.getCustomerId());
                                // setTax changes the stored item, so the line amount below and
                                // later rebinds of this row use the recomputed per-unit tax.
                                item.setTax(((item.getWeight() - item.getPrice()) * headertax) / 100);
                            }
                            tax = item.getTax() * item.getAmount();
                        }
                    }

                    // Line amount is (price − (promotion + distributed promotion) + per-unit tax)
                    // × quantity. Example: 20, 2, 1, 0.9 and quantity 4 give 17.9 × 4 = 71.6.
                    lineAmt = (item.getWeight() - (item.getPrice() + item.getTotal()) + item.getTax()) * item.getAmount();
                    holder.lineAmtView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(lineAmt, AppStartup.getDecimalPlaces())));
                    holder.unitPriceView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(item.getWeight(), AppStartup.getDecimalPlaces())));

                    // The promotion amount shown is per-unit promotion times quantity. It is
                    // hidden entirely when the per-unit promotion is zero.
                    if (item.getPrice() == 0) {
                        holder.promoAmtView.setVisibility(View.INVISIBLE);
                        holder.promotionImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.promoAmtView.setVisibility(View.VISIBLE);
                        holder.promotionImage.setVisibility(View.VISIBLE);
                        holder.promoAmtView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal((item.getPrice() * item.getAmount()), AppStartup.getDecimalPlaces())));
                    }

                    if (tax == 0) {
                        holder.taxLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.taxLayout.setVisibility(View.VISIBLE);
                        holder.lineTaxView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(tax, AppStartup.getDecimalPlaces())));
                    }

                    // Free goods hide the price rows, line amount and promotion, and show the
                    // free-good icon. Paid lines restore those views because recycled rows may
                    // carry the free-good state.
                    if (item.getStatus() == 1) {
                        holder.row3Layout.setVisibility(View.GONE);
                        holder.thbLayout.setVisibility(View.INVISIBLE);
                        holder.lineAmtView.setVisibility(View.INVISIBLE);
                        holder.promoAmtView.setVisibility(View.INVISIBLE);
                        holder.promotionImage.setVisibility(View.INVISIBLE);
                        holder.freeGoodImage.setVisibility(View.VISIBLE);
                        holder.freeGoodImage.setBackgroundResource(R.drawable.lv_icon_freegood);
                    } else {
                        holder.row3Layout.setVisibility(View.VISIBLE);
                        holder.thbLayout.setVisibility(View.VISIBLE);
                        holder.lineAmtView.setVisibility(View.VISIBLE);
                        holder.freeGoodImage.setVisibility(View.GONE);
                    }

                    // Stock and sales-objective views are hidden on every row in this read-only
                    // list.
                    holder.cstStockView.setVisibility(View.INVISIBLE);
                    holder.soValueView.setVisibility(View.INVISIBLE);
                    holder.soAchievedImage.setVisibility(View.INVISIBLE);

                } catch (Exception ex) {
                    AppLogger.logException("getView", ex, this.getClass().getSimpleName());
                }
            }
            return row;
        }


    }

    /**
     * Cache of one row's child views, stored as the row's tag so a recycled row skips repeated
     * findViewById calls.
     */
    public class ViewHolder {

        public TextView itemCodeView;
        public TextView itemDescView;
        public TextView orderQtyView;
        public TextView lineAmtView;
        public TextView lineTaxView;
        public TextView cstStockView;
        public TextView unitPriceView;
        public TextView promoAmtView;
        public ImageView promotionImage;
        public TextView soValueView;
        public ImageView soAchievedImage;
        public LinearLayout row3Layout;
        public ImageView freeGoodImage;
        public LinearLayout thbLayout;
        public LinearLayout taxLayout;


    }
}
