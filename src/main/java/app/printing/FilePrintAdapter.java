/*
 * Lets the Android print framework print an existing file by streaming its bytes unchanged into
 * the print destination. onLayout describes the document by the file's name and reports the layout
 * as changed, and onWrite then copies the whole file regardless of the requested pages.
 */
package app.printing;

import android.annotation.TargetApi;
import android.os.Build;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class FilePrintAdapter extends PrintDocumentAdapter {
    /**
     * Source file, opened afresh on each onWrite call.
     */
    public File file;

    public FilePrintAdapter(File file) {
        this.file = file;
    }

    @Override
    public void onLayout(android.print.PrintAttributes oldAttributes,
                         android.print.PrintAttributes newAttributes,
                         android.os.CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         android.os.Bundle metadata) {
        // A cancelled layout is reported and no document info is built; otherwise onLayoutFinished
        // gets true, marking the layout as changed so the framework goes on to request a write.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Describe the document to the print framework
        PrintDocumentInfo pdi = new PrintDocumentInfo
                .Builder(this.file.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();

        //Call the Layout Finished Callback
        callback.onLayoutFinished(pdi, true);
    }

    @Override
    public void onWrite(android.print.PageRange[] pageRanges,
                        android.os.ParcelFileDescriptor destination,
                        android.os.CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // The page ranges and cancellation signal are not consulted; the full file is copied and
        // ALL_PAGES reported.
        InputStream in = null;
        int tries = 0;

        // Copies the file once and stops at the first error
        while (tries <= 3) {
            try {
                in = new FileInputStream(this.file);
                OutputStream out = new FileOutputStream(destination.getFileDescriptor());
                byte[] buffer = new byte[1024];

                int size;

                while ((size = in.read(buffer)) > 0)
                    out.write(buffer, 0, size);

                // Reported only after the last buffer is written; a read or write error skips it
                // and calls onWriteFailed with the exception message instead.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                tries++;
                break;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.onWriteFailed(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onWriteFailed(e.getMessage());
            } finally {
                // The input stream is closed whatever the outcome, and a close error is ignored so
                // it cannot mask the reported result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                    in = null;
                }
            }

            break;
        }
    }
}
