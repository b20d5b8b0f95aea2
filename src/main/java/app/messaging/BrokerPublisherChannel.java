package app.messaging;

import com.rabbitmq.client.Channel;

/**
 * Broker channel for a publisher that keeps its channel as mChannel; it is set on every connect
 * and is null while not connected.
 */
public class BrokerPublisherChannel extends BrokerChannel {

    public Channel mChannel;

    public BrokerPublisherChannel(String host, int port, String exchange, String exchangeType, String userName, String password, String virtualHost) {
        super(host, port, exchange, exchangeType, userName, password, virtualHost);
    }

    @Override
    public boolean connect() {
        boolean connected = super.connect();
        mChannel = channel;
        return connected;
    }
}
