package app.core.common.data.format;

import app.sales.report.LoadSheetReport;

/**
 * The load sheet of the ABBAR licence in its load sheet formats other than 7 and 10: the
 * fixed-width load sheet of LoadSheetReport (items with load and alternative quantities, weight
 * and totals), built by buildReport from the sheet rows.
 */
public class LoadSheetFormatReport extends LoadSheetReport {
}
