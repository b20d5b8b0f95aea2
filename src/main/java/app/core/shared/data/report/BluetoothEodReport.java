package app.core.shared.data.report;

import app.report.EodReportBuilder;

/**
 * The end-of-day report sent through the Bluetooth printer connector: the same text as
 * EodReportBuilder builds, which the connector sends as it is.
 */
public class BluetoothEodReport extends EodReportBuilder {
}
