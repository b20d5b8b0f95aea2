package app.core.shared.data.report;

import app.report.EodReportBuilder;

/**
 * The end-of-day report EndDayMenu prints for most licences: the full daily sales activity report
 * (header, documents, collections, totals and brand summary) that EodReportBuilder builds.
 */
public class DefaultEodReport extends EodReportBuilder {
}
