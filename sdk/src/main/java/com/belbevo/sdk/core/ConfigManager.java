/*
 * setConfig replaces the in-memory copy and saves the settings as JSON. getConfig prefers the
 * in-memory copy and otherwise rebuilds settings from the saved JSON. A missing or unreadable
 * saved value gives settings built from an empty object, in which every field is an empty string.
 */
package com.belbevo.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 设置: 内存中一份, SharedPreferences "belbevo_sdk" 中一份
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private static final String KEY = "config";
    private SdkConfig current;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setConfig(Context context, SdkConfig config) {
        // The memory copy is set before the background write, so getConfig returns it immediately.
        current = config;
        prefs(context).edit().putString(KEY, config.toJson().toString()).apply();
    }

    /**
     * 本次初始化得到的设置, 初始化前为 null
     */
    public SdkConfig getCurrentConfig() {
        return current;
    }

    /**
     * Unlike getCurrentConfig, this never returns null: before setConfig runs in this process, it
     * falls back to the last saved settings.
     */
    public SdkConfig getConfig(Context context) {
        if (current != null) {
            return current;
        }
        String saved = prefs(context).getString(KEY, null);
        try {
            return new SdkConfig(saved == null ? new JSONObject() : new JSONObject(saved));
        } catch (JSONException e) {
            return new SdkConfig(new JSONObject());
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("belbevo_sdk", Context.MODE_PRIVATE);
    }
}
