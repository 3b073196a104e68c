/*
 * Maps each account type to a login group and a platform string, and turns loose names into a
 * type. Each group carries one api string that all its members share. The one-argument constructor
 * gives the platform "fp", and only WeChat and QQ pass their own.
 */
package com.obterex.sdk.account;

public enum ObterexAccountType {
    Express(Group.Express),
    Email(Group.Email),
    Mobile(Group.Mobile),
    WeChat(Group.Social, "wx"),
    QQ(Group.Social, "qq"),;

    public enum Group {
        Express("express_signin"),
        Email("signin"),
        Mobile("loginWithSms"),
        Social("login_with_sns");

        private final String api;

        Group(String api) {
            this.api = api;
        }
    }

    private final Group group;
    private final String platform;

    ObterexAccountType(Group group) {
        this.group = group;
        platform = "fp";
    }

    ObterexAccountType(Group group, String platform) {
        this.group = group;
        this.platform = platform;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Read from the group, so WeChat and QQ both return the Social group's string.
     */
    public String getApi() {
        return group.api;
    }

    /**
     * Gives the constant's name, such as "QQ", for Social members and null for all others.
     */
    public String getSocialType() {
        return group.equals(Group.Social) ? name() : null;
    }

    public String getSocialPlatform() {
        return platform;
    }


    /**
     * Matching ignores case, so "EMAIL" gives Email; a null or unmatched name returns null.
     */
    public static ObterexAccountType fromString(String name) {
        ObterexAccountType type = null;
        if (name != null) {
            switch (name.toLowerCase()) {
                case "express":
                    type = Express;
                    break;
                case "email":
                    type = Email;
                    break;
                case "mobile":
                    type = Mobile;
                    break;
                case "facebook":
                case "wechat":
                case "wx":
                    type = WeChat;
                    break;
                case "qq":
                    type = QQ;
                    break;
            }
        }
        return type;
    }

}
