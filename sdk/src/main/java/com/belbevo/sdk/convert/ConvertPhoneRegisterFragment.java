/*
 * Drives the phone-number conversion screen: the user enters a phone number, requests an SMS code,
 * enters the code and accepts the agreement before submitting. Every field change and the
 * agreement toggle re-run validateForm to enable or grey out the two action buttons, and the same
 * check with toasts gates each network call. A successful code request starts the countdown that
 * locks the get-code button, and the countdown hooks unlock it again. A conversion response
 * without a username moves on to ConvertSetPswFragment to choose credentials; one with a username
 * is cached locally and shown in a dialog that either switches account or logs out.
 */
package com.belbevo.sdk.convert;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belbevo.sdk.api.AccountApi;
import com.belbevo.sdk.activity.CommonWebActivity;
import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.core.AccountManager;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorDialog;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.AccountUtils;
import com.belbevo.sdk.channel.util.ClickUtil;
import com.belbevo.sdk.util.MaskUtils;

/**
 * Summary: 手机号注册的转换页面
 */
public class ConvertPhoneRegisterFragment extends BaseConvertFragment implements View.OnClickListener {
    /**
     * Returned by getPageName, so it also names this page for whatever reads that value.
     */
    public static final String TAG = "ConvertPhoneRegisterFragment";

    private View backButton;
    private Button submitButton;

    private ImageView agreementCheckBox;
    private View agreementText;
    private View agreementButton;

    private Button getCodeButton;
    private EditText codeEditText;
    private EditText phoneEditText;

    /**
     * Whether the user agreement is accepted; validateForm refuses submission while this is false.
     */
    private boolean agreed;

    @Override
    protected String getLayoutResName() {
        return "belbevo_fragment_convert_register_phone";
    }

    @Override
    protected void onCreateState(Bundle savedInstanceState) {
        // The agreement starts accepted, so a fresh page needs no extra tap before submitting.
        agreed = true;
    }

