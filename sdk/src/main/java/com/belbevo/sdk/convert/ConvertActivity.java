package com.belbevo.sdk.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.activity.BaseFragmentActivity;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.fragment.BaseFragment;

public class ConvertActivity extends BaseFragmentActivity {
 public static void start(Context context) {
  Intent i = new Intent(context, ConvertActivity.class);
  AppContext.startActivity(context, i);
 }

 @Override protected BaseFragment createFragment(String name) {
  int i;
  switch(name) {
   case "ConvertPhoneRegisterFragment":
    i = 1;
    break;
   case "ConvertNoticeFragment":
    i = 5;
    break;
   case "ConvertBindPhoneFragment":
    i = 4;
    break;
   case "ConvertAccountRegisterFragment":
    i = 2;
    break;
   case "ConvertSetPswFragment":
    i = 3;
    break;
   case "ConvertChooseFragment":
    i = 0;
    break;
   default:
    i = -1;
    break;
  }

  switch(i) {
   default:
    return new ConvertNoticeFragment();
   case 0:
    return new ConvertChooseFragment();
   case 1:
    return new ConvertPhoneRegisterFragment();
   case 2:
    return new ConvertAccountRegisterFragment();
   case 3:
    return new ConvertSetPswFragment();
   case 4:
    return new ConvertBindPhoneFragment();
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

 @Override protected String getDefaultTag() {
  return "ConvertNoticeFragment";
 }
}
