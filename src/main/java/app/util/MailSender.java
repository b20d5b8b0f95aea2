package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends a report by mail: the device's mail app gets the addresses, the subject, the report number
 * as the text and the report files as attachments (shared through the app's FileProvider).
 * send returns false when there is nothing to send or no app takes the mail.
 */
public class MailSender {
    public String[] recipients;
    public String subject;
    public String reportNumber;

    public MailSender(String[] recipients, String subject, String reportNumber) {
        this.recipients = recipients;
        this.subject = subject;
        this.reportNumber = reportNumber;
    }

    public boolean send(String[] filePaths) {
        Context context = AppUtils.appContext;
        if (context == null || recipients == null || recipients.length == 0) {
            return false;
        }
        try {
            ArrayList<Uri> attachments = new ArrayList<>();
            if (filePaths != null) {
                for (String path : filePaths) {
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    if (!file.isFile()) {
                        file = new File(AppConstants.storagePath, path);
                    }
                    if (file.isFile()) {
                        attachments.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                    }
                }
            }
            Intent mail = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            mail.setType(attachments.isEmpty() ? "text/plain" : "application/octet-stream");
            mail.putExtra(Intent.EXTRA_EMAIL, recipients);
            mail.putExtra(Intent.EXTRA_SUBJECT, subject);
            mail.putExtra(Intent.EXTRA_TEXT, reportNumber == null ? "" : reportNumber);
            if (attachments.size() > 1) {
                mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            } else if (attachments.size() == 1) {
                mail.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
            }
            mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mail.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(mail);
            return true;
        } catch (Exception ex) {
            FileLogger.logException("send", ex, MailSender.class.getSimpleName());
            return false;
        }
    }
}
