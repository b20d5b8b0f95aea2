package app.core.shared.data.report;

import app.report.EodReportBuilder;

/**
 * The detailed end-of-day report: every section of EodReportBuilder, down to each document,
 * collection and void of the day.
 */
public class DetailedEodReport extends EodReportBuilder {
}
