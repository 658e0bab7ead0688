/*
 * Tracks the signed-in SDK user in memory and saves every user passed to setCurrentUser as a JSON
 * entry keyed by user id, so that switchUser can later restore that user without a new login. The
 * getters return null when no user is current. clear drops only the in-memory user, so hasUser and
 * switchUser still find saved users afterwards.
 */
package com.belbevo.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbevo.sdk.channel.ChannelUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前 SDK 用户(内存), 以及本机登录过的用户(SharedPreferences "belbevo_users", key 为 user_id)
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private ChannelUserData current;

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * A second call with the same user id overwrites that user's entry, for example with a newer
     * token.
     */
    public void setCurrentUser(Context context, ChannelUserData user) {
        current = user;
        try {
            // user must not be null; its user id is both a field in the JSON and the preferences
            // key.
            String json = new JSONObject().put("user_id", user.getUserId()).put("channel_uid", user.getChannelUID())
                    .put("user_name", user.getUsername()).put("token", user.getToken()).toString();
            prefs(context).edit().putString(user.getUserId(), json).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ChannelUserData getCurrentUser() {
        return current;
    }

    public String getUserId() {
        return current == null ? null : current.getUserId();
    }

    public String getUsername() {
        return current == null ? null : current.getUsername();
    }

    public String getToken() {
        return current == null ? null : current.getToken();
    }

    public boolean hasUser(Context context, String userId) {
        // A null id returns false without touching preferences; contains checks only that the key
        // exists, not that its JSON parses.
        return userId != null && prefs(context).contains(userId);
    }

    /**
     * 切换到本机登录过的用户, 没有该用户时返回 false
     */
    public boolean switchUser(Context context, String userId) {
        // A null or unknown id returns false and leaves the current user unchanged.
        String saved = userId == null ? null : prefs(context).getString(userId, null);
        if (saved == null) {
            return false;
        }
        try {
            JSONObject u = new JSONObject(saved);
            // Missing fields come back as empty strings, not null, because optString defaults to
            // "".
            current = new ChannelUserData(u.optString("user_id"), u.optString("channel_uid"),
                    u.optString("user_name"), u.optString("token"));
            return true;
        } catch (JSONException e) {
            // Unparsable saved JSON also returns false and keeps the current user.
            return false;
        }
    }

    public void clear(Context context) {
        current = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("belbevo_users", Context.MODE_PRIVATE);
    }
}
