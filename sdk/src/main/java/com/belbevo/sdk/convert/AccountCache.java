/*
 * Each save reads the whole stored array, builds a new one with the new record first and every
 * record with another name copied after it in their old order, then writes the whole array back.
 * get scans the same array for the first matching name. Stored text that does not parse is read as
 * an empty history.
 */
package com.belbevo.sdk.convert;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.core.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账号历史: 以 JSON 数组存在名为 cacheKey 的 SharedPreferences 里, 最新的在前.
 */
public class AccountCache {
    private static final String KEY_ACCOUNTS = "accounts";
    private final SharedPreferences sp;

    /**
     * The preferences come from AppContext's stored context, so AppContext.init must have run
     * before an AccountCache is built.
     */
    public AccountCache(String cacheKey) {
        sp = AppContext.getContext().getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
    }

    /** 同名账号被替换 (新记录没有的密码和手机号沿用旧记录的), 新记录放在最前 */
    public void save(AccountInfo info) {
        JSONArray old = load();
        JSONArray list = new JSONArray();
        // The old record is looked up before writing so that null password or phone fields can
        // fall back to it; for example, saving "a" with psw null after an earlier save of "a" with
        // psw "p" keeps "p".
        AccountInfo had = get(info.getName());
        try {
            list.put(new JSONObject().put("name", info.getName())
                    .put("psw", info.getPsw() == null && had != null ? had.getPsw() : info.getPsw())
                    .put("phone", info.getPhone() == null && had != null ? had.getPhone() : info.getPhone())
                    .put("type", info.getType()));
            // Any earlier copy of the same name is skipped, which moves that account to the front
            // instead of duplicating it.
            for (int i = 0; i < old.length(); i++) {
                JSONObject o = old.getJSONObject(i);
                if (!o.optString("name").equals(info.getName())) {
                    list.put(o);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a get right after save already sees the new record.
        sp.edit().putString(KEY_ACCOUNTS, list.toString()).apply();
    }

    public AccountInfo get(String name) {
        JSONArray list = load();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optString("name").equals(name)) {
                // A null password or phone passed to put removes the key, so optString with a null
                // default reads it back as null rather than the text "null"; a missing type gives
                // 0.
                return new AccountInfo(name, o.optString("psw", null), o.optString("phone", null), o.optInt("type"));
            }
        }
        return null;
    }

    private JSONArray load() {
        try {
            // A missing entry defaults to "[]", and unparsable text falls back to an empty array,
            // so callers always get an array.
            return new JSONArray(sp.getString(KEY_ACCOUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
