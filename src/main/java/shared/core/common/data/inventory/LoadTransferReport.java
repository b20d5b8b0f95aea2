package shared.core.common.data.inventory;

import app.sales.report.LoadTransferPrinter;

/**
 * The load transfer report (add-on, off-load, damages and spoils sections with the load check)
 * of LoadTransferPrinter, under the name LoadTransferMain uses.
 */
public class LoadTransferReport extends LoadTransferPrinter {
}
