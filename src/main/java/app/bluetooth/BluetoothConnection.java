/*
 * Wraps an Android Bluetooth RFCOMM link as a connection with byte-level read, write and teardown.
 * The constructor resolves the default adapter and a remote device from an address. A client opens
 * its socket in connect2, which fills the shared inputStream and outputStream fields that read,
 * write and hasData use. A server takes its socket from serverSocket.accept. A second,
 * handler-based mode reports numbered link states, with connect(BluetoothDevice) doing its work on
 * a new thread; disconnect closes everything under the inherited lock and clears the fields.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ConnectionLock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends BaseConnection
{
    // Standard Bluetooth SerialPortService ID, UUID for connection
    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public BluetoothServerSocket serverSocket = null;
    public BluetoothSocket socket = null;
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public DataInputStream inputStream = null;
    public DataOutputStream outputStream = null;
    public String address = "00:00:00:00:00:00"; // address of the bluetooth device we are connecting to

    /**
     * Throws when the device has no Bluetooth adapter or the adapter is switched off, so a
     * constructed object holds an enabled adapter and a device looked up from address.
     */
    public BluetoothConnection(boolean serverMode, String address)  throws Exception
    {
        super(serverMode);

        this.address = address;

        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null)
            throw new Exception("Bluetooth not supported on device.");

        if (!adapter.isEnabled())
            throw new Exception("Bluetooth on device not enabled.");

        device = adapter.getRemoteDevice(address);
    }

    public static BluetoothConnection createClient(String address) throws Exception
    {
        return new BluetoothConnection(false, address);
    }

    // Link states reported to the handler as message 1 (arg1 = state): 0 none, 1 waiting, 2
    // connecting, 3 connected. Message 4 carries the connected device's name under "device_name".
    public Handler handler;
    /**
     * Volatile because the thread started by connect(BluetoothDevice) writes it while other
     * threads read it through getState.
     */
    public volatile int state = 0;

    /**
     * Client whose device is given later to connect(BluetoothDevice); the link states go to
     * handler.
     */
    public BluetoothConnection(Context context, Handler handler) throws Exception
    {
        this(false, "00:00:00:00:00:00");
        this.handler = handler;
    }

    /**
     * Records the state and, when a handler is set, posts message 1 with the state in arg1 and -1
     * in arg2.
     */
    public void setState(int newState)
    {
        state = newState;
        if (handler != null)
            handler.obtainMessage(1, newState, -1).sendToTarget();
    }

    public int getState()
    {
        return state;
    }

    /**
     * Ready to connect: the link is waiting (state 1).
     */
    public void start()
    {
        setState(1);
    }

    /**
     * Connects to device on a new thread: state 2 at once, then 3 and the device name once
     * connected, or back to 1 when the connection fails.
     */
    public void connect(final BluetoothDevice target)
    {
        // The device and address are replaced before the thread starts, so connect2 and
        // getDescription both use the new target.
        device = target;
        address = target.getAddress();
        setState(2);
        new Thread(new Runnable()
        {
            public void run()
            {
                boolean ok = false;
                try
                {
                    // An IOException leaves ok false, so the else branch below moves the state
                    // from 2 back to 1 rather than leaving it at 2.
                    ok = connect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                if (ok)
                {
                    if (handler != null)
                    {
                        // The name message is posted before state 3 from the same thread, so a
                        // receiver gets the device name ahead of the connected state.
                        Message msg = handler.obtainMessage(4);
                        Bundle bundle = new Bundle();
                        bundle.putString("device_name", target.getName());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                    setState(3);
                }
                else
                    setState(1);
            }
        }).start();
    }

    public void write(byte b) throws IOException
    {
        write(new byte[]{b});
    }

    /**
     * Closes the link at once and reports state 0.
     */
    public void stop()
    {
        // With forceNow, disconnect gives up at once if the lock is busy; the state is set to 0
        // either way.
        disconnect(true);
        setState(0);
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        // Returns what DataInputStream.read gives, the count of bytes read or -1 at end of stream,
        // blocking until data arrives; inputStream must first be set by connect2 or
        // waitForConnection.
        return inputStream.read(buffer);
    }

    @Override
    public void disconnect(boolean forceNow)
    {
        boolean doit = true;
        // Worked case: with forceNow, loops is 0, so a failed tryLock takes it to -100 and the
        // loop ends without sleeping; otherwise loops starts at Integer.MAX_VALUE and each failed
        // attempt takes off 100 and sleeps 100 ms.
        int loops = Integer.MAX_VALUE;

        if(forceNow)
            loops = 0;

        // In forceNow mode, try to acquire the lock only once without sleeping.
        // In regular mode, keep retrying every 100ms until the lock is acquired.
        while(doit)
        {
            if (ConnectionLock.tryLock(lock, 0L))
            {
                try
                {
                    // Only an open link is closed down; when isConnected is false the lock is
                    // simply released again.
                    if (isConnected())
                    {
                        // Call disconnect function
                        closeConnection(forceNow);

                        // Close input stream
                        try
                        {
                            // Each close has its own try, so an exception from one still lets the
                            // later closes run and the fields be cleared.
                            if (inputStream != null)
                                inputStream.close();
                        }
                        catch(Exception e)
                        {
                        }

                        // Close output stream
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                        }
                        catch(Exception e)
                        {
                        }

                        // Close socket
                        try
                        {
                            if (socket != null)
                                socket.close();
                        }
                        catch(Exception e)
                        {
                        }

                        // Close server socket
                        try
                        {
                            // In offload mode the server socket and its field are kept through the
                            // disconnect; only the accepted socket and its streams are closed.
                            if (! offloadMode)
                            {
                                if (serverSocket != null)
                                    serverSocket.close();
                            }
                        }
                        catch(Exception e)
                        {
                        }

                        inputStream = null;
                        outputStream = null;
                        socket = null;

                        if (!offloadMode)
                            serverSocket = null;

                        // Mark device as disconnected
                        connected = false;
                        streamsOpen = false;
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    // Released in finally so an exception during teardown cannot leave the lock
                    // held.
                    ConnectionLock.unlock(lock);
                }

                // Done
                doit = false;
            }
            else
            {
                // Failed to get the lock
                loops -= 100;

                if (loops <= 0)
                    doit = false;
                else
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Exception ignore)
                    {

                    }
                }
            }
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException
    {
        // Flushes after every write so each buffer goes to the socket at once; write(byte) passes
        // through here as a one-byte array.
        outputStream.write(buffer);
        outputStream.flush();
    }

    @Override
    public String getDescription()
    {
        String ret = "";

        // Server mode adds one line, client mode adds a heading and the target address, and if
        // neither mode check is true nothing is added.
        if (isServerMode())
        {
            // Show server configuration as a description
            ret += "Bluetooth Server Mode\r\n";
        }
        else
        {
            // Show client configuration as a description
            if (isClientMode())
            {
                ret += "Bluetooth Client Settings\r\n";
                ret += "Target Address: ";
                ret += address;
            }
        }

        return ret;
    }

    @Override
    public String getTypeName()
    {
        return "Bluetooth " + (isServerMode() ? "(Server)" : "(Client)");
    }

    @Override
    public boolean hasData()
    {
        try
        {
            // available() counts bytes readable without blocking; any exception, including a null
            // inputStream before a connection, is swallowed and reported as no data.
            if (inputStream.available() > 0)
                return true;
        }
        catch(Exception e)
        {

        }

        return false;
    }

    @Override
    public boolean waitForConnection() {
        try
        {
            {
                // accept blocks until a client connects; any exception here, including a null
                // serverSocket, makes the method return false, and connected is not changed on
                // either path.
                socket = serverSocket.accept();
                inputStream = new DataInputStream(socket.getInputStream());
                outputStream = new DataOutputStream(socket.getOutputStream());
            }
        }
        catch(Exception e)
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean connect2() throws IOException
    {
        boolean ret = true;

        // Connect to the device
        if (isServerMode())
        {
            // Wait for a connection to occur; skipped in offload mode
            if (! offloadMode)
            {
                // connected is set true in server mode whether or not accept ran, and the stream
                // fields are left as they are.
                socket = serverSocket.accept();
            }

            connected = true;
        }
        else
        {
            try{
                // An IOException from creating or connecting the socket is caught here, so the
                // null check on the streams below decides the result.
                socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                socket.connect();

                inputStream = new DataInputStream(socket.getInputStream());
                outputStream = new DataOutputStream(socket.getOutputStream());
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            // On failure the socket is closed and cleared; connected and streamsOpen then both
            // follow ret, and the method returns connected.
            if (inputStream == null || outputStream == null)
            {
                ret = false;

                try
                {
                    if (socket != null)
                        socket.close();
                }
                catch(Exception e)
                {
                }

                socket = null;
            }
            else
            {
                ret = true;
            }

            connected = ret;
            streamsOpen = ret;
        }

        return connected;
    }
}
