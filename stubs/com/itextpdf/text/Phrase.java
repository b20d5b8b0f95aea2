// Stand-in facade over OpenPDF (com.lowagie.text, LGPL/MPL) for the iText 5 class of this name
// (iText 5 is AGPL and is not used). Only the members the app calls; the PDF itself is written by OpenPDF.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
    public Phrase(String text, Font font) {
        super(text, font);
    }
}
