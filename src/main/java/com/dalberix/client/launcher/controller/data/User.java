/*
 * The logged-in guardian. MyLoginManager stores it as JSON, and VideoCallControllerService
 * connects with getAccount. Uid and Account have no setters, so only deserialisation fills them.
 * Password, nickname and photo can be changed afterwards.
 */
package com.dalberix.client.launcher.controller.data;

/**
 * 登录的用户(监护人), 来自登录接口的回复。
 */
public class User {
    private String Uid;
    private String Account;
    private String Pwd;
    private String NickName;
    private String Photo;

    public String getUid() {
        return Uid;
    }

    public String getAccount() {
        return Account;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
