package app.core.shared.data.report;

import android.content.Context;

import app.report.EodReportBuilder;
import app.report.ItemwiseSummaryReport;
import app.util.AppUtils;
import app.util.FileLogger;

/**
 * The itemized end-of-day report: the full EodReportBuilder report followed by the item-wise
 * sales summary of the day (one line per item with quantity, value and free goods). The item
 * summary is also added to EndDayReport.txt after the report.
 */
public class ItemizedEodReport extends EodReportBuilder {

    @Override
    public String buildReport(Context context) {
        StringBuilder sb = new StringBuilder(super.buildReport(context));
        try {
            String items = new ItemwiseSummaryReport().buildReport(context);
            if (items != null) {
                sb.append(this.lineBreak).append(items);
                // The report itself is already in the file; the item summary is added after it.
                AppUtils.writeTextFile(this.lineBreak + items, "EndDayReport.txt");
            }
        } catch (Exception ex) {
            FileLogger.logException("buildReport", ex, ItemizedEodReport.class.getSimpleName());
        }
        return sb.toString();
    }
}
