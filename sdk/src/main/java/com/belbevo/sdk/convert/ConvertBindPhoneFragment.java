/*
 * Lets a converted account attach a phone number. The user requests an SMS code, enters it, and
 * the bind is sent through AccountApi.bindPhone with the user id and username carried in
 * ConvertData. The ConvertData given to newInstance is kept in the arguments and in saved state,
 * so it survives recreation. Each button is enabled only while checkPhone passes, and the
 * countdown callbacks lock the get-code button. Skipping and binding both end in
 * showDialogThenFinish.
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

import com.belbevo.sdk.api.AccountApi;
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
import com.belbevo.sdk.util.MaskUtils;

public class ConvertBindPhoneFragment extends BaseConvertFragment implements View.OnClickListener {
 public static final String TAG = "ConvertBindPhoneFragment";
 /**
  * Bundle key used by newInstance, onCreateState and onSaveInstanceState; all three must use the
  * same key for the ConvertData to be found.
  */
 private static String belbevo_ConvertData = "ConvertData";
 private ConvertData cd;
 private View belbevo_skip_btn;
 private EditText belbevo_phone_et;
 private EditText belbevo_code_et;
 private Button belbevo_get_code_btn;
 private Button belbevo_submit_btn;

 public static ConvertBindPhoneFragment newInstance(ConvertData cd) {
  ConvertBindPhoneFragment convertBindPhoneFragment = new ConvertBindPhoneFragment();
  Bundle bundle = new Bundle();
  bundle.putSerializable(belbevo_ConvertData, cd);
  convertBindPhoneFragment.setArguments(bundle);
  return convertBindPhoneFragment;
 }

 @Override protected void onCreateState(Bundle bundle) {
  // Saved state takes priority over the arguments, so a recreated fragment keeps the data written
  // in onSaveInstanceState.
  if(bundle != null) {
   this.cd = (ConvertData)bundle.getSerializable(belbevo_ConvertData);
  }else {
   this.cd = (ConvertData)this.getArguments().getSerializable(belbevo_ConvertData);
  }
 }

 @Override public void onSaveInstanceState(Bundle bundle) {
  bundle.putSerializable(belbevo_ConvertData, this.cd);
  super.onSaveInstanceState(bundle);
 }

 @Override protected String getLayoutResName() {
  return "belbevo_fragment_convert_bind_phone";
 }

 @Override protected void onInitViews(View view, Bundle bundle) {
  this.belbevo_skip_btn = this.findViewByName(view, "belbevo_skip_btn");
  this.belbevo_skip_btn.setOnClickListener(this);
  this.belbevo_submit_btn  = (Button)this.findViewByName(view, "belbevo_submit_btn");
  this.belbevo_submit_btn .setOnClickListener(this);
  this.belbevo_get_code_btn = (Button)this.findViewByName(view, "belbevo_get_code_btn");
  this.belbevo_get_code_btn.setOnClickListener(this);
  this.belbevo_phone_et = (EditText)this.findViewByName(view, "belbevo_phone_et");
  // The phone watcher refreshes only the get-code button and the code watcher refreshes only the
  // submit button, so submit is re-evaluated when the code field changes.
  this.belbevo_phone_et.addTextChangedListener(new TextWatcher() {
   @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
   }

   @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override public void afterTextChanged(Editable editable) {
    ConvertBindPhoneFragment.this.refreshGetCodeButton();
   }
  });
  this.belbevo_code_et = (EditText)this.findViewByName(view, "belbevo_code_et");
  this.belbevo_code_et.addTextChangedListener(new TextWatcher() {
   @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override public void afterTextChanged(Editable editable) {
    ConvertBindPhoneFragment.this.refreshSubmitButton();
   }
  });
 }

 /**
  * Sets both buttons from the current field contents before initCountDown runs.
  */
 @Override protected void onViewReady(Bundle bundle) {
  this.refreshGetCodeButton();
  this.refreshSubmitButton();
  this.initCountDown();
 }

 @Override public String getPageName() {
  return "ConvertBindPhoneFragment";
 }

 /**
  * Back does nothing, so this page is left through the skip button or a successful bind.
  */
 @Override public void onBackPressed() {
 }

 @Override public void onClick(View view) {
  if(ClickUtil.isFastDoubleClick()) {
   return;
  }

  // Skipping still finishes the conversion; the phone is just not bound.
  if(view.equals(this.belbevo_skip_btn)) {
             //账号转换成功, 进入下载平台包流程
   this.showDialogThenFinish("\u8d26\u53f7\u8f6c\u6362\u6210\u529f\uff0c\u8fdb\u5165\u4e0b\u8f7d\u5e73\u53f0\u5305\u6d41\u7a0b");
  }else if(view.equals(this.belbevo_get_code_btn)) {
   this.requestCode();
  }else if(view.equals(this.belbevo_submit_btn)) {
   this.submitBind();
  }
 }

 private void requestCode() {
  // Only the phone is checked here, with toasts; the user does not need to fill the code field to
  // request a code.
  if(!this.checkPhone(false, true)) {
   return;
  }

  this.showLoading();
  final String phone = this.belbevo_phone_et.getText().toString();
  // The countdown starts only on success, so a failed request leaves the get-code button usable.
  AccountApi.requestPhoneCode(Long.valueOf(this.cd.getUserId()), this.cd.getUsername(), phone, 1, new Callback<Void>() {
   @Override public void onSuccess(Void aVoid) {
    this.onCodeSent(aVoid);
   }

   public void onCodeSent(Void aVoid) {
    ConvertBindPhoneFragment.this.hideLoading();
    ConvertBindPhoneFragment.this.showToast(String.format("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u624b\u673a\u53f7: %s, \u8bf7\u7559\u610f\u60a8\u7684\u624b\u673a\u77ed\u4fe1", MaskUtils.mask(phone, 4, 4)));
    ConvertBindPhoneFragment.this.startCountDown();
   }

   @Override public void onError(ExError error) {
    ConvertBindPhoneFragment.this.hideLoading();
    // Reads getCurrentConfig, while the bind error path reads the config through the activity.
    String contact = ConfigManager.getInstance().getCurrentConfig().getServiceContact();
    String tip = "\n请稍后重试或联系客服: " + contact;
    ErrorDialog.show(ConvertBindPhoneFragment.this.activity, error, "验证码发送失败", tip, null);
   }
  });
 }

 private void submitBind() {
  // Checks both the phone and the code with toasts; checkPhone also returns false, without a
  // toast, when isCodeExpired is true.
  if(!this.checkPhone(true, true)) {
   return;
  }

  this.showLoading();
  final String phone = this.belbevo_phone_et.getText().toString();
  final String code = this.belbevo_code_et.getText().toString();
  AccountApi.bindPhone(this.cd.getUserId(), this.cd.getUsername(), phone, code, new Callback<Void>() {
   @Override public void onSuccess(Void aVoid) {
    this.onBindSuccess(aVoid);
   }

   public void onBindSuccess(Void aVoid) {
    ConvertBindPhoneFragment.this.hideLoading();
    ConvertBindPhoneFragment.this.updateAccountBinding();
    // updateAccountBinding runs before the dialog, so the phone is stored even if the user never
    // confirms the dialog.
    ConvertBindPhoneFragment.this.showDialogThenFinish("账号绑定成功，进入下载新平台包流程");
   }

   @Override public void onError(ExError error) {
    ConvertBindPhoneFragment.this.hideLoading();
    // Only the error path restores the submit button; on success the page is left through the
    // dialog.
    ConvertBindPhoneFragment.this.restoreButton(ConvertBindPhoneFragment.this.belbevo_submit_btn);
    String failTip = ConvertBindPhoneFragment.this.getFormattedString("belbevo_convert_fail_tip", new Object[] {ConfigManager.getInstance().getConfig(ConvertBindPhoneFragment.this.activity).getServiceContact()});
    String tip = "\n" + failTip;
    ErrorDialog.show(ConvertBindPhoneFragment.this.activity, error, "手机绑定失败", tip, null);
   }
  });
 }

 private void showDialogThenFinish(String title) {
  this.showAlertDialog(title, "确定", new DialogInterface.OnClickListener() {
   @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // The dialog is dismissed first, then finishConvert runs, which may exit the app.
    ConvertBindPhoneFragment.this.finishConvert();
   }
  });
 }

 // 绑定成功后, 把手机号记到本地账号历史里
 private void updateAccountBinding() {
  String phone = this.belbevo_phone_et.getText().toString();
  AccountCache cache = new AccountCache(this.cd.getCacheKey());
  AccountInfo info = cache.get(this.cd.getUsername());
  // A username with no cached entry under this key gets a new record with no password; an existing
  // record keeps its fields and only gains the phone.
  if(info == null) {
   info = new AccountInfo(this.cd.getUsername(), null, phone, 1);
  }else {
   info.setPhone(phone);
  }
  cache.save(info);
 }

 private void finishConvert() {
  // Same outcome as the already-converted dialog on the account page: launch the package and exit,
  // or log out and close the window.
  if(AccountUtils.isAppInstalled(this.activity, this.cd.getPackageName())) {
   AccountUtils.launchApp(this.activity, this.cd.getPackageName());
   AppContext.exitApp(this.activity);
  }else {
   AccountManager.getInstance().logout(this.activity);
   this.closeWindow();
  }
 }

 private void refreshGetCodeButton() {
  // needCheckCode is false here, so the get-code button depends only on the phone.
  if(!this.checkPhone(false, false)) {
   this.setButtonEnabled(this.belbevo_get_code_btn, false);
  }else {
   this.setButtonEnabled(this.belbevo_get_code_btn, true);
  }
 }

 private void refreshSubmitButton() {
  if(!this.checkPhone(true, false)) {
   this.setButtonEnabled(this.belbevo_submit_btn , false);
  }else {
   this.setButtonEnabled(this.belbevo_submit_btn , true);
  }
 }

 /**
  * needCheckCode adds the code checks, and needToast decides whether failures are shown. A phone
  * passes when it has exactly 11 chars and starts with "1": "13800000000" passes, while the
  * 10-char "1380000000" fails with the format toast. The code is trimmed before the empty test, so
  * a code of only spaces counts as empty.
  */
 private boolean checkPhone(boolean needCheckCode, boolean needToast) {
  String phone = this.belbevo_phone_et.getText().toString();
  if(TextUtils.isEmpty(phone)) {
   if(needToast) {
                    //手机号不能为空
    this.showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
   }

   return false;
  }else if(phone.length() == 11 && phone.startsWith("1")) {
   if(needCheckCode) {
    String code = this.belbevo_code_et.getText().toString().trim();
    if(TextUtils.isEmpty(code)) {
     if(needToast) {
                       //验证码不能为空
      this.showToast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
     }

     return false;
    }

    // An expired code fails silently, even when needToast is true.
    if(this.isCodeExpired()) {
     return false;
    }
   }

   return true;
  }else {
   if(needToast) {
    //手机号格式不正确
    this.showToast("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
   }

   return false;
  }
 }

 @Override public void onPrepare() {
  // Locks the get-code button both visually and for clicks.
  this.belbevo_get_code_btn.setClickable(false);
  this.setButtonEnabled(this.belbevo_get_code_btn, false);
 }

 @Override public void onTick(int seconds) {
  this.setButtonEnabled(this.belbevo_get_code_btn, false);
  this.belbevo_get_code_btn.setClickable(false);
  // Shows the remaining seconds on the button; for example 42 becomes "42s".
  this.belbevo_get_code_btn.setText(seconds+"s");
 }

 @Override public void onFinish() {
  // Re-enables the button whatever the phone field holds; the next phone edit runs checkPhone
  // again.
  this.setButtonEnabled(this.belbevo_get_code_btn, true);
  this.belbevo_get_code_btn.setClickable(true);
  //重新发送
  this.belbevo_get_code_btn.setText("\u91cd\u65b0\u53d1\u9001");
 }
}
