/*
 * These Robolectric tests drive LoginActivity and judge it only by what it leaves behind: the
 * intents it starts, WTUserManager's current user and saved accounts, toasts, dialogs and the
 * account popup. Helpers from AppTestBase start the screen, type a login and wait. waitFor takes a
 * condition and is used wherever a result arrives from the test server after the call, and settle
 * comes before asserting that nothing more happened. Accounts are saved through WTUserManager
 * before the screen starts, because the screen reads them at start.
 */
package com.velmenex.locusmap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LoginActivity;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginSavesTheAccountAndOpensTheVehicles() {
        // The returned intent opens CarActivity and carries the logged-in LocalUser as the
        // serializable extra "curUser".
        Intent next = login("demo");
        assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", ((LocalUser) next.getSerializableExtra("curUser")).getUserName());
        LocalUser current = WTUserManager.INSTANCE.getCurrentUser();
        assertEquals("demo", current.getUserName());
        // The stored password must equal what Md5Utils.md5Half gives for the typed "123456", so
        // the check follows that helper rather than a fixed string.
        assertEquals(Md5Utils.md5Half("123456"), current.getUserPwdMd5());
        // The token comes from the server's login reply, so an empty token would mean the reply
        // was not stored.
        assertFalse(current.getToken().isEmpty());
        // A single login saves exactly one account.
        assertEquals(1, WTUserManager.INSTANCE.getLocalUserList().size());
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() {
        LoginActivity activity = startLogin();
        typeLogin(activity, "demo", "654321");
        // A wrong password is only refused by the server, so its toast is waited for. The
        // empty-field toasts below are asserted at once, which shows they are raised before any
        // request.
        waitFor(() -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        typeLogin(activity, "", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin(activity, "demo", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        // After settle, no intent that names a screen may have been started by any of the three
        // attempts.
        assertNull(nextComponent(activity));
        assertNull(WTUserManager.INSTANCE.getCurrentUser());
    }

    @Test
    public void startAsksPermissionsThenLogsOneSavedAccountInAutomatically() {
        // Both accounts have the fourth argument true, which WTUserManagerTest shows is read back
        // as isAutoLogin, and an empty token.
        for (String name : new String[]{"demo", "empty"})
            WTUserManager.INSTANCE.writeLocalUser(new LocalUser(name, "123456", Md5Utils.md5Half("123456"), true, ""));
        LoginActivity activity = startLogin();
        // CALL_PHONE must be the first permission in the last request.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Only one screen opens although two accounts qualify. The test does not fix which one, so
        // the check at the end accepts either.
        Intent next = nextScreen(activity);
        assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
        settle();
        assertNull(nextComponent(activity));
        LocalUser current = WTUserManager.INSTANCE.getCurrentUser();
        // The token handed to CarActivity is the same one stored for the current user.
        assertEquals(((LocalUser) next.getSerializableExtra("curUser")).getToken(), current.getToken());
        // The token is the user's own: demo's opens its vehicles, empty's has none and closes.
        CarActivity cars = Robolectric.buildActivity(CarActivity.class, next).setup().get();
        // Either outcome ends the wait: a fragment shows the vehicles, or the activity finishes.
        waitFor(() -> cars.getSupportFragmentManager().getFragments().size() > 0 || cars.isFinishing());
        // The activity finishes exactly when the logged-in account is "empty".
        assertEquals(current.getUserName().equals("empty"), cars.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The server advertises version 1.1 so that the update check offers it.
        startServer(dataWithVersion("1.1"));
        LoginActivity activity = startLogin();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.1版本？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. Started intents that are
        // not ACTION_VIEW are skipped until the installer intent appears.
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a content: URI, not a file path.
        assertEquals("content", install[0].getData().getScheme());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity activity = startLogin();
        EditText password = activity.findViewById(R.id.et_userPassword);
        ImageView eye = activity.findViewById(R.id.iv_eye);
        // The first tap shows the password as visible text and switches the icon to eye_open. The
        // second tap restores both.
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.mipmap.eye_open, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals(R.mipmap.eye_close, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void historyListsSavedAccountsToLogInOrDelete() {
        String md5 = Md5Utils.md5Half("123456");
        // Both accounts are saved with auto-login off, so the screen waits on the login form
        // instead of opening a screen at once.
        WTUserManager.INSTANCE.writeLocalUser(new LocalUser("demo", "123456", md5, false, ""));
        WTUserManager.INSTANCE.writeLocalUser(new LocalUser("empty", "123456", md5, false, ""));
        LoginActivity activity = startLogin();
        EditText userName = activity.findViewById(R.id.et_userName);
        RecyclerView accounts = showHistory(activity, userName);
        assertEquals(2, accounts.getChildCount());
        View row = findRow(accounts, "empty");
        // Deleting a row removes the account from storage and from the adapter. The child count is
        // not checked again because the list is not laid out again.
        row.findViewById(R.id.tv_delete).performClick();
        assertEquals(1, WTUserManager.INSTANCE.getLocalUserList().size());
        assertEquals(1, accounts.getAdapter().getItemCount());

        // The popup is opened again so that fresh rows exist, and it is kept so the test can check
        // that it closes.
        accounts = showHistory(activity, userName);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping the name closes the popup, fills the user name field and logs that account in.
        findRow(accounts, "demo").findViewById(R.id.tv_account).performClick();
        assertFalse(popup.isShowing());
        assertEquals("demo", userName.getText().toString());
        assertEquals(CarActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    private static RecyclerView showHistory(LoginActivity activity, EditText userName) {
        ((ViewGroup) userName.getParent()).getChildAt(1).performClick();
        RecyclerView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_account);
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at a fixed 480×340 before its children are read.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 480, 340);
        return accounts;
    }

    private static View findRow(RecyclerView accounts, String name) {
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View row = accounts.getChildAt(i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_account)).getText().toString()))
                return row;
        }
        // A missing name fails the test with the name in the message, instead of returning null.
        throw new AssertionError("no row " + name);
    }

    private static String nextComponent(LoginActivity activity) {
        Intent next;
        // Each getNextStartedActivity call removes that intent from the queue. Intents without a
        // component are skipped, and the class of the first explicit one is returned.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            if (next.getComponent() != null)
                return next.getComponent().getClassName();
        return null;
    }
}
