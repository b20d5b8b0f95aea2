package app.messaging;

import app.util.FileLogger;

import com.rabbitmq.client.AMQP;

import java.util.Map;

/**
 * Publisher whose every call blocks until the broker confirms the message or confirmTimeoutMs
 * passes.
 */
public class ConfirmedPublisher extends BrokerChannel {
    public boolean mandatory = false;
    public boolean immediate = false;
    /**
     * In milliseconds. On a nack or timeout, waitForConfirmsOrDie throws and closes the channel.
     */
    public int confirmTimeoutMs = 5000; // 5 seconds

    public ConfirmedPublisher(String host, int port, String user, String password, String virtualHost, String exchange, String exchangeType) {
        super(host, port, user, password, virtualHost, exchange, exchangeType);
    }

    /**
     *
     * @param message - Text whole String is published as message
     * @param routingKey - Routing key used for publishing
     * @param id - Success and fail code is derived with the help of id
     *           if id parameter in success it returns  id else -id on fail
     * @param headers - Headers which needs to be attached with message
     * @return  Success or fail by publishing or publishing to rabbit broker
     */
    public int publishText(String message, String routingKey, int id, Map<String, Object> headers) {

        // Encoded with the platform default charset.
        return publishBytes(message.getBytes(), routingKey, id, headers);
    }

    /**
     *
     * @param bytes - Byte array published as message
     * @param routingKey - Routing key used for publishing
     * @param id - Success and fail code is derived with the help of id
     *           if id parameter in success it returns  id else -id on fail
     * @param headers - Headers which needs to be attached with message
     * @return  Success or fail by publishing or publishing to rabbit broker
     */
    public int publishBytes(byte[] bytes, String routingKey, int id, Map<String, Object> headers) {
        // Reconnects once. If still not connected, it returns -id without publishing.
        if (!isConnected()) {
            connect();
        }
        if (isConnected()) {
            try {
                AMQP.BasicProperties properties = new AMQP.BasicProperties().builder().headers(headers).build();
                channel.basicPublish(exchange, routingKey, mandatory, this.immediate, properties, bytes);
                channel.waitForConfirmsOrDie(this.confirmTimeoutMs);
                // The sign carries the outcome: id 42 gives 42 on confirm and -42 on failure. An
                // id of 0 gives 0 either way.
                return id;
            } catch (Exception e) {
                FileLogger.logException("PublishMessage",e, ConfirmedPublisher.class.getSimpleName());
                return -id;
            }
        }
        return -id;
    }

}
