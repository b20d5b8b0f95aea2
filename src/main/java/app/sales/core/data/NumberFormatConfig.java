package app.sales.core.data;

/** The decimal places of amounts under the name the price list printout reads them by. */
public class NumberFormatConfig extends app.data.DecimalSettings {}
