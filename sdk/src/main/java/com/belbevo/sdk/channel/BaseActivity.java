/*
 * Base for channel screens that look up layouts and views by resource name and keep integers in
 * the private belbevo_sdk preferences file.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * SDK界面基类: 按名称查找布局和控件, 读写SDK的SharedPreferences
 */
public class BaseActivity extends Activity {
    private static final String SP_NAME = "belbevo_sdk";

    protected int getLayoutID(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    protected View getView(String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById then returns null.
        return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
    }

    protected int getIntFromSP(String key, int def) {
        return getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, def);
    }

    protected void saveIntegerToSP(String key, int value) {
        // apply writes to disk in the background, while the in-memory value is visible at once.
        getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
