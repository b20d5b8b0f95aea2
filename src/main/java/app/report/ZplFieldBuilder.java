/*
 * Builds ZPL field commands (^FO position, ^FD data, ^FS end) and keeps a vertical cursor in
 * currentY that successive fields share, each advance moving it down by 30.
 */
package app.report;

public class ZplFieldBuilder {
    public int currentY = 0;

    public int getCurrentY() {
        return currentY;
    }

    /**
     * Formats a field based on flags and advances Y position if needed.
     */
    public String buildZplField(String text, int x, int y, boolean isHighlight, boolean advanceY) {
        StringBuilder zpl = new StringBuilder();
        zpl.append("^FO").append(x).append(",");

        if (y >= 0) {
            zpl.append(y);
        } else {
            zpl.append(currentY);
        }
        zpl.append("^FD").append(text).append("^FS");

        String result;
        if (isHighlight) {
            result = "^PA1,1,1,1^FS^FS" + zpl + "^PA0,0,0,0^FS^FS";
        } else {
            result = "^FO" + x + "," + currentY + "^FD" + text + "^FS";
        }

        // The cursor moves after the string is built, so this field keeps its Y and the next
        // starts 30 lower.
        if (advanceY) {
            currentY += 30;
        }

        return result;
    }

    public void advanceY() {
        this.currentY += 30;
    }
}
