/*
 * Writes order lines to a semicolon-separated CSV file in the export directory and returns the
 * file's path. exportPod sets the context and a timestamp in fields before calling buildCsv, which
 * reads both, so buildCsv depends on that order. The same timestamp names the file and fills each
 * row's PO number column. The chosen file name is also stored in a global constant.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines;
import app.data.CustomerData;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class PodCsvExporter
{
    public Context context;
    public String dateStamp;

    public PodCsvExporter()
    {
    }

    public String exportPod(Context context, ArrayList<OrderLines.OrderLine> items)
    {
        this.context = context;
        // Minute-level stamp; a second export within the same minute reuses the name, and the
        // delete below replaces the earlier file.
        dateStamp = AppUtils.formatCurrentDate("ddMMYYHHmm");
        StringBuilder data = buildCsv(items);
        AppConstants.csvFileName = "POD" + dateStamp + ".csv";

        String filePath = AppConstants.exportDirectory + "/" + AppConstants.csvFileName;
        File log = new File(filePath);
        if (log.exists()) {
            log.delete();
        }

        // Write failures are logged inside writeFile, so the path is returned even when the file
        // was not written.
        writeFile(log, data);
        return filePath;

    }

    public final StringBuilder buildCsv(ArrayList<OrderLines.OrderLine> items)
    {
        StringBuilder line = null;
        try {
            line = new StringBuilder();

            line.append(context.getString(R.string.LblTextCSV_CodeStore));
            line.append(";");
            line.append(context.getString(R.string.LblTextCSV_PONO));
            line.append(";");
            line.append(context.getString(R.string.LblTextCSV_Barcode));
            line.append(";");
            line.append(context.getString(R.string.LblTextCSV_QTY));
            line.append(";");
            line.append(context.getString(R.string.LblTextCSV_ModalKarton));
            line.append("\n");

            for (int k = 0; k < items.size(); k++) {
                // Store code column uses the last six characters of the customer code
                String storeCode = CustomerData.getCustomerCode().substring(CustomerData.getCustomerCode().length() - 6);

                // The factor is truncated to int before use; for example, 3 cases with a factor of
                // 12 give a total of 36.
                int factor = (int)UomConverter.getConversionFactor(this.context, items.get(k).getItemCode());
                double count = items.get(k).getCaseQuantity();
                double total = count * (double)factor;
                // Quantity is cast to int, dropping any fraction, and the total is formatted with
                // no decimals and commas removed so the number cannot split a column.
                line.append(storeCode).append(";")
                        .append("POD").append(this.dateStamp).append(";")
                        .append(items.get(k).getBarcode()).append(";")
                        .append((int)items.get(k).getQuantity()).append(";")
                        .append(AppUtils.formatDoubleLocalized(total, 0).replace(",", "")).append("\n");
            }
        }
        catch (Exception e) {
            FileLogger.logException("getItemHeaderLabels",e,PodCsvExporter.class.getSimpleName());
        }

        return line;
    }

    public final void writeFile(File file, StringBuilder data)
    {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.append(data);
        } catch (Exception e) {
            FileLogger.logException("createCSV", e, this.getClass().getSimpleName());
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                FileLogger.logException("createCSV-finally", e, PodCsvExporter.class.getSimpleName());
            }
        }
    }
}
