/*
 * Hosts the conversion pages and builds each one from its tag when BaseFragmentActivity asks for
 * it; the default tag opens the notice page.
 */
package com.belbevo.sdk.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.activity.BaseFragmentActivity;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.fragment.BaseFragment;

public class ConvertActivity extends BaseFragmentActivity {
 /**
  * Launches through AppContext.startActivity rather than calling startActivity on the given
  * context directly.
  */
 public static void start(Context context) {
  Intent i = new Intent(context, ConvertActivity.class);
  AppContext.startActivity(context, i);
 }

 @Override protected BaseFragment createFragment(String name) {
  switch(name) {
   case "ConvertChooseFragment":
    return new ConvertChooseFragment();
   case "ConvertPhoneRegisterFragment":
    return new ConvertPhoneRegisterFragment();
   case "ConvertAccountRegisterFragment":
    return new ConvertAccountRegisterFragment();
   case "ConvertSetPswFragment":
    return new ConvertSetPswFragment();
   case "ConvertBindPhoneFragment":
    return new ConvertBindPhoneFragment();
   // Any tag not listed, including "ConvertNoticeFragment" itself, falls through to this branch
   // and gets the notice page.
   default:
    return new ConvertNoticeFragment();
  }
 }

 @Override protected void onCreateState(Bundle savedInstanceState) {
 }

 @Override protected void initViews() {
 }

 @Override protected void initData() {
 }

 @Override protected String getLayoutResName() {
  return "belbevo_activity_convert";
 }

 @Override protected String getContainerResName() {
  return "belbevo_container";
 }

 /**
  * This tag is resolved through the default branch of createFragment.
  */
 @Override protected String getDefaultTag() {
  return "ConvertNoticeFragment";
 }
}
