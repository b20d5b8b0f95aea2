package text.codes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects printer command bytes. The text given to addText is the encoder's default value, the
 * one its commands fall back to when the parameters give none; a default value with a line break
 * in it asks for line-break mode. Strings are written one byte per character (ISO-8859-1), so
 * command characters such as '\u00b3' stay single bytes.
 */
public abstract class EncoderBase {
	public static final char escape = '\u001b';
	/**
	 * Ends each encoded piece of text.
	 */
	public static final String terminator = "\r\n";

	public int state;
	public String defaultValue = "";
	public final ByteArrayOutputStream output = new ByteArrayOutputStream();

	public void addText(final String text) {
		this.defaultValue = (text == null) ? "" : text;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public boolean hasLineBreak() {
		return this.defaultValue.indexOf('\n') >= 0;
	}

	public void write(final ByteArrayOutputStream out, final byte[] data) {
		out.write(data, 0, data.length);
	}

	public void write(final ByteArrayOutputStream out, final String text) {
		this.write(out, text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
