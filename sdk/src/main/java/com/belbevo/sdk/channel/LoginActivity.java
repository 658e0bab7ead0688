/*
 * Runs a channel login or account-switch screen and returns its outcome to the launching activity
 * through the activity result. startLogin and startSwitchAccount put the channel ID and screen
 * type into the intent, and each uses its own request code. On creation, 100 generated accounts
 * are built in memory, and the previously chosen index is restored from preferences, so the last
 * account that logged in successfully is preselected. The back key is disabled, so the screen
 * closes only through the success, cancel or fail button. Success saves the index and returns the
 * chosen account plus any area ID entered through a double tap on the title.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.sdk.channel.util.ClickUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 登陆/切换账号界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_CHANNEL_ID = "ChannelId";
    private static final String KEY_LOGIN_TYPE = "LoginType";
    private static final String KEY_ACCOUNT_INDEX = "AccountIndex";
    /**
     * Public extra keys that the caller reads from the result intent on success.
     */
    public static final String KEY_ACCOUNT_INFO = "AccountInfo";
    public static final String KEY_AREA_ID = "AreaId";

    /**
     * Selects the button labels in initEvents; stored in the intent and saved across recreation.
     */
    private static final int TYPE_LOGIN = 0;// 登录界面
    private static final int TYPE_SWITCH = 1;// 切换账号界面

    /**
     * 启动登录界面的Intent请求码
     */
    public static final int REQUEST_CODE_LOGIN = 1357;

    /**
     * 启动切换账号界面的Intent请求码
     */
    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 2468;

    /**
     * 结果码，表示登陆渠道成功
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    /**
     * 结果码，表示取消登陆
     */
    public static final int RESULT_CODE_CANCEL = 2;
    /**
     * 结果码，表示登陆渠道出错
     */
    public static final int RESULT_CODE_FAIL = 3;

    /**
     * 是否启用FCM
     */
    private static final boolean ENABLE_FCM = false;
    private String channelId;// 渠道ID
    private int loginType;
    /**
     * Stays null until the area ID dialog is confirmed once, and becomes an empty string if it is
     * confirmed with no input; it is passed unchanged in the success result.
     */
    private String customAreaId;
    /**
     * Keys run 0 to 99 with no gaps, so a list position and its key are the same number.
     */
    private TreeMap<Integer, AccountInfo> accountList;
    private int selectedIndex;// 记录选中的AccountInfo在accountList的位置
    private TextView titleTv;
    private TextView sdkVerTv;
    private TextView areaIdTv;
    private EditText accountEt;
    private EditText pswEt;
    private Button switchBtn;
    private Button successBtn;
    private Button cancelBtn;
    private Button failBtn;

    /**
     *
     * 启动登陆界面的方法
     *
     * @param activity
     * @param channelId 渠道id
     */
    public static void startLogin(Activity activity, String channelId) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        intent.putExtra(KEY_LOGIN_TYPE, TYPE_LOGIN);
        ChannelUtil.startActivityForResult(activity, intent, REQUEST_CODE_LOGIN);
    }

    /**
     * 启动切换账号界面的方法
     *
     * @param activity
     * @param channelId 渠道ID
     */
    public static void startSwitchAccount(Activity activity, String channelId) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        intent.putExtra(KEY_LOGIN_TYPE, TYPE_SWITCH);
        ChannelUtil.startActivityForResult(activity, intent, REQUEST_CODE_SWITCH_ACCOUNT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = getLayoutID("belbevo_activity_cp_login");
        setContentView(layoutID);
        // The order matters: initEvents reads accountList, selectedIndex and the view fields, so
        // initData and initViews must run first.
        initData(savedInstanceState);
        initViews();
        initEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the channel ID and the screen type are kept here; initData reloads selectedIndex
        // from preferences instead of from this bundle.
        outState.putString(KEY_CHANNEL_ID, channelId);
        outState.putInt(KEY_LOGIN_TYPE, loginType);
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getString(KEY_CHANNEL_ID);
            loginType = savedInstanceState.getInt(KEY_LOGIN_TYPE, TYPE_LOGIN);
        } else {
            // Expects the extras that startLogin or startSwitchAccount put into the intent.
            channelId = getIntent().getExtras().getString(KEY_CHANNEL_ID);
            loginType = getIntent().getExtras().getInt(KEY_LOGIN_TYPE, TYPE_LOGIN);
        }
        accountList = createAccountList();
        // Falls back to the first account when no index has been saved yet.
        selectedIndex = getIntFromSP(KEY_ACCOUNT_INDEX, 0);
    }

    private TreeMap<Integer, AccountInfo> createAccountList() {
        TreeMap<Integer, AccountInfo> accountList = new TreeMap<>();
        // Each entry is built from its index: for i = 7, the padded string is "007", giving uid
        // channelId + "-007", account "Account007" and password "Psw007".
        for (int i = 0; i < 100; i++) {
            AccountInfo info = new AccountInfo();
            info.setIndex(i);
            String index = String.format("%03d", i);
            info.setUid(channelId + "-" + index);
            info.setAccount("Account" + index);
            info.setPsw("Psw" + index);
            // Every account gets the same birthday, January 1 of the year 30 years before the
            // current one.
            info.setBirthday(getBirthday(30));
            accountList.put(i, info);
        }
        return accountList;
    }

    private String getBirthday(int age) {
        // Returns an empty string for a negative age; a computed year below zero or any parse
        // error gives the fixed fallback "19900101".
        if (age < 0) {
            return "";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            int currentYear = Integer.parseInt(sdf.format(new Date()));
            int birthYear = currentYear - age;
            if (birthYear < 0) {
                return "19900101";
            }
            // Builds a yyyyMMdd string by appending "0101" to the computed year.
            return birthYear + "0101";
        } catch (Exception e) {
            return "19900101";
        }
    }

    private void initViews() {
        titleTv = (TextView) getView("belbevo_cp_title_tv");
        titleTv.setOnClickListener(this);
        sdkVerTv = (TextView) getView("belbevo_cp_version_tv");
        areaIdTv = (TextView) getView("belbevo_cp_area_id_tv");
        accountEt = (EditText) getView("belbevo_cp_account_et");
        pswEt = (EditText) getView("belbevo_cp_psw_et");
        switchBtn = (Button) getView("belbevo_cp_switch_btn");
        switchBtn.setOnClickListener(this);
        successBtn = (Button) getView("belbevo_cp_login_success_btn");
        successBtn.setOnClickListener(this);
        cancelBtn = (Button) getView("belbevo_cp_login_cancel_btn");
        cancelBtn.setOnClickListener(this);
        failBtn = (Button) getView("belbevo_cp_login_fail_btn");
        failBtn.setOnClickListener(this);
    }

    private void initEvents() {
        sdkVerTv.setText(String.format("版本ID: %d(subVer: %s)",
                ChannelUtil.getSdkVersionCode(), ChannelUtil.getSdkSubVersion()));
        // Fills the fields from the restored selection so the preselected account is shown at
        // once.
        AccountInfo selectedAccountInfo = accountList.get(selectedIndex);
        accountEt.setText(getDisplayName(selectedAccountInfo));
        pswEt.setText(selectedAccountInfo.getPsw());
        if (loginType == TYPE_SWITCH) {
            successBtn.setText("切换成功");
            cancelBtn.setText("取消切换");
            failBtn.setText("切换失败");
        } else {
            successBtn.setText("登录成功");
            cancelBtn.setText("取消登录");
            failBtn.setText("登录失败");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleTv)) {
            // Opens the dialog only on the second of two taps on the title within 500 ms.
            if (ClickUtil.isFastDoubleClick()) {
                showAreaIdEditDialog();
            }
        } else if (v.equals(switchBtn)) {
            showAccountListDialog();
        } else if (v.equals(successBtn)) {
            // The index is saved before finish so that the next launch preselects this account.
            saveSelectedIndex();// 保存选中的账号在accountList的位置
            Intent intent = new Intent();
            intent.putExtra(KEY_ACCOUNT_INFO, getSelectedAccountInfo());
            intent.putExtra(KEY_AREA_ID, customAreaId);
            setResult(RESULT_CODE_SUCCESS, intent);
            finish();
        } else if (v.equals(cancelBtn)) {
            setResult(RESULT_CODE_CANCEL);
            finish();
        } else if (v.equals(failBtn)) {
            setResult(RESULT_CODE_FAIL);
            finish();
        }
    }

    /**
     * Leaving this empty blocks the default finish, so the caller always gets one of the three
     * explicit result codes.
     */
    @Override
    public void onBackPressed() {
        // 重写onBackPressed禁用返回键
    }

    private void showAreaIdEditDialog() {
        final EditText et = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("请输入AreaId")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String areaId = et.getText().toString();
                        // Empty input clears the area ID and hides its label rather than keeping
                        // the old value.
                        if (!TextUtils.isEmpty(areaId)) {
                            customAreaId = areaId;
                            areaIdTv.setText("AreaId = " + customAreaId);
                            areaIdTv.setVisibility(View.VISIBLE);
                        } else {
                            customAreaId = "";
                            areaIdTv.setText("");
                            areaIdTv.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showAccountListDialog() {
        final CharSequence[] items = new CharSequence[accountList.size()];
        // Uses the list position as the map key, which relies on the keys 0 to size-1 built in
        // createAccountList.
        for (int i = 0; i < accountList.size(); i++) {
            AccountInfo accountInfo = accountList.get(i);
            items[i] = getDisplayName(accountInfo);
        }
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("请选择账号")
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only updates the in-memory selection; it is written to preferences only
                        // when success is pressed.
                        selectedIndex = which;
                        AccountInfo selectedAccountInfo = accountList.get(selectedIndex);
                        accountEt.setText(getDisplayName(selectedAccountInfo));
                        pswEt.setText(selectedAccountInfo.getPsw());
                    }
                })
                .setCancelable(false)
                .show();
    }

    private String getDisplayName(AccountInfo accountInfo) {
        // 只显示account的形式
        return accountInfo.getAccount();
    }

    private AccountInfo getSelectedAccountInfo() {
        return accountList.get(selectedIndex);
    }

    private void saveSelectedIndex() {
        saveIntegerToSP(KEY_ACCOUNT_INDEX, selectedIndex);
    }
}
