/*
 * Runs on a worker thread for each member while a new group is created. It derives the member's
 * source id, binds a MessageConsumer to the new group id, then posts a SyncCompletionRunnable to
 * the creating screen's handler, so completion counting happens on the main thread.
 */
package com.evdenor.xnapppresales.chat;

import app.chat.ChatState;
import app.data.LocationConfig;
import app.messaging.MessageConsumer;

public class ContactSyncRunnable implements Runnable {

    public final ChatGroupCreation groupCreation;
    public final String memberCode;
    public final String groupId;
    public final String createDate;

    public ContactSyncRunnable(ChatGroupCreation groupCreation, String memberCode, String Id, String createDate) {
        this.groupCreation = groupCreation;
        this.memberCode = memberCode;
        this.groupId = Id;
        this.createDate = createDate;
    }

    @Override
    public void run() {
        // start worker
        String sourceId = LocationConfig.getLocationCode() + "_" + memberCode.substring(memberCode.indexOf("_") + 1);
        MessageConsumer messageConsumer = new MessageConsumer(LocationConfig.getHelpUrl(),
                LocationConfig.getSyncCount(), LocationConfig.getLogoUrl(), ChatState.getInstance().mode,
                LocationConfig.getApiKey(), LocationConfig.getApiSecret(), LocationConfig.getSupportUrl(),
                sourceId, groupCreation);
        messageConsumer.bindGroup(groupId);
        groupCreation.handler.post(new SyncCompletionRunnable(this));
    }
}
