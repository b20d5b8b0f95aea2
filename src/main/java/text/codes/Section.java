package text.codes;

/**
 * The part of a document an encoder writes. General is the running text.
 */
public enum Section {
	General
}
