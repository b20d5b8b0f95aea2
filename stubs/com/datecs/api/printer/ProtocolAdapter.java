/*
 * Stand-in for the Datecs printer SDK (com.datecs.api.printer), which no registry serves. The
 * real adapter multiplexes channels over the printer link; here every channel hands back the
 * link's own streams.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
        this.in = in;
        this.out = out;
    }

    public Channel getChannel(int number) throws IOException {
        return new Channel();
    }

    public class Channel {
        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }
    }
}
