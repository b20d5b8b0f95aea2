/*
 * Carries out the OK button of the order-status confirm dialog. For a cancel action it voids or
 * removes the selected order request, then either refreshes the list or opens NoSales when the
 * customer has no transaction left. Whatever the action, when LocationConfig.getMaxRetries() is 1
 * it shows a progress dialog and starts a ResultRunnable thread. That thread's result reaches
 * OrderRequestStatus.handler, which dismisses the dialog. All values come from the constructor and
 * stay fixed.
 */
package com.evdenor.xnapppresales.forms.orderrequest;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.data.CustomerData;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PromotionQueries;
import app.data.VoidTransaction;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.NoSales;
import com.evdenor.xnappsales.ulca.R;

/**
 * One instance is built per dialog by OrderRequestStatus.showConfirmDialog, holding the row's
 * values as they were when the dialog was opened.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * The owning activity: its dbHelper, handler and progressDialog are read and written here, and
     * ResultRunnable reaches the handler through this field.
     */
    public final OrderRequestStatus screen;
    /**
     * 1 runs the cancel steps; 0, used for the remarks-only dialog, skips them and leaves only the
     * quota step below.
     */
    public final int actionType;
    public final int requestStatus;
    public final int transactionKey;
    public final int customerId;

    public ConfirmClickListener(OrderRequestStatus ctx, int actionType, int requestStatus, int transactionKey, int customerId) {
        screen = ctx;
        this.actionType = actionType;
        this.requestStatus = requestStatus;
        this.transactionKey = transactionKey;
        this.customerId = customerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (actionType == 1) {
                // Re-requisition rows (4 and 5) already hold a transaction, so it is voided and
                // the previous transaction updated before the request's confirmation is cleared;
                // other statuses take the else branch.
                if (requestStatus == 4 || requestStatus == 5) {
                    OrderTransaction transactionControl = new OrderTransaction(screen);
                    VoidTransaction voidTransaction = new VoidTransaction(screen);

                    voidTransaction.updateVoidIndicator(transactionKey);

                    transactionControl.updatePreviousTransaction(transactionKey, true, customerId);

                    screen.dbHelper.clearRequestConfirmation(transactionKey);

                    // When the customer still has a transaction, the list is refreshed in place by
                    // calling the activity's onResume, which reloads rows unless a filter is
                    // active.
                    if(DbCommon.checkTransactionExists(screen,customerId))
                    {
                        Toast.makeText(screen,screen.getString(R.string.Msg_UpdateSuccess),Toast.LENGTH_SHORT).show();
                        screen.onResume();
                    }
                    else
                    {
                        // With no transaction left, customer details, the latest visit key and the
                        // division ID are set up before NoSales is started, so that screen opens
                        // with this customer's context.
                        CustomerData customerData = new CustomerData(screen);
                        customerData.loadCustomerDetails(customerId);

                        CustomerOperations customerOperations = new CustomerOperations(screen);
                        int visitKey = customerOperations.getMaxVisitKeyByCustomer(customerId);

                        //VisitKey to DBCSTOPCONTROL
                        DbCstOpControl.setVisitKey(visitKey);

                        DbCommon.updateDivisionID(customerId, screen);
                        Intent intent = new Intent(screen, NoSales.class);
                        intent.putExtra(NoSales.callingScreenKey,"ORDER_REQUEST_STATUS");
                        screen.startActivity(intent);
                    }


                } else {
                    // Statuses other than 4 and 5, such as 1 from an Unconfirmed row: the
                    // promotion quota is updated before the request row is removed, while its
                    // transaction key is still present.
                    PromotionQueries.updatePromotionQuota(screen, transactionKey, customerId);

                    screen.dbHelper.removeRequest(transactionKey);
                    // Only status 1 leads on to the refresh or NoSales step; any other status ends
                    // after the removal.
                    if (requestStatus == 1) {
                        if(DbCommon.checkTransactionExists(screen,customerId))
                        {
                            Toast.makeText(screen,screen.getString(R.string.Msg_UpdateSuccess),Toast.LENGTH_SHORT).show();
                            screen.onResume();
                        }
                        else
                        {
                            CustomerData customerData = new CustomerData(screen);
                            customerData.loadCustomerDetails(customerId);

                            CustomerOperations customerOperations = new CustomerOperations(screen);
                            int visitKey = customerOperations.getMaxVisitKeyByCustomer(customerId);

                            //VisitKey to DBCSTOPCONTROL
                            DbCstOpControl.setVisitKey(visitKey);

                            DbCommon.updateDivisionID(customerId, screen);
                            Intent intent = new Intent(screen, NoSales.class);
                            intent.putExtra(NoSales.callingScreenKey,"ORDER_REQUEST_STATUS");
                            screen.startActivity(intent);
                        }

                    }
                }
            }

            // This check sits outside the actionType test, so it also runs for the remarks-only
            // dialog.
            if (LocationConfig.getMaxRetries() == 1) {
                FileLogger.writeTaggedLog("Cancel - Ok clicked ",this.getClass().getSimpleName(), 5,"TRACE");
                screen.progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.LblText_Location_QuotaLoading));
                // The quota reset runs off the UI thread; the handler later dismisses
                // progressDialog and shows the outcome.
                new Thread(new ResultRunnable(this)).start();
            }
        } catch (Exception e) {
            FileLogger.logException("showAlertDialog - ok clicked", e, ConfirmClickListener.class.getSimpleName());
        }

        // Outside the try, so the dialog is dismissed even after a logged exception.
        dialog.dismiss();
    }
}
