package app.util;

public class FlagHolder {

	/**
	 * This field is static and mutable, so any assignment changes the value for every reader in
	 * the process.
	 */
	public static int defaultMode = 1;
}
