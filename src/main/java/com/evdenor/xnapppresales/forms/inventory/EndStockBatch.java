/*
 * Shows end stock per batch number as string maps in an ItemListAdapter and prints them as a text
 * receipt. onCreate builds the toolbar with one print item and calls initViews. initViews chooses
 * the description column order by language, creates the query and the row list, and loads the
 * rows. loadBatches depends on those fields being set first. The print item turns rows into text
 * with EndStockBatchReport and sends it to LabelPrinter.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ItemListAdapter;
import app.printing.LabelPrinter;
import app.sales.report.EndStockBatchReport;
import app.sales.report.EndStockQuery;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EndStockBatch extends XnappBaseActivity {
	public EndStockQuery stockDb;
	public ListView listView;
	public ArrayList<HashMap<String, String>> rows;
	/**
	 * Map keys by index: 0 description, 1 item code, 2 and 3 display quantities, 4 batch number, 5
	 * and 6 raw quantities. loadBatches and the adapter arguments rely on these positions.
	 */
	public String[] columnNames = {"ItemDescription", "ItemCode", "DisplayQty", "DisplayDamage", "BatchNumber", "Qty", "Damage"};
	public float[] columnWeights = {4, 1, 1, 1, 1};
	public String primaryDescKey;
	public String secondaryDescKey;

	@Override
	public boolean handleCustomMenuItem(MenuItem itm) {
		try {
			switch (itm.getItemId()) {
				case R.id.toolbar_Print:
					printBatch();
					break;
				default:
					return false;
			}
		} catch (Exception ex) {
			FileLogger.logException("onOptionsItemSelected2", ex, EndStockBatch.class.getSimpleName());
		}

		return true;
	}

	public void printBatch() {
		try {
			EndStockBatchReport report = new EndStockBatchReport();
			// Formats whatever rows currently holds, so the receipt matches the last load.
			String receipt = report.generate(rows);
			LabelPrinter label = new LabelPrinter(this);
			label.printLabel(receipt, "", "");
		} catch (Exception ex) {
			FileLogger.logException("btnPrint", ex, EndStockBatch.class.getSimpleName());
		}
	}

	public final void initViews() {
		try {
			primaryDescKey = "ItemDescription";
			secondaryDescKey = "ItemDescriptionA";
			// An empty, missing or English language setting keeps ItemDescription first; any other
			// value tries ItemDescriptionA first.
			if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				primaryDescKey = "ItemDescription";
				secondaryDescKey = "ItemDescriptionA";
			} else {
				primaryDescKey = "ItemDescriptionA";
				secondaryDescKey = "ItemDescription";
			}

			stockDb = new EndStockQuery(this);
			listView = (ListView) findViewById(R.id.listView_EndStockBatch);
			rows = new ArrayList<>();
			TextView tvCount = (TextView) findViewById(R.id.tvCount);

			if (tvCount != null) {
				// Rows load only when the count view exists; loadBatches needs stockDb, rows and
				// both description keys set above.
				loadBatches();
			}
			tvCount.setText(getString(R.string.LblText_Count) + " : " + rows.size());
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, EndStockBatch.class.getSimpleName());
		}
	}

	public final void loadBatches() {
		try {
			// Cleared first, so repeated loads never duplicate rows.
			rows.clear();
			Cursor c = stockDb.getEndStockBatch();
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						HashMap<String, String> row = new HashMap<>();
						String itemCode = c.getString(c.getColumnIndex("ItemCode"));
						row.put(columnNames[1], itemCode);
						// The preferred description is used unless null or empty, then the other
						// column fills in.
						if (c.getString(c.getColumnIndex(primaryDescKey)) != null && c.getString(c.getColumnIndex(primaryDescKey)).length() != 0) {
							row.put(columnNames[0], c.getString(c.getColumnIndex(primaryDescKey)));
						} else {
							row.put(columnNames[0], c.getString(c.getColumnIndex(secondaryDescKey)));
						}
						double goodQty = AppUtils.parseDoubleSafe(c.getString(c.getColumnIndex("Qty")));
						// Raw quantities go through truncateDecimals, while the display keys get
						// UomConverter strings for the same parsed value.
						row.put(columnNames[5], AppUtils.truncateDecimals(goodQty));
						row.put(columnNames[2], UomConverter.setAutoSOWithFlag(this, itemCode, goodQty, false));
						double dmgQty = AppUtils.parseDoubleSafe(c.getString(c.getColumnIndex("DMGQty")));
						row.put(columnNames[6], AppUtils.truncateDecimals(dmgQty));
						row.put(columnNames[3], UomConverter.setAutoSOWithFlag(this, itemCode, dmgQty, false));
						// Batch number is copied exactly as the cursor returns it, null included.
						row.put(columnNames[4], c.getString(c.getColumnIndex("BatchNumber")));
						rows.add(row);
					} while (c.moveToNext());
				}
				// Closed inside the null check after reading, including when the cursor had no
				// rows.
				c.close();
			}

			// columnNames.length - 3 is 4 with the seven keys here, so changing the key list also
			// changes this argument.
			ItemListAdapter adapter = new ItemListAdapter(this, R.layout.common_listview_extend, columnNames, rows, columnWeights, columnNames.length - 3, -1, new int[]{2, 3, 4});
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		} catch (Exception ex) {
			FileLogger.logException("loadEndRequest", ex, EndStockBatch.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_stock_batch);
		setupToolbars(true, false, true, false, false, new int[]{R.id.toolbar_Print}, null, getString(R.string.TitleText_VanEndStockBatch));
		initViews();
		// Runs the query again after initViews; the clear at the start of loadBatches keeps each
		// row single.
		loadBatches();
	}

}
