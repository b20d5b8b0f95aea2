package com.evdenor.xnapppresales.forms;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.FileLogger;
import app.data.PromotionQueries;
import app.data.VoidTransaction;
import app.data.TaxCalculator;
import app.data.LocationConfig;
import app.core.model.PreOrderManager;
import app.core.model.OrderLines;
import app.data.OrderTransaction;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2  {
    public static int orderType;
    public static boolean preOrder;
    public static ArrayList<PreOrderManager.PreOrderItem> preOrderItems = new ArrayList<>();

    public boolean contextFlag = false;
    public int categoryId = 0, prevTransactionKey = -1;
    public String currentFilter = "";
    public VoidTransaction itemAdapter = null;
    public int selectedIndex = 0;
    public String photoFileName = "";

    public boolean fullFill = false;
    public int orderStatus = 0;

    public Button unitButton = null;

    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;
    public String scannerName = "Barcode Scanner";
    public String cycleCount = "";
    public int count = 0;

    public String currentCycleValue = "";

    public int numberOfLinesInFile = 0;

    public final ArrayList<String> cycleValues = new ArrayList<>();
    public int currentIndex = 0;
    public int prevSelectedPosition = -1;
    public OrderTransaction database;
    public PreOrderManager currentOrder;
    public int customerId;

    public static boolean filterRefreshPending = false;
    public String selectedSetQtyUom = "";

    public final Handler bluetoothHandler = new Handler() {

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://Connection state
                    switch (msg.arg1) {
                        case 0:
                        case 1:
                            showToastOnUiThread("NOT CONNECTED");
                            break;
                        case 2:
                            showToastOnUiThread("CONNECTING...");
                            break;
                        case 3://When device connected
                            showToastOnUiThread("CONNECTED");
                            break;
                        case 4://When error
                            showToastOnUiThread("ERROR OCCURRED");
                            break;
                    }
                    break;
                case 2://When data received from device
                    collapseKeyPad();
                    byte[] data = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer hold this read, so decoding stops
                    // there rather than at the array's end.
                    String extractedData = new String(data, 0, msg.arg1, StandardCharsets.UTF_8);

                    // A literal backslash followed by n is turned into a real newline before the
                    // string is filtered.
                    if (extractedData.contains("\\n"))
                        extractedData = extractedData.replace("\\n", "\n");

                    // Everything from the first carriage return on is dropped, so "123\r\n"
                    // becomes "123".
                    if (extractedData.contains("\r"))
                        extractedData = extractedData.substring(0, extractedData.indexOf("\r"));

                    // A whitespace-only read counts as no scan and only restores the previously
                    // expanded group.
                    if (!extractedData.trim().equals("")) {
                        filterScannedResult(extractedData, false);
                    } else {
                        // Barcode string is empty (no scan)
                        if (selectedGroup != -1) {
                            // Restore the previously selected group
                            groupList.expandGroup(selectedGroup);
                            listPanel.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    // This runs after every data message, whether or not anything was scanned.
                    bi300Service.a("OK");
                    break;
                case 4:
                    scannerName = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    public DialogInterface activeDialog;


    public Handler quotaHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FileLogger.writeTaggedLog("messageHandler :  " + msg.what, QuotaMessageHandler.class.getSimpleName(), 5, "TRACE");

            String errMsg;

            // 31: quota update failed because of the network
            if (msg.what == 31)
                errMsg = getResources().getString(R.string.Msg_Quota_Update_Network_Error);
            else
                errMsg = AppUtils.getSyncErrorMessage(msg.what);

            // The progress dialog is closed before any outcome, including the early returns below.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (!errMsg.isEmpty()) {
                FileLogger.writeTaggedLog("messageHandler : error " + errMsg, QuotaMessageHandler.class.getSimpleName(), 5, "TRACE");
                Toast.makeText(OrderTakingV2.this, errMsg, Toast.LENGTH_LONG).show();
                // With a pending location query, an error ends here; with none, the flow still
                // goes on to the signature or picture step.
                if (!lastQuery.isEmpty())
                    return;
            } else if (errMsg.isEmpty() && msg.what == 1) {
                // A success with a pending query only clears it and reports the update; a success
                // without one resets the promotion quota first.
                if (!lastQuery.isEmpty()) {
                    lastQuery = "";
                    FileLogger.writeTaggedLog("messageHandler updateLocationPromotionQuota" + getString(R.string.LblText_Location_QuotaUpdated), QuotaMessageHandler.class.getSimpleName(), 5, "TRACE");
                    Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Location_QuotaUpdated), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    PromotionQueries.resetPromotionQuota(OrderTakingV2.this);
                    FileLogger.writeTaggedLog("messageHandler resetPromotionQuota", QuotaMessageHandler.class.getSimpleName(), 5, "TRACE");
                }
            } else if (!(errMsg.isEmpty() && msg.what == 0 && lastQuery.isEmpty()))
                return;

            promptSignatureOrPicture();
        }
    };

    public ArrayList<String> categoryNames;
    public Button actionButton,btnPriceOkSmall;

    public static ArrayList<OrderLines.CapQuota> capQuotaList;

    /**
     * Always returns the same line it was given. On an exception the error is logged and the line
     * is returned partly updated.
     */
    public static OrderLines.OrderLine updateOrderQuantities(Context mContext, double transactionQuantity, OrderLines.OrderLine presoldOrder) {
        try {
            presoldOrder.setQuantity(transactionQuantity);
            // The pre-order quantity follows the ordered quantity only while the static preOrder
            // flag is set.
            if (preOrder)
                presoldOrder.setPreOrderQuantity(transactionQuantity);

            presoldOrder.setBaseQuantity(transactionQuantity);
            // For example, a quantity of 2 with pack size 12 and unit divisor 4 displays as 6.0.
            double tempDouble = transactionQuantity * (presoldOrder.getPackSize() / presoldOrder.getUnitDivisor());
            tempDouble = tempDouble * 1000d / 1000d;

            presoldOrder.setDisplayAmount(String.valueOf(tempDouble));

            // Update line totals
            tempDouble = (presoldOrder.getGrossUnit() + presoldOrder.getTaxUnit()) * presoldOrder.getUnitFactor();

            // For example, gross 10, tax 1, discount 2, extra 0.5 and unit factor 3 give a line
            // total of 33 and a net total of 28.5.
            double tempDoubleMinusDiscount = presoldOrder.getUnitFactor() * (presoldOrder.getGrossUnit() + presoldOrder.getTaxUnit() - presoldOrder.getDiscountUnit() + presoldOrder.getExtraUnit());

            presoldOrder.setLineTotal(tempDouble);
            presoldOrder.setNetTotal(tempDoubleMinusDiscount);

            // Tax is applied only when flag 519 is 1. It is applied at header level when printer
            // lines is 1, otherwise per line, and the line amount is then scaled by the unit
            // factor.
            if (LocationConfig.getFlag519() == 1) {
                if (LocationConfig.getPrinterLines() == 1) {
                    new TaxCalculator(mContext).applyHeaderTax(presoldOrder, mContext);
                } else {
                    TransactionBase.calculateTax(presoldOrder, mContext);
                }
                presoldOrder.setLineAmount(presoldOrder.getLineAmount() * presoldOrder.getUnitFactor());
            }
        } catch (Exception ex) {
            FileLogger.logException("updateOrderQuantities", ex, mContext.getClass().getSimpleName());
        }
        return presoldOrder;
    }



}
