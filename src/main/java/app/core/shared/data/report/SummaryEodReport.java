package app.core.shared.data.report;

import android.content.Context;

import app.data.SalesReportRepository;
import app.report.EodReportBuilder;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;

/**
 * The summary end-of-day report: the salesman header with the month-to-date goal block, then the
 * brand-wise sales summary, without the per-document details. Written to EndDayReport.txt like
 * the full report.
 */
public class SummaryEodReport extends EodReportBuilder {

    @Override
    public String buildReport(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            this.app = context;
            this.salesDb = new SalesReportRepository(this.app);
            this.app2 = (XnappPreSalesMain) this.app.getApplicationContext();
            this.receipts = new ArrayList<ReceiptRow>();
            this.transactions = new ArrayList<TransactionRow>();
            this.creditSaleRows = new ArrayList<CreditSaleRow>();
            this.voids = new ArrayList<VoidRow>();
            this.brandings = new ArrayList<BrandingRow>();

            this.appendHeader(sb);
            this.appendBrandSummary(sb);

            AppUtils.writeTextFile(sb.toString(), "EndDayReport.txt");
        } catch (Exception ex) {
            FileLogger.logException("buildReport", ex, SummaryEodReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
