package app.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.util.AppUtils;
import app.util.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves the daily collection report as a PDF (DailyCollectionReport.pdf in the app's PDF folder):
 * the same text that CollectionReport3 builds for the printer, set in a fixed-width font on A4
 * pages, 70 lines to a page.
 */
public class ReportPrinter {

    public static final String FILE_NAME = "DailyCollectionReport.pdf";
    private static final int LINES_PER_PAGE = 70;

    /** Builds the report from the collection rows and writes the PDF; returns its path, or "" on failure. */
    public String print(Context context, ArrayList<HashMap<String, String>> rows) {
        PdfDocument pdf = new PdfDocument();
        String path = "";
        try {
            String text = new CollectionReport3().generateOrderReport(context, rows);
            String[] lines = (text == null ? "" : text).split("\r\n|\r|\n", -1);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextSize(7.5f);

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            int pages = Math.max(1, AppUtils.getPageCount(lines.length, LINES_PER_PAGE));
            int line = 0;
            for (int p = 0; p < pages; p++) {
                PdfDocument.Page page = pdf.startPage(pageInfo);
                Canvas canvas = page.getCanvas();
                float y = 40;
                for (int i = 0; i < LINES_PER_PAGE && line < lines.length; i++, line++) {
                    canvas.drawText(lines[line], 30, y, paint);
                    y += 11;
                }
                pdf.finishPage(page);
            }
            File to = AppUtils.preparePdfFile(FILE_NAME);
            FileOutputStream out = new FileOutputStream(to);
            try {
                pdf.writeTo(out);
            } finally {
                out.close();
            }
            path = to.getAbsolutePath();
        } catch (Exception e) {
            FileLogger.logException("print", e, ReportPrinter.class.getSimpleName());
        } finally {
            pdf.close();
        }
        return path;
    }
}
