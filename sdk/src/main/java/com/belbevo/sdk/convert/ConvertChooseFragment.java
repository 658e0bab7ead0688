/*
 * The second conversion page: it lets the user pick phone registration or account registration, or
 * go back to the notice page. Each choice switches to another fragment by the tag that
 * ConvertActivity maps to it.
 */
package com.belbevo.sdk.convert;

import android.os.Bundle;
import android.view.View;

import com.belbevo.sdk.channel.util.ClickUtil;

public class ConvertChooseFragment extends BaseConvertFragment implements View.OnClickListener {
 public static final String TAG = "ConvertChooseFragment";
 private View belbevo_back_btn;
 private View belbevo_submit_btn;
 private View belbevo_other_btn;

 /**
  * Used by ConvertNoticeFragment after its gate check succeeds; the fragment takes no arguments.
  */
 static ConvertChooseFragment newInstance(){
  return new ConvertChooseFragment();
 }

 @Override protected void onCreateState(Bundle bundle) {
 }

 @Override protected String getLayoutResName() {
  return "belbevo_fragment_convert_choose";
 }

 @Override protected void onInitViews(View view, Bundle bundle) {
  this.belbevo_back_btn = this.findViewByName(view, "belbevo_back_btn");
  this.belbevo_back_btn.setOnClickListener(this);
  this.belbevo_submit_btn = this.findViewByName(view, "belbevo_submit_btn");
  this.belbevo_submit_btn.setOnClickListener(this);
  this.belbevo_other_btn = this.findViewByName(view, "belbevo_other_btn");
  this.belbevo_other_btn.setOnClickListener(this);
 }

 @Override protected void onViewReady(Bundle bundle) {
 }

 @Override public String getPageName() {
  return "ConvertChooseFragment";
 }

 /**
  * Hardware back and the back button both return to the notice page.
  */
 @Override public void onBackPressed() {
  this.goBack();
 }

 @Override public void onClick(View view) {
  // Drops a second tap inside the ClickUtil window, so one double tap cannot switch pages twice.
  if(ClickUtil.isFastDoubleClick()) {
   return;
  }

  if(view.equals(this.belbevo_back_btn)) {
   this.goBack();
  }else if(view.equals(this.belbevo_submit_btn)) {
   this.goPhoneRegister();
  }else if(view.equals(this.belbevo_other_btn)) {
   this.goAccountRegister();
  }
 }

 private void goBack() {
  this.switchFragment("ConvertNoticeFragment");
 }

 private void goPhoneRegister() {
  this.switchFragment("ConvertPhoneRegisterFragment");
 }

 private void goAccountRegister() {
  this.switchFragment("ConvertAccountRegisterFragment");
 }
}
