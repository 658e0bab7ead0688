/*
 * Collects a username and password for an account conversion, checks them as they are typed, and
 * submits them through AccountApi.convertAccount. Each edit and each agreement toggle re-runs
 * checkInput silently to enable or disable the submit button, and a submit click re-runs it with
 * toasts. On success the result is cached in AccountCache. A fresh conversion then moves on to
 * ConvertBindPhoneFragment, while an already-converted account gets a dialog; on failure an
 * ErrorDialog shows the service contact. Hardware back and the back button both return to the
 * choice page.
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
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.AccountUtils;
import com.belbevo.sdk.channel.util.ClickUtil;
import com.belbevo.sdk.util.RegexUtils;
import com.belbevo.sdk.util.StorageUtils;

public class ConvertAccountRegisterFragment extends BaseConvertFragment implements TextWatcher, View.OnClickListener {
 public static final String TAG = "ConvertAccountRegisterFragment";
 private View backBtn;
 private View deleteBtn;
 private EditText accountEt;
 private EditText pswEt;
 private Button submitBtn;
 private View user_agreement_tv;
 private ImageView agreementCheckBox;
 private View user_agreement_btn;
 /**
  * Whether the user has accepted the agreement. It starts true in onCreateState and is flipped by
  * toggleAgreement. It is the last rule checkInput tests, so unchecking it disables submit even
  * when both fields are valid.
  */
 private boolean agreed;

 @Override protected void onCreateState(Bundle bundle) {
  this.agreed = true;
 }

 @Override protected String getLayoutResName() {
  return "belbevo_fragment_convert_register_account";
 }

 /**
  * Both edit fields use this fragment as their TextWatcher, so a keystroke in either one re-runs
  * refreshSubmitButton through afterTextChanged.
  */
 @Override protected void onInitViews(View view, Bundle bundle) {
  this.backBtn = this.findViewByName(view, "belbevo_back_btn");
  this.backBtn.setOnClickListener(this);
  this.deleteBtn = this.findViewByName(view, "belbevo_delete_btn");
  this.deleteBtn.setOnClickListener(this);
  this.submitBtn = (Button)this.findViewByName(view, "belbevo_submit_btn");
  this.submitBtn.setOnClickListener(this);
  this.agreementCheckBox = (ImageView)this.findViewByName(view, "belbevo_user_agreement_cb");
  this.agreementCheckBox.setOnClickListener(this);
  this.user_agreement_tv = this.findViewByName(view, "belbevo_user_agreement_tv");
  this.user_agreement_tv.setOnClickListener(this);
  this.user_agreement_btn = this.findViewByName(view, "belbevo_user_agreement_btn");
  this.user_agreement_btn.setOnClickListener(this);
  this.accountEt = (EditText)this.findViewByName(view, "belbevo_account_et");
  this.accountEt.addTextChangedListener(this);
  this.pswEt = (EditText)this.findViewByName(view, "belbevo_psw_et");
  this.pswEt.addTextChangedListener(this);
 }

 /**
  * Runs after the views are bound: it draws the checkbox for the initial agreed value and disables
  * submit while the fields are still empty.
  */
 @Override protected void onViewReady(Bundle bundle) {
  this.refreshCheckbox();
  this.refreshSubmitButton();
 }

 @Override public String getPageName() {
  return "ConvertAccountRegisterFragment";
 }

 @Override public void onBackPressed() {
  this.goBack();
 }

 @Override public void onClick(View v) {
  // A second tap inside the ClickUtil window is dropped, which also keeps one double tap on submit
  // from calling convertAccount twice.
  if(ClickUtil.isFastDoubleClick()) {
   return;
  }

  if(v.equals(this.backBtn)) {
   this.goBack();
  }else if(v.equals(this.deleteBtn)) {
   this.clearInputs();
  }else if(v.equals(this.submitBtn)) {
   this.submit();
  }else if(v.equals(this.agreementCheckBox) || v.equals(this.user_agreement_tv)) {
   this.toggleAgreement();
  }else if(v.equals(this.user_agreement_btn)) {
   this.openAgreement();
  }
 }

 private void submit() {
  // Re-runs the same rules that drive the button state, this time with toasts, so the user sees
  // the first rule that fails.
  if(!this.checkInput(true)) {
   return;
  }

  this.showLoading();
  // Held as finals so the callback reuses exactly the values that were sent, even if the fields
  // change while the request is running.
  final String username = this.accountEt.getText().toString();
  final String psw = this.pswEt.getText().toString();
  AccountApi.convertAccount(username, psw, new Callback<ConvertData>() {
   @Override public void onSuccess(ConvertData convertData) {
    this.handleConvertSuccess(convertData);
   }

   public void handleConvertSuccess(ConvertData convertData) {
    ConvertAccountRegisterFragment.this.hideLoading();
    AccountCache accountCache = new AccountCache(convertData.getCacheKey());
    // An empty username in the response is handled as a fresh conversion: the typed username is
    // written into convertData and cached with the password. Otherwise the account was converted
    // before, and only the returned username is cached, with no password.
    if(TextUtils.isEmpty(convertData.getUsername())) {
     convertData.setUsername(username);
     accountCache.save(new AccountInfo(username, psw, null, 1));
     // The toast appears only when saveScreenshot reports success; a failed capture still goes on
     // to phone binding.
     if(StorageUtils.saveScreenshot(ConvertAccountRegisterFragment.this.activity)) {
      //用户名和密码已截屏保存至相册
      ConvertAccountRegisterFragment.this.showToast("\u7528\u6237\u540d\u548c\u5bc6\u7801\u5df2\u622a\u5c4f\u4fdd\u5b58\u81f3\u76f8\u518c");
     }

     // convertData now carries a username, which ConvertBindPhoneFragment sends with its code and
     // bind requests.
     ConvertAccountRegisterFragment.this.goToBindPhone(convertData);
    }else {
     accountCache.save(new AccountInfo(convertData.getUsername(), null, null, 1));
     ConvertAccountRegisterFragment.this.showConvertedDialog(convertData);
    }
   }

   @Override public void onError(ExError exError) {
    ConvertAccountRegisterFragment.this.hideLoading();
    // The service contact from the activity's config fills the belbevo_convert_fail_tip format
    // string, and a leading newline sets it apart from the error text in the dialog.
    String failTip = ConvertAccountRegisterFragment.this.getFormattedString("belbevo_convert_fail_tip", new Object[] {ConfigManager.getInstance().getConfig(ConvertAccountRegisterFragment.this.activity).getServiceContact()});
    String tip = "\n" + failTip;
    //转换失败
    ErrorDialog.show(ConvertAccountRegisterFragment.this.activity, exError, "\u8f6c\u6362\u5931\u8d25", tip, null);
   }
  });
 }

 private void showConvertedDialog(final ConvertData convertData) {
  // Evaluated once, when the dialog is built; it chooses both the positive label and what that
  // button does.
  final boolean canEnterGame = AccountUtils.isAppInstalled(this.activity, convertData.getPackageName());
  //您原平台账号已经转换过了, 对应的账号为%s
  String message = String.format("\u60a8\u539f\u5e73\u53f0\u8d26\u53f7\u5df2\u7ecf\u8f6c\u6362\u8fc7\u4e86, \u5bf9\u5e94\u7684\u8d26\u53f7\u4e3a%s", convertData.getUsername());
  //取消
  this.showConfirmDialog(message, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
   @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
   }
  }, canEnterGame ? "进入游戏" : "确定", new DialogInterface.OnClickListener() {
   // If the package is installed, the user is sent into that app and this one exits; otherwise the
   // SDK account is logged out and the window closes.
   @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if(canEnterGame) {
     AccountUtils.launchApp(ConvertAccountRegisterFragment.this.activity, convertData.getPackageName());
     AppContext.exitApp(ConvertAccountRegisterFragment.this.activity);
    }else {
     AccountManager.getInstance().logout(ConvertAccountRegisterFragment.this.activity);
     ConvertAccountRegisterFragment.this.closeWindow();
    }
   }
  });
 }

 private void goToBindPhone(ConvertData convertData) {
  this.showFragment(ConvertBindPhoneFragment.newInstance(convertData));
 }

 /**
  * Navigation is by tag; ConvertActivity.createFragment turns "ConvertChooseFragment" into the
  * choice page.
  */
 private void goBack() {
  this.switchFragment("ConvertChooseFragment");
 }

 private void clearInputs() {
  // Each setText fires afterTextChanged, so submit is disabled again right after the fields are
  // cleared.
  this.accountEt.setText("");
  this.pswEt.setText("");
 }

 /**
  * Redraws both the checkbox image and the submit state, because agreed feeds into checkInput.
  */
 private void toggleAgreement() {
  this.agreed = !this.agreed;
  this.refreshCheckbox();
  this.refreshSubmitButton();
 }

 private void openAgreement() {
  String agreementUrl = ConfigManager.getInstance().getConfig(AppContext.getContext()).getUserAgreementUrl();
  //用户协议与隐私政策
  CommonWebActivity.start(this.activity, "\u7528\u6237\u534f\u8bae\u4e0e\u9690\u79c1\u653f\u7b56", agreementUrl, false);
 }

 private void refreshCheckbox() {
  this.agreementCheckBox.setImageResource(this.getDrawableId(this.agreed?"belbevo_checkbox_checked" : "belbevo_checkbox_unchecked"));
 }

 private void refreshSubmitButton() {
  // Silent check: it runs on every text change and every toggle, so it must not toast.
  if(!this.checkInput(false)) {
   this.setButtonEnabled(this.submitBtn, false);
  }else {
   this.setButtonEnabled(this.submitBtn, true);
  }
 }

 /**
  * Rules are tested in a fixed order and the first failure returns false: the username must be
  * non-empty, 6 to 20 chars and not purely digits; the password must be non-empty, 6 to 20 chars,
  * free of '#' and made only of chars up to 255; the agreement must be accepted. For example
  * "12345678" fails at the digits rule, and "abcdef" with "pass#word" fails at the '#' rule.
  */
 private boolean checkInput(boolean needToast) {
  final String username = this.accountEt.getText().toString();
  final String psw = this.pswEt.getText().toString();
  if(TextUtils.isEmpty(username)) {
   if(needToast) {
    this.showToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
   }

   return false;
  }else if(username.length() >= 6 && username.length() <= 20) {
   if(!this.isNotAllDigits(username)) {
    if(needToast) {
     this.showToast("\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7eaf\u6570\u5b57");
    }

    return false;
   }else if(TextUtils.isEmpty(psw)) {
    if(needToast) {
     this.showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
    }
    return false;
   }else if(psw.length() >= 6 && psw.length() <= 20) {
    if(this.hasSpecialChar(psw)) {
     if(needToast) {
      this.showToast("\u4e0d\u80fd\u542b\u6709\u7279\u6b8a\u5b57\u7b26");
     }
     return false;
    }else {
     char[] cc = psw.toCharArray();
     int length = cc.length;
     int i = 0;
     while(i < length) {
      char aChar = cc[i];
      // Chars above 255 are rejected, so "abcdef" passes while "abcde中" stops at its sixth char
      // and shows the format toast.
      if(aChar <= 255) ++i;
      else {
       if(needToast) {
        //密码格式错误
        this.showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef");
       }
       return false;
      }
     }

     if(!this.agreed) {
      if(needToast) {
       //同意用户协议才能注册噢
       this.showToast("\u540c\u610f\u7528\u6237\u534f\u8bae\u624d\u80fd\u6ce8\u518c\u5662");
      }

      return false;
     }else {
      return true;
     }
    }
   }else {
    if(needToast) {
     //密码长度为6~20位
     this.showToast("\u5bc6\u7801\u957f\u5ea6\u4e3a6~20\u4f4d");
    }
    return false;
   }
  }else {
   if(needToast) {
    //用户名长度为6~20位
    this.showToast("\u7528\u6237\u540d\u957f\u5ea6\u4e3a6~20\u4f4d");
   }
   return false;
  }
 }

 /**
  * True for any text that contains '#', for example "ab#cd"; no other character counts as special
  * here.
  */
 private boolean hasSpecialChar(String text) {
  return RegexUtils.matches("(.*)?[#]+(.*)?", text);
 }

 private boolean isNotAllDigits(String text) {
  // Empty text yields false, which checkInput reads as all digits, but checkInput tests for
  // emptiness before it gets here.
  if(TextUtils.isEmpty(text)) {
   return false;
  }else {
   return RegexUtils.isNotPureDigits(text);
  }
 }

 @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

 @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

 /**
  * Only the final text matters, so the other two TextWatcher callbacks stay empty.
  */
 @Override public void afterTextChanged(Editable s) {
  this.refreshSubmitButton();
 }
}
