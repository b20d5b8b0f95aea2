package com.evdenor.xnapppresales.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.data.LocationConfig;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

/**
 * MainMenu's receiver for the print results that AppUtils.sendPrintResult broadcasts while the app
 * runs. It shows the result of the jobs that no screen's own receiver takes: the ones sent without
 * a document number (the screens' receivers skip those), and status 8, which carries the e-mail
 * result message in the document-number extra. Results with a document number are left to the
 * printing screen's receiver, which also updates the print log.
 */
public class PrintBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!"com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT".equalsIgnoreCase(intent.getAction()))
                return;
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;
            int status = extras.getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
            String document = extras.getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");
            if (document == null)
                document = "";

            FileLogger.logWithTag("PrintBroadcastReciever- status->" + status + "::document->" + document, getClass().getName());

            String message = null;
            if (status == 8) {
                message = document;
            } else if (document.equals("")) {
                switch (status) {
                    case 0:
                        message = context.getString(R.string.Msg_ConnectionError);
                        break;
                    case 1:
                        message = context.getString(R.string.Msg_PrintError);
                        break;
                    case 2:
                        message = LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PRINT_MODE_XML) ? "XML Created" : context.getString(R.string.Msg_PrintCompleted);
                        break;
                    case 3:
                        message = context.getString(R.string.Msg_Unabletoconnect);
                        break;
                    case 4:
                        message = context.getString(R.string.Msg_Bluetoothnotsuppored);
                        break;
                    case 5:
                        message = context.getString(R.string.Msg_NopairedPrinter);
                        break;
                    case 6:
                        message = AppConfig.btPrinterAddress + context.getString(R.string.Msg_Notpairedlist);
                        break;
                    case 7:
                        message = context.getString(R.string.Msg_SendMsgtoprinter);
                        break;
                }
            }

            if (message != null && !message.equals(""))
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            FileLogger.logException("onReceive", e, getClass().getSimpleName());
        }
    }
}
