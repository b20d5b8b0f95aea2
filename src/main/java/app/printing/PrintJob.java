/*
 * Encodes text with TextEncoder and sends it on a new thread to the printer at
 * AppConfig.btPrinterAddress. It reports a status through AppUtils.sendPrintResult: 2 after the
 * write, a ten-second pause and a disconnect; 0 if the thread is interrupted; 1 for any other
 * exception. The text and data fields keep the last job's input and encoded bytes.
 */
package app.printing;

import android.content.Context;
import android.os.Looper;

import app.util.AppConfig;
import app.util.AppUtils;
import app.bluetooth.BluetoothConnection;
import app.bluetooth.PrinterChannel;
import text.codes.EncodingParameters;
import text.codes.TextEncoder;

public class PrintJob {

    public Context context;
    public PrinterChannel channel;
    public int status;
    public byte[] data=new byte[]{0x00};
    public String text;

    public PrintJob(Context context) {
        this.context = context;
    }
    public void print(final String x, final String result){
        text=x;
        Thread t=new Thread(new Runnable()
        {
            public void run()
            {
                PrinterChannel ch = null;
                int jobStatus = getStatus(PrintJob.this);
                try {
                    Looper.prepare();
                    data=new byte[]{0x00};
                    TextEncoder encoder = new TextEncoder("j");
                    EncodingParameters param = new EncodingParameters();
                    encoder.encodeText(x);
                    byte[] bytes = encoder.toBytes();
                    data = bytes;

                    channel=null;
                    channel = ch = BluetoothConnection.createClient(AppConfig.btPrinterAddress);
                    if(!ch.isConnected()){ch.connect();}
                    ch.write(bytes);
                    // An interrupt during this pause ends the job with status 0 before the channel
                    // is disconnected.
                    Thread.sleep(10000);

                    ch.disconnect();
                    jobStatus = setStatus(PrintJob.this, 2);
                }catch (InterruptedException e){jobStatus = setStatus(PrintJob.this, 0);e.printStackTrace();
                    }catch (Exception e){jobStatus = setStatus(PrintJob.this, 1);e.printStackTrace();
                    }finally {
                    // A successful job has already disconnected, so the channel is closed here
                    // only after a failure; the result is reported on every path.
                    if(ch!=null&&jobStatus!=2){try{ch.disconnect();}catch(Exception e){e.printStackTrace();}}
                    AppUtils.sendPrintResult(getContext(PrintJob.this),
                            jobStatus, result);

                }
            }
        });
        t.start();

    }
    public static int getStatus(PrintJob printJob) {
        return printJob.status;
    }

    public static Context getContext(PrintJob printJob) {
        return printJob.context;
    }

    public static int setStatus(PrintJob printJob, int status) {
        printJob.status = status;
        return status;
    }
}
