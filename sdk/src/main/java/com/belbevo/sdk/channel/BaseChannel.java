/*
 * The contract each channel plugin implements. Its abstract methods cover init, login, pay, exit,
 * lifecycle and channel capability queries, and BelbeVo calls them. The protected callback helpers
 * let a subclass report results to the listeners it was given. doUnionLogin turns a channel login
 * into an SDK user: it posts the login to the server and stores the result in UserManager, where
 * pay and account calls read the user id and token.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.api.ServerApi;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.SimpleCallback;

import org.json.JSONObject;

/**
 * 渠道插件的基类: SDK 通过它调用渠道, 渠道通过 callback 方法回调 SDK
 */
public abstract class BaseChannel {

    public abstract long getChannelSdkVersionCode(Context context);

    /**
     * BelbeVo passes only the listener's first result on to the game.
     */
    public abstract void init(Activity activity, ChannelInitConfig config, ChannelInitListener listener);

    public abstract void login(Activity activity, ChannelLoginListener listener);

    /**
     * When called from BelbeVo.pay, the config already carries the server order id set through
     * setSdkOrder.
     */
    public abstract void pay(Activity activity, ChannelPayConfig payConfig, ChannelPayListener listener);

    public abstract void collectData(Activity activity, CollectInfo collectInfo);

    public abstract void switchAccount(Activity activity);

    public abstract void showExit(Activity activity, ExitListener listener);

    /**
     * BelbeVo.onCreate forwards here; BelbeVo.onPause has no channel counterpart.
     */
    public abstract void onCreate(Activity activity);

    public abstract void showBonusPoints(Activity activity, BonusConfig config);

    public abstract void commonApi1(Context context, Object... args);

    public abstract void commonApi2(Context context, Object... args);

    public abstract Object commonApi3(Context context, Object... args);

    public abstract Object commonApi4(Context context, Object... args);

    public abstract <T> void commonApi5(Context context, SimpleCallback<T> callback, Object... args);

    public abstract <T> void commonApi6(Context context, Callback<T> callback, Object... args);

    public abstract boolean isSwitchAccountAvailable(Context context);

    public abstract boolean needMoreGameInfo(Context context);

    public abstract boolean isChannelSupportIDAuth(Context context);

    public abstract void doChannelIDAuth(Context context, SimpleCallback<AuthResult> callback);

    public abstract boolean isUserCenterAvailable(Context context);

    public abstract void showUserCenter(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onDestroy(Activity activity);

    public abstract boolean enableSdkBubble(Context context);

    public abstract void onRestart(Activity activity);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onResume(Activity activity);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void releaseSDK(Activity activity);

    public abstract String getChannelPacketIdFileName(Context context);

    public abstract boolean isReadChannelPacketIdFromFile(Context context);

    public abstract int getChannelId(Context context);

    public abstract String getChannelSdkVersionName(Context context);

    public abstract String getChannelName(Context context);

    public abstract boolean isBonusPointsEnabled(Context context);

    public abstract String getChannelPayExtra(Activity activity, ChannelPayConfig order);

    /**
     * The callback helpers call the listener directly on the current thread, with no guard against
     * repeats; BelbeVo's init wrapper is what filters repeated init results.
     */
    protected void callbackInitSuccess(ChannelInitListener listener) {
        listener.onSuccess();
    }

    protected void callbackInitFail(ChannelInitListener listener, String msg) {
        listener.onFail(msg);
    }

    protected void callbackLoginSuccess(ChannelLoginListener listener, ChannelUserData userData) {
        listener.onSuccess(userData);
    }

    protected void callbackLoginFail(ChannelLoginListener listener, String msg) {
        listener.onFail(msg);
    }

    protected void callbackPayFail(ChannelPayListener listener, String msg) {
        listener.onFail(msg);
    }

    /**
     * Sends the switch-account notice through the same listener that received the login result.
     */
    protected void callbackNoticeGameToSwitchAccount(ChannelLoginListener listener) {
        listener.onNoticeGameToSwitchAccount();
    }

    protected void callbackGameExit(ExitListener listener) {
        listener.onGameExit();
    }

    protected void callbackOnShowGameExitDialog(ExitListener listener) {
        listener.onShowGameExitDialog();
    }

    /**
     * 联合登录: 把渠道登录信息交给服务端换取 SDK 用户, 成功后记入 UserManager
     */
    protected void doUnionLogin(final Activity activity, ChannelUserInfo userInfo, final UnionLoginListener listener) {
        // The channel's extras are used as the request params unchanged; ServerApi.post adds
        // app_id and sign.
        ServerApi.post("login", userInfo.getExtras(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Missing reply fields become empty strings through optString.
                ChannelUserData userData = new ChannelUserData(data.optString("user_id"),
                        data.optString("channel_uid"), data.optString("user_name"), data.optString("token"));
                // The user is stored before the listener runs, so code that reacts to success
                // already sees the new id and token in UserManager.
                UserManager.getInstance().setCurrentUser(activity, userData);
                listener.onSuccess(userData);
            }

            @Override
            public void onError(ExError error) {
                // On failure, UserManager keeps its previous user.
                listener.onFail(error.getMsg());
            }
        });
    }
}
