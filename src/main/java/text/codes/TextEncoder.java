/*
 * Builds escape-code byte sequences around text. Each encode call appends to the shared output
 * buffer in this order: buildBody's codes, the text, buildPrefix's codes that switch bold and the
 * ! setting back off, and the terminator. toBytes then wraps everything gathered so far in a
 * header and a postfix. The header holds the indent, country and line-break commands, and the
 * postfix ends with ESC @. So encode calls must come before toBytes to be included.
 */
package text.codes;

import java.io.ByteArrayOutputStream;

public class TextEncoder extends EncoderBase {
	/**
	 * Each indent is emitted as one raw char after ESC A or ESC C; zero emits no command.
	 */
	public int leftIndent;
	public int rightIndent;
	public Country country;

	public TextEncoder(final String textString) {
		this.leftIndent = 0;
		this.rightIndent = 0;
		this.country = Country.USA;
		this.state = 1;
		this.addText(textString);
	}

	/**
	 * Both null checks run before any write, so a rejected call appends nothing to the output.
	 */
	public void encode(final String textString, final EncodingParameters encodingParameters) {
		if (textString == null) {
			throw new IllegalArgumentException("Parameter 'textString' was null.");
		}
		if (encodingParameters == null) {
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		}
		final byte[] body = this.buildBody(encodingParameters, Section.General);
		final byte[] prefix = this.buildPrefix(encodingParameters, Section.General);
		this.write(this.output, body);
		this.write(this.output, textString);
		this.write(this.output, prefix);
		this.write(this.output, EncoderBase.terminator);
	}

	public final byte[] buildPrefix(final EncodingParameters parameters, final Section section) {
		final ByteArrayOutputStream b = new ByteArrayOutputStream(128);
		if (parameters.isBold()) {
			this.write(b, String.valueOf(EncoderBase.escape) + "I0");
		}
		// Sends a zero ! parameter whenever buildBody sent a nonzero one, undoing it after the
		// text.
		if (parameters.getLevel() == 2 || parameters.getMode() == 2) {
			this.write(b, String.valueOf(EncoderBase.escape) + "!" + '\0');
		}
		return b.toByteArray();
	}

	/**
	 * With default parameters, only ESC w plus the default value precedes the text, and no closing
	 * codes follow it.
	 */
	public void encodeText(final String textString) {
		this.encode(textString, new EncodingParameters());
	}

	public final byte[] buildBody(final EncodingParameters parameters, final Section section) {
		final ByteArrayOutputStream b = new ByteArrayOutputStream(128);
		// Only the General section gets ESC w, and an empty text field falls back to
		// getDefaultValue().
		if (section == Section.General) {
			this.write(b, String.valueOf(EncoderBase.escape) + "w"
					+ (("".equals(parameters.getText())) ? this.getDefaultValue() : parameters.getText()));
		}
		if (parameters.isBold()) {
			this.write(b, String.valueOf(EncoderBase.escape) + "I1");
		}
		if (parameters.getLevel() == 2 || parameters.getMode() == 2) {
			// Flag bits: 0x20 for level 2, 0x10 for mode 2
			char param = '\0';
			// Example: level 2 with mode 1 gives 0x20, and level 2 with mode 2 gives 0x30.
			param |= (parameters.getLevel() == 2) ? '\u0020' : '\0';
			param |= (parameters.getMode() == 2) ? '\u0010' : '\0';
			this.write(b, String.valueOf(EncoderBase.escape) + "!" + param);
		}
		return b.toByteArray();
	}

	public Country getCountry() {
		return this.country;
	}

	public byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		String bodyCommand = "";
		String postfixCommand = "";
		if (this.getRightIndent() != 0) {
			// The indent is cast, not formatted, so 5 becomes char 5 rather than the digit '5'.
			final char indexValue = (char) this.getRightIndent();
			// ESC w with the default value appears only when a right indent is set.
			bodyCommand = String.valueOf(EncoderBase.escape) + "w" + this.getDefaultValue() + EncoderBase.escape + "C" + indexValue;
		}
		if (this.getLeftIndent() != 0) {
			final char indexValue2 = (char) this.getLeftIndent();
			bodyCommand = String.valueOf(bodyCommand) + EncoderBase.escape + "A" + indexValue2;
		}
		if (this.getCountry() != Country.USA) {
			// Subtracting '0' turns the digit code into its number, so Germany's '2' gives char 2.
			final char indexValue3 = (char) (this.getCountry().getCode() - '0');
			bodyCommand = String.valueOf(bodyCommand) + EncoderBase.escape + "R" + indexValue3;
		}
		if (this.hasLineBreak()) {
			bodyCommand = String.valueOf(bodyCommand) + EncoderBase.escape + "L";
			postfixCommand = EncoderBase.escape + "\u00b3";
		}
		postfixCommand = String.valueOf(postfixCommand) + EncoderBase.escape + "@";
		this.write(out, String.valueOf(EncoderBase.escape) + "EZ" + "{}{LP}" + bodyCommand);
		// Everything encode has written so far is copied in, and this method does not reset the
		// buffer.
		this.write(out, this.output.toByteArray());
		this.write(out, postfixCommand);
		return out.toByteArray();
	}

	public int getLeftIndent() {
		return this.leftIndent;
	}

	public int getRightIndent() {
		return this.rightIndent;
	}

	public enum Country {
		USA('0', "USA"),
		France('1', "France"),
		Germany('2', "Germany"),
		UK('3', "UK"),
		Denmark('4', "Denmark"),
		Sweden('5', "Sweden"),
		Italy('6', "Italy"),
		Spain('7', "Spain");

		/**
		 * Digit character that toBytes converts to its numeric value for ESC R.
		 */
		public final char code;

		private Country(final char code, final String name) {
			this.code = code;
		}

		public char getCode() {
			return this.code;
		}
	}
}
