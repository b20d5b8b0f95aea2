// Stand-in facade over OpenPDF (com.lowagie.text, LGPL/MPL) for the iText 5 class of this name
// (iText 5 is AGPL and is not used). Only the members the app calls; the PDF itself is written by OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
    public PdfPCell(Phrase phrase) {
        super(phrase);
    }

    public void setBackgroundColor(BaseColor color) {
        super.setBackgroundColor(color == null ? null : color.toAwt());
    }
}
