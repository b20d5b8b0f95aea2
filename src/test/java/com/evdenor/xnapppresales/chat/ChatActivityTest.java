package com.evdenor.xnapppresales.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.evdenor.xnapppresales.forms.MainMenu;
import app.chat.ChatMessage;
import app.chat.ChatState;
import com.evdenor.xnapppresales.chat.filemanager.ChatAttachment;

/**
 * Against the local RabbitMQ broker (.ci/run starts it): from the header's chat item a message to a
 * contact reaches the broker under the contact's key and shows sent; the contact's answer, published to the
 * route's queue, shows in the chat, and its delivery receipt shows in the message's info; an attached file is kept by the storage (the sync server stand-in) and its
 * address sent; a group made with the contact is kept and announced to the contact's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    // the test's own location code, so the route's queues are this test's alone: T66_R001 this device, T66_R002
    // route R002's device
    static final String OWN_QUEUE = "T66_R001", CONTACT_QUEUE = "T66_R002";

    @Test
    public void messageGoesOutThroughTheBrokerAndTheAnswerComesIn() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel broker = connection.createChannel()) {
            broker.exchangeDeclare("exchxnapp", "direct", true);
            broker.queueDelete(OWN_QUEUE); // left by an earlier run
            broker.queueDelete(CONTACT_QUEUE);
            broker.queueDeclare(CONTACT_QUEUE, true, false, false, null); // as the contact's device declares it
            broker.queueBind(CONTACT_QUEUE, "exchxnapp", CONTACT_QUEUE);
            try {
                AppRun.startServer();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
                db.execSQL("UPDATE RtLocationDetails SET LocationCode = 'T66'");
                db.execSQL("UPDATE RtLocationParameters SET ParameterValue = ? WHERE ParameterID = 1006", // as the server sets it
                        new Object[]{AppRun.server.baseUrl() + "files/chat/"});
                db.close();
                ChatTabList tabs = contactsTab();
                ListView contacts = tabs.findViewById(R.id.lvSRoute);
                int row = -1;
                for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                    android.view.View view = contacts.getAdapter().getView(i, null, contacts);
                    if ("Route Two".equals(((android.widget.TextView) view.findViewById(R.id.tv_MenuText)).getText().toString())) row = i;
                }
                assertTrue(AppRun.screen(tabs), row >= 0);
                contacts.performItemClick(contacts.getAdapter().getView(row, null, contacts), row, row);
                AppRun.idle(300);
                ChatActivity chat = (ChatActivity) AppRun.next(tabs);
                ((EditText) chat.findViewById(R.id.edtMessage)).setText("Need 5 more cases");
                assertTrue(chat.btnSend.isEnabled());
                chat.btnSend.performClick();

                GetResponse out = take(broker, CONTACT_QUEUE);
                assertNotNull("nothing reached the contact's queue", out);
                assertEquals("Need 5 more cases", new String(out.getBody(), "UTF-8"));
                assertEquals(OWN_QUEUE, out.getProps().getHeaders().get("Sender").toString());
                int sentRow = ChatState.getInstance().attachments.size() - 1;
                until(() -> ChatState.getInstance().attachments.get(sentRow).status == 1);
                ChatMessage sent = ChatState.getInstance().attachments.get(sentRow);
                assertEquals(1, sent.status); // sent

                Map<String, Object> headers = new HashMap<>();
                headers.put("Sender", CONTACT_QUEUE);
                headers.put("ChatStatus", 6);
                headers.put("Message_Id", 77);
                broker.basicPublish("exchxnapp", OWN_QUEUE, new AMQP.BasicProperties.Builder().headers(headers).build(),
                        "Sending them now".getBytes("UTF-8"));
                until(() -> ChatState.getInstance().attachments.size() > sentRow + 1);
                ListView rows = chat.findViewById(R.id.lv_ChatList);
                int last = rows.getAdapter().getCount() - 1;
                android.view.View shown = rows.getAdapter().getView(last, null, rows);
                assertEquals(AppRun.screen(chat), "Sending them now", ((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
                assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.tv_msg).getVisibility());

                // the contact's device acknowledges the delivery: the message shows delivered, and its info lists the contact
                Map<String, Object> ack = new HashMap<>();
                ack.put("Sender", CONTACT_QUEUE);
                ack.put("ChatStatus", 7);
                ack.put("Message_Id", sent.messageId);
                ack.put("ReceiveTime", System.currentTimeMillis());
                broker.basicPublish("exchxnapp", OWN_QUEUE, new AMQP.BasicProperties.Builder().headers(ack).build(), new byte[0]);
                until(() -> ChatState.getInstance().attachments.get(sentRow).status == 2);
                assertEquals(2, ChatState.getInstance().attachments.get(sentRow).status); // delivered
                rows.getAdapter().getView(sentRow, null, rows).findViewById(R.id.contentWithBackground).performLongClick();
                rows.getAdapter().getView(sentRow, null, rows); // the list draws the selection
                AppRun.idle(300);
                assertTrue(AppRun.clickToolbarItem(chat, 133));
                SendMessageInfo info = (SendMessageInfo) AppRun.next(chat);
                ListView delivered = info.findViewById(R.id.lv_messageDelivered);
                assertEquals(1, delivered.getAdapter().getCount());
                assertEquals("Route Two", ((TextView) delivered.getAdapter().getView(0, null, delivered).findViewById(R.id.tvSalesMan)).getText().toString());
                info.finish();

                // a file attached: the storage (the stand-in) keeps it and the contact gets its address
                assertEquals("3", take(broker, CONTACT_QUEUE).getProps().getHeaders().get("MessageStatus").toString()); // read
                java.io.File note = new java.io.File(app.util.AppConstants.storagePath, "order-note-66.txt");
                java.nio.file.Files.write(note.toPath(), "5 cases of P1".getBytes("UTF-8"));
                chat.findViewById(R.id.files).performClick();
                android.content.Intent picker = shadowOf(chat).peekNextStartedActivity();
                ChatAttachment files = (ChatAttachment) AppRun.next(chat);
                for (int i = 0; i < files.items.size(); i++) {
                    if (files.items.get(i).getName().equals(note.getName())) files.listView.performItemClick(null, i, i);
                }
                assertEquals(AppRun.screen(files), Activity.RESULT_OK, shadowOf(files).getResultCode());
                shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, shadowOf(files).getResultIntent());
                AppRun.idle(200);
                ShadowDialog.getLatestDialog().findViewById(R.id.btnPost).performClick();
                GetResponse attached = take(broker, CONTACT_QUEUE);
                assertNotNull("the attachment's address did not reach the contact's queue", attached);
                String address = new String(attached.getBody(), "UTF-8");
                assertEquals(AppRun.server.baseUrl() + "files/chat/order-note-66.txt", address);
                try (java.io.InputStream kept = new java.net.URL(address).openStream()) {
                    assertEquals("5 cases of P1", new String(kept.readAllBytes(), "UTF-8"));
                }
                chat.finish();

                // a group with route R002: kept on the device, R002's queue joins it and gets its creation
                broker.queuePurge(CONTACT_QUEUE);
                assertTrue(AppRun.screen(tabs), AppRun.clickToolbarItem(tabs, R.id.item_group));
                ChatGroupCreation group = (ChatGroupCreation) AppRun.next(tabs);
                ListView members = group.findViewById(R.id.lvRoute);
                for (int i = 0; i < members.getAdapter().getCount(); i++) {
                    android.view.View member = members.getAdapter().getView(i, null, members);
                    if ("Route Two".equals(((TextView) member.findViewById(R.id.tvSalesMan)).getText().toString())) {
                        member.findViewById(R.id.lstRow1).performClick();
                    }
                }
                ((EditText) group.findViewById(R.id.etGroupName)).setText("North team");
                group.findViewById(R.id.btnCreate).performClick();
                GetResponse created = take(broker, CONTACT_QUEUE);
                ArrayList<ChatGroupCreation.GroupInfo> kept = new app.chat.ChatDatabase(group).getChatGroupDetails("T66_R001_1");
                assertEquals(1, kept.size());
                assertEquals("T66_R001,T66_R002", kept.get(0).getMembers());
                assertNotNull("the group's creation did not reach R002's queue", created);
                assertEquals("North team", created.getProps().getHeaders().get("GroupName").toString());
                assertEquals("1", created.getProps().getHeaders().get("ChatStatus").toString());
            } finally {
                broker.queueDelete(CONTACT_QUEUE);
                broker.queueDelete(OWN_QUEUE);
            }
        }
    }

    /** The next message on the queue, waited for while the app's threads run (up to 15 s); null when none came. */
    static GetResponse take(Channel broker, String queue) throws Exception {
        GetResponse got = broker.basicGet(queue, true);
        for (int i = 0; i < 60 && got == null; i++) {
            AppRun.idle(250);
            got = broker.basicGet(queue, true);
        }
        return got;
    }

    /** The chat's Contacts tab, opened from the main menu's toolbar after salesman 101 logs in. */
    static ChatTabList contactsTab() throws Exception {
        Activity login = AppRun.launch();
        Activity menu = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        assertTrue(AppRun.screen(menu), AppRun.clickToolbarItem(menu, 134));
        ChatTabList tabs = (ChatTabList) AppRun.next(menu);
        tabs.selectTab(ChatTabList.fallbackTab); // Contacts
        AppRun.idle(300);
        return tabs;
    }

    /** The chat's Contacts tab ({@link #contactsTab}) on a route whose location code is the test's own, T66. */
    static ChatTabList contactsTabOfLocationT66() throws Exception {
        AppRun.startServer();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("UPDATE RtLocationDetails SET LocationCode = 'T66'");
        db.close();
        return contactsTab();
    }

    /** Lets the app run until {@code done} holds (up to 15 s). */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) AppRun.idle(250);
    }

    /** The main menu shown again keeps one consumer on the route's queue: the one it opened before is closed. */
    @Test
    public void theMainMenuShownAgainKeepsOneConsumerOnTheRoutesQueue() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel broker = connection.createChannel()) {
            broker.queueDelete(OWN_QUEUE); // left by an earlier run
            try {
                AppRun.startServer();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
                db.execSQL("UPDATE RtLocationDetails SET LocationCode = 'T66'");
                db.close();
                Activity login = AppRun.launch();
                MainMenu main = (MainMenu) AppRun.mainMenu;
                AppRun.login(main, login, "101", "1234");
                until(() -> main.syncService != null && main.syncService.isConnected());
                app.messaging.MessageConsumer first = main.syncService;
                new android.app.Instrumentation().callActivityOnResume(main); // back on the main menu
                until(() -> main.syncService != first && main.syncService.isConnected());
                AppRun.idle(1000);
                assertEquals(1, broker.queueDeclarePassive(OWN_QUEUE).getConsumerCount());
            } finally {
                broker.queueDelete(OWN_QUEUE);
            }
        }
    }

    /** A contact is found by a name typed as people write it, in mixed case. */
    @Test
    public void aContactIsFoundByANameTypedInMixedCase() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel broker = connection.createChannel()) {
            try {
                ChatTabList tabs = contactsTabOfLocationT66();
                tabs.onQueryChanged("Route Tw");
                ListView contacts = tabs.findViewById(R.id.lvSRoute);
                assertEquals(AppRun.screen(tabs), 1, contacts.getAdapter().getCount());
                assertEquals("Route Two", ((TextView) contacts.getAdapter().getView(0, null, contacts)
                        .findViewById(R.id.tv_MenuText)).getText().toString());
            } finally {
                broker.queueDelete(OWN_QUEUE);
            }
        }
    }

    /** On the new group screen, too, a contact is found by a name typed in mixed case. */
    @Test
    public void aGroupMemberIsFoundByANameTypedInMixedCase() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel broker = connection.createChannel()) {
            try {
                ChatTabList tabs = contactsTabOfLocationT66();
                assertTrue(AppRun.screen(tabs), AppRun.clickToolbarItem(tabs, R.id.item_group));
                ChatGroupCreation group = (ChatGroupCreation) AppRun.next(tabs);
                group.onSearchQueryChanged("Route Tw");
                ListView members = group.findViewById(R.id.lvRoute);
                assertEquals(AppRun.screen(group), 1, members.getAdapter().getCount());
                assertEquals("Route Two", ((TextView) members.getAdapter().getView(0, null, members)
                        .findViewById(R.id.tvSalesMan)).getText().toString());
            } finally {
                broker.queueDelete(OWN_QUEUE);
            }
        }
    }
}
