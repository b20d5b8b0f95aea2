package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.core.model.OrderLines;
import app.core.model.PreOrderManager;
import app.data.DbCommon;
import app.data.HeldOrderDao;
import app.data.PricingSettings;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.OrderMode;
import app.data.AppSettings;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.util.ArrayList;

/**
 * OrderTakingV2
 * <p>
 * This Activity handles the V2 order-booking flow for pre-sales.
 */

public class OrderTakingV2 extends TransactionBaseV2 {

    /** Set to {@code true} to exit directly (bypasses the hold/cancel dialog on back press). */
    public static boolean bExitDirectly;

    public int iTotalItems;

    public PreOrderManager currentOrder;

    public Button actionButton;

    public Button btnTitleMode;

    /** Transaction key saved before switching to an edit/hold-order mode. */
    public int iPrevTransactionKey = -1;

    public String selectedItemCode = "";

    public int selectedIndex = 0;

    public String selectedOrderMode = "";

    public boolean bIsFilterByCategory = false;

    public int selectedPosition = 0;

    public Button unitButton = null;

    public BluetoothAdapter mBluetoothAdapter = null;
    public BI300Service mBI300Service = null;

    public String externalName = "Barcode Scanner";

    public String promoSelectedCode = "";

    public int iPromotionID = 0;
    public String photoFileName = "";
    public int iOrderStatus = 0;

