// Stand-in facade over OpenPDF (com.lowagie.text, LGPL/MPL) for the iText 5 class of this name
// (iText 5 is AGPL and is not used). Only the members the app calls; the PDF itself is written by OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {
    private PdfWriter() {
    }

    /** Attaches an OpenPDF writer to the document; it writes the PDF into out once the document opens. */
    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream out)
            throws com.lowagie.text.DocumentException {
        return com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
    }
}
