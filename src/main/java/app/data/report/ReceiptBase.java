package app.data.report;

/**
 * Base of the order receipt of this package: the receipt base of app.report (context and the
 * LineItem that OrderReport prints).
 */
public class ReceiptBase extends app.report.ReceiptBase {
}
