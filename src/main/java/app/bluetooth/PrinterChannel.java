package app.bluetooth;

import java.io.IOException;

/**
 * A link to a printer that a print job opens, writes its bytes to and closes.
 */
public interface PrinterChannel {

    boolean isConnected();

    /**
     * Opens the link unless it is already open; returns whether it is open afterwards.
     */
    boolean connect() throws IOException;

    void write(byte[] buffer) throws IOException;

    /**
     * Closes the link, waiting for any operation in progress to finish.
     */
    void disconnect();
}
