/*
 * Reads the free-good lines of one customer's sales order document from the application database.
 */
package app.zaldalix;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * 
 * This class is for execute query of ZaldaLix.
 * 
 */

public class ZaldaLixQuery {
	public XnappPreSalesMain app;

	/**
	 * Requires a context whose application object is XnappPreSalesMain; the cast throws otherwise.
	 */
	public ZaldaLixQuery(Context ctx) {
		app = (XnappPreSalesMain) ctx.getApplicationContext();
	}



	/**
	 * Returns item code, description, order quantity and fulfill quantity of the free-good detail
	 * lines from the highest InternalDocumentNo among the customer's headers with that document
	 * number. It returns null if the query throws. orderId is bound to both ? placeholders, and
	 * the caller owns the cursor and must close it.
	 */
	public Cursor queryZaldaLix(int customerId, String orderId) {
		Cursor cursor = null;
		try {
			String strQuery = "SELECT C.ItemCode, C.ItemDescription, A.OrderQuantity,"
					+ " A.FulfillQuantity"
					+ " FROM RtSOFDetail As A"
					+ " INNER JOIN  RtSOFHeader As B"
					+ " ON A.InternalDocumentNo = B.InternalDocumentNo"
					+ " INNER JOIN  RtProduct AS C"
					+ " ON A.ItemNumber = C.ItemNumber"
					+ " WHERE A.IsFreeGood = 1"
					+ " AND B.CustomerID = "
					+ customerId
					+ " AND B.DocumentNumber = ?"
					+ " AND A.InternalDocumentNo = (SELECT MAX(InternalDocumentNo) FROM RtSOFHeader "
					+ "WHERE CustomerID = "
					+ customerId
					+ " AND DocumentNumber = ?)";
			System.out.println("strQuery");
			cursor = app.database.rawQuery(strQuery, new String[] { orderId, orderId });
		} catch (Exception e) {
			FileLogger.logException("getZaldaLixDeicit", e,
					ZaldaLixQuery.class.getSimpleName());
		}
		return cursor;
	}
}
