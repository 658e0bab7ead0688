/*
 * The first conversion page: it shows a scrollable notice and offers either to go on to the choice
 * page or to switch to another account. The text is read from the config when the fragment is
 * created, with a built-in message used when that value is empty. Going on first passes through
 * ConvertGate.check, and only a true result opens ConvertChooseFragment.
 */
package com.belbevo.sdk.convert;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevo.sdk.core.AccountManager;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ConvertGate;
import com.belbevo.sdk.open.SimpleCallback;
import com.belbevo.sdk.channel.util.ClickUtil;

public class ConvertNoticeFragment extends BaseConvertFragment implements View.OnClickListener {
 public static final String TAG = "ConvertNoticeFragment";
 private TextView belbevo_notice_tv;
 private TextView belbevo_switch_account_btn;
 /**
  * Resolved in onCreateState and shown in onViewReady, so the config is read once per fragment
  * instance.
  */
 private String noticeText;
 private Button belbevo_submit_btn;


 @Override protected void onCreateState(Bundle bundle) {
  this.noticeText = ConfigManager.getInstance().getConfig(AppContext.getContext()).getConvertNotice();
  if(TextUtils.isEmpty(this.noticeText)) {
   // 您的帐号需要转换才能继续登入游戏
   this.noticeText = "\u60a8\u7684\u5e10\u53f7\u9700\u8981\u8f6c\u6362\u624d\u80fd\u7ee7\u7eed\u767b\u5165\u6e38\u620f";
  }
 }

 @Override protected String getLayoutResName() {
  return "belbevo_fragment_convert_notice";
 }

 @Override protected void onInitViews(View view, Bundle bundle) {
  this.belbevo_notice_tv = (TextView)this.findViewByName(view, "belbevo_notice_tv");
  // Lets a long notice scroll inside the TextView instead of being cut off.
  this.belbevo_notice_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
  this.belbevo_submit_btn = (Button)this.findViewByName(view, "belbevo_submit_btn");
  this.belbevo_submit_btn.setOnClickListener(this);
  this.belbevo_switch_account_btn = (TextView)this.findViewByName(view, "belbevo_switch_account_btn");
  this.belbevo_switch_account_btn.setOnClickListener(this);
 }

 @Override protected void onViewReady(Bundle bundle) {
  this.belbevo_notice_tv.setText(this.noticeText);
 }

 @Override public String getPageName() {
  return "ConvertNoticeFragment";
 }

 /**
  * Back does nothing, so this page cannot be dismissed that way.
  */
 @Override public void onBackPressed() {
 }

 @Override public void onClick(View v) {
  if(ClickUtil.isFastDoubleClick()) {
   return;
  }

  if(v.equals(this.belbevo_submit_btn)) {
   this.confirmNotice();
  }else if(v.equals(this.belbevo_switch_account_btn)) {
   this.switchAccount();
  }
 }

 private void switchAccount() {
  // When switching is not available the click has no effect and the window stays open.
  if(AccountManager.getInstance().isSwitchAccountAvailable(AppContext.getContext())) {
   AccountManager.getInstance().switchAccount(AccountManager.getInstance().getGameActivity());
   this.closeWindow();
  }
 }

 private void confirmNotice() {
  // A false result from the gate keeps the user on this page.
  ConvertGate.check(this.activity, false, true, false, false, new SimpleCallback<Boolean>() {
   @Override public void callback(Boolean success) {
    this.onConfirmResult(success);
   }

   public void onConfirmResult(Boolean success) {
    // Opened with showFragment and a new instance, not by tag through switchFragment as the other
    // pages navigate.
    if(success) {
     ConvertNoticeFragment.this.showFragment(ConvertChooseFragment.newInstance());
    }

   }
  });
 }
}
