package app.messaging;

import app.util.AppLogger;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

/**
 * One connection and channel to the RabbitMQ broker, with the exchange the subclasses publish to
 * or bind under. The channel is put in confirm mode, so publishers can wait for the broker's ack.
 * The constructor takes the values in the order the callers pass them from LocationConfig: host,
 * port, exchange name, exchange type ("direct"), user, password, virtual host.
 */
public class BrokerChannel {

    public String host;
    public int port;
    public String exchange;
    public String exchangeType;
    public String userName;
    public String password;
    public String virtualHost;

    public Connection connection;
    public Channel channel;

    public BrokerChannel(String host, int port, String exchange, String exchangeType, String userName, String password, String virtualHost) {
        this.host = host;
        this.port = port;
        this.exchange = exchange;
        this.exchangeType = exchangeType;
        this.userName = userName;
        this.password = password;
        this.virtualHost = virtualHost;
    }

    public boolean isConnected() {
        return channel != null && channel.isOpen();
    }

    /**
     * Opens the connection and channel, declares the exchange and turns on publisher confirms.
     * An open channel is kept. Failures are logged and give false.
     */
    public boolean connect() {
        if (isConnected()) {
            return true;
        }
        disconnect();
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(host);
            factory.setPort(port);
            factory.setUsername(userName);
            factory.setPassword(password);
            factory.setVirtualHost(virtualHost);
            factory.setConnectionTimeout(30000);
            // the broker threads must not keep the process alive
            factory.setThreadFactory(runnable -> {
                Thread thread = new Thread(runnable, "broker-" + exchange);
                thread.setDaemon(true);
                return thread;
            });
            connection = factory.newConnection();
            channel = connection.createChannel();
            channel.exchangeDeclare(exchange, exchangeType, true);
            channel.confirmSelect();
            return true;
        } catch (Exception e) {
            AppLogger.logException("connect", e, getClass().getSimpleName());
            disconnect();
            return false;
        }
    }

    public void disconnect() {
        try {
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (Exception e) {
            AppLogger.logException("disconnect", e, getClass().getSimpleName());
        }
        channel = null;
        connection = null;
    }
}
