// Stand-in facade over OpenPDF (com.lowagie.text, LGPL/MPL) for the iText 5 class of this name
// (iText 5 is AGPL and is not used). Only the members the app calls; the PDF itself is written by OpenPDF.
package com.itextpdf.text;

public class BaseColor {
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);

    private final java.awt.Color color;

    public BaseColor(int red, int green, int blue) {
        this.color = new java.awt.Color(red, green, blue);
    }

    /** The OpenPDF colour this one hands on as. */
    public java.awt.Color toAwt() {
        return color;
    }
}
