// Stand-in facade over OpenPDF (com.lowagie.text, LGPL/MPL) for the iText 5 class of this name
// (iText 5 is AGPL and is not used). Only the members the app calls; the PDF itself is written by OpenPDF.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
    public enum FontFamily {
        HELVETICA(com.lowagie.text.Font.HELVETICA);

        final int code;

        FontFamily(int code) {
            this.code = code;
        }
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.code, size, style, color == null ? null : color.toAwt());
    }
}
