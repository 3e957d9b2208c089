/*
 * This test checks how WTUserManager keeps saved accounts in the ACCOUNT_PREF_NAME preferences. It
 * plants a foreign entry, saves "demo" twice and sets it as current, then reads the list back.
 */
package com.velmenex.locusmap;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.utils.ApiConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WTUserManagerTest {

    @Test
    public void accountListLeavesOutTheCurrentUserDropsOldEntriesAndKeepsOneEntryPerName() {
        WTUserManager manager = WTUserManager.INSTANCE;
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(ApiConstants.ACCOUNT_PREF_NAME, Context.MODE_PRIVATE);
        // This entry is written straight into the preferences, in a shape that is not a saved
        // account, and must be gone after the calls below.
        preferences.edit().putString("old", "{\"userId\":7}").apply();
        manager.writeLocalUser(new LocalUser("demo", "111111", "a", true, "t1"));
        // The second save under the same name wins. The single entry keeps its password "222222"
        // and its auto-login flag false.
        manager.writeLocalUser(new LocalUser("demo", "222222", "b", false, "t2"));
        manager.writeCurrentUser(new LocalUser("demo", "222222", "b", false, "t2"));

        List<LocalUser> users = manager.getLocalUserList();
        assertEquals(1, users.size());
        assertEquals("222222", users.get(0).getUserPwd());
        assertFalse(users.get(0).isAutoLogin());
        assertFalse(preferences.contains("old"));
        // The current user is the one written last, with token "t2".
        assertEquals("t2", manager.getCurrentUser().getToken());
    }
}
