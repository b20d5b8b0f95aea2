package app.util;

public class FlagHolder {

	/**
	 * This field is static and mutable, so any assignment changes the value for every reader in
	 * the process.
	 */
	public static int defaultMode = 1;

	// Transaction types: an order (order taking) is 1, an invoice 2.
	public static final int TRANSACTION_ORDER = 1;

	// Quota type that checks the budget like type 2.
	public static int quotaMode = 3;

	// 1 shows the CSQ value in the order line instead of the first lag value.
	public static int csqMode = 0;
}
