/*
 * Login screen that sends the user name and the hash from Md5Utils.md5Half to the login API. On
 * success it saves the user with auto-login on and opens CarActivity with that user. Network
 * callbacks reach the UI through a handler: message 0 runs a login, and message 1 closes the
 * progress dialog and shows any text it carries. On creation it asks for storage, location and
 * phone permissions on Android 6 and later, then checks for an app update. If the update is
 * cancelled, the first stored user marked for auto-login is filled in and logged in. A history
 * popup lists saved accounts and logs in with the one picked.
 */
package com.velmenex.locusmap.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.velmenex.locusmap.R;
import com.velmenex.locusmap.WTUserManager;
import com.velmenex.locusmap.adapter.AccountAdapter;
import com.velmenex.locusmap.bean.LocalUser;
import com.velmenex.locusmap.utils.ApiConstants;
import com.velmenex.locusmap.utils.CommonUtils;
import com.velmenex.locusmap.utils.HttpManager2;
import com.velmenex.locusmap.utils.Logger;
import com.velmenex.locusmap.utils.Md5Utils;
import com.velmenex.locusmap.utils.update.AppUpdateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = "----" + LoginActivity.class.getSimpleName();
    EditText userNameEdit, passwordEdit;
    ImageView eyeIcon;
    PopupWindow historyPopup;
    private Context context = this;
    private ProgressDialog progressDialog;
    /**
     * Whether the password field shows plain text; the eye icon toggles it.
     */
    private boolean passwordVisible;
    /**
     * passwordMd5 is the hash that is sent and then stored; deviceId is set only when CommonUtils
     * reports a phone device.
     */
    private String userName, password, deviceId, passwordMd5;
    /**
     * User whose stored hash doLogin compares; fillUserInfo replaces it, and a successful login
     * fills it with the new credentials.
     */
    private LocalUser localUser;
    /**
     * Reset to false at the start of doLogin and set to true by the dialog's dismiss listener; a
     * login reply that arrives after dismissal is ignored.
     */
    private boolean dialogDismissed;

    /**
     * Only msgAutoLogin and msgShowError have handler cases; any other code falls to default and
     * does nothing.
     */
    private final int msgAutoLogin = 0, msgShowError = 1, msgReserved = 2, msgReserved2 = 3;
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgAutoLogin:
                    doLogin();
                    break;
                // Success also posts this code with a null obj, so the dialog closes without a
                // toast.
                case msgShowError:
                    progressDialog.dismiss();
                    if (msg.obj != null && msg.obj.toString() != null) {
                        CommonUtils.showToast(context, msg.obj.toString());

                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Puts the stored name and password into the fields with the cursor at the end, and makes this
     * user the one doLogin compares against. A null name or password fails at length().
     */
    private void fillUserInfo(LocalUser user) {
        userNameEdit.setText(user.getUserName());
        userNameEdit.setSelection(user.getUserName().length());
        passwordEdit.setText(user.getUserPwd());
        passwordEdit.setSelection(user.getUserPwd().length());
        localUser = user;
    }

    private void initViews() {
        userNameEdit = findView(R.id.et_userName);
        passwordEdit = findView(R.id.et_userPassword);
        eyeIcon = findView(R.id.iv_eye);
        eyeIcon.setOnClickListener(this);
        findView(R.id.tv_login).setOnClickListener(this);
    }

    private void initData() {
        // The dismiss listener is installed before any login can start, so dismissing the dialog
        // can cancel a pending reply.
        progressDialog = CommonUtils.createProgressDialog(this);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
            }
        });
        if (CommonUtils.isPhoneDevice(this)) {
            deviceId = CommonUtils.getDeviceId(this);
        }
        localUser = new LocalUser();
        // Runtime requests exist only from API 23. All three use request code 123, and
        // onRequestPermissionsResult does not act on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(this, this);
            requestLocationPermission(this, this);
            requestCallPhonePermission(this, this);

        }
        // Auto-login waits for the update check's cancel callback, and the break means only the
        // first stored user with auto-login set is used.
        AppUpdateUtil.checkUpdate(this, new AppUpdateUtil.UpdateCallback() {
            @Override
            public void onCancel() {
                WTUserManager manager = WTUserManager.INSTANCE;
                List<LocalUser> localUserList = manager.getLocalUserList();
                for (LocalUser localUser : localUserList) {
                    if (localUser.isAutoLogin()) {
                        fillUserInfo(localUser);
                        startLogin();
                        break;
                    }
                }
            }
        });

    }


    /**
     * Reads both fields and rejects an empty name or password with a toast. Otherwise it chooses
     * the hash, shows the dialog and posts the login request.
     */
    private void doLogin() {
        dialogDismissed = false;
        userName = userNameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            CommonUtils.showToast(context, "用户名不能为空");
            progressDialog.dismiss();

        } else if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(context, "密码不能为空");
            progressDialog.dismiss();
        } else {
            // passwordMd5 is the hash of the typed password; when it matches the stored user's
            // hash, the stored value is the one used.
            if (Md5Utils.md5Half(password).equals(localUser.getUserPwdMd5())) {
                passwordMd5 = localUser.getUserPwdMd5();
            } else {
                passwordMd5 = Md5Utils.md5Half(password);
            }

            Logger.log(tag, "login--" + userName);
            progressDialog.setMessage("正在登录....");
            progressDialog.show();
            Map<String, String> map = new HashMap<>();
            map.put("userName", userName);
            map.put("userPassWd", passwordMd5);

            HttpManager2.getInstance().request(context, handler, ApiConstants.LOGIN_URL, map, tag, new HttpManager2.ResultCallback() {
                @Override
                public void onSuccess(String json, String tag) {
                    if (!dialogDismissed) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // State "1" means success. "0" and any other value show
                            // R.string.login_no. A reply without a state key throws and shows
                            // R.string.data_no_parse.
                            String state = jsonObject.getString("state");
                            String errString = getString(R.string.login_no);
                            Message msg = handler.obtainMessage();
                            switch (state) {
                                case "1":
                                    //登录成功
                                    msg.obj = null;
                                    msg.what=msgShowError;
                                    handler.sendMessage(msg);
                                    localUser.setUserName(userName);
                                    localUser.setUserPwd(password);
                                    localUser.setUserPwdMd5(passwordMd5);
                                    // A success reply without a data field throws here. The catch
                                    // then posts the parse-error text, so the user is neither
                                    // written nor taken to CarActivity.
                                    localUser.setToken(jsonObject.getString("data"));
                                    localUser.setAutoLogin(true);
                                    WTUserManager.INSTANCE.writeLocalUser(localUser);
                                    WTUserManager.INSTANCE.writeCurrentUser(localUser);
                                    startActivity(new Intent(LoginActivity.this, CarActivity.class)
                                            .putExtra("curUser",localUser));

                                    break;
                                case "0":
                                    //登录失败

                                    msg.obj = errString;
                                    msg.what=msgShowError;
                                    handler.sendMessage(msg);
                                    break;
                                default:
                                    msg.obj = errString;
                                    msg.what=msgShowError;
                                    handler.sendMessage(msg);
                                    break;

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.log(LoginActivity.this.tag, "onResponse: " + e.toString());
                            Message msg = handler.obtainMessage();
                            msg.obj = getString(R.string.data_no_parse);
                            msg.what=msgShowError;
                            handler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onError(String obj) {
                    Message msg = handler.obtainMessage();
                    msg.obj = getString(R.string.login_no);
                    msg.what=msgShowError;
                    handler.sendMessage(msg);

                }
            });
        }


    }

    /**
     * Calls handleMessage directly instead of sending the message, so doLogin runs at once on the
     * caller's thread and the message is never queued.
     */
    private void startLogin() {
        Message msg=handler.obtainMessage();
        msg.what=msgAutoLogin;
        handler.handleMessage(msg);
    }


    @TargetApi(23)
    public void requestStoragePermission(Context context, Activity activity) {
        // Asks for external storage write access only when it is not yet granted; the location and
        // phone methods below follow the same pattern.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    123);

        }
    }

    @TargetApi(23)
    public void requestLocationPermission(Context context, Activity activity) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    123);

        }
    }

    @TargetApi(23)
    public void requestCallPhonePermission(Context context, Activity activity) {
        if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{
                            Manifest.permission.CALL_PHONE},
                    123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for code 123 are dropped without reading the grants; other codes go to the
        // superclass.
        switch (requestCode) {
            case 123:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a new popup on each call, listing saved accounts from AccountAdapter. Picking an
     * account closes the popup, fills the fields and logs in at once. The popup is full width and
     * 340 pixels tall, shown under the given view.
     */
    public void clickHistory(View view) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_account_history, null);
        RecyclerView rv = (RecyclerView) popView.findViewById(R.id.rv_account);
        rv.setLayoutManager(new LinearLayoutManager(this));
        AccountAdapter adapter = new AccountAdapter(this);
        adapter.setOnAccountSelectedListener(new AccountAdapter.AccountSelectListener() {
            @Override
            public void onAccountSelected(LocalUser localUser) {
                historyPopup.dismiss();
                fillUserInfo(localUser);
                startLogin();
            }
        });
        rv.setAdapter(adapter);
        historyPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, 340, true);
        // Returning false lets every touch go on to the popup's own handling.
        historyPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        historyPopup.setTouchable(true);
        // A background is set so touches outside the focusable popup dismiss it.
        historyPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        historyPopup.showAsDropDown(view);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eye:
                // Changing the input type moves the cursor, so each branch puts the selection back
                // at the end of the text.
                if (passwordVisible) {
                    //不显示密码, 光标在末尾
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    eyeIcon.setImageResource(R.mipmap.eye_close);
                    passwordVisible = false;
                } else {
                    //显示密码, 光标在末尾
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    eyeIcon.setImageResource(R.mipmap.eye_open);
                    passwordVisible = true;
                }
                break;
            case R.id.tv_login:
                startLogin();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because the auto-login path in the update callback
        // fills the edit fields and reads them in doLogin.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initData();
        StatService.start(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean shouldExit = intent.getBooleanExtra("exit", false);
            if (shouldExit) {
            }
        }
    }
}
