/*
 * Keeps a durable queue bound to a broker exchange and turns each delivery on it into local chat
 * database writes and Android broadcasts. connect() runs the base connection first, then declares
 * the queue, binds the location code and session id, and registers an inline consumer with manual
 * acknowledgement. That consumer reads the Sender, ChatStatus and Message_Id headers, acks
 * messages sent by this device's own session without processing them, and switches on ChatStatus
 * to create or update groups, store chat rows, and record delivery or read receipts. bindGroup and
 * unbindGroup reuse the base connection to add or remove one group routing key, and bindRoutingKey
 * adds any key. The channel and exchange come from BrokerChannel, and the handler reads the
 * ChatState singleton and MainMenu.sessionId as shared state.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;

import app.chat.ChatDatabase;
import app.chat.ChatState;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.FileLogger;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.evdenor.xnapppresales.forms.MainMenu;

import java.io.IOException;
import java.util.HashMap;

public class MessageConsumer extends BrokerChannel {

    /**
     * Name of the queue that connect, bindGroup and unbindGroup declare and that every bind,
     * unbind and consume call targets.
     */
    public String queueName;
    /**
     * Used for two things: a new ChatDatabase is opened with it on every delivery, and each
     * broadcast is sent through it.
     */
    public Context context;

    public MessageConsumer(String host, int port, String user, String password, String virtualHost,
                           String exchange, String exchangeType, String queueName, Context context) {
        super(host, port, user, password, virtualHost, exchange, exchangeType);
        this.queueName = queueName;
        this.context = context;
    }

    /**
     * Registers an extra consumer on the queue with autoAck false under the tag "mobileConsumer",
     * so the given consumer must ack its own deliveries. It does not connect first and relies on
     * connect() having opened the channel; any failure is only logged.
     */
    public void startConsuming(DefaultConsumer consumer)
    {
        try {
            channel.basicConsume(this.queueName, false, "mobileConsumer", consumer);
        } catch (Exception e){
            FileLogger.logException("addConsumer",e, MessageConsumer.class.getSimpleName());
        }
    }

    /**
     * Adds one routing key to the queue without returning a result; a failed bind is only logged.
     */
    public void bindRoutingKey(String routingKey)
    {
        // Reconnecting here calls the overridden connect(), so a closed or missing channel also
        // gets the queue redeclared, the fixed keys rebound and the delivery consumer registered
        // again before this bind runs.
        if(channel == null || !channel.isOpen()){
            connect();
        }

        try {
            channel.queueBind(this.queueName, this.exchange, routingKey);
        } catch (Exception e){
            FileLogger.logException("addBinding",e, MessageConsumer.class.getSimpleName());
        }
    }

    /**
     * Opens the base connection, then declares the queue, binds the fixed keys and starts the
     * consumer. It returns false if the base connection or any later step fails.
     */
    @Override
    public boolean connect()
    {
        // Queue setup only happens once the base class reports an open connection; otherwise the
        // method falls through to return false.
        if( super.connect()){
            try {
                // Declares the queue as durable, non-exclusive and not auto-deleted. Redeclaring
                // with the same arguments leaves an existing queue and its messages in place. The
                // returned queue name is not used.
                channel.queueDeclare (queueName, true, false, false, null).getQueue();
                // The queue receives messages routed by this device's location code and by its
                // session id. Group keys are added later through bindGroup.
                channel.queueBind(this.queueName, this.exchange, LocationConfig.getLocationCode());
                channel.queueBind(this.queueName, this.exchange, MainMenu.sessionId);

                // autoAck is false, so each delivery stays unacknowledged until a basicAck below.
                // A path that never acks leaves the message held by the broker for this channel.
                channel.basicConsume(this.queueName, false, "mobileConsumer", new DefaultConsumer(channel){
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        Intent intent = null;
                        // A fresh database helper is created for every delivery, built from the
                        // stored context.
                        ChatDatabase db = new ChatDatabase(context);
                        // Sender, ChatStatus and Message_Id are required in every message: a
                        // missing one makes toString throw before any ack is sent.
                        HashMap<String, Object> headers= new HashMap<>(properties.getHeaders());
                        String Sender = headers.get("Sender").toString();
                        // The header is read through toString, so either a numeric value or the
                        // text "5" yields 5. Non-numeric text throws NumberFormatException.
                        int ChatStatus = Integer.valueOf(headers.get("ChatStatus").toString());
                        int Message_id = Integer.valueOf(headers.get("Message_Id").toString());
                        // The body is always decoded as UTF-8, whatever charset the sender used.
                        String Message = new String(body, "UTF-8");
                        // A Sender equal to this device's session id is handled by the else branch
                        // at the end, which acks the message and does nothing else.
                        if(!Sender.equals(MainMenu.sessionId)) {
                            // Status values outside 1 to 10 match no case, so nothing is stored
                            // and the message is never acked.
                            switch (ChatStatus) {
                                // Group creation: the group is inserted and announced with a
                                // GroupCreate broadcast (MessageStatus 0) only when its code is
                                // unknown. A repeated creation message is simply acked.
                                case 1: {
                                    if (!db.isGroupExists(headers.get("GroupCode").toString())) {
                                        db.insertGroup(headers.get("GroupCode").toString(), headers.get("GroupName").toString(), headers.get("Admin").toString(), headers.get("Members").toString(), headers.get("MembersCodes").toString(), headers.get("CreateDate").toString());
                                        intent = new Intent("GroupCreate");
                                        intent.putExtra("GroupName", headers.get("GroupName").toString());
                                        intent.putExtra("MessageStatus", 0);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    }
                                    channel.basicAck(envelope.getDeliveryTag(), false);
                                    break;
                                }
                                // Group update: for a known group the group row is updated with
                                // type 2 and the notice is stored as chat type 3. For an unknown
                                // group it behaves like case 1, creating the group and storing no
                                // chat row.
                                case 2: {
                                    if (db.isGroupExists(headers.get("GroupCode").toString())) {
                                        long time = System.currentTimeMillis();
                                        db.updateGroup(2, headers.get("GroupCode").toString(), headers.get("GroupName").toString(), headers.get("Members").toString(), headers.get("MembersCodes").toString());
                                        // Every occurrence of this device's route name becomes
                                        // "You". With route name "North 4", the text "Ali added
                                        // North 4" is stored and broadcast as "Ali added You".
                                        if (Message.contains(RouteSettings.getRouteName())) {
                                            Message = Message.replace(RouteSettings.getRouteName(), "You");
                                        }
                                        db.insertChatData(3, Sender, headers.get("GroupCode").toString(), Message, time, false, Message_id, -1);
                                        // Only the group currently open in the chat screen,
                                        // ChatState.target, gets a live ReceiveMessage broadcast.
                                        // Its member list is also copied into ChatState.id. Other
                                        // groups just get the stored row.
                                        if (headers.get("GroupCode").toString().equals(ChatState.getInstance().target)) {
                                            ChatState.getInstance().id = headers.get("Members").toString();
                                            intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", Sender);
                                            intent.putExtra("Message", Message);
                                            intent.putExtra("ChatStatus", 2);
                                            intent.putExtra("ReceiveTime", time);
                                            context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                        }
                                    } else {
                                        db.insertGroup(headers.get("GroupCode").toString(), headers.get("GroupName").toString(), headers.get("Admin").toString(), headers.get("Members").toString(), headers.get("MembersCodes").toString(), headers.get("CreateDate").toString());
                                        intent = new Intent("GroupCreate");
                                        intent.putExtra("GroupName", headers.get("GroupName").toString());
                                        intent.putExtra("MessageStatus", 0);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    }
                                    channel.basicAck(envelope.getDeliveryTag(), false);
                                    break;
                                }
                                // Cases 3 and 4 share one handler: the group row is updated with
                                // type 3 and the text is stored as chat type 3. The ack happens in
                                // both inner branches, but only when the group exists.
                                case 3:
                                case 4: {
                                    // messages for unknown groups are left unacknowledged
                                    if (db.isGroupExists(headers.get("GroupCode").toString())) {
                                        long Time = System.currentTimeMillis();
                                        db.updateGroup(3, headers.get("GroupCode").toString(), headers.get("GroupName").toString(), headers.get("Members").toString(), headers.get("MembersCodes").toString());
                                        if (Message.contains(RouteSettings.getRouteName())) {
                                            Message = Message.replace(RouteSettings.getRouteName(), "You");
                                        }
                                        db.insertChatData(3, Sender, headers.get("GroupCode").toString(), Message, Time, false, Message_id, -1);
                                        if (headers.get("GroupCode").toString().equals(ChatState.getInstance().target)) {
                                            ChatState.getInstance().id = headers.get("Members").toString();
                                            ChatState.getInstance().id = headers.get("Members").toString();
                                            intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", Sender);
                                            intent.putExtra("Message", Message);
                                            intent.putExtra("ChatStatus", 3);
                                            intent.putExtra("ReceiveTime", Time);
                                            context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                        } else {
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                        }
                                    }
                                    break;
                                }
                                // Group chat message: stored as chat type 5 without checking that
                                // the group exists. The stored status is 3 when the group is open
                                // in the chat screen and 4 otherwise.
                                case 5: {
                                    long Time = System.currentTimeMillis();

                                    // For the open group a ReceiveMessage broadcast carries the
                                    // text. For any other group a GroupCreate broadcast with
                                    // MessageStatus 2 and the group code is sent instead.
                                    if (headers.get("GroupCode").toString().equals(ChatState.getInstance().target)) {
                                        db.insertChatData(5, Sender, headers.get("GroupCode").toString(), Message, Time, false, Message_id, 3);
                                        intent = new Intent("ReceiveMessage");
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 5);
                                        intent.putExtra("ReceiveTime", Time);
                                        intent.putExtra("Message_Id", Message_id);
                                        intent.putExtra("MessageStatus", 3);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    } else {
                                        db.insertChatData(5, Sender, headers.get("GroupCode").toString(), Message, Time, false, Message_id, 4);
                                        intent = new Intent("GroupCreate");
                                        intent.putExtra("MessageStatus", 2);
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 5);
                                        intent.putExtra("Message_Id", Message_id);
                                        intent.putExtra("GroupCode", headers.get("GroupCode").toString());
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    }
                                    channel.basicAck(envelope.getDeliveryTag(), false);
                                    break;
                                }
                                // Direct message: stored as chat type 2, keyed by this device's
                                // session id as receiver.
                                case 6: {
                                    long Time = System.currentTimeMillis();
                                    // The conversation counts as open only when no group member
                                    // list is held in ChatState.id and the open target is this
                                    // sender. Then the stored status is 3, and otherwise it is 4.
                                    if (ChatState.getInstance().id.isEmpty() && Sender.equals(ChatState.getInstance().target)) {
                                        db.insertChatData(2, Sender, MainMenu.sessionId, Message, Time, false, Message_id, 3);
                                        intent = new Intent("ReceiveMessage");
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("ReceiveTime", Time);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 6);
                                        intent.putExtra("Message_Id", Message_id);
                                        intent.putExtra("MessageStatus", 3);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    } else {
                                        db.insertChatData(2, Sender, MainMenu.sessionId, Message, Time, false, Message_id, 4);
                                        intent = new Intent("GroupCreate");
                                        intent.putExtra("MessageStatus", 2);
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 6);
                                        intent.putExtra("Message_Id", Message_id);
                                        // Unlike case 5, there is no group here, so the GroupCode
                                        // extra is sent empty.
                                        intent.putExtra("GroupCode", "");
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    }
                                    channel.basicAck(envelope.getDeliveryTag(), false);
                                    break;
                                }

                                // Delivery receipt for a direct message: it applies only when
                                // Message_Id belongs to a chat row of type 1. That row's
                                // MessageSentID status becomes 2, and a per-sender status row is
                                // stored with the sender's ReceiveTime header, which must be a
                                // parseable long.
                                case 7: {
                                    if (db.hasChatType(Message_id, 1)) {
                                        long time = Long.valueOf(headers.get("ReceiveTime").toString());
                                        db.updateMessageStatusByColumn(Message_id, 2, "MessageSentID");
                                        db.insertMessageStatus(Message_id, Sender, time, 2);
                                        intent = new Intent("ReceiveMessage");
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 7);
                                        intent.putExtra("Message_Id", Message_id);
                                        intent.putExtra("MessageStatus", 2);
                                        intent.putExtra("ReceiveTime", time);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                    }
                                    channel.basicAck(envelope.getDeliveryTag(), false);
                                    break;
                                }
                                // Read receipt for a direct message: the same checks and writes as
                                // case 7, but with status 3, and the broadcast carries ChatStatus
                                // 8.
                                case 8: {
                                    if (db.hasChatType(Message_id, 1)) {
                                        long time = Long.valueOf(headers.get("ReceiveTime").toString());
                                        db.updateMessageStatusByColumn(Message_id, 3, "MessageSentID");
                                        db.insertMessageStatus(Message_id, Sender, time, 3);
                                        intent = new Intent("ReceiveMessage");
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 8);
                                        intent.putExtra("Message_Id", Message_id);
                                        intent.putExtra("MessageStatus", 3);
                                        intent.putExtra("ReceiveTime", time);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                    } else {
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                    }
                                    break;
                                }
                                // Delivery receipt for a group message: it applies only to a chat
                                // row of type 4. This sender's status row is inserted before
                                // getMessageStatus is called. Only a false answer marks the whole
                                // message as status 2 and broadcasts it with ChatStatus 7, the
                                // same code used for direct receipts.
                                case 9: {
                                    if (db.hasChatType(Message_id, 4)) {
                                        long time = Long.valueOf(headers.get("ReceiveTime").toString());
                                        db.insertMessageStatus(Message_id, Sender, time, 2);
                                        boolean existinGroup = db.getMessageStatus(Message_id);
                                        if (!existinGroup) {
                                            db.updateMessageStatusByColumn(Message_id, 2, "MessageSentID");
                                            intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", Sender);
                                            intent.putExtra("Message", Message);
                                            intent.putExtra("ChatStatus", 7);
                                            intent.putExtra("Message_Id", Message_id);
                                            intent.putExtra("MessageStatus", 2);
                                            intent.putExtra("ReceiveTime", time);
                                            context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                        } else {
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                        }
                                    } else {
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                    }
                                    break;
                                }
                                // Read receipt for a group message: for a type 4 row, the sender's
                                // status 3 is stored and the whole message is set to 3 without any
                                // aggregate check. It is then broadcast with ChatStatus 8, the
                                // direct read-receipt code.
                                case 10: {
                                    if (db.hasChatType(Message_id, 4)) {
                                        long time = Long.valueOf(headers.get("ReceiveTime").toString());
                                        db.insertMessageStatus(Message_id, Sender, time, 3);
                                        db.updateMessageStatusByColumn(Message_id, 3, "MessageSentID");
                                        intent = new Intent("ReceiveMessage");
                                        intent.putExtra("Sender", Sender);
                                        intent.putExtra("Message", Message);
                                        intent.putExtra("ChatStatus", 8);
                                        intent.putExtra("Message_Id", Message_id);
                                        intent.putExtra("MessageStatus", 3);
                                        intent.putExtra("ReceiveTime", time);
                                        context.sendBroadcast(intent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                    } else {
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                    }
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // own messages are acknowledged on every queue
                            channel.basicAck(envelope.getDeliveryTag(), false);
                        }
                    }
                });
            }catch (Exception e) {
                // A failure in declaring, binding or registering the consumer is logged and
                // reported as false. The connection opened by super.connect() is left as it is.
                FileLogger.logException("connectToRabbitMQ",e, MessageConsumer.class.getSimpleName());
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Binds one group code to the queue using only the base connect, so the fixed bindings and the
     * delivery consumer are not registered again. The queue is redeclared first so the bind has a
     * queue to target. It returns false if connecting fails or any call throws.
     */
    public boolean bindGroup(String groupCode)
    {
        try {
            if (super.connect()) {
                channel.queueDeclare(this.queueName, true, false, false, null).getQueue();
                channel.queueBind(this.queueName, this.exchange, groupCode);
            } else
                return false;
        }
        catch(Exception e) {
            FileLogger.logException("bindingGroup",e, MessageConsumer.class.getSimpleName());
            return false;
        }
        return true;
    }

    /**
     * Mirrors bindGroup but removes the group code's binding, so messages for that group stop
     * reaching this queue. It returns false on a failed connect or any exception.
     */
    public boolean unbindGroup(String groupCode)
    {
        try {
            if (super.connect()) {
                channel.queueDeclare(this.queueName, true, false, false, null).getQueue();
                channel.queueUnbind(this.queueName, this.exchange, groupCode);
            } else
                return false;
        }
        catch(Exception e) {
            FileLogger.logException("removeBinding",e, MessageConsumer.class.getSimpleName());
            return false;
        }
        return true;

    }
}
