package com.evdenor.xnapppresales;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Host setting, not app code: the platform's PdfDocument draws its pages natively, which the host (Robolectric) lacks
 * (every page failed with "document is closed!"). This shadow (robolectric.properties) gives each page a bitmap canvas
 * and writes the pages as a real PDF with OpenPDF: the texts drawn at their places (the host's canvas keeps them), or
 * the page's picture where the host draws natively.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    private final List<Bitmap> pages = new ArrayList<>();
    private final List<Canvas> canvases = new ArrayList<>();
    private Bitmap current;
    private Canvas currentCanvas;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        currentCanvas = new Canvas(current);
        return page.newInstance(currentCanvas, info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
        canvases.add(currentCanvas);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws Exception {
        Document document = new Document(new Rectangle(595, 842), 0, 0, 0, 0);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i);
            document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
            document.newPage();
            Object drawn = Shadow.extract(canvases.get(i));
            if (drawn instanceof ShadowCanvas && ((ShadowCanvas) drawn).getTextHistoryCount() > 0) {
                PdfContentByte page = writer.getDirectContent();
                for (int t = 0; t < ((ShadowCanvas) drawn).getTextHistoryCount(); t++) {
                    ShadowCanvas.TextHistoryEvent text = ((ShadowCanvas) drawn).getDrawnTextEvent(t);
                    page.beginText();
                    page.setFontAndSize(font, text.paint == null || text.paint.getTextSize() <= 0 ? 9 : text.paint.getTextSize());
                    page.setTextMatrix(text.x, bitmap.getHeight() - text.y);
                    page.showText(text.text);
                    page.endText();
                }
                continue;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            Image image = Image.getInstance(png.toByteArray());
            image.scaleAbsolute(bitmap.getWidth(), bitmap.getHeight());
            document.add(image);
        }
        document.close();
    }

    @Implementation
    protected void close() {
    }
}
