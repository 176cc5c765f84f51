/*
 * Mutable user record serialized with Gson: field names are the stored JSON keys, so renaming one
 * makes previously saved users load with that field at its default. Several fields have setters
 * but no getters, so they are written and stored but never read through this class.
 */
package com.jallenex.audiobranch.adapter.entity;

/**
 * 登录用户信息，以 JSON 形式存于 SP_KEY_USER（ApiService.setHeader 读取其中的 sessionid）
 */
public class UserInfo {
    /**
     * An int flag rather than a boolean; this class gives its values no meaning.
     */
    private int isLogin;
    private int id;
    private int appId;
    private String sessionid;
    private String mobile;
    private String email;
    private String nickName;
    private String intro;
    private String avatar;
    /**
     * 会员到期时间，如 "2030-01-01 00:00:00"
     */
    private String vipTime;
    /**
     * shortVipTime and fullVipTime are separate strings stored beside vipTime; nothing here
     * derives one from another.
     */
    private String shortVipTime;
    private String fullVipTime;
    private int vipIsValid;
    /**
     * 剩余转换时长（秒）
     */
    private int vipMM;
    private int coinAmount;

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public void setShortVipTime(String shortVipTime) {
        this.shortVipTime = shortVipTime;
    }

    public void setFullVipTime(String fullVipTime) {
        this.fullVipTime = fullVipTime;
    }

    public int getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(int vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    public int getVipMM() {
        return vipMM;
    }

    public void setVipMM(int vipMM) {
        this.vipMM = vipMM;
    }

    public void setCoinAmount(int coinAmount) {
        this.coinAmount = coinAmount;
    }
}
