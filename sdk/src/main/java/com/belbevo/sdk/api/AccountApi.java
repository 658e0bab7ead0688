/*
 * Wraps the account conversion and phone endpoints of the SDK server, each as a single
 * ServerApi.post. Calls made for the logged-in user add its id and token through userParams; the
 * others send only the values given. Replies are adapted by noData, which drops the body, or by
 * convertData, which builds a ConvertData.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.bean.ConvertData;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号转换相关的服务端接口
 */
public class AccountApi {

    public static void checkConvert(Callback<Void> cb) {
        ServerApi.post("convert/check", userParams(), noData(cb));
    }

    /**
     * Sends the chosen username and password along with the current user's id and token.
     */
    public static void convertAccount(String username, String psw, Callback<ConvertData> cb) {
        Map<String, String> p = userParams();
        p.put("username", username);
        p.put("password", psw);
        ServerApi.post("convert/account", p, convertData(cb));
    }

    /**
     * 发送验证码, type: 5 手机号转换, 1 绑定手机; userId 为空时不带 user_id/username
     */
    public static void requestPhoneCode(Long userId, String username, String phone, int type, Callback<Void> cb) {
        Map<String, String> p = new HashMap<>();
        p.put("phone", phone);
        p.put("type", String.valueOf(type));
        // Example: userId 42 and type 5 send phone, type "5", user_id "42" and username; a null
        // username is dropped by ServerApi.post.
        if (userId != null) {
            p.put("user_id", String.valueOf(userId));
            p.put("username", username);
        }
        ServerApi.post("code/send", p, noData(cb));
    }

    public static void convertByPhone(String phone, String code, Callback<ConvertData> cb) {
        Map<String, String> p = userParams();
        p.put("phone", phone);
        p.put("code", code);
        ServerApi.post("convert/phone", p, convertData(cb));
    }

    /**
     * Sends the convert token instead of the current user's id and token.
     */
    public static void setAccountPassword(String convertToken, String account, String psw, Callback<Void> cb) {
        Map<String, String> p = new HashMap<>();
        p.put("convert_token", convertToken);
        p.put("username", account);
        p.put("password", psw);
        ServerApi.post("account/password", p, noData(cb));
    }

    /**
     * Uses the ids passed in rather than the current session.
     */
    public static void bindPhone(String userId, String username, String phone, String code, Callback<Void> cb) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", userId);
        p.put("username", username);
        p.put("phone", phone);
        p.put("code", code);
        ServerApi.post("phone/bind", p, noData(cb));
    }

    /**
     * Builds a new map on each call, so callers can add their own keys without touching other
     * requests.
     */
    private static Map<String, String> userParams() {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", UserManager.getInstance().getUserId());
        p.put("token", UserManager.getInstance().getToken());
        return p;
    }

    private static Callback<JSONObject> noData(final Callback<Void> cb) {
        return new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success carries no value; the reply data is discarded.
                cb.onSuccess(null);
            }

            @Override
            public void onError(ExError error) {
                cb.onError(error);
            }
        };
    }

    private static Callback<JSONObject> convertData(final Callback<ConvertData> cb) {
        return new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                // Any missing field arrives as an empty string, since optString returns "" for
                // absent keys.
                cb.onSuccess(new ConvertData(d.optString("user_id"), d.optString("username"),
                        d.optString("package_name"), d.optString("convert_token"), d.optString("cache_key")));
            }

            @Override
            public void onError(ExError error) {
                cb.onError(error);
            }
        };
    }
}
