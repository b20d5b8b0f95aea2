/*
 * Runs the screen for creating a chat group, or for viewing or editing an existing one, choosing
 * the mode from the "CallingClass" intent extra. Contacts from ChatDatabase are listed through
 * MemberAdapter, and taps toggle their codes in selectedMembers. The create button builds
 * comma-joined name and code lists, writes the group to the database, and binds a MessageConsumer
 * for each new member to the group on worker threads. Each binding reports back through the
 * main-thread handler, which counts completions in pendingCount and starts GroupUpdateTask once
 * all have arrived. GroupUpdateTask publishes the status message and, in onPostExecute, chains a
 * removal update or unbinds removed or departing members. OnLeaveGroup uses the same publish path
 * to leave or delete a group.
 */
package com.evdenor.xnapppresales.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.AvatarLoader;
import app.chat.ChatContact;
import app.chat.ChatDatabase;
import app.chat.ChatState;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.messaging.ConfirmedPublisher;
import app.messaging.MessageConsumer;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChatGroupCreation extends XnappBaseActivity {

    EditText groupNameInput = null;
    ListView listView;
    private MemberAdapter adapter;
    /**
     * Maps contact code to display name for the rows that are currently selected.
     * SyncCompletionRunnable reads its size as the number of bindings to wait for.
     */
    public HashMap<String, String> selectedMembers = new HashMap<String, String>();
    String groupCode;
    /**
     * Created when the activity is instantiated, so Runnables posted from the worker threads run
     * on the main looper, one at a time.
     */
    Handler handler = new Handler();
    /**
     * Comma-joined codes of members dropped during an edit, trimmed before use. GroupUpdateTask
     * reads this field, not its parameters, to name the removed users.
     */
    String removedCodes = "";
    String memberNames = "";
    String memberIds = "";
    private ArrayList<ChatContact.ContactDetails> contacts;
    private ArrayList<GroupInfo> groupInfos;
    String[] memberCodes;
    /**
     * Number of member bindings that have finished. It is only changed inside handler posts, so
     * increments from different workers never overlap.
     */
    int pendingCount = 0;
    private TextView leaveLabel;
    private ChatDatabase db;
    /**
     * Comma-joined codes of members newly added during an edit. GroupUpdateTask reads it to build
     * the "added" message.
     */
    String addedCodes = "";
    String callingClass = "";
    String groupName;
    /**
     * Despite its name, this list holds the codes of members removed during an edit. onPostExecute
     * unbinds each of them after the removal message is sent.
     */
    private ArrayList<String> addedMembers = new ArrayList<>();
    String adminCode = "";
    String myCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_creation);

        Intent intent = getIntent();
        callingClass = intent.getExtras().getString("CallingClass");
        groupCode = intent.getExtras().getString("GroupCode");
        // The current user's code, in the same location_route form as member codes; for example
        // location "L1" and route "R7" give "L1_R7".
        myCode = LocationConfig.getLocationCode()+ "_" +RouteSettings.getRouteCode();
        contacts = new ChatDatabase(this).getContactDetails(true);
        listView = (ListView) findViewById(R.id.lvRoute);

        groupNameInput = (EditText) findViewById(R.id.etGroupName);
        Button create = (Button) findViewById(R.id.btnCreate);
        leaveLabel = (TextView) findViewById(R.id.tvGroup);
        db = new ChatDatabase(ChatGroupCreation.this);
        String title = "";
        // Coming from ChatActivity means an existing group identified by groupCode is shown. Any
        // other caller opens the form for a new group.
        if (callingClass.equals("ChatActivity")) {
            groupInfos = db.getChatGroupDetails(groupCode);
            // Only the first row returned for the group is used, so at least one row must exist or
            // get(0) throws.
            adminCode = groupInfos.get(0).getAdminCode();
            // Members are stored as one comma-joined string of codes, for example "L1_R7,L1_R9".
            memberCodes = groupInfos.get(0).getMembers().split(",");
            // The admin gets an editable list with current members preselected, so a member left
            // unselected at save time counts as removed.
            if (adminCode.equals(myCode)) {
                title = getString(R.string.Chat_TitleEditGroup);
                for (int i = 0; i < contacts.size(); i++) {
                    for (int j = 0; j < memberCodes.length; j++) {
                        if (contacts.get(i).getCode().equals(memberCodes[j])) {
                            selectedMembers.put(contacts.get(i).getCode(), contacts.get(i).getName());
                        }
                    }
                }
                create.setText(getString(R.string.Chat_LblText_AddRemove));
                // contains is an exact code match against the split member codes.
                if(!Arrays.asList(memberCodes).contains(myCode)){
                    // The admin is no longer a member, so the bottom label switches to delete;
                    // OnLeaveGroup reads this text to choose between deleting and leaving.
                    leaveLabel.setText(getString(R.string.Chat_LblText_Delete_Group));
                }
            } else {
                // A non-admin sees a read-only list of just the group's members, built from copies
                // of the matching contacts.
                ArrayList<ChatContact.ContactDetails> arrContacts = new ArrayList<>();
                title = getString(R.string.Chat_TitleViewGroup);
                create.setVisibility(View.GONE);
                for (int i = 0; i < contacts.size(); i++) {
                    for (int j = 0; j < memberCodes.length; j++) {
                        if (contacts.get(i).getCode().equals(memberCodes[j])) {
                            ChatContact chatContact = new ChatContact();
                            ChatContact.ContactDetails contactDetails = chatContact.new ContactDetails();
                            contactDetails.setCode(contacts.get(i).getCode());
                            contactDetails.setName(contacts.get(i).getName());
                            contactDetails.setDisplayInfo(contacts.get(i).getDisplayInfo());
                            contactDetails.setType(contacts.get(i).getType());
                            arrContacts.add(contactDetails);
                        }
                    }
                }
                // Adds an entry for the current route as type 1, which gets the plain avatar,
                // while it is still a member. Otherwise the label switches to delete.
                if(Arrays.asList(memberCodes).contains(myCode)) {
                    ChatContact chatContact = new ChatContact();
                    ChatContact.ContactDetails contactDetails = chatContact.new ContactDetails();
                    contactDetails.setCode(myCode);
                    contactDetails.setName(RouteSettings.getRouteName());
                    contactDetails.setDisplayInfo(RouteSettings.getRouteNameA());
                    contactDetails.setType(1);
                    arrContacts.add(contactDetails);
                } else {
                    leaveLabel.setText(getString(R.string.Chat_LblText_Delete_Group));
                }

                // From here on contacts holds only the members, so search and the leave logic work
                // on that reduced list.
                contacts.clear();
                contacts = arrContacts;
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
                // Subtitle reads "created by <admin name>, <date>", with the date formatted as
                // dd/MM/yyyy.
                toolbar.setSubtitle(getString(R.string.Chat_LblText_CreatedBy) + " " + db.getUserName(adminCode)+", " +
                        AppUtils.formatSimpleDate(groupInfos.get(0).getCreateDate(),
                                new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
            }

            groupNameInput.setText(groupInfos.get(0).getGroupName());
            // An existing group's name cannot be edited here.
            groupNameInput.setFocusable(false);
            groupNameInput.setFocusableInTouchMode(false);
        } else {
            // A new group has nothing to leave or delete, so the exit bar is hidden.
            findViewById(R.id.llBottomExit).setVisibility(View.GONE);
            title = getString(R.string.Chat_TitleNewGroup);
            create.setText(getString(R.string.Chat_LblText_Create));
            groupNameInput.setText("");
        }

        setupToolbars(false, false, true, true, true,
                null, new int[]{102}, title);
        final MenuItem search = headerToolbar.getMenu().findItem(R.id
                .action_filter_summary);
        // The filter menu item is hidden on this screen.
        search.setVisible(false);
        showGroupMembers(contacts);
    }

    public final void showGroupMembers(ArrayList<ChatContact.ContactDetails> items) {
        adapter = new MemberAdapter(ChatGroupCreation.this, items);
        listView.setAdapter(adapter);
    }

    public void OnLeaveGroup(View view) {
        AlertDialog.Builder builder;
        String msg;
        DialogInterface.OnClickListener onSucessOk;
        // The choice between deleting and leaving depends only on the current label text, set in
        // onCreate or after a leave.
        if (leaveLabel.getText().toString().equals(getString(R.string.Chat_LblText_Delete_Group))) {
            builder = new AlertDialog.Builder(this).setIcon(android
                    .R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_DeleteConfirm));
            msg = getString(R.string.Msg_Yes);
            onSucessOk = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deleting clears the local chat data and the group, then hands RESULT_OK back
                    // to the caller.
                    db.deleteChatData();
                    db.deleteGroup();
                    setResult(RESULT_OK);
                    finish();
                }
            };
        } else {
            builder = new AlertDialog.Builder(this).setIcon(android
                    .R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.LblText_Exit)
                            + " '" + groupInfos.get(0).getGroupName() + "' "
                            + getString(R.string.Chat_Msg_Leave_Conversation));
            msg = getString(R.string.Msg_Yes);
            onSucessOk = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Remaining codes are every original member except myCode; for example members
                    // "A,L1_R7,B" with myCode "L1_R7" give "A,B".
                    String codes = "";
                    for (int i = 0; i < memberCodes.length; i++) {
                        if (!myCode.equals(memberCodes[i])) {
                            codes = codes + memberCodes[i] + ",";
                        }
                    }
                    String names = "";
                    // The admin takes names from the selection, skipping the own route name. Other
                    // users take names from the member list, removing their own entry as they go.
                    if (adminCode.equals(myCode)) {
                        for (String member : selectedMembers.values()) {
                            if (!member.equals(RouteSettings.getRouteName())) {
                                names = names + member + ",";
                            }
                        }
                    } else {
                        for (int i = 0; i < contacts.size(); i++) {
                            if (myCode.equals(contacts.get(i).getCode())) {
                                contacts.remove(i);
                                // Steps back after a removal so the element that shifted into slot
                                // i is not skipped.
                                i--;
                            } else {
                                names = names + contacts.get(i).getName() + ",";
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    codes = trimComma(codes);
                    names = trimComma(names);
                    // Status 4 marks a leave. The same codes are passed both as the member list
                    // and as the UpdateMembers property.
                    db.updateGroup(4, groupCode, groupInfos.get(0)
                            .getGroupName(), names, codes);
                    GroupUpdateTask updateTask = new GroupUpdateTask();
                    updateTask.execute(groupCode, groupInfos.get(0).getGroupName(),
                            names, codes, "", String.valueOf(4), codes);
                    // After leaving, the label flips to delete, so the next tap on it deletes the
                    // group locally.
                    leaveLabel.setText(getString(R.string.Chat_LblText_Delete_Group));
                }
            };
        }
        builder.setPositiveButton(msg, onSucessOk).setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    /*
    * Creates a new group, or applies the member changes to an existing one
    * */
    public void onCreate(View v) {
        try {
            // Both lists always start with the current user; entries end in commas until trimComma
            // drops the last one.
            memberNames = RouteSettings.getRouteName() + ",";
            memberIds = myCode + ",";
            if (callingClass.equals("ChatActivity")) {
                ArrayList<String> addedCodesList = new ArrayList<>();
                // First pass: a selected code found among the original members is kept. One not
                // found is new and goes into addedCodes, unless it is myCode.
                for (String code : selectedMembers.keySet()) {
                    boolean itemFound = false;
                    for (int i = 0; i < memberCodes.length; i++) {
                        // check the previous ID is already exist
                        if (code.equals(memberCodes[i])) {
                            itemFound = true;
                            memberNames = memberNames + selectedMembers.get(code) + ",";
                            memberIds = memberIds + code + ",";
                            break;
                        }
                        // Reset on each miss; the break leaves the loop on a match, so itemFound
                        // is true only when a match was found.
                        itemFound = false;
                    }

                    if (!itemFound) {
                        memberNames = memberNames + selectedMembers.get(code) + ",";
                        memberIds = memberIds + code + ",";
                        if (!code.equals(myCode)) {
                            addedCodes = addedCodes + code + ",";
                            addedCodesList.add(code);
                        }
                    }
                }


                // Second pass: any original member missing from the selection, other than myCode,
                // is recorded as removed. Example: members "Me,A,B" and selection {A,C} give
                // memberIds "Me,A,C", addedCodes "C" and removedCodes "B"; order follows HashMap
                // iteration.
                boolean bExist = false;
                for (int i = 0; i < memberCodes.length; i++) {
                    for (String code : selectedMembers.keySet()) {
                        if (code.equals(memberCodes[i])) {
                            bExist = true;
                            break;
                        }
                        bExist = false;
                    }
                    // member is removed if bExist is false
                    if (!bExist && !memberCodes[i].equals(myCode)) {
                        removedCodes = removedCodes + memberCodes[i] + ",";
                        addedMembers.add(memberCodes[i]);
                    }
                }

                memberNames = trimComma(memberNames);
                memberIds = trimComma(memberIds);
                addedCodes = trimComma(addedCodes);
                removedCodes = trimComma(removedCodes);
                // Status 2 is stored locally before anything is published.
                db.updateGroup(2, groupCode, groupInfos.get(0).getGroupName(),
                        memberNames, memberIds);
                // With additions, every new member is bound first and the status 2 task runs once
                // the last binding reports. Its onPostExecute then chains status 3 if there were
                // removals. With only removals, status 3 is sent directly. With no change, nothing
                // is published.
                if (addedCodesList.size() > 0) {
                    for (final String memberCode : addedCodesList) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // start worker
                                String sourceId = LocationConfig.getLocationCode() + "_" + memberCode.substring(memberCode.indexOf("_") + 1);
                                MessageConsumer messageConsumer = new MessageConsumer(LocationConfig.getHelpUrl(),
                                        LocationConfig.getSyncCount(), LocationConfig.getLogoUrl(), ChatState.getInstance().mode,
                                        LocationConfig.getApiKey(), LocationConfig.getApiSecret(), LocationConfig.getSupportUrl(),sourceId,ChatGroupCreation.this);
                                messageConsumer.bindGroup(groupCode);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the main thread. The task starts only when the
                                        // count reaches the number of added codes, so it fires
                                        // once, after the last binding.
                                        ++pendingCount;
                                        if (pendingCount == addedCodesList.size()) {
                                            GroupUpdateTask updateTask = new GroupUpdateTask();
                                            updateTask.execute(groupCode, groupInfos.get(0)
                                                    .getGroupName(), memberNames, memberIds, "", String.valueOf(2), addedCodes);
                                        }

                                    }
                                });
                            }
                        }).start();
                    }
                } else if (addedMembers.size() > 0) {
                    GroupUpdateTask updateTask = new GroupUpdateTask();
                    updateTask.execute(groupCode, groupInfos.get(0)
                            .getGroupName(), memberNames, memberIds, "", String.valueOf(3), removedCodes);
                }
            } else {
                // The creation timestamp is shared by the database row and every
                // SyncCompletionRunnable.
                String createDate = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
                // A new group needs at least one selected member; otherwise a toast is shown and
                // the screen stays open.
                if (selectedMembers.size() == 0) {
                    Toast.makeText(ChatGroupCreation.this, getString(R.string
                            .Chat_LblText_SelMember), Toast.LENGTH_SHORT).show();
                    return;
                }

                for (String name : selectedMembers.values()) {
                    memberNames = memberNames + name + ",";
                }
                for (String code : selectedMembers.keySet()) {
                    memberIds = memberIds + code + ",";
                }

                groupName = groupNameInput.getText().toString();
                // The id is myCode plus the value from the database; for example "L1_R7" and 5
                // give "L1_R7_5".
                int maxGroupId = db.getMaxGroupId("ChatGroup", "GroupID");
                String Id = myCode + "_" + maxGroupId;
                if (groupName.isEmpty()) {
                    // An empty name defaults to "Group_" plus the id, for example "Group_L1_R7_5".
                    groupName = "Group_" + Id;
                }

                memberNames = trimComma(memberNames);
                memberIds = trimComma(memberIds);
                db.insertGroup(Id, groupName, myCode, memberNames,
                        memberIds, createDate);
                // Adds the creator after the database insert, so the loop below binds the creator
                // too. SyncCompletionRunnable then waits for picks plus one; for example two picks
                // give three threads.
                selectedMembers.put(myCode, RouteSettings.getRouteName());
                for (String memberCode : selectedMembers.keySet()) {
                    new Thread(new ContactSyncRunnable(ChatGroupCreation.this, memberCode, Id, createDate)).start();
                }
            }
            // Closes the screen right away. The worker threads and tasks keep running and still
            // read this instance's fields.
            finish();
        } catch (Exception e) {
            FileLogger.logException("onCreate button - run", e, ChatGroupCreation.class.getSimpleName());
        }
    }

    /**
     * Drops the last character without checking it, since it expects a trailing comma; "A,B,"
     * becomes "A,B", and an empty string is returned unchanged.
     */
    public final String trimComma(String value) {
        if (value.length() > 0) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /*
    * Lists the contacts and toggles their selection on click
    * */
    public class MemberAdapter extends BaseAdapter {
        private Context context;
        /**
         * Holds a reference to the list it was given, not a copy, so changes made to contacts
         * while leaving show up after notifyDataSetChanged.
         */
        private ArrayList<ChatContact.ContactDetails> items = new ArrayList<>();

        public MemberAdapter(Context c, ArrayList<ChatContact.ContactDetails> arr) {
            items = arr;
            context = c;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.chat_group_listitem, null);
            if (v != null) {
                TextView tvSalesMan = (TextView) v.findViewById(R.id.tvSalesMan);
                final LinearLayout salesmanLayout = (LinearLayout) v.findViewById(R.id.lstRow1);
                ImageView ivSalesMan = (ImageView) v.findViewById(R.id.iv_SalesMan);
                ImageView menuDotSalesMan = (ImageView) v.findViewById(R.id.iv_menuDot);
                // Type 1 rows get the plain avatar. All other types get the supervisor avatar and
                // a visible dot.
                if (items.get(position).getType() == 1) {
                    ivSalesMan.setImageBitmap(new AvatarLoader(ChatGroupCreation.this).decodeCircularResource(R.drawable
                            .chat_avatar));
                } else {
                    menuDotSalesMan.setVisibility(View.VISIBLE);
                    ivSalesMan.setImageBitmap(new AvatarLoader(ChatGroupCreation.this).decodeCircularResource(R.drawable
                            .chat_supervisor_avater));
                    menuDotSalesMan.setImageBitmap(new AvatarLoader(ChatGroupCreation.this).decodeCircularResource(R.drawable
                            .supervisor_dot));
                }
                tvSalesMan.setText(items.get(position).getName());

                salesmanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling is allowed only when creating a group or when the current user
                        // is the admin.
                        if (callingClass.equals("UserList") || adminCode.equals(myCode)) {
                            // The tag records the row's colour, and WHITE means unselected, so a
                            // tap selects the row. Color.WHITE is -1, which falls in the Integer
                            // cache, so the autoboxed tag and Integer.valueOf are the same object.
                            if (salesmanLayout.getTag() == Integer.valueOf(Color.WHITE)) {
                                selectedMembers.put(items.get(position).getCode(), items.get
                                        (position).getName());
                                salesmanLayout.setBackgroundColor(Color.LTGRAY);
                                salesmanLayout.setTag(Color.LTGRAY);
                            } else {
                                selectedMembers.remove(items.get(position).getCode());
                                salesmanLayout.setBackgroundColor(Color.WHITE);
                                salesmanLayout.setTag(Color.WHITE);
                            }
                        }
                    }
                });

                // Row colour and tag are rebuilt from selectedMembers, so the selection survives
                // row recreation and search filtering.
                if (selectedMembers.containsKey(items.get(position).getCode())) {
                    salesmanLayout.setBackgroundColor(Color.LTGRAY);
                    salesmanLayout.setTag(Color.LTGRAY);
                } else {
                    salesmanLayout.setBackgroundColor(Color.WHITE);
                    salesmanLayout.setTag(Color.WHITE);
                }
            }
            return v;
        }
    }

    /**
     * Takes seven strings in this order: group code, group name, member names, member codes,
     * create date, status, and the codes to update. It returns the status so onPostExecute can
     * chain the next step.
     */
    public class GroupUpdateTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                ConfirmedPublisher chatMessagePublisher = new ConfirmedPublisher(LocationConfig
                        .getHelpUrl(), LocationConfig.getSyncCount(), LocationConfig.getLogoUrl(),
                        ChatState.getInstance().mode, LocationConfig.getApiKey(), LocationConfig.getApiSecret(), LocationConfig.getSupportUrl());
                Map<String, Object> userProperties = new HashMap<>();
                // Sender and Admin are both set to the current user, whatever the group's stored
                // admin is.
                userProperties.put("Sender", myCode);
                userProperties.put("GroupCode", params[0]);
                userProperties.put("GroupName", params[1]);
                userProperties.put("Admin", myCode);
                userProperties.put("Members", params[2]);
                userProperties.put("MembersCodes", params[3]);
                userProperties.put("CreateDate", params[4]);
                userProperties.put("ChatStatus", params[5]);
                userProperties.put("UpdateMembers", params[6]);
                userProperties.put("Message_Id", -1);


                // Status 3 (removal) and status 2 (addition) turn codes into names through the
                // database for the announcement text, and status 4 announces a leave.
                if (params[5].equals(String.valueOf(3))) {
                    String[] removedNames = removedCodes.split(",");
                    String removedName = "";
                    if (removedNames != null) {
                        for (int i = 0; i < removedNames.length; i++) {
                            removedName = removedName + db.getUserName(removedNames[i]) + ",";
                        }
                    }
                    String message = RouteSettings.getRouteName() + " " + getString(R.string.Chat_LblText_Removed) + " " + trimComma(removedName);
                    chatMessagePublisher.publishText(message, params[0], -1, userProperties);
                } else if (params[5].equals(String.valueOf(2))) {
                    String[] addedUserNames = addedCodes.split(",");
                    String addedName = "";
                    if (addedUserNames != null) {
                        for (int i = 0; i < addedUserNames.length; i++) {
                            addedName = addedName + db.getUserName(addedUserNames[i]) + ",";
                        }
                    }
                    String message = RouteSettings.getRouteName() + " " + getString(R.string.Chat_LblText_Added) + " " + trimComma(addedName);
                    chatMessagePublisher.publishText(message, params[0], -1, userProperties);
                }else if (params[5].equals(String.valueOf(4))) {
                    String message = RouteSettings.getRouteName() + " has left";
                    chatMessagePublisher.publishText(message, params[0], -1, userProperties);
                } else {
                    // Any other status, such as 1 for a new group, publishes empty text that
                    // carries only the properties.
                    chatMessagePublisher.publishText("", params[0], -1, userProperties);
                }
            } catch (Exception ex) {
                // A failure is only logged. params[5] is still returned, so onPostExecute chaining
                // and unbinding still run.
                FileLogger.logException("doInBackground - run", ex, ChatGroupCreation.GroupUpdateTask.class.getSimpleName());
            }

            return params[5];
        }

        @Override
        public void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // After a removal message, each removed member is unbound from the group on its own
            // thread.
            if (aVoid.equals(String.valueOf(3))) {
                for (final String memberCode : addedMembers) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String sourceId = LocationConfig.getLocationCode() + "_" + memberCode.substring(memberCode.indexOf("_") + 1);
                            MessageConsumer messageConsumer = new MessageConsumer(LocationConfig.getHelpUrl(),
                                    LocationConfig.getSyncCount(), LocationConfig.getLogoUrl(), ChatState.getInstance().mode,
                                    LocationConfig.getApiKey(), LocationConfig.getApiSecret(), LocationConfig.getSupportUrl(),sourceId, ChatGroupCreation.this);
                            messageConsumer.unbindGroup(groupCode);
                        }
                    }).start();
                }
            } else if (aVoid.equals(String.valueOf(2))) {
                // After an addition message, a pending removal is sent as a second status 3 task,
                // so the added message is published first.
                if (addedMembers.size() > 0) {
                    GroupUpdateTask updateTask = new GroupUpdateTask();
                    updateTask.execute(groupCode, groupInfos.get(0)
                            .getGroupName(), memberNames, memberIds, "", String.valueOf(3), removedCodes);

                }
            } else if (aVoid.equals(String.valueOf(4))) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // For a leave, the current user's own consumer is unbound; its source id
                        // is built directly from the location and route codes.
                        String sourceId = LocationConfig.getLocationCode()+"_"+RouteSettings.getRouteCode();
                        MessageConsumer messageConsumer = new MessageConsumer(LocationConfig.getHelpUrl(),
                                LocationConfig.getSyncCount(), LocationConfig.getLogoUrl(), ChatState.getInstance().mode,
                                LocationConfig.getApiKey(), LocationConfig.getApiSecret(), LocationConfig.getSupportUrl(),sourceId, ChatGroupCreation.this);
                        messageConsumer.unbindGroup(groupCode);
                    }
                }).start();
            }
        }
    }

    /**
     * Holds one group row: id, name, creation date, comma-joined member codes and the admin's
     * code.
     */
    public class GroupInfo {

        private String groupId;
        private String groupName;
        private String createDate;
        private String members;
        private String adminCode;

        public String getAdminCode() {
            return adminCode;
        }

        public void setAdminCode(String adminCode) {
            this.adminCode = adminCode;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String group_Id) {
            this.groupId = group_Id;
        }

        public void ignoreGroupName(String groupName) {
        }

        public String getMembers() {
            return members;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setMembers(String members) {
            this.members = members;
        }
    }

    /**
     * The query is converted to the same case. It matches when the name's all-upper or all-lower
     * form contains it.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        // Rebuilds the adapter from the matching contacts. An empty query matches every contact,
        // since any string contains "". Selection colours come back from selectedMembers.
        ArrayList<ChatContact.ContactDetails> searchContacts = new ArrayList<ChatContact.ContactDetails>();
        try {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getName().toUpperCase().contains(query.toUpperCase())
                        || contacts.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                    searchContacts.add(contacts.get(i));
                }
            }
            showGroupMembers(searchContacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
