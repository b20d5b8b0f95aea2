package app.chat;

/**
 * One row of an open conversation as ChatActivity shows it (kept in ChatState.attachments).
 * ChatDatabase.loadData builds the rows from ChatHistory and ChatActivity adds new ones; a status
 * change replaces the row with a new ChatMessage carrying the same values and the new status.
 */
public class ChatMessage {

    /** MessageSentID of the ChatHistory row, or the received message's id. */
    public int messageId;
    /** CurrentTimeMillis of the message; also the key of the row selection. */
    public long time;
    public boolean timeFlag;
    /** ChatFrom code of the sender ("" for one's own new messages). */
    public String senderName;
    public boolean senderFlag;
    /** Message text, or the file path or download address of an attachment. */
    public String content;
    /** True when content names a file sent from this device. */
    public boolean attach;
    /** 0 not sent, 1 sent, 2 delivered, 3 read, 4 unread, 5 sending. */
    public int status;
    /** 1 and 4 own (direct, group), 2 and 5 received (direct, group), 3 group info line. */
    public int type;
    /** True for the first message of a day, which shows the date header. */
    public boolean showDate;

    public ChatMessage(int messageId, long time, boolean timeFlag, String senderName, boolean senderFlag,
                       String content, boolean attach, int status, int type, boolean showDate) {
        this.messageId = messageId;
        this.time = time;
        this.timeFlag = timeFlag;
        this.senderName = senderName;
        this.senderFlag = senderFlag;
        this.content = content;
        this.attach = attach;
        this.status = status;
        this.type = type;
        this.showDate = showDate;
    }
}
