package app.messaging;

import app.util.AppConfig;
import app.util.FileLogger;

import com.rabbitmq.client.AMQP;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Confirmed publisher that prefixes every routing key with AppConfig.sqlConnectionName and reports
 * a boolean.
 */
public class RoutedPublisher extends BrokerPublisherChannel {

    public boolean mandatory = false;
    public boolean immediate = false;
    /**
     * In milliseconds. On a nack or timeout, waitForConfirmsOrDie throws and closes the channel.
     */
    public int confirmTimeoutMs = 5000; // 5 seconds

    public RoutedPublisher (String host, int port, String user, String password, String virtualHost, String exchange, String exchangeType) {
        super(host, port, user, password, virtualHost, exchange, exchangeType);
    }

    /**
     * @param message - Text String is published as message
     * @param routingKey - Routing key which will be prefixed with AppConfig.sqlConnectionName
     * @param headers - Headers which needs to be attached with message
     * @return  Success or fail by publishing or publishing to rabbit broker
     */
    public boolean publishText (String message, String routingKey, Map<String, Object> headers) {

        // Encoded with the platform default charset, which is UTF-8 on Android.
        return publishBytes(message.getBytes(), routingKey, headers);
    }

    /**
     * @param bytes - Byte array published as message
     * @param routingKey - Routing key which will be prefixed with AppConfig.sqlConnectionName
     * @param headers - Headers which needs to be attached with message
     * @return  Success or fail by publishing or publishing to rabbit broker
     */
    public boolean publishBytes (byte[] bytes, String routingKey, Map<String, Object> headers) {
        try {
            if(!isConnected()){
                connect();
            }
            if(isConnected()) {
                try {
                    AMQP.BasicProperties properties = new AMQP.BasicProperties().builder().headers(headers).build();
                    // With connection name "db1" and key "chat", the message is published under
                    // "db1.chat".
                    mChannel.basicPublish(exchange, AppConfig.sqlConnectionName + "." + routingKey, mandatory, this.immediate, properties, bytes);
                    mChannel.waitForConfirmsOrDie(this.confirmTimeoutMs);
                    return true;
                } catch (IOException e) {
                    FileLogger.logException("PublishMessage2", e, getClass().getSimpleName());
                    return false;
                } catch (InterruptedException e) {
                    FileLogger.logException("PublishMessage1", e, getClass().getSimpleName());
                    Thread.currentThread().interrupt();
                    return false;
                } catch (TimeoutException e){
                    // confirm timed out: reported as failure without logging
                } catch (Exception e) {
                    FileLogger.logException("PublishMessage3", e, getClass().getSimpleName());
                }
                return false;
            }
            // Reached only when connect() left the channel unusable. The call then returns false.
            FileLogger.logWithTag("Inside publishMessage mChannel was null",getClass().getSimpleName());
        }
        catch(Exception e)
        {
            FileLogger.logException("publishMessage",e, RoutedPublisher.class.getSimpleName());
        }
        return false;
    }
}
