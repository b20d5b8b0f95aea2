package app.util;

import android.content.DialogInterface;

/**
 * The OK button of the app's message dialogs: logs the tap and closes the dialog.
 */
public class DialogOkHandler implements DialogInterface.OnClickListener {
    public String message;

    public DialogOkHandler(String message) {
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileLogger.writeTaggedLog("OK Clicked for " + message, DialogOkHandler.class.getSimpleName(), 3, "NAV");
        dialog.dismiss();
    }
}
