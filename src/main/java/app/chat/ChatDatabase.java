/*
 * Keeps chat messages, chat groups, per-receiver message statuses and a user list in an encrypted
 * SQLCipher database under the app's base path, and turns query rows into chat model objects. Most
 * methods open a writable handle with the stored password into the shared database field before
 * working. insertData and updateData close that handle again after writing. Reads go through
 * getRecordsWithRawQuery, which returns null on a SQL error, so each reader checks the cursor
 * first. Several queries and deletes take the open conversation from the ChatState singleton, and
 * loadData appends its rows to ChatState instead of returning them.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConstants;
import app.util.AppLogger;

import com.evdenor.xnapppresales.chat.ChatGroupCreation;
import com.evdenor.xnapppresales.chat.SendMessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Schema version 1 is passed to the helper; onUpgrade drops and rebuilds all four tables, so
 * raising the version discards every stored chat row.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    /**
     * Static and non-final; the constructor joins it after the base path and a Chat folder, so a
     * change only affects instances built afterwards.
     */
    public static String DATABASE_NAME = "XnappMobiChat.s3db";

    /**
     * The four name fields feed the CREATE statements and most queries, but deleteChatData,
     * loadData, getUserName and the history subqueries in loadChatGroups spell ChatHistory and
     * UserList literally, so a rename must touch those strings too.
     */
    public String chatHistoryTable = "ChatHistory";
    public String chatGroupTable = "ChatGroup";
    public String messageStatusTable = "MessageStatus";
    public String userListTable = "UserList";
    /**
     * Shared handle that most methods reassign; close and deleteTables use it without opening it
     * first, so they act on whatever handle was opened last.
     */
    public SQLiteDatabase database;
    /**
     * Every getWritableDatabase call passes this key, and it must match the key the file was
     * created with; otherwise opening throws and each method falls back to its default result.
     */
    public String databasePassword = "YOUR_DATABASE_PASSWORD";

    //create chat history table
    public final String createChatHistoryTable = "CREATE TABLE " + chatHistoryTable + " ( "
        + "MessageSentID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, MessageReceivedID INT NOT NULL, "
        + "ChatFrom NVARCHAR(24) NOT NULL, ChatTo NVARCHAR(24) NOT NULL, ChatType TINYINT NOT NULL, "
        + "Message NVARCHAR, ChatDateTime DATETIME NOT NULL, CurrentTimeMillis INT NOT NULL, "
        + "MessageStatus TINYINT NOT NULL, SentFile TINYINT NOT NULL);";

    //create chat group table
    public final String createChatGroupTable = "CREATE TABLE " + chatGroupTable + "( "
        + " GroupID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + " GroupCode NVARCHAR(48) NOT NULL, "
        + " GroupName NVARCHAR(100) NOT NULL, "
        + " Admin NVARCHAR(24) NOT NULL, "
        + " Members ntext NOT NULL, "
        + " MembersCode ntext NOT NULL, "
        + " CreateDate DATETIME NOT NULL"
        + ");";

    //create message status table
    public final String createMessageStatusTable = "CREATE TABLE " + messageStatusTable + "( "
        + " MessageID INT NOT NULL, "
        + " ReceiverCode NVARCHAR(48) NOT NULL, "
        + " MessageStatus TINYINT NOT NULL, "
        + " StatusTime INT NOT NULL"
        + ");";

    //create user list table
    public final String createUserListTable = "CREATE TABLE " + userListTable + "(" +
        "UserCode NVARCHAR(48) NOT NULL, " +
          "UserName NVARCHAR(100) NOT NULL, " +
          "UserNameA NVARCHAR(100), " +
            "UserType TINYINT NOT NULL);";

    /**
     * Nothing is opened here; the first getWritableDatabase call creates the file and runs
     * onCreate.
     */
    public ChatDatabase(Context context) {
        super(context, AppConstants.basePath + "/Chat/" + DATABASE_NAME, null, 1);
        // The native SQLCipher libraries must be loaded before any handle is opened, and this is
        // done before any method can run.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Inserts one ChatHistory row, then finds its autoincrement MessageSentID by looking the row
     * up again through its CurrentTimeMillis. It returns -1 only if building the values throws;
     * insertData and getInsertedId catch their own errors, so a failed insert shows up as 0 from
     * the lookup instead.
     */
    public int insertChatData(int chatType, String sender, String receiver, String message, long currentTimeMillis,
                              boolean sentFile, int messageReceivedID, int status) {
        try {
            ContentValues content = new ContentValues();
            content.put("ChatFrom", sender);
            content.put("MessageReceivedID", messageReceivedID);
            content.put("ChatTo", receiver);
            content.put("ChatType", chatType);
            content.put("Message", message);
            // The pattern uses the device's default time zone and zero-padded fields, so text
            // order equals time order; loadChatGroups sorts on this column, e.g. 0 ms in UTC gives
            // "1970-01-01 00:00:00".
            content.put("ChatDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(currentTimeMillis)));
            content.put("CurrentTimeMillis", currentTimeMillis);
            content.put("MessageStatus", status);
            // The boolean is stored as an integer, and loadData reads it back as true for any
            // nonzero value.
            content.put("SentFile", sentFile);

            // insertData closes the handle after writing, so the lookup below opens a fresh one.
            insertData(chatHistoryTable, content);
            // If two rows share the same millisecond, simpleQueryForLong returns the ID from the
            // first row the query yields.
            int messageSentID = getInsertedId(chatHistoryTable, "MessageSentID", "CurrentTimeMillis",
                String.valueOf(currentTimeMillis));
            return messageSentID;

        } catch (Exception e) {
            AppLogger.logException("Exception in insertData ", e, "");
        }
        return -1;
    }

    /**
     * Computes the next free key as the largest existing value plus one; COALESCE turns an empty
     * table's NULL into 0. For example, a largest GroupID of 7 gives 8.
     */
    public int getMaxGroupId(String tableName, String primaryFieldName) {
        int maxGroupId = 0;
        try {
            database = getWritableDatabase(databasePassword);
            String sqlCommand = "SELECT COALESCE(MAX(" + primaryFieldName +
                "), 0) AS cnt FROM " + tableName;
            SQLiteStatement mySt = database.compileStatement(sqlCommand);
            maxGroupId = (int) mySt.simpleQueryForLong();
        } catch (Exception e) {
            AppLogger.logException("getMaxNewGoupID", e, ChatDatabase.class.getSimpleName());
        }
        // The increment also runs after a caught exception, so an error yields 1, the same as an
        // empty table.
        maxGroupId++;

        return maxGroupId;
    }

    /**
     * Reads one integer column from the first row whose selectByColumn equals value. The bound
     * text is compared numerically against INT columns because of their integer affinity. If no
     * row matches, simpleQueryForLong throws; that is caught, and 0 is returned.
     */
    public final int getInsertedId(String table, String idColumn, String selectByColumn, String value) {
        int id = 0;

        try {
            database = getWritableDatabase(databasePassword);
            String sqlCommand = "SELECT " + idColumn + " FROM " + table + " WHERE " + selectByColumn +
                " = ?";
            SQLiteStatement mySt = database.compileStatement(sqlCommand);
            mySt.bindString(1, value);
            id = (int) mySt.simpleQueryForLong();
        } catch (Exception e) {
            AppLogger.logException("getInsertedID", e, ChatDatabase.class.getSimpleName());
        }

        return id;
    }

    /**
     * Returns the UserName of the first row with that UserCode, or an empty string when there is
     * no match or the query fails.
     */
    public String getUserName(String userCode) {
        String userName = "";
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT UserName " +
                "FROM UserList WHERE UserCode = ?", new String[]{userCode});
            if (dbCursor != null && dbCursor.moveToFirst()) {
                userName = dbCursor.getString(dbCursor.getColumnIndex("UserName"));
            }
        } catch (Exception e) {
            AppLogger.logException("getUserName ", e, "");
        }
        return userName;
    }

    /**
     * Builds one ContactDetails per UserList row. A single outer ChatContact is enough because it
     * only serves as the enclosing instance for the inner ContactDetails objects.
     */
    public ArrayList<ChatContact.ContactDetails> getContactDetails(boolean ignoreAll) {
        ArrayList<ChatContact.ContactDetails> contactDetails = new ArrayList<>();
        ChatContact chatContact = new ChatContact();
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT * FROM " + userListTable, null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    String userName = dbCursor.getString(dbCursor.getColumnIndex("UserName"));
                    // With ignoreAll false every row passes; with it true only a row whose
                    // UserName is exactly "ALL" is skipped, and the check is case-sensitive.
                    if (!ignoreAll || !userName.equals("ALL")) {
                        ChatContact.ContactDetails contacts = chatContact.new ContactDetails();
                        contacts.setUserCode(dbCursor.getString(dbCursor.getColumnIndex("UserCode")));
                        contacts.setUserName(userName);
                        contacts.setUserNameA(dbCursor.getString(dbCursor.getColumnIndex("UserNameA")));
                        contacts.setUserType(dbCursor.getInt(dbCursor.getColumnIndex("UserType")));
                        contactDetails.add(contacts);
                    }
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getContactDetails ", e, "");
        }
        return contactDetails;
    }

    /**
     * Runs a parameterised query and hands the cursor to the caller, who owns it. Only
     * SQLiteException is caught; in that case the query text goes to the log and null is returned,
     * so every caller guards against null.
     */
    public net.sqlcipher.Cursor getRecordsWithRawQuery(String sQuery, String[] param) {
        String sqlCmd = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            database = getWritableDatabase(databasePassword);
            sqlCmd = sQuery;
            cursor = database.rawQuery(sqlCmd, param);
        } catch (SQLiteException e) {
            AppLogger.logWithTag("Exception in getRecordsWithRawQuery " + e.getMessage() + sQuery, "");
        }
        return cursor;
    }

    /**
     * Deletes the open conversation's history, picking the rows in the same way loadData selects
     * them for display.
     */
    public void deleteChatData() {
        try {
            database = getWritableDatabase(databasePassword);

            String deleteQuery;
            Object[] deleteArgs;

            // An empty ChatState id means a one-to-one chat: rows in either direction between the
            // target and this device are removed.
            if (ChatState.getInstance().id.isEmpty()) {
                deleteQuery = "DELETE FROM ChatHistory WHERE " +
                    "(ChatFrom = ? " +
                    "AND ChatTo = ?) " +
                    "OR (ChatFrom = ? " +
                    "AND ChatTo = ?)";
                // The device's own code is the location code, an underscore and the route code,
                // e.g. location "L1" and route "R2" give "L1_R2"; the second and third arguments
                // must stay identical.
                deleteArgs = new Object[]{ChatState.getInstance().target,
                    LocationConfig.getLocationCode() + "_" + RouteSettings.getRouteCode(),
                    LocationConfig.getLocationCode() + "_" + RouteSettings.getRouteCode(),
                    ChatState.getInstance().target};
            } else {
                // With an id set, every row addressed to the target goes, whoever sent it; rows
                // the target sent to others are kept.
                deleteQuery = "DELETE FROM ChatHistory WHERE " +
                    "ChatTo = ?";
                deleteArgs = new Object[]{ChatState.getInstance().target};
            }

            database.execSQL(deleteQuery, deleteArgs);

        } catch (Exception e) {
            AppLogger.logException("deleteChatData ", e, "");
        }
    }

    /**
     * The column name and both integers are joined into the SQL text, so column must be a
     * ChatHistory column name. For example, (12, 3, "MessageSentID") runs UPDATE ChatHistory SET
     * MessageStatus = 3 WHERE MessageSentID = 12, and a non-unique column updates every matching
     * row.
     */
    public void updateMessageStatusByColumn(int id, int status, String column) {
        try {
            database = getWritableDatabase(databasePassword);
            String query = "UPDATE " + chatHistoryTable + " SET MessageStatus = " + status +
                " WHERE " + column + " = " + id;
            database.execSQL(query);
        } catch (Exception e) {
            AppLogger.logException("updateChatData ", e, "");
        }
    }

    /**
     * Adds a status row unless the same message, receiver and status already exist. A new status
     * for the same receiver adds a further row, so one message can hold several rows per receiver.
     * If the existence check fails it reports false, and the insert still runs.
     */
    public void insertMessageStatus(int messageID, String receiverCode, long statusTime, int status) {
        try {
            if (!isMessageStatusExists(messageID, receiverCode, status)) {
                ContentValues content = new ContentValues();
                content.put("MessageID", messageID);
                content.put("ReceiverCode", receiverCode);
                content.put("MessageStatus", status);
                content.put("StatusTime", statusTime);
                insertData(messageStatusTable, content);
            }
        } catch (Exception e) {
            AppLogger.logException("Exception in insertMessageStatus ", e, "");
        }
    }

    /**
     * Only Members and MembersCode are rewritten, on every row whose GroupCode matches; the other
     * values in the row stay as they were.
     */
    public void updateGroup(int groupId, String groupCode, String groupName, String groupMembers,
                            String groupMembersCode) {
        try {
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("Members", groupMembers);
            updatedValues.put("MembersCode", groupMembersCode);
            updateData(chatGroupTable, updatedValues, "GroupCode=?", new String[]{groupCode});
        } catch (Exception e) {
            AppLogger.logException("Exception in updateGroup ", e, "");
        }
    }

    /**
     * The quoted time is still compared as a number because of the column's integer affinity;
     * every message sharing that millisecond is deleted.
     */
    public void deleteChatDataByTime(long time) {
        try {
            database = getWritableDatabase(databasePassword);

            String deleteQuery = "DELETE FROM ChatHistory WHERE " +
                "CurrentTimeMillis = '" + time + "'";

            database.execSQL(deleteQuery);

        } catch (Exception e) {
            AppLogger.logException("deleteChatData ", e, "");
        }
    }

    /**
     * Sets the status on every ChatHistory row with this millisecond timestamp, using the same
     * quoted comparison as deleteChatDataByTime.
     */
    public void updateMessageStatusByTime(long time, int status) {
        try {
            database = getWritableDatabase(databasePassword);
            String query = "UPDATE " + chatHistoryTable + " SET MessageStatus = " + status +
                " WHERE CurrentTimeMillis = '" + time + "'";
            database.execSQL(query);
        } catch (Exception e) {
            AppLogger.logException("updateChatData ", e, "");
        }
    }

    /**
     * Opens, inserts and closes at once, so the shared handle stays closed until the next method
     * opens it. The caller gets no result, so a rejected row can only be detected by reading the
     * table afterwards.
     */
    public void insertData(String table, ContentValues content) {
        try {
            database = getWritableDatabase(databasePassword);
            database.insert(table, null, content);
            database.close();
        } catch (Exception e) {
            AppLogger.logException("insertData", e, "");
        }
    }

    /**
     * Same open, write and close pattern as insertData, matching rows through the where clause and
     * its bound arguments.
     */
    public void updateData(String tableName, ContentValues updatedValues, String where,
                           String[] whereArgs) {
        try {
            database = getWritableDatabase(databasePassword);
            database.update(tableName, updatedValues, where, whereArgs);
            database.close();
        } catch (Exception ex) {
            AppLogger.logException("updateData", ex, "");
        }
    }

    /**
     * ChatGroup has no unique constraint on GroupCode, so calling this twice with one code stores
     * two rows; isGroupExists can be checked first. createDate is stored exactly as given.
     */
    public void insertGroup(String groupCode, String groupName, String admin, String members,
                            String membersCode, String createDate) {
        try {
            ContentValues content = new ContentValues();
            content.put("GroupCode", groupCode);
            content.put("GroupName", groupName);
            content.put("Admin", admin);
            content.put("Members", members);
            content.put("MembersCode", membersCode);
            content.put("CreateDate", createDate);

            //insert a group by using ContentValues
            insertData(chatGroupTable, content);
        } catch (Exception e) {
            AppLogger.logException("Exception in insertData ", e, "");
        }
    }

    /**
     * True only when the row with this MessageSentID has MessageStatus 3; a missing row or a
     * failed query gives false.
     */
    public boolean getMessageStatus(int messageID) {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT MessageStatus " +
                "FROM " + chatHistoryTable + " WHERE " +
                "MessageSentID = " + messageID, null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return dbCursor.getInt(dbCursor.getColumnIndex("MessageStatus")) == 3;
            }
        } catch (Exception e) {
            AppLogger.logException("getMessageStatus ", e, "");
        }
        return false;
    }

    /**
     * Compares the stored ChatType of one MessageSentID with chatType, and gives false when the
     * row is missing or the query fails.
     */
    public boolean hasChatType(int messageID, int chatType) {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT ChatType " +
                "FROM " + chatHistoryTable + " WHERE " +
                "MessageSentID = " + messageID, null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return dbCursor.getInt(dbCursor.getColumnIndex("ChatType")) == chatType;
            }
        } catch (Exception e) {
            AppLogger.logException("getChatType ", e, "");
        }
        return false;
    }

    /**
     * COUNT always yields exactly one row, so moveToFirst succeeds whenever the query runs, and a
     * count of 0 gives false.
     */
    public boolean isMessageStatusExists(int messageID, String receiverCode, int status) {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT Count(MessageID) Available FROM " +
                messageStatusTable + " WHERE " +
                "MessageID = " + messageID + " AND " +
                "ReceiverCode = ? AND " +
                "MessageStatus = " + status, new String[]{receiverCode});
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return (dbCursor.getInt(dbCursor.getColumnIndex("Available")) > 0);
            }
        } catch (Exception e) {
            AppLogger.logException("isUsersExists ", e, "");
        }
        return false;
    }

    /**
     * Matches on both code and type, so a code stored with another UserType counts as absent.
     */
    public boolean isUserExists(String userCode, int userType) {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT Count(UserCode) AS Available " +
                "FROM " + userListTable + " WHERE " +
                "UserCode = ? AND " +
                "UserType = " + userType, new String[]{userCode});
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return (dbCursor.getInt(dbCursor.getColumnIndex("Available")) > 0);
            }
        } catch (Exception e) {
            AppLogger.logException("isUsersExists ", e, "");
        }
        return false;
    }

    /**
     * Empties UserList; ChatTabList then fills it again from the route list.
     */
    public void clearUsers() {
        try {
            database = getWritableDatabase(databasePassword);
            // A DELETE without WHERE empties the table but keeps its definition.
            database.execSQL("DELETE FROM " + userListTable);
        } catch (Exception e) {
            AppLogger.logException("clearUsers ", e, "");
        }
    }

    /**
     * Lists the user tables of the given handle from sqlite_master. It returns null, not an empty
     * array, when the query throws SQLiteException.
     */
    public final String[] getTableNames(SQLiteDatabase db) {
        String[] tableNames = null;
        Cursor cursor = null;
        try {
            ArrayList<String> result = new ArrayList<>();
            cursor = db.rawQuery("SELECT name FROM sqlite_master "
                + "WHERE type='table'", null);
            while (cursor.moveToNext()) {
                final String tableName = cursor.getString(0);
                // android_metadata is kept by the Android helper and sqlite_sequence holds the
                // AUTOINCREMENT counters; because the latter is skipped, deleteTables leaves the
                // counters in place and new IDs carry on past the old maximum.
                if (tableName.equals("android_metadata") ||
                    tableName.equals("sqlite_sequence")) {
                    continue;
                }
                result.add(tableName);
            }
            tableNames = result.toArray(new String[result.size()]);

        } catch (SQLiteException exp) {
            System.out.println("getTableNames : " + exp.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tableNames;
    }

    /**
     * Returns one MessageReceipt per MessageStatus row of this message, in table order, and an
     * empty list when there are none or the query fails.
     */
    public ArrayList<SendMessageInfo.MessageReceipt> getSendMessageInfo(int messageID) {
        ArrayList<SendMessageInfo.MessageReceipt> receiptDetails = new ArrayList<>();
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT * FROM " + messageStatusTable +
                " WHERE MessageID = " + messageID, null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    SendMessageInfo sentMessageInfo = new SendMessageInfo();
                    SendMessageInfo.MessageReceipt receipts = sentMessageInfo.new MessageReceipt();
                    // Mapping as it stands: MessageID goes to reserved, ReceiverCode to sender,
                    // MessageStatus to status and StatusTime to timestamp.
                    receipts.setReserved(
                        dbCursor.getInt(dbCursor.getColumnIndex("MessageID")));
                    receipts.setSender(
                        dbCursor.getString(dbCursor.getColumnIndex("ReceiverCode")));
                    receipts.setStatus(
                        dbCursor.getInt(dbCursor.getColumnIndex("MessageStatus")));
                    receipts.setTimestamp(
                        dbCursor.getLong(dbCursor.getColumnIndex("StatusTime")));
                    receiptDetails.add(receipts);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getSendMessageInfo ", e, "");
        }
        return receiptDetails;
    }

    /**
     * Uses the ChatState target as the group code and removes every group row with that code; the
     * group's ChatHistory rows are not touched.
     */
    public void deleteGroup() {
        try {
            database = getWritableDatabase(databasePassword);
            String deleteQuery = "DELETE FROM " + chatGroupTable + " WHERE " +
                "GroupCode = ?";
            database.execSQL(deleteQuery, new Object[]{ChatState.getInstance().target});
        } catch (Exception e) {
            AppLogger.logException("deleteGroup ", e, "");
        }
    }

    /**
     * Checks for any matching row with getCount, without moving the cursor.
     */
    public boolean isGroupExists(String groupCode) {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT GroupCode" +
                " FROM " + chatGroupTable + " WHERE " + "GroupCode = ?", new String[]{groupCode});

            if (dbCursor != null && dbCursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("loadChatGroupDetails ", e, "");
        }
        return false;
    }

    /**
     * Returns at most one GroupInfo, built from the first row with this code, or an empty list
     * when none is found.
     */
    public ArrayList<ChatGroupCreation.GroupInfo> getChatGroupDetails(String groupCode) {
        ArrayList<ChatGroupCreation.GroupInfo> groupDetails = new ArrayList<>();
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT * FROM " + chatGroupTable +
                " WHERE GroupCode = ?", new String[]{groupCode});

            if (dbCursor != null && dbCursor.moveToFirst()) {
                ChatGroupCreation chatGroupCreation = new ChatGroupCreation();
                ChatGroupCreation.GroupInfo groups = chatGroupCreation.new GroupInfo();
                // Mapping as it stands: GroupCode goes to ignoreGroupName, Members to setGroupId
                // and MembersCode to setMembers.
                groups.ignoreGroupName(
                    dbCursor.getString(dbCursor.getColumnIndex("GroupCode")));
                groups.setGroupName(
                    dbCursor.getString(dbCursor.getColumnIndex("GroupName")));
                groups.setAdminCode(
                    dbCursor.getString(dbCursor.getColumnIndex("Admin")));
                groups.setGroupId(
                    dbCursor.getString(dbCursor.getColumnIndex("Members")));
                groups.setMembers(
                    dbCursor.getString(dbCursor.getColumnIndex("MembersCode")));
                groups.setCreateDate(
                    dbCursor.getString(dbCursor.getColumnIndex("CreateDate")));
                groupDetails.add(groups);
            }
        } catch (Exception e) {
            AppLogger.logException("loadChatGroupDetails ", e, "");
        }
        return groupDetails;
    }

    /**
     * Empties every user table on the shared handle without dropping it. The handle must already
     * be open from an earlier call. A null name array makes the loop throw, which is caught and
     * logged.
     */
    public void deleteTables() {
        try {
            String[] tableName = getTableNames(database);
            for (String tName : tableName) {
                String sql = "DELETE FROM " + tName + ";";
                database.execSQL(sql);
            }
        } catch (Exception e) {
            AppLogger.logException("deleteTables ", e, "");
        }
    }

    /**
     * The handle and the helper are closed only when the field is non-null; if no method has set
     * the field, nothing is closed.
     */
    @Override
    public void close() {
        if (database != null) {
            database.close();
            super.close();
        }
    }

    /**
     * Counts rows with MessageStatus 4 over the whole history, not only the open conversation.
     */
    public boolean hasUnreadMessage() {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT Count(MessageSentID) AS Available FROM " +
                chatHistoryTable + " WHERE MessageStatus = 4", null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return (dbCursor.getInt(dbCursor.getColumnIndex("Available")) > 0);
            }
        } catch (Exception e) {
            AppLogger.logException("loadUnReadMessageID ", e, "");
        }
        return false;
    }

    /**
     * True when ChatHistory holds at least one row.
     */
    public boolean isChatAvailable() {
        try {
            Cursor dbCursor = getRecordsWithRawQuery("SELECT Count(MessageSentID) AS Available FROM " +
                chatHistoryTable, null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return (dbCursor.getInt(dbCursor.getColumnIndex("Available")) > 0);
            }
        } catch (Exception e) {
            AppLogger.logException("isChatAvailability ", e, "");
        }
        return false;
    }

    /**
     * Appends the open conversation's messages to ChatState attachments without clearing them
     * first, so a second call adds the rows again. The query has no ORDER BY, and the day flag
     * below compares each row only with the last day seen, so it depends on the order rows come
     * back in.
     */
    public void loadData() {
        try {
            // Formatting to this pattern and parsing back cuts a time to local midnight, so two
            // Dates are equal exactly when the times fall on the same local day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

            String selectQuery;
            String[] selectArgs;
            Date messageDate = null;

            if (ChatState.getInstance().id.isEmpty()) {
                selectQuery = "SELECT * FROM ChatHistory WHERE " +
                    "(ChatFrom = ? " +
                    "AND ChatTo = ?) " +
                    "OR (ChatFrom = ? " +
                    "AND ChatTo = ?)";
                selectArgs = new String[]{ChatState.getInstance().target,
                    LocationConfig.getLocationCode() + "_" + RouteSettings.getRouteCode(),
                    LocationConfig.getLocationCode() + "_" + RouteSettings.getRouteCode(),
                    ChatState.getInstance().target};
            } else {
                selectQuery = "SELECT * FROM ChatHistory WHERE " +
                    "ChatTo = ?";
                selectArgs = new String[]{ChatState.getInstance().target};
            }

            Cursor dbCursor = getRecordsWithRawQuery(selectQuery, selectArgs);
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    do {
                        long currentTimeMillis = dbCursor.getLong(dbCursor.getColumnIndex("CurrentTimeMillis"));
                        String message = dbCursor.getString(dbCursor.getColumnIndex("Message"));
                        int chatType = dbCursor.getInt(dbCursor.getColumnIndex("ChatType"));
                        int messageSentId = dbCursor.getInt(dbCursor.getColumnIndex("MessageSentID"));
                        String sender = dbCursor.getString(dbCursor.getColumnIndex("ChatFrom"));
                        int status = dbCursor.getInt(dbCursor.getColumnIndex("MessageStatus"));
                        boolean sentFile = dbCursor.getInt(dbCursor.getColumnIndex("SentFile")) != 0;

                        // For example, 10:15 and 18:40 on the same day both become that day's
                        // midnight and compare as equal.
                        Date messageDate2 = dateFormat.parse(
                            dateFormat.format(new Date(currentTimeMillis)));

                        // the last flag is set for the first message of each day
                        if (messageDate != null) {
                            // The two bounds together mean compareTo is 0: a row on the same day
                            // as the previous one gets a false last flag, and any other day gets
                            // true.
                            if (messageDate.compareTo(messageDate2) <= 0 &&
                                messageDate.compareTo(messageDate2) >= 0) {
                                ChatState.getInstance().attachments.add(new ChatMessage(
                                    messageSentId, currentTimeMillis, false, sender, false, message,
                                    sentFile, status, chatType, false));
                            } else {
                                ChatState.getInstance().attachments.add(new ChatMessage(
                                    messageSentId, currentTimeMillis, false, sender, false, message, sentFile,
                                    status, chatType, true));
                            }
                            // messageDate moves forward only when the day changes, so the next row
                            // is compared with the latest day that started a group.
                            if (messageDate.compareTo(messageDate2) != 0) {
                                messageDate = messageDate2;
                            }
                        } else {
                            // The first row always starts a day, so it always gets the true flag.
                            messageDate = dateFormat.parse(dateFormat.format(new Date(currentTimeMillis)));
                            ChatState.getInstance().attachments.add(new ChatMessage(
                                messageSentId, currentTimeMillis, false, sender, false, message, sentFile,
                                status, chatType, true));

                        }
                    } while (dbCursor.moveToNext());
                }
                // The cursor is closed on the normal path, and only after the whole loop has run.
                dbCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("loadData ", e, "");
        }
    }

    /**
     * Builds the conversation list from two SELECTs joined by UNION: one row per group, and one
     * row per user who has type 1 or 2 history. Both halves return the same column names, which
     * the loop below reads.
     */
    public ArrayList<ChatContact> loadChatGroups() {
        ArrayList<ChatContact> chatContact = new ArrayList<>();
        try {
            // The LEFT OUTER JOIN keeps groups that have no messages; for them SortTime falls back
            // to CreateDate, Message to '' and CurrentTimeMillis to ''. UnRead counts status 4
            // rows of type 4 or 5 sent to the group.
            String getChatGroupHistory = "SELECT CG.GroupCode AS UserCode, CG.GroupName AS UserName," +
                "CG.GroupName AS UserNameA, CG.Admin AS Admin, CG.Members AS Members, CG.MembersCode AS MembersCode, " +
                " CG.CreateDate AS CreateDate, 0 AS UserType, " +
                "(SELECT COUNT(MessageReceivedID) FROM " + chatHistoryTable + " WHERE MessageStatus = 4 AND ChatType IN (4,5) AND ChatTo = CG.GroupCode) AS UnRead, " +
                " COALESCE(ChatDateTime,CG.CreateDate) AS SortTime, COALESCE((SELECT Message FROM " + chatHistoryTable + " WHERE ChatType IN (4,5,3) AND ChatTo = CG.GroupCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS Message," +
                " COALESCE((SELECT COALESCE(CurrentTimeMillis,0) FROM ChatHistory WHERE ChatType IN (4,5) AND ChatTo = CG.GroupCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS CurrentTimeMillis FROM " + chatGroupTable + " AS CG LEFT OUTER JOIN " + chatHistoryTable + " AS CH ON CG.GroupCode = CH.ChatTo " +
                " GROUP BY CG.GroupCode";

            // The INNER JOIN keeps only users with type 1 or 2 rows. In the subqueries AND binds
            // before OR, so they match type 1 or 2 rows sent by the user, or rows of any type sent
            // to the user. GROUP BY UserName merges users who share a name. The trailing ORDER BY
            // sorts the whole UNION by SortTime text, newest first.
            String getChatHistory = "SELECT UL.UserCode, UL.UserName, UL.UserNameA, '' AS Admin, " +
                "'' AS Members, '' AS MembersCode, '' AS CreateDate, UL.UserType, " +
                "(SELECT COUNT(MessageReceivedID) FROM " + chatHistoryTable + " WHERE MessageStatus = 4 AND ChatType = 2 AND ChatFrom = CH.ChatFrom)" +
                " AS UnRead, COALESCE((SELECT ChatDateTime FROM " + chatHistoryTable + " WHERE ChatType IN (1,2) AND ChatFrom = UL.UserCode OR ChatTo = UL.UserCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS SortTime, " +
                "COALESCE((SELECT Message FROM " + chatHistoryTable + " WHERE ChatType IN (1,2) AND ChatFrom = UL.UserCode OR ChatTo= UL.UserCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS Message, " +
                "COALESCE((SELECT CurrentTimeMillis FROM " + chatHistoryTable + " WHERE ChatType IN (1,2) AND ChatFrom = UL.UserCode OR ChatTo= UL.UserCode  ORDER BY ChatDateTime DESC LIMIT 1), '') AS CurrentTimeMillis " +
                "FROM " + userListTable + " AS UL INNER JOIN " + chatHistoryTable + " AS CH ON CH.ChatType IN (1,2) AND (CH.ChatFrom = UL.UserCode OR ChatTo = UL.UserCode) " +
                "GROUP BY UL.UserName ORDER BY SortTime DESC";

            // UNION also drops rows that are identical in every column across both halves.
            Cursor dbCursor = getRecordsWithRawQuery(getChatGroupHistory + " UNION " + getChatHistory, null);
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    do {
                        ChatContact chatContacts = new ChatContact();
                        chatContacts.setUserCode(
                            dbCursor.getString(dbCursor.getColumnIndex("UserCode")));
                        chatContacts.setUserName(
                            dbCursor.getString(dbCursor.getColumnIndex("UserName")));
                        chatContacts.setAdmin(
                            dbCursor.getString(dbCursor.getColumnIndex("Admin")));
                        chatContacts.setMembers(
                            dbCursor.getString(dbCursor.getColumnIndex("Members")));
                        chatContacts.setMembersCode(
                            dbCursor.getString(dbCursor.getColumnIndex("MembersCode")));
                        chatContacts.setCreateDate(
                            dbCursor.getString(dbCursor.getColumnIndex("CreateDate")));
                        chatContacts.setUserType(
                            dbCursor.getInt(dbCursor.getColumnIndex("UserType")));
                        chatContacts.setUnRead(
                            dbCursor.getInt(dbCursor.getColumnIndex("UnRead")));
                        chatContacts.setLastMessage(
                            dbCursor.getString(dbCursor.getColumnIndex("Message")));
                        chatContacts.setSortTime(
                            dbCursor.getString(dbCursor.getColumnIndex("SortTime")));
                        chatContacts.setCurrentTimeMillis(
                            dbCursor.getLong(dbCursor.getColumnIndex("CurrentTimeMillis")));

                        chatContact.add(chatContacts);
                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("loadChatGroup ", e, "");
        }
        return chatContact;
    }

    /**
     * Collects MessageReceivedID values, not local IDs, of status 4 rows in the open conversation.
     * For a one-to-one chat these are type 2 rows sent by the target; for a group they are type 5
     * rows addressed to it.
     */
    public ArrayList<Integer> loadUnreadMessageIds() {
        ArrayList<Integer> unreadMessageIDs = new ArrayList<>();
        try {
            String getQuery;
            String[] queryArgs;

            if (ChatState.getInstance().id.isEmpty()) {
                getQuery = "SELECT MessageReceivedID FROM " + chatHistoryTable +
                    " WHERE MessageStatus = " + 4 + " AND ChatFrom = ? AND ChatType = " + 2;
                queryArgs = new String[]{ChatState.getInstance().target};
            } else {
                getQuery = "SELECT MessageReceivedID FROM " + chatHistoryTable + " WHERE " +
                    "MessageStatus = " + 4 + " AND " +
                    "ChatTo = ? AND " +
                    "ChatType = " + 5;
                queryArgs = new String[]{ChatState.getInstance().target};
            }
            Cursor dbCursor = getRecordsWithRawQuery(getQuery, queryArgs);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    unreadMessageIDs.add(dbCursor.getInt(dbCursor.getColumnIndex("MessageReceivedID")));

                } while (dbCursor.moveToNext());

            }
        } catch (Exception e) {
            AppLogger.logException("loadUnReadMessageID ", e, "");
        }
        return unreadMessageIDs;
    }

    /**
     * Runs only when the file is first created. A failure part way through is just logged, so any
     * tables not yet made stay missing, and later queries on them fail to their default results.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(createChatHistoryTable);
            db.execSQL(createChatGroupTable);
            db.execSQL(createMessageStatusTable);
            db.execSQL(createUserListTable);
        } catch (Exception e) {
            AppLogger.logException("onCreate ChatDatabaseAdapter", e, "");
        }
    }

    /**
     * Drops all four tables and rebuilds them through onCreate, discarding every stored row
     * whatever the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + chatHistoryTable);
            db.execSQL("DROP TABLE IF EXISTS " + chatGroupTable);
            db.execSQL("DROP TABLE IF EXISTS " + messageStatusTable);
            db.execSQL("DROP TABLE IF EXISTS " + userListTable);
            onCreate(db);
        } catch (Exception e) {
            AppLogger.logException("onUpgrade ChatDatabaseAdapter", e, "");
        }
    }
}
