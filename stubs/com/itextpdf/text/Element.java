// Stand-in facade over OpenPDF (com.lowagie.text, LGPL/MPL) for the iText 5 class of this name
// (iText 5 is AGPL and is not used). Only the members the app calls; the PDF itself is written by OpenPDF.
package com.itextpdf.text;

public interface Element {
    int ALIGN_LEFT = com.lowagie.text.Element.ALIGN_LEFT;
    int ALIGN_MIDDLE = com.lowagie.text.Element.ALIGN_MIDDLE;
}
