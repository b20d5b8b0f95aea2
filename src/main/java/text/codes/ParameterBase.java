/*
 * Holds public formatting fields whose defaults are empty text, not bold, and level and mode 1.
 * TextEncoder changes its output only for bold or a value of 2.
 */
package text.codes;

public abstract class ParameterBase {
	public String text;
	public boolean bold;
	public int level;
	public int mode;

	public ParameterBase() {
		this.text = "";
		this.bold = false;
		this.level = 1;
		this.mode = 1;
	}

	public String getText() {
		return this.text;
	}

	public int getLevel() {
		return this.level;
	}

	public boolean isBold() {
		return this.bold;
	}

	public int getMode() {
		return this.mode;
	}
}
