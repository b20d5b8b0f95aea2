package shared.common.core.data;

import android.content.Context;
import android.database.Cursor;

import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * A customer's month-to-date sales figures for one channel (document source), as the customer B2B
 * dashboard shows them: CustomerSalesInfo's month-to-date look-ups, reached by the customer code.
 */
public class SalesData {

    /**
     * The id of the customer with this code: the session customer's id when the code is its code,
     * otherwise read from RtCustomer; -2 (no customer) when no row has the code.
     */
    public static int customerIdOf(Context context, String customerCode) {
        if (customerCode != null && customerCode.equals(CustomerData.getCustomerCode())) {
            return CustomerData.getCustomerId();
        }
        int customerId = -2;
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?",
                    new String[]{customerCode});
            if (cursor != null && cursor.moveToFirst()) {
                customerId = cursor.getInt(0);
            }
        } catch (Exception e) {
            FileLogger.logException("customerIdOf", e, SalesData.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return customerId;
    }

    /** Invoices this month, less those returned in full. */
    public static double getInvoiceCount(Context context, String customerCode, int channelId) {
        return CustomerSalesInfo.computeMtdBillCount(context, customerIdOf(context, customerCode), channelId);
    }

    /** Net sales this month (invoices less returns). */
    public static double getTotalSales(Context context, String customerCode, int channelId) {
        return CustomerSalesInfo.computeMtdNetSales(context, customerIdOf(context, customerCode), channelId);
    }

    /** The value of this month's invoices, net of returns; divided by the invoice count it gives the average invoice. */
    public static double getTotalInvoiceValue(Context context, String customerCode, int channelId) {
        return CustomerSalesInfo.computeMtdNetSales(context, customerIdOf(context, customerCode), channelId);
    }

    /** The date of the customer's last unreturned invoice this month (yyyy-MM-dd), empty when none. */
    public static String getSalesSummary(Context context, String customerCode, int channelId) {
        return CustomerSalesInfo.findLastBillDate(context, customerIdOf(context, customerCode), channelId);
    }
}
