package com.cyvetec.comic.rest.model;

/**
 * The signed-in account. A signed-out user is an empty instance, so id is "" rather than null.
 */
public class SignUserInfo extends BaseModel {

    private String id = "";
    private String nickname;
    private String avatar_url;
    private String reg_type;
    private String token;
    /** "1" marks a verified (V) user */
    private String grade;
    private int alter_nickname;
    private String update_remind_flag;
    private String reply_remind_flag;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    /** The nickname shown in messages. */
    public String getMsgNickName() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getReg_type() {
        return reg_type;
    }

    public String getToken() {
        return token;
    }

    public String getGrade() {
        return grade;
    }

    /** 1 when the nickname may still be changed. */
    public int getAlterNickname() {
        return alter_nickname;
    }

    public String getUpdate_remind_flag() {
        return update_remind_flag;
    }

    public String getReplyRemindFlag() {
        return reply_remind_flag;
    }
}
