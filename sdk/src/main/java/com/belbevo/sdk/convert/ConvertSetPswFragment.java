/*
 * Lets a user who was converted without a username choose a username and password for the new
 * account. The ConvertData passed in newInstance is kept in the arguments and in saved state, and
 * supplies the prefilled username, the convert token, the user id and the cache key. Both text
 * fields share one watcher that re-runs validateInput silently to toggle the submit button, and
 * submitting runs the same check with toasts. On success the credentials are cached, and closing
 * the confirmation either switches to the local account and refreshes the game or logs out and
 * closes the window.
 */
package com.belbevo.sdk.convert;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belbevo.sdk.api.AccountApi;
import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.core.AccountManager;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorDialog;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.ui.view.ImageCheckBox;
import com.belbevo.sdk.util.AccountUtils;
import com.belbevo.sdk.channel.util.ClickUtil;
import com.belbevo.sdk.util.RegexUtils;

/**
 * Summary: 设置新账号密码的页面
 */
public class ConvertSetPswFragment extends BaseConvertFragment implements TextWatcher, View.OnClickListener, ImageCheckBox.OnCheckListener {
    /**
     * A single key serves both the fragment arguments and the saved instance state.
     */
    private static final String KEY_CONVERT_DATA = "ConvertData";

    public static final String TAG = "ConvertSetPswFragment";

    /**
     * newInstance 构造页面Fragment
     */
    public static ConvertSetPswFragment newInstance(ConvertData convertData) {
        ConvertSetPswFragment fragment = new ConvertSetPswFragment();
        Bundle args = new Bundle();
        // ConvertData must be Serializable, because it travels through the Bundle.
        args.putSerializable(KEY_CONVERT_DATA, convertData);
        fragment.setArguments(args);

        return fragment;
    }

    private EditText accountEditText;
    private ImageView deleteButton;
    private EditText pswEditText;
    private ImageCheckBox showPswCheckBox;
    private Button submitButton;