    @Override
    protected void onInitViews(View rootView, Bundle savedInstanceState) {
        backButton = findViewByName(rootView, "belbevo_back_btn");
        backButton.setOnClickListener(this);

        submitButton = (Button) findViewByName(rootView, "belbevo_submit_btn");
        submitButton.setOnClickListener(this);

        agreementCheckBox = (ImageView) findViewByName(rootView, "belbevo_user_agreement_cb");
        agreementCheckBox.setOnClickListener(this);

        agreementText = findViewByName(rootView, "belbevo_user_agreement_tv");
        agreementText.setOnClickListener(this);

        agreementButton = findViewByName(rootView, "belbevo_user_agreement_btn");
        agreementButton.setOnClickListener(this);

        getCodeButton = (Button) findViewByName(rootView, "belbevo_get_code_btn");
        getCodeButton.setOnClickListener(this);

        phoneEditText = (EditText) findViewByName(rootView, "belbevo_phone_et");
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Phone edits only affect the get-code button here; the submit button follows code
                // edits and agreement toggles, and submitConvert re-checks the phone anyway.
                updateGetCodeButton();
            }
        });

        codeEditText = (EditText) findViewByName(rootView, "belbevo_code_et");
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the submit button, which depends on phone, code, expiry and agreement
                // together.
                updateSubmitButton();
            }
        });
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        // Button states are derived from whatever text the fields already hold, so they are
        // correct before the first edit.
        updateAgreementIcon();
        updateGetCodeButton();
        updateSubmitButton();

        // Runs after the button updates, so any countdown state set from here is applied on top of
        // the enabled or disabled state just chosen.
        initCountDown();
    }

    private void toggleAgreement() {
        // The checkbox image and the submit button both follow this flag and are refreshed
        // together.
        agreed = !agreed;
        updateAgreementIcon();
        updateSubmitButton();
    }

    private void openUserAgreement() {
        // The link is read from the stored config each time the agreement is opened.
        String agreementUrl = ConfigManager.getInstance().getConfig(AppContext.getContext()).getUserAgreementUrl();
        CommonWebActivity.start(activity, "用户协议与隐私政策", agreementUrl, false);
    }

    private void updateAgreementIcon() {
        String resName = agreed ? "belbevo_checkbox_checked" : "belbevo_checkbox_unchecked";
        agreementCheckBox.setImageResource(getDrawableId(resName));
    }

    @Override
    public void onBackPressed() {
        goChooser();
    }

    @Override
    public void onClick(View v) {
        // Drops a click that follows the previous one too quickly, so a double tap cannot send two
        // code requests or two conversions.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }

        // 返回按钮
        if (v.equals(backButton)) {
            goChooser();
        }
        // 协议勾选框及文字
        else if (v.equals(agreementCheckBox) || v.equals(agreementText)) {
            toggleAgreement();
        }
        // 打开协议页
        else if (v.equals(agreementButton)) {
            openUserAgreement();
        }
        // 请求验证码
        else if (v.equals(getCodeButton)) {
            requestCode();
        }
        // 提交转换
        else if (v.equals(submitButton)){
            submitConvert();
        }
    }

    private void requestCode() {
        // Checks only the phone number, with toasts, because no code exists yet.
        if (!validateForm(false, true)) {
            return;
        }

        showLoading();
        final String phone = phoneEditText.getText().toString();
        // The phone is sent without any other account identifiers; the countdown starts only in
        // onSuccess, so a failed send leaves the button usable.
        AccountApi.requestPhoneCode(null, null, phone, 5, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                hideLoading();
                // Masks the number with MaskUtils.mask(phone, 4, 4) before showing it in the
                // confirmation toast.
                showToast(String.format("验证码已发送到手机号: %s, 请留意您的手机短信", MaskUtils.mask(phone, 4, 4)));
                startCountDown();
            }

            @Override
            public void onError(ExError er) {
                hideLoading();
                // The send-failure dialog always adds the service contact from the current config
                // as a hint.
                String tip = "\n请稍后重试或联系客服: " + ConfigManager.getInstance().getCurrentConfig().getServiceContact();
                ErrorDialog.show(activity, er, "验证码发送失败", tip, null);
            }
        });
    }

    private void submitConvert() {
        // The full check: phone, non-empty code, code not expired, and agreement accepted.
        if (!validateForm(true, true)) {
            return;
        }

        showLoading();
        String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();

        AccountApi.convertByPhone(phone, code, new Callback<ConvertData>() {
            @Override
            public void onSuccess(ConvertData data) {
                hideLoading();
                // An empty username means no new account exists yet, so the user must pick a
                // username and password on the next page.
                if (TextUtils.isEmpty(data.getUsername())) {
                    // Pre-fills the current user's username so ConvertSetPswFragment can show it
                    // in the account field.
                    data.setUsername(UserManager.getInstance().getUsername());
                    goSetPsw(data);
                } else {
                    // No password is stored for an account that was already converted, because
                    // only its username came back.
                    AccountInfo newAccount = new AccountInfo(data.getUsername(), null, null, 1);
                    // 转换后的账号存到历史记录
                    new AccountCache(data.getCacheKey()).save(newAccount);
                    // 显示账号转换信息
                    showConvertedDialog(data);
                }
            }

            @Override
            public void onError(ExError er) {
                hideLoading();
                hideSoftInput(submitButton);
                // The contact hint is added only when the error has no message of its own;
                // otherwise the tip is null.
                String tip = TextUtils.isEmpty(er.getMsg()) ? ("\n"
                        + getFormattedString("belbevo_convert_fail_tip",
                                new Object[]{ConfigManager.getInstance().getConfig(activity).getServiceContact()})) : null;
                ErrorDialog.show(activity, er, "转换失败", tip, null);
            }
        });
    }

    private void showConvertedDialog(final ConvertData convertData) {
        // Checked once before the dialog opens, so the button label and the action on click always
        // agree.
        final boolean hasLocalAccount = AccountUtils.hasAccount(activity, convertData.getUserId());

        showConfirmDialog(String.format("您原平台账号已经转换过了, 对应的账号为%s",convertData.getUsername()),
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                hasLocalAccount ? "进入游戏" : "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With local data the app switches to that account and refreshes the game;
                        // without it the user is logged out and the conversion window closes.
                        if (hasLocalAccount) {
                            // 本地存在该用户信息，切换用户
                            AccountUtils.switchAccount(activity, convertData.getUserId());
                            // 刷新游戏
                            AppContext.refreshGame(activity);
                        } else {
                            // 登出游戏
                            AccountManager.getInstance().logout(activity);
                            // 关闭转换窗口
                            closeWindow();
                        }
                    }
                });
    }

    private void goSetPsw(ConvertData convertData) {
        // The countdown is cancelled before this page is replaced by the password page.
        cancelCountDown();
        showFragment(ConvertSetPswFragment.newInstance(convertData));
    }

    private void goChooser() {
        // The target page is selected by its name string.
        switchFragment("ConvertChooseFragment");
    }

    @Override
    public void onPrepare() {
        // 对button进行初始化,设置不可点击，灰色状态
        getCodeButton.setClickable(false);
        // Countdown start hook: the get-code button is disabled and made unclickable.
        setButtonEnabled(getCodeButton, false);
    }

    @Override
    public void onTick(int sec) {
        // Each tick keeps the button locked and shows the remaining seconds, for example "42s".
        setButtonEnabled(getCodeButton, false);
        getCodeButton.setClickable(false);// 倒计时开始后，禁止获取验证码
        getCodeButton.setText(sec + "s");// 设置提示：多少秒后重新获取验证码
    }

    @Override
    public void onFinish() {
        // When the countdown ends, the button is usable again and is relabelled for resending.
        setButtonEnabled(getCodeButton, true);
        getCodeButton.setClickable(true);
        getCodeButton.setText("重新发送");
    }

    private void updateGetCodeButton() {
        // Needs only a valid phone number, without toasts.
        if (!validateForm(false, false)) {
            setButtonEnabled(getCodeButton, false);
        } else {
            setButtonEnabled(getCodeButton, true);
        }
    }

    private void updateSubmitButton() {
        // Needs the full form, checked silently, so typing never triggers toasts.
        if (!validateForm(true, false)) {
            setButtonEnabled(submitButton, false);
        } else {
            setButtonEnabled(submitButton, true);
        }
    }

    /**
     * 验证表单
     * @param validateCode 是否同时校验验证码和协议
     * @param showToast 不合法时是否toast提示
     */
    private boolean validateForm(boolean validateCode, boolean showToast) {
        // The phone text is not trimmed, so a leading or trailing space makes it fail the length
        // check.
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            if (showToast) {
                showToast("手机号不能为空");
            }
            return false;
        }

        // Accepts exactly 11 characters starting with "1"; "12345678901" passes, while
        // "2345678901" (10 characters) and "21234567890" fail. Characters other than the first are
        // not checked.
        if (!(phone.length() == 11 && phone.startsWith("1"))) {
            if (showToast) {
                showToast("手机号格式不正确");
            }
            return false;
        }

        if (validateCode) {
            // Only the code is trimmed, so a code made only of spaces counts as empty.
            String code = codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                if (showToast) {
                    showToast("验证码不能为空");
                }
                return false;
            }

            // 验证码过期不可提交
            if (isCodeExpired()) {
                // An expired code fails without any toast, even when showToast is true.
                return false;
            }

            // The agreement is checked last, so its toast appears only once phone and code are
            // both valid.
            if (!agreed) {
                if (showToast) {
                    showToast("同意用户协议才能注册噢");
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public String getPageName() {
        return TAG;
    }
}
