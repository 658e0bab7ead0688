/*
 * Bridges the page's DY object to the BelbeVo channel SDK. Each @JavascriptInterface method moves
 * onto the UI thread and calls the SDK. Listener results come back through callback, which builds
 * a beetleSdkCallback call and evaluates it in the same WebView. The activity and WebView are
 * fixed at construction and shared by every call. pay and collectData parse the page's JSON first,
 * and a parse or SDK failure is reported as a *_fail event instead of going on.
 */
package com.jalritro.beetle.jinzhi.dy;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.channel.ChannelLoginListener;
import com.belbevo.sdk.channel.ChannelPayConfig;
import com.belbevo.sdk.channel.ChannelPayListener;
import com.belbevo.sdk.channel.ChannelUserData;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页游戏的 DY 接口. 结果通过 beetleSdkCallback(event, json) 回给网页:
 * login_success {userId, username, token, channelUid}, login_fail {msg}, switch_account {},
 * pay_fail {msg}, collect_fail {msg}
 */
public class GameImp {
    /**
     * Name of the page-side global function that callback invokes; a page that does not define it
     * gets no SDK results.
     */
    public static final String JS_CALLBACK = "beetleSdkCallback";

    private final Activity activity;
    private final WebView webView;

    public GameImp(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Lets the SDK decide how exit works. onGameExit closes the activity at once.
     * onShowGameExitDialog asks the game for its own confirmation, where only the positive button
     * finishes the activity and cancel just dismisses the dialog.
     */
    public void onBackPressed() {
        BelbeVo.getInstance().showExit(activity, new ExitListener() {
            @Override
            public void onGameExit() {
                activity.finish();
            }

            @Override
            public void onShowGameExitDialog() {
                new AlertDialog.Builder(activity)
                        .setMessage("确定要退出游戏吗?")
                        .setPositiveButton("确定", (dialog, which) -> activity.finish())
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Called from the page on the WebView's bridge thread, so the SDK login is posted to the UI
     * thread. Each listener method becomes one page event.
     */
    @JavascriptInterface
    public void login() {
        activity.runOnUiThread(() -> BelbeVo.getInstance().login(activity, new ChannelLoginListener() {
            @Override
            public void onSuccess(ChannelUserData user) {
                JSONObject data = new JSONObject();
                try {
                    // JSONObject.put with a null value drops the key, so a user field the SDK
                    // leaves null is absent from login_success rather than sent as null.
                    data.put("userId", user.getUserId());
                    data.put("username", user.getUsername());
                    data.put("token", user.getToken());
                    data.put("channelUid", user.getChannelUID());
                } catch (JSONException ignored) {
                }
                callback("login_success", data);
            }

            @Override
            public void onFail(String msg) {
                callback("login_fail", msg(msg));
            }

            @Override
            public void onNoticeGameToSwitchAccount() {
                callback("switch_account", new JSONObject());
            }
        }));
    }

    @JavascriptInterface
    public void switchAccount() {
        activity.runOnUiThread(() -> BelbeVo.getInstance().switchAccount(activity));
    }

    /**
     * Expects serverId, productName and price as strings. A missing field or malformed JSON makes
     * the constructor or getString throw, which sends pay_fail and skips the SDK. Only failures
     * reach the page from here: the pay listener maps its message to pay_fail.
     */
    @JavascriptInterface
    public void pay(String json) {
        activity.runOnUiThread(() -> {
            ChannelPayConfig config = new ChannelPayConfig();
            try {
                JSONObject o = new JSONObject(json);
                config.setServerId(o.getString("serverId"));
                config.setProductName(o.getString("productName"));
                config.setPrice(o.getString("price"));
            } catch (Exception e) {
                callback("pay_fail", msg("支付参数错误"));
                return;
            }
            BelbeVo.getInstance().pay(activity, config, msg -> callback("pay_fail", msg(msg)));
        });
    }

    @JavascriptInterface
    public void collectData(String json) {
        activity.runOnUiThread(() -> {
            CollectInfo info = new CollectInfo();
            try {
                JSONObject o = new JSONObject(json);
                // eventType is required, and getInt throws when it is absent or not numeric. The
                // optString fields default to an empty string when absent.
                info.setEventType(o.getInt("eventType"));
                info.setRoleId(o.optString("roleId"));
                info.setRoleName(o.optString("roleName"));
                info.setLevel(o.optString("level"));
                info.setServerId(o.optString("serverId"));
                info.setServerName(o.optString("serverName"));
                // createtime travels in the extra map rather than through a typed setter; an
                // absent value is sent as an empty string.
                Map<String, String> extra = new HashMap<>();
                extra.put("createtime", o.optString("createtime"));
                info.setExtraParams(extra);
                // 渠道把 level 当数字解析, 不是数字时抛异常; createtime 不是数字时渠道自己捕获, 这次角色数据不上报
                BelbeVo.getInstance().collectData(activity, info);
            } catch (Exception e) {
                callback("collect_fail", msg("角色数据错误"));
            }
        });
    }

    /**
     * Wraps a message as {"msg": ...} and turns null into an empty string, so the page always
     * finds a string.
     */
    private static JSONObject msg(String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("msg", msg == null ? "" : msg);
        } catch (JSONException ignored) {
        }
        return o;
    }

    // 调用网页的回调函数: beetleSdkCallback('event', '{...}')
    private void callback(String event, JSONObject data) {
        // JSONObject.quote turns the JSON text into a JavaScript string literal, so the page
        // receives it as a string to parse. For example, pay_fail with message x becomes
        // beetleSdkCallback('pay_fail', "{\"msg\":\"x\"}").
        String js = JS_CALLBACK + "('" + event + "', " + JSONObject.quote(data.toString()) + ")";
        // Posted to the UI thread because callback is reached from SDK listeners whose thread is
        // not fixed here, and the WebView is driven from the UI thread.
        activity.runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }
}
