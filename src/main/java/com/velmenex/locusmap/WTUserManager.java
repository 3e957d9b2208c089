/*
 * Stores saved login accounts in a private SharedPreferences file. Each account is a JSON string
 * keyed by its user name, and one extra entry under SP_CUR_USER holds the current account.
 * initializeContext must run before any other method, because every method reads or writes mSp.
 * getLocalUserList rebuilds the account list from every key except the current-user entry.
 */
package com.velmenex.locusmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.utils.ApiConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum WTUserManager {

    INSTANCE;

    private SharedPreferences mSp;

    public void initializeContext(Context applicationContext) {
        mSp = applicationContext.getApplicationContext().getSharedPreferences(ApiConstants.ACCOUNT_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static final String SP_CUR_USER = "cur_user";


    public void writeLocalUser(LocalUser localUser) {
        // The key is the user name joined to an empty string, so a null name is stored under the
        // key "null", and saving the same name again overwrites the earlier entry.
        mSp.edit().putString("" + localUser.getUserName(), localUser.toJSONObject().toString()).apply();
    }

    public void deleteLocalUser(String userName) {
        mSp.edit().remove(userName).apply();
    }

    public ArrayList<LocalUser> getLocalUserList() {
        ArrayList<LocalUser> localUsers = new ArrayList<>();
        Map<String, ?> all = mSp.getAll();
        for (String key : all.keySet()) {
          // The current-user entry shares this file, so it is skipped here to keep it out of the
          // saved-account list.
          if (key.equals(SP_CUR_USER)) continue;
            String value = (String) all.get(key);
            // Any stored value whose text contains "userId" is deleted from the file and left out
            // of the returned list.
            if(value.contains("userId")) {
                mSp.edit().remove(key).apply();
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject(value);
                // Missing fields default to empty strings and false here, while getCurrentUser
                // defaults them to null.
                localUsers.add(new LocalUser(jsonObject.optString("userName", ""), jsonObject.optString("userPwd", ""), jsonObject.optString("userPwdMd5", ""), jsonObject.optBoolean("isAutoLogin", false), jsonObject.optString("token", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localUsers;
    }

    public void writeCurrentUser(LocalUser localUser) {
        mSp.edit().putString(SP_CUR_USER, localUser.toJSONObject().toString()).apply();
    }

    public LocalUser getCurrentUser() {
        String curUserString = mSp.getString(SP_CUR_USER, null);
        // Returns null both when nothing was ever stored and when the stored text is empty.
        if (TextUtils.isEmpty(curUserString)) return null;
        try {
            JSONObject localUserJson = new JSONObject(curUserString);
            LocalUser localUser = new LocalUser(localUserJson.optString("userName", null), localUserJson.optString
              ("userPwd", null), localUserJson.optString("userPwdMd5", null), localUserJson.optBoolean("isAutoLogin",
              false), localUserJson.optString("token", null));
            return localUser;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
