/*
 * Holds one saved account: the name, the plain and the digested password, the auto-login flag and
 * the token. It turns them into a JSONObject whose keys are the field names.
 */
package com.velmenex.locusmap.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 本地保存的账号
 */
public class LocalUser implements Serializable {
    private String userName;
    private String userPwd;
    /**
     * Set on its own, apart from userPwd; nothing in this class derives one from the other, so
     * callers must keep the two in step.
     */
    private String userPwdMd5;
    private boolean isAutoLogin;
    private String token;

    public LocalUser() {
    }

    public LocalUser(String userName, String userPwd, String userPwdMd5, boolean isAutoLogin, String token) {
        this.userName = userName;
        this.userPwd = userPwd;
        this.userPwdMd5 = userPwdMd5;
        this.isAutoLogin = isAutoLogin;
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserPwdMd5() {
        return userPwdMd5;
    }

    public void setUserPwdMd5(String userPwdMd5) {
        this.userPwdMd5 = userPwdMd5;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The keys are the ones WTUserManager reads back.
     */
    public JSONObject toJSONObject() {
        // With org.json, putting a null value removes the key, so a field left null is absent from
        // the output rather than stored as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("userPwd", userPwd);
            jsonObject.put("userPwdMd5", userPwdMd5);
            jsonObject.put("isAutoLogin", isAutoLogin);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
