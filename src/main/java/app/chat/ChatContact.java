package app.chat;

/**
 * One entry of the chat list (ChatDatabase.loadChatGroups): a group, or a contact with direct
 * chat history. For a group the code is the GroupCode and Members holds the member names, which
 * becomes ChatState.id (non-empty marks a group chat); a direct contact has empty Members.
 * ContactDetails is one UserList row (a route or a user) as the contact lists and the group
 * screen show it.
 */
public class ChatContact {

    private String userCode;
    private String userName;
    private String admin;
    private String members;
    private String membersCode;
    private String createDate;
    private int userType;
    private int unRead;
    private String lastMessage;
    private String sortTime;
    private long currentTimeMillis;

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setMembersCode(String membersCode) {
        this.membersCode = membersCode;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    /** The user or group code the chat is addressed to. */
    public String getTarget() {
        return userCode;
    }

    public String getName() {
        return userName;
    }

    /** Member names of a group; "" for a direct contact. */
    public String getId() {
        return members == null ? "" : members;
    }

    /** UserType: 0 group, 1 route, 2 user (supervisor). */
    public int getRole() {
        return userType;
    }

    public int getUnreadCount() {
        return unRead;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /** Time of the last message in milliseconds; 0 when there is none. */
    public long getTime() {
        return currentTimeMillis;
    }

    /**
     * One UserList row. The screens reach the same values under two sets of names: code and user
     * code (the chat target), name and user name, display info and the alternative (UserNameA)
     * name, type and user type (role: 1 route, 2 user).
     */
    public class ContactDetails {

        private String userCode;
        private String userName;
        private String userNameA;
        private int userType;

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAltUserName() {
            return userNameA;
        }

        public void setUserNameA(String userNameA) {
            this.userNameA = userNameA;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getCode() {
            return userCode;
        }

        public void setCode(String code) {
            this.userCode = code;
        }

        public String getTarget() {
            return userCode;
        }

        public String getName() {
            return userName;
        }

        public void setName(String name) {
            this.userName = name;
        }

        public String getDisplayInfo() {
            return userNameA;
        }

        public void setDisplayInfo(String displayInfo) {
            this.userNameA = displayInfo;
        }

        public int getType() {
            return userType;
        }

        public void setType(int type) {
            this.userType = type;
        }

        public int getRole() {
            return userType;
        }
    }
}
