package app.data.report;

import app.model.StockItem;
import app.sales.report.LoadRequestBatchReport;

import java.util.ArrayList;

/**
 * The load request printed in shift mode: the load request of LoadRequestBatchReport (items with
 * a quantity, total request value, load-limit warning), saved to LoadRequestLRBatch.txt.
 */
public class LoadRequestShiftReport extends LoadRequestBatchReport {

    /** The stock allowance (multiplier) of the request. */
    public void setAllowance(double allowance) {
        setOutstandingBalance(allowance);
    }

    /** The route's maximum load value. */
    public void setLoadLimit(double loadLimit) {
        setCreditLimit(loadLimit);
    }

    public String buildReport(ArrayList<StockItem> items) {
        return exportLoadRequestBatch(items);
    }
}
