package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.presales.finalise.InvoiceWriter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The promotions applied to the transaction in progress, read-only: one row per promotion line
 * that the save would store (a positive amount, or a positive quantity for the free-goods types
 * 4 and 7). Order routes (3 and 4) read OrderTransaction.orderLines, the other routes the invoice
 * writer's promotion lines. Started from the order, invoice and return summaries.
 */
public class PromotionSummary extends XnappBaseActivity {

    public ListView summaryListView;
    public ArrayList<String> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_summary);
        try {
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            int routeType = RouteControlDao.getRouteType();
            ArrayList<OrderTransaction.OrderLine> lines = routeType == 3 || routeType == 4
                    ? OrderTransaction.orderLines : InvoiceWriter.promotionLines;
            for (OrderTransaction.OrderLine line : lines) {
                boolean quantityType = line.getLineType() == 4 || line.getLineType() == 7;
                if (!quantityType && line.getLineAmount() > 0.0 || quantityType && line.getLineQuantity() > 0.0) {
                    String code = line.getPromoCode() != null && line.getPromoCode().length() > 0
                            ? line.getPromoCode() : String.valueOf(line.getLineFlag());
                    rows.add(code + "  " + (quantityType
                            ? AppUtils.formatDecimal(line.getLineQuantity()) + " " + (line.getItemCode() != null ? line.getItemCode() : "")
                            : AppUtils.formatDecimal(line.getLineAmount())));
                }
            }
            summaryListView = (ListView) findViewById(R.id.listPromotionSummary);
            summaryListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, PromotionSummary.class.getSimpleName());
        }
    }
}
