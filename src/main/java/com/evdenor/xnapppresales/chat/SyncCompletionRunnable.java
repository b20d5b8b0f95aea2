/*
 * Runs on the main thread after each member's binding finishes. It increments the creating
 * screen's pendingCount and, on the final binding, publishes the new group with status 1.
 */
package com.evdenor.xnapppresales.chat;

public class SyncCompletionRunnable implements Runnable {

    public final ContactSyncRunnable syncRunnable;

    public SyncCompletionRunnable(ContactSyncRunnable runnable) {
        this.syncRunnable = runnable;
    }

    @Override
    public void run() {
        ++(syncRunnable.groupCreation.pendingCount);
        // The target is selectedMembers.size(), which already includes the creator, so this
        // matches the number of ContactSyncRunnables started.
        if (syncRunnable.groupCreation.pendingCount == syncRunnable.groupCreation.selectedMembers.size()) {
            ChatGroupCreation.GroupUpdateTask updateTask = syncRunnable.groupCreation.new GroupUpdateTask();
            updateTask.execute(syncRunnable.groupId, syncRunnable.groupCreation.groupName,
                    syncRunnable.groupCreation.memberNames, syncRunnable.groupCreation.memberIds,
                    syncRunnable.createDate, String.valueOf(1),"");
        }
    }
}