    private ConvertData convertData;

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_set_psw";
    }

    @Override
    protected void onCreateState(Bundle savedInstanceState) {
        // Saved state takes priority after recreation, and the arguments are used on first
        // creation; the arguments bundle must be present.
        if (savedInstanceState != null) {
            convertData = (ConvertData) savedInstanceState.getSerializable(
                    KEY_CONVERT_DATA);
        }
        else {
            Bundle bundle = getArguments();
            convertData = (ConvertData) bundle.getSerializable(KEY_CONVERT_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored again so that onCreateState can restore it if the fragment is recreated.
        outState.putSerializable(KEY_CONVERT_DATA, convertData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onInitViews(View rootView, Bundle savedInstanceState) {
        accountEditText = (EditText) findViewByName(rootView, "belbevo_account_et");
        // The fragment itself is the watcher for both fields, so an edit in either one
        // re-evaluates the submit button.
        accountEditText.addTextChangedListener(this);

        deleteButton = (ImageView) findViewByName(rootView, "belbevo_delete_btn");
        deleteButton.setOnClickListener(this);

        pswEditText = (EditText) findViewByName(rootView, "belbevo_psw_et");
        pswEditText.addTextChangedListener(this);

        showPswCheckBox = (ImageCheckBox) findViewByName(rootView, "belbevo_show_psw_cb");
        // Passes the icons for the two states and false as the initial setting; this fragment
        // receives the callbacks as onPswVisibilityChanged.
        showPswCheckBox.setup(getDrawableId("belbevo_show_psw_iv"),
                getDrawableId("belbevo_hide_psw_iv"), false, this);

        submitButton = (Button) findViewByName(rootView, "belbevo_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        // Pre-fills the username carried in ConvertData, for example the one
        // ConvertPhoneRegisterFragment copied from UserManager; setText also fires the watcher, so
        // the submit button state is computed here.
        accountEditText.setText(convertData.getUsername());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of either field.
        updateSubmitButton();
    }

    private void updateSubmitButton() {
        if (!validateInput(false)) {
            setButtonEnabled(submitButton, false);
        } else {
            setButtonEnabled(submitButton, true);
        }
    }

    @Override
    public void onPswVisibilityChanged(boolean visible) {
        if (visible) {
            // The visible state uses only the visible-password variation; the hidden state
            // combines the text class with the password variation.
            pswEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pswEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable editable = pswEditText.getText();
        // Moves the cursor back to the end of the password after the input type changes.
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Left empty, so the back key does nothing and the user cannot leave this step that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }

        // Clears only the username field; the password is kept.
        if (v.equals(deleteButton)) {
            accountEditText.setText("");
        } else if (v.equals(submitButton)) {
            submitSetPsw();
        }
    }

    private void submitSetPsw() {
        if (!validateInput(true)) {
            return;
        }

        showLoading();
        final String account = accountEditText.getText().toString();
        final String psw = pswEditText.getText().toString();
        // The convert token from ConvertData authorises setting credentials for the converted
        // account.
        AccountApi.setAccountPassword(convertData.getConvertToken(), account, psw, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                hideLoading();
                // Unlike the already-converted path, the chosen password is cached here together
                // with the username.
                AccountInfo newAccount = new AccountInfo(
                        account, psw, "", 1);
                // 保存账号
                new AccountCache(convertData.getCacheKey()).save(newAccount);

                showAlertDialog("用户名和密码设置成功，进入下载新平台包流程", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The session is changed only after the user confirms the success dialog.
                        finishConvert();
                    }
                });
            }

            @Override
            public void onError(ExError er) {
                hideLoading();
                String tip = "\n" + getFormattedString("belbevo_convert_fail_tip",
                        new Object[]{ConfigManager.getInstance().getConfig(activity).getServiceContact()});
                ErrorDialog.show(activity, er, "设置账户密码失败", tip, null);
            }
        });
    }

    private void finishConvert() {
        // 本地有该用户信息，切换下账号即可
        boolean hasLocal = AccountUtils.hasAccount(activity, convertData.getUserId());
        // The same switch-or-logout rule as the already-converted dialog, decided by whether local
        // data exists for this user id.
        if (hasLocal) {
            AccountUtils.switchAccount(activity, convertData.getUserId());
            AppContext.refreshGame(activity);
        } else {
            AccountManager.getInstance().logout(activity);
            closeWindow();
        }
    }

    private boolean validateInput(boolean showToast) {
        String account = accountEditText.getText().toString();
        String psw = pswEditText.getText().toString();

        if (TextUtils.isEmpty(account)) {
            if (showToast) {
                showToast("用户名不能为空");
            }
            return false;
        }

        // Both length bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if (account.length() < 6 || account.length() > 20) {
            if (showToast) {
                showToast("用户名长度为6~20位");
            }
            return false;
        } else if (!isNotPureDigits(account)) {
            if (showToast) {
                showToast("账号不能为纯数字");
            }
            return false;
        }

        if (TextUtils.isEmpty(psw)) {
            if (showToast) {
                showToast("密码不能为空");
            }
            return false;
        }

        if (psw.length() < 6 || psw.length() > 20) {
            if (showToast) {
                showToast("密码长度为6~20位");
            }
            return false;
        } else if (containsSpecialChar(psw)) {
            if (showToast) {
                showToast("不能含有特殊字符");
            }
            return false;
        } else {
            char[] pswChars = psw.toCharArray();
            for (char c : pswChars) {
                // Any character above 255 fails, so a password with Chinese characters is rejected
                // even at a valid length.
                if (c > 255) {
                    if (showToast) {
                        showToast("密码格式错误");
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 是否包含特殊字符
     */
    private boolean containsSpecialChar(String content) {
        // The optional groups on both sides let '#' appear anywhere in the text.
        return RegexUtils.matches("(.*)?[#]+(.*)?", content);
    }

    /**
     * 是否不为纯数字
     */
    private boolean isNotPureDigits(String content) {
        // Empty text counts as not passing, so an empty name can never get past this check.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return RegexUtils.isNotPureDigits(content);
    }

    @Override
    public String getPageName() {
        return TAG;
    }
}
