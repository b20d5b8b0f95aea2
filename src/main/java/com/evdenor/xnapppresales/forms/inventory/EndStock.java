/*
 * Loads end stock rows from EndStockQuery into StockItem objects, shows them through a
 * StockBatchAdapter and prints them from the footer toolbar. onCreate sets up the toolbars and
 * shows the A4 item only for an A4 license with min tender 1. It then runs initViews, which
 * creates the query and list view and loads the stock. The print items call sendReport, which
 * formats items with a report class picked by location code and license note and sends the text to
 * one of three printer classes, or builds a PDF for the A4 item. The items list is the state
 * shared by loading and printing.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BluetoothPrinterConnector;
import app.adapter.StockBatchAdapter;
import app.data.AppSettings;
import app.data.PricingSettings;
import app.printing.BluetoothPrinter2;
import app.printing.LabelPrinter;
import app.sales.report.EndStockPdfReport;
import app.sales.report.EndStockQuery;
import app.sales.report.EndStockReport;
import app.sales.report.EndStockReport2;
import app.sales.report.EndStockReport3;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import app.model.StockItem;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class EndStock extends XnappBaseActivity {
	public EndStockQuery stockDb;
	public ListView listView;
	/**
	 * Rows shown in the list and passed to every report; loadStock clears and refills it, so
	 * printing uses the latest load.
	 */
	public ArrayList<StockItem> items = new ArrayList<StockItem>();

	public void sendReport(boolean isRowPrint) {
		try {
			// Text path: the listed location codes use EndStockReport. Otherwise the license note
			// picks EndStockReport3 when it contains the A4 constant, else EndStockReport2.
			if (!isRowPrint) {
				String scType = AppSettings.getLicenseNote();
				String strUserLoc = AppSettings.getLocationCode();
				String receipt = "";
				if (strUserLoc.equals("RSDN") || strUserLoc.equals("07")
						|| strUserLoc.equals("14") || strUserLoc.equals("01")
						|| strUserLoc.equals("19") || strUserLoc.equals("17")
						|| strUserLoc.equals("AFIA")) {
					EndStockReport report = new EndStockReport();
					receipt = report.writeEndStock(items);
				} else {
					if (scType.contains(AppConstants.LICENSE_A4_PRINT)) {
						EndStockReport3 report = new EndStockReport3();
						receipt = report.generate(this, items);
					} else {
						EndStockReport2 report = new EndStockReport2();
						receipt = report.printEndStock(items);
					}
				}
				// Printer choice rereads the license note: two notes use BluetoothPrinter2, one
				// uses BluetoothPrinterConnector unless the printer type is 7, and the rest go to
				// LabelPrinter.
				if (AppSettings.getLicenseNote().equalsIgnoreCase("AUJAN_JOR")
						|| AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ALT_PRINTER)
				) {
					BluetoothPrinter2 bluetoothPrinter2 = new BluetoothPrinter2(this);
					bluetoothPrinter2.printLabel("", receipt, "");
				} else {
					if (PricingSettings.getPrinterType() != 7 && AppSettings.getLicenseNote().equalsIgnoreCase("ABBAR")) {
						BluetoothPrinterConnector blc = new BluetoothPrinterConnector(this);
						blc.startConnection(receipt, "");
					} else {
						LabelPrinter label = new LabelPrinter(this);
						label.printLabel(receipt, "", "");
					}
				}
			} else {
				// PDF path runs only under the same condition that shows the A4 toolbar item, and
				// only on API 19 or later; otherwise nothing happens.
				if (AppSettings.getLicenseNote().contains(AppConstants.LICENSE_A4_PRINT) && AppSettings.getMinTender() == 1) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						EndStockPdfReport report = new EndStockPdfReport();
						report.printEndStock(this, items);
					}
				}
			}
		} catch (Exception ex) {
			// Errors from any branch are logged and swallowed, so a failed print leaves the screen
			// as it was.
			FileLogger.logException("btnPrint", ex, EndStock.class.getSimpleName());
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem itm) {
		try {
			// Other ids return false as unhandled; the print ids return true even when printing
			// failed, since sendReport catches its own exceptions.
			switch (itm.getItemId()) {
				case R.id.toolbar_Print:
					sendReport(false);
					break;
				case R.id.toolbar_PrintA4:
					sendReport(true);
					break;
				default:
					return false;
			}
		} catch (Exception ex) {
			FileLogger.logException("onOptionsItemSelected2", ex, EndStock.class.getSimpleName());
		}

		return true;
	}

	public final void initViews() {
		try {
			stockDb = new EndStockQuery(this);
			listView = (ListView) findViewById(R.id.listView_EndStock);
			items = new ArrayList<StockItem>();

			TextView tvCount = (TextView) findViewById(R.id.tvCount);
			// Loads before the label is written so the count matches, e.g. twelve cursor rows give
			// "Count : 12".
			loadStock();
			if (tvCount != null) {
				tvCount.setText(getString(R.string.LblText_Count) + " : " + items.size());
			}

			// Assigns a gestureDetector field that this class does not declare.
			gestureDetector = new GestureDetector(this);
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, EndStock.class.getSimpleName());
		}
	}

	public final void loadStock() {
		try {
			items.clear();
			String itemDescription = "ItemDescription";
			String itemDescriptionA = "ItemDescriptionA";
			// For a non-empty language setting other than the English label, the two description
			// columns swap so the alternate one is tried first.
			if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				itemDescription = "ItemDescriptionA";
				itemDescriptionA = "ItemDescription";
			} else {
				itemDescription = "ItemDescription";
				itemDescriptionA = "ItemDescriptionA";
			}
			Cursor c = stockDb.getEndStock();
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						StockItem item = new StockItem();
						String itemCode = c.getString(c.getColumnIndex("ItemCode"));
						item.setItemCode(itemCode);
						// Uses the preferred description unless it is null or empty; e.g. after
						// the swap, an empty ItemDescriptionA falls back to ItemDescription.
						item.setItemDescription((c.getString(c.getColumnIndex(itemDescription)) != null
								&& c.getString(c.getColumnIndex(itemDescription)).length() != 0)
								? c.getString(c.getColumnIndex(itemDescription))
								: c.getString(c.getColumnIndex(itemDescriptionA)));
						// Qty is parsed with parseDoubleSafe and also turned into a display string
						// by UomConverter for this item code; damage follows the same two steps.
						double goodQty = AppUtils.parseDoubleSafe(c.getString(c.getColumnIndex("Qty")));
						item.setQty(goodQty);
						item.setDisplayQty(UomConverter.setAutoSOWithFlag(this, itemCode, goodQty, false));
						double dmgQty = AppUtils.parseDoubleSafe(c.getString(c.getColumnIndex("DMGQty")));
						item.setDamageQty(dmgQty);
						item.setDisplayDamage(UomConverter.setAutoSOWithFlag(this, itemCode, dmgQty, false));
						item.setUnitsOfMeasure(c.getString(c.getColumnIndex("UnitsOfMeasure")));
						items.add(item);
					} while (c.moveToNext());
				}
				// Closed inside the null check, whether rows were read or the cursor was empty.
				c.close();
			}
			// A new adapter is set on each load, so the list always shows the current items.
			StockBatchAdapter adapter = new StockBatchAdapter(this, items, false, false);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		} catch (Exception ex) {
			FileLogger.logException("loadEndRequest", ex, EndStock.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_stock);
		setupToolbars(true, false, true, false, false, new int[]{R.id.toolbar_PrintA4, R.id.toolbar_Print}, null, getString(R.string.TitleText_VanEndStock));
		String scType = AppSettings.getLicenseNote();
		// Same condition that sendReport(true) checks before building the PDF.
		if (scType.contains(AppConstants.LICENSE_A4_PRINT) && AppSettings.getMinTender() == 1) {
			footerToolbar.getMenu().findItem(R.id.toolbar_PrintA4).setVisible(true);
		} else {
			footerToolbar.getMenu().findItem(R.id.toolbar_PrintA4).setVisible(false);
		}
		initViews();
		// Queries again after initViews; because loadStock clears items first, each row appears
		// once.
		loadStock();
	}

}
