package app.bluetooth;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State shared by the device connections: server or client mode, whether the link and its streams
 * are open, and the lock that connecting and disconnecting hold so they never overlap.
 */
public abstract class BaseConnection implements PrinterChannel
{
    public final Lock lock = new ReentrantLock();
    public final boolean serverMode;
    /**
     * In offload mode a server keeps its listening socket across disconnects and does not wait
     * for a client when connecting.
     */
    public boolean offloadMode = false;
    public volatile boolean connected = false;
    public volatile boolean streamsOpen = false;

    public BaseConnection(boolean serverMode)
    {
        this.serverMode = serverMode;
    }

    public boolean isServerMode()
    {
        return serverMode;
    }

    public boolean isClientMode()
    {
        return !serverMode;
    }

    @Override
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Called by disconnect, with the lock held, before the streams and sockets are closed.
     */
    public void closeConnection(boolean forceNow)
    {
        streamsOpen = false;
    }

    @Override
    public boolean connect() throws IOException
    {
        lock.lock();
        try
        {
            if (!connected)
                connect2();
            return connected;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void disconnect()
    {
        disconnect(false);
    }

    public abstract int read(byte[] buffer) throws IOException;

    public abstract void disconnect(boolean forceNow);

    @Override
    public abstract void write(byte[] buffer) throws IOException;

    public abstract String getDescription();

    public abstract String getTypeName();

    public abstract boolean hasData();

    public abstract boolean waitForConnection();

    /**
     * Opens the link itself (the caller holds the lock); returns whether it is connected.
     */
    public abstract boolean connect2() throws IOException;
}
