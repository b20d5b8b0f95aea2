package app.sales.report;

import app.model.StockItem;

import java.util.ArrayList;

/**
 * The van stock report printed when no licence or location has its own layout: the plain
 * one-type van stock text of VanStockReport3, saved to VanStock.txt and returned.
 */
public class DefaultVanStockReport extends VanStockReport3 {

    public String generate(int vanStockType, ArrayList<StockItem> stockItems) {
        return saveReport(vanStockType, stockItems);
    }
}