    /**
     * Called when the user leaves this screen.
     * If a new order holds quantities, offers to hold or cancel it;
     * otherwise finishes or returns to the operation menu.
     */
    @Override
    public void onBackConfirmed()
    {

        try
        {
            // The stock-taken notice checks the status of OrderTaking.iOrderTransKey, not a key
            // held by this class, and is skipped whenever bExitDirectly is set.
            if ((PricingSettings.getStockTakenValue() == 1)
                    && (!bExitDirectly)
                    && (getStockTakenStatus(OrderTaking.iOrderTransKey) == 1))
            {
                String msgStockTakingSuccess = this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_StockTakenSuccess);
                Toast.makeText(this, msgStockTakingSuccess, Toast.LENGTH_SHORT).show();
            }

            boolean isOrderTakenWithQty = hasOrderQuantity();

            // The hold/cancel prompt appears only for a new order: iPrevTransactionKey still -1
            // (no key saved for an edit or hold mode), at least one quantity entered, and no
            // direct exit requested.
            if ((iPrevTransactionKey == -1) && (isOrderTakenWithQty) && (!bExitDirectly))
            {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Order))
                        .setMessage(this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_HoldOrCancelOrder))
                        .setPositiveButton(this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_Hold), new DebouncedDialogClickListener()
                        {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which)
                            {
                                // The button is disabled before any work, so a second tap that
                                // gets past the debounce cannot save the held order twice.
                                AppLogger.writeTaggedLog("Hold the order - Hold clicked",
                                        getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                // Existing held orders for ORDER_TAKING are deleted before saving,
                                // so the newly saved order replaces any earlier one for that mode.
                                HeldOrderDao.deleteHeldOrders(OrderTakingV2.this, OrderMode.ORDER_TAKING);
                                HeldOrderDao.saveHeldData(OrderTakingV2.this, OrderTaking.iOrderTransKey, OrderMode.ORDER_TAKING);
                                startOperationMenu(false);
                                AppLogger.writeTaggedLog("setBackView - HeldOrder yes",
                                        getClass().getSimpleName(), 4, "NAV");
                            }
                        }).setNegativeButton(this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_Cancel), new DebouncedDialogClickListener()
                {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which)
                    {
                        AppLogger.writeTaggedLog("Cancel the order - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        // Cancel also deletes any previously held ORDER_TAKING order, not just the
                        // current one.
                        HeldOrderDao.deleteHeldOrders(OrderTakingV2.this, OrderMode.ORDER_TAKING);
                        startOperationMenu(false);
                        AppLogger.writeTaggedLog("setBackView - HeldOrder no",
                                getClass().getSimpleName(), 4, "NAV");
                    }
                }).show();
            }
            else
            {
                // With bExitDirectly the activity only finishes; otherwise the operation menu is
                // opened instead.
                if (bExitDirectly)
                    finish();
                else
                    startOperationMenu(false);

                AppLogger.writeTaggedLog("setBackView - startOperationMenu",
                        getClass().getSimpleName(), 4, "NAV");
            }

            // The dialog does not block, so the history is saved on every path, including before
            // the user has chosen hold or cancel.
            AppUtils.saveHistoryToFile(this);
        }
        catch (Exception e)
        {
            // Exceptions are logged and swallowed, so a failure here can leave the user on this
            // screen.
            AppLogger.logException("setBackView", e, OrderTakingV2.class.getSimpleName());
        }

    }

    /**
     * Holds the child views of one list row.
     */
    public static class RowViewHolder
    {
        public TextView labelTextA;
        public LinearLayout rowLayoutA0;

        public TextView labelTextB;
        public LinearLayout rowLayoutB0;

        public TextView labelTextC;
        public RelativeLayout rowRelativeC0;

        public TextView labelTextD;
        public LinearLayout rowLayoutD0;

        public TextView labelTextE;
        public LinearLayout rowLayoutE0;

        public ImageView iconImageF;
        public LinearLayout rowLayoutF0;

        public TextView labelTextG;
        public LinearLayout rowLayoutG0;

        public TextView labelTextH;
        public LinearLayout rowLayoutH0;

        public ImageView iconImageI;
        public LinearLayout rowLayoutI0;

        public ImageView iconImageJ;
        public LinearLayout rowLayoutJ0;

        public ImageView iconImageK;
        public LinearLayout rowLayoutK0;

        public TextView labelTextL,valueTextL0;
        public TextView labelTextM,valueTextM0;
        public TextView labelTextN,valueTextN0;
        public TextView labelTextO,valueTextO0;
        public TextView labelTextP;
        public ImageView iconImageP0;
        public TextView labelTextQ;
        public ImageView iconImageQ0;
        public TextView valueTextR;
        public TextView valueTextS;
        public TextView valueTextT;
        public TextView valueTextU;
        public TextView valueTextV;
        public TextView valueTextW;
        public TextView valueTextX;
        public TextView valueTextY;
        public TextView valueTextZ;

        public TextView weekTitleText;
        public ImageView weekIconImage;
        public TextView weekLabelText;
        public TextView weekDateText;
        public TextView weekStatusText;

        public TextView weekQtyText;
        public TextView weekAmountText;
        public TextView weekTotalText;
        public TextView weekNoteText;
        public TextView weekCountText;

        public LinearLayout rowLayoutK;
        public LinearLayout rowLayoutL;
        public LinearLayout rowLayoutM;
        public LinearLayout rowLayoutN;
        public LinearLayout rowLayoutO;
        public LinearLayout rowLayoutP;
        public LinearLayout rowLayoutQ;
        public LinearLayout rowLayoutR;
        public LinearLayout rowLayoutS;
        public LinearLayout rowLayoutT;
        public LinearLayout rowLayoutU;
        public LinearLayout rowLayoutV;
        public LinearLayout rowLayoutW;
        public LinearLayout rowLayoutX;
        public LinearLayout rowLayoutY;
        public LinearLayout rowLayoutZ;

    }

    public class OrderListAdapter extends BaseExpandableAdapter
    {
        /**
         * The adapter writes its list and count into the outer activity, so building a new adapter
         * replaces the list the activity reads.
         */
        public OrderListAdapter(ArrayList<OrderLines.OrderLine> menuList)
        {
            // Each order line becomes one group, so a null menuList throws here before anything is
            // assigned.
            super(menuList.size(), 1);
            OrderTakingV2.this.itemList = menuList;
            OrderTakingV2.setItemCount(OrderTakingV2.this, menuList.size());
        }

        @Override
        public long getChildId(int groupInnerPosition, int childGroupInnerPosition)
        {
            // Ids are plain positions, so they are not stable if the list is reordered or
            // filtered.
            return childGroupInnerPosition;
        }

        @Override
        public View getChildView(int indexPosition, int indexChild,            //SIMILAR TO GROUPVIEW BUT HERE WE SET THE LevelChild GROUP
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            View v = null;

            try
            {

                // A fresh row is inflated on every call and convertView is never reused.
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(com.evdenor.xnappsales.ulca.R.layout.week_summary_v2, null);
                if (v != null)
                {
                    // Drawing a child also records the expanded group and scrolls the list to it,
                    // so each redraw repeats the scroll.
                    OrderTakingV2.setExpandedPosition(OrderTakingV2.this, indexPosition); // SET THE INDEXPOSITION OF THE ITEM IN ORDERLIST
                    OrderTakingV2.getOrderListView(OrderTakingV2.this).smoothScrollToPosition(indexPosition);
                    // The item comes from the activity's itemList by group index, so that list
                    // must still match the adapter's group count.
                    final OrderLines.OrderLine currentItem = OrderTakingV2.this.itemList.get(indexPosition); //CURRENT POSITION ITEM'S INFO

                    // FOR THE CHANGE OF MINI LINE MARGIN FROM EXTREMEST LEFT TO NICER VIEW
                    View linWeekSummaryMain = v.findViewById(com.evdenor.xnappsales.ulca.R.id.linWeekSummaryMain);
                    // This cast holds only while the parent of linWeekSummaryMain in
                    // week_summary_v2 is a LinearLayout.
                    LinearLayout.LayoutParams lpView = (LinearLayout.LayoutParams) linWeekSummaryMain.getLayoutParams();
                    int adjustMargin = (int) getResources().getDimension(com.evdenor.xnappsales.ulca.R.dimen.list_view_main_row_divider_margin_v2);
                    lpView.setMargins(adjustMargin, 0, adjustMargin, 0);

                    // SET THE WEEK VALUE
                    setWeekSales(currentItem, currentItem.getItemCode());

                    // Each week has two fields: tvWeekN shows getWeekN and tvWeekNN shows
                    // getWeekNN.
                    TextView tvWeek1 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek1);
                    TextView tvWeek11 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek11);

                    TextView tvWeek2 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek2);
                    TextView tvWeek22 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek22);

                    TextView tvWeek3 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek3);
                    TextView tvWeek33 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek33);

                    TextView tvWeek4 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek4);
                    TextView tvWeek44 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek44);

                    TextView tvWeek5 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek5);
                    TextView tvWeek55 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek55);

                    TextView tvWeek6 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek6);
                    TextView tvWeek66 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek66);

                    TextView tvWeek7 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek7);
                    TextView tvWeek77 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek77);

                    TextView tvWeek8 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek8);
                    TextView tvWeek88 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek88);

                    tvWeek11.setText(String.valueOf(currentItem.getWeek11()));
                    tvWeek22.setText(String.valueOf(currentItem.getWeek22()));
                    tvWeek33.setText(String.valueOf(currentItem.getWeek33()));
                    tvWeek44.setText(String.valueOf(currentItem.getWeek44()));
                    tvWeek55.setText(String.valueOf(currentItem.getWeek55()));
                    tvWeek66.setText(String.valueOf(currentItem.getWeek66()));
                    tvWeek77.setText(String.valueOf(currentItem.getWeek77()));
                    tvWeek88.setText(String.valueOf(currentItem.getWeek88()));

                    tvWeek1.setText(String.valueOf(currentItem.getWeek1()));
                    tvWeek2.setText(String.valueOf(currentItem.getWeek2()));
                    tvWeek3.setText(String.valueOf(currentItem.getWeek3()));
                    tvWeek4.setText(String.valueOf(currentItem.getWeek4()));
                    tvWeek5.setText(String.valueOf(currentItem.getWeek5()));
                    tvWeek6.setText(String.valueOf(currentItem.getWeek6()));
                    tvWeek7.setText(String.valueOf(currentItem.getWeek7()));
                    tvWeek8.setText(String.valueOf(currentItem.getWeek8()));

                }

            }
            catch (Exception ex)
            {
                // On failure the partly filled row is returned, or null if inflation itself
                // failed.
                AppLogger.logException("getChildView", ex, OrderListAdapter.class.getSimpleName());
            }
            return v;
        }

        /**
         * Returns {days since the first row's SalesDate, average SalesQty per history row}, both
         * as strings. Both are "0" when there is no cursor or no rows. If an exception is thrown
         * first, unset entries stay null.
         */
        public final String[] getSalesAvgQtyAndSalesLag(String itemCode)
        {
            Cursor c = null;
            String[] stringArray = new String[2];
            try
            {
                c = DbCommon.getSalesHistory(OrderTakingV2.this, itemCode);
                if (c == null)
                {
                    stringArray[0] = "0";
                    stringArray[1] = "0";

                }
                else
                {
                    if (c.moveToFirst())
                    {
                        // GET SALES LAG
                        String previousDate = c.getString(c.getColumnIndex("SalesDate"));
                        int daysLag = AppUtils.getDateDifference(previousDate);
                        // The sign is dropped, so a date before or after today gives the same lag.
                        stringArray[0] = String.valueOf(Math.abs(daysLag));

                        // GET RECENT SALES DATE AVERAGE PER DAY, SUM THE RECENT SALES QUANTITIES
                        String historyQty = "0";
                        int historyRows = 0;
                        do
                        {
                            // The running total is kept as a string and parsed again on each row.
                            historyQty = String.valueOf(AppUtils.parseDoubleSafe(historyQty)
                                    + AppUtils.parseDoubleSafe(String.valueOf(c.getString(c.getColumnIndex("SalesQty")))));
                            historyRows += 1;
                        } while (c.moveToNext());

                        if (historyRows <= 0)
                            stringArray[1] = "0";
                        else
                        {
                            // AVERAGE EACH DAY BY SUMMING UP ALL QTY DIVIDE BY THE ROWS
                            Double averagePerDay = AppUtils.parseDoubleSafe(historyQty) / Double.valueOf(historyRows);
                            // Example: quantities 4, 6 and 5 over 3 rows give 15 / 3 and the
                            // string "5.0". String.valueOf on a Double always keeps the decimal
                            // part.
                            stringArray[1] = String.valueOf(averagePerDay);
                        }
                    }
                    else
                    {
                        // IF NO ENTRY, RETURN ZEROS
                        stringArray[0] = "0";
                        stringArray[1] = "0";
                    }
                    // CLOSE THE CURSOR
                    c.close();
                }

            }
            catch (Exception ex)
            {
                AppLogger.logException("getSalesAvgQtyAndSalesLag", ex, OrderListAdapter.class.getSimpleName());
            }
            return stringArray;
        }


        @Override
        public int getChildrenCount(int groupInnerPosition)
        {
            // The week summary child appears only when the location sequence is 1; otherwise
            // groups have no children and do not expand.
            return (AppSettings.getLocationSeq() == 1) ? 1 : 0;
        }

        @Override
        public long getGroupId(int groupInnerPosition) {
            return groupInnerPosition;
        }

    }

}
