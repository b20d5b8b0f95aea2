/*
 * Sends one block of text to a pin printer over classic Bluetooth and reports the outcome through
 * AppUtils.sendPrintResult with the caller's tag. printText builds the printer and checks the
 * default adapter and the bonded devices. It then connects through connectPrinter to the address
 * in AppConfig, waits, writes the ESC command buffer, waits again and disconnects. The status
 * field carries the result code into the finally block, so each early return and each caught
 * exception still sends one result.
 */
package app.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.util.AppConfig;
import app.util.AppUtils;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.printer.PinPrinterFactory;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.TextSetting;

import java.util.Set;

public class BluetoothPinPrinter {

    public RTPrinter printer;
    public Context context;
    /**
     * Result code sent with each print: 4 means no adapter, 5 no bonded devices, 2 sent, 0
     * interrupted during a wait, 1 any other exception.
     */
    public int status;

    public void printText(Context ctx, String text, String tag) {
        try {
            this.context = ctx;

            // A fresh printer object is made on every call, and it must exist before
            // connectPrinter, which attaches the Bluetooth interface to it.
            printer = new PinPrinterFactory().create();

            TextSetting textSetting_bill = new TextSetting();

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if(bluetoothAdapter == null){
                status = 4;
                return;
            }

            Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();

            // Only whether any device is bonded is checked; the device actually used comes from
            // AppConfig.btPrinterAddress.
            if(deviceSet.size()==0){
                status = 5;
                return;
            }

            BluetoothDevice chosenDevice = bluetoothAdapter.getRemoteDevice(AppConfig.btPrinterAddress);

            // connectPrinter rethrows connection errors, so the code below runs only once the
            // connect call has returned.
            connectPrinter(new BluetoothEdrConfigBean(chosenDevice));
            textSetting_bill.setEscFontType(null);

            if (printer != null) {
                // The calling thread blocks five seconds before writing and one second after, so a
                // print takes at least six seconds; an interrupt in either wait sets status 0.
                Thread.sleep(5000);
                Cmd cmd = new EscFactory().create();
                cmd.append(cmd.getHeaderCmd());//初始化
                cmd.setChartsetName("UTF-8");
                /******************************Text printing**************************/
                cmd.append(cmd.getTextCmd(textSetting_bill, text));
                // Five line feeds follow the text, then the header command is sent again before
                // one last line feed.
                cmd.append(cmd.getLFCRCmd());
                cmd.append(cmd.getLFCRCmd());
                cmd.append(cmd.getLFCRCmd());
                cmd.append(cmd.getLFCRCmd());
                cmd.append(cmd.getLFCRCmd());
                cmd.append(cmd.getHeaderCmd());
                cmd.append(cmd.getLFCRCmd());
                // The write is asynchronous, so status 2 records that the bytes were handed to the
                // library, not that paper came out.
                printer.writeMsgAsync(cmd.getAppendCmds());

                status = 2;

                Thread.sleep(1000);

                printer.disConnect();
            }
        }
        catch(InterruptedException ex){
            status = 0;
            ex.printStackTrace();
        }
        catch (Exception e) {
            status = 1;
            e.printStackTrace();
        } finally {
            AppUtils.sendPrintResult(this.context, status, tag);
        }
    }

    /**
     * Attaches a Bluetooth interface configured with the device bean to printer and connects; a
     * connect failure is logged and rethrown unchecked, so printText's general catch sets status
     * 1.
     */
    public final void connectPrinter(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        PrinterInterface printerInterface = new BluetoothFactory().create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        printer.setPrinterInterface(printerInterface);

        try {
            printer.connect(bluetoothEdrConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
