/*
 * Fronts the SDK for the game as a lazily created singleton. init registers the game activity and
 * runs a server init, then starts the channel plugin with values from both the game and the
 * server. Login, account switching, exit and data collection go straight to the channel. pay first
 * creates an order on the server and gives the channel the order id. Lifecycle calls are forwarded
 * to the channel. init must run first, because ServerApi.post reads the init config and AppContext
 * that init sets.
 */
package com.belbevo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbevo.sdk.api.ServerApi;
import com.belbevo.sdk.channel.BaseChannel;
import com.belbevo.sdk.channel.Channel;
import com.belbevo.sdk.channel.ChannelInitConfig;
import com.belbevo.sdk.channel.ChannelInitListener;
import com.belbevo.sdk.channel.ChannelLoginListener;
import com.belbevo.sdk.channel.ChannelPayConfig;
import com.belbevo.sdk.channel.ChannelPayListener;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.SdkConfig;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 入口: 持有渠道插件, 游戏 Activity, 初始化参数和游戏的登录监听
 */
public class BelbeVo {
    private static BelbeVo instance;
    /**
     * The one channel plugin, fixed at construction; every call below goes through it.
     */
    private final BaseChannel channel = new Channel();
    private Activity gameActivity;
    private InitConfig initConfig;
    /**
     * Set by login and handed out by getLoginListener; null until login is first called.
     */
    private ChannelLoginListener loginListener;

    /**
     * Synchronized so that two threads asking at once still share one instance.
     */
    public static synchronized BelbeVo getInstance() {
        if (instance == null) {
            instance = new BelbeVo();
        }
        return instance;
    }

    public void init(final Activity activity, InitConfig config, final InitListener listener) {
        // AppContext and initConfig are set before the request because ServerApi.post reads the
        // server URL through AppContext and the app id and key from getInitConfig.
        AppContext.init(activity);
        gameActivity = activity;
        initConfig = config;
        Map<String, String> params = new HashMap<>();
        params.put("packet_id", config.getPacketId());
        ServerApi.post("init", params, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Runs on the main thread. The server config is stored before the channel starts,
                // and the channel config mixes the game's ids with the channel ids and notify URL
                // from the server.
                SdkConfig sdkConfig = new SdkConfig(data);
                ConfigManager.getInstance().setConfig(activity, sdkConfig);
                ChannelInitConfig cfg = new ChannelInitConfig();
                cfg.setSuperAppId(initConfig.getAppId());
                cfg.setSuperPacketId(initConfig.getPacketId());
                cfg.setUnionAppId(sdkConfig.getUcGameId());
                cfg.setUnionAppKey(sdkConfig.getUcAppKey());
                cfg.setCallbackUrl(sdkConfig.getNotifyUrl());
                // 渠道的初始化结果来自渠道事件: 只把第一次结果交给游戏
                channel.init(activity, cfg, new ChannelInitListener() {
                    // Kept per init call, so a channel that reports twice, or fails after success,
                    // reaches the game only once.
                    private boolean answered;

                    @Override
                    public void onSuccess() {
                        if (!answered) {
                            answered = true;
                            listener.onSuccess(new InitResult());
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (!answered) {
                            answered = true;
                            listener.onFail(msg);
                        }
                    }
                });
            }

            @Override
            public void onError(ExError error) {
                // A failed server init reports to the game and never starts the channel.
                listener.onFail(error.getMsg());
            }
        });
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public BaseChannel getChannel() {
        return channel;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public ChannelLoginListener getLoginListener() {
        return loginListener;
    }

    public void login(Activity activity, ChannelLoginListener listener) {
        // Stored before the channel call, so getLoginListener returns it even while the channel is
        // still logging in.
        loginListener = listener;
        channel.login(activity, listener);
    }

    /**
     * Creates an order on the server first; the channel's pay only starts once an order id comes
     * back.
     */
    public void pay(final Activity activity, final ChannelPayConfig payConfig, final ChannelPayListener listener) {
        Map<String, String> params = new HashMap<>();
        // User id and token come from the current UserManager user; ServerApi.post drops any null
        // value before sending.
        params.put("user_id", UserManager.getInstance().getUserId());
        params.put("token", UserManager.getInstance().getToken());
        params.put("price", payConfig.getPrice());
        params.put("product_name", payConfig.getProductName());
        params.put("server_id", payConfig.getServerId());
        ServerApi.post("order", params, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives an empty string when the reply has no order_id, and the channel
                // is still called.
                payConfig.setSdkOrder(data.optString("order_id"));
                channel.pay(activity, payConfig, listener);
            }

            @Override
            public void onError(ExError error) {
                // An order failure goes to the pay listener, and the channel never sees the
                // payment.
                listener.onFail(error.getMsg());
            }
        });
    }

    public void collectData(Activity activity, CollectInfo info) {
        channel.collectData(activity, info);
    }

    public void switchAccount(Activity activity) {
        channel.switchAccount(activity);
    }

    public void showExit(Activity activity, ExitListener listener) {
        channel.showExit(activity, listener);
    }

    // 生命周期: 转给渠道的同名方法
    public void onCreate(Activity activity) {
        channel.onCreate(activity);
    }

    public void onStart(Activity activity) {
        channel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        channel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        channel.onResume(activity);
    }

    public void onPause(Activity activity) {
        // 渠道没有 onPause
    }

    public void onStop(Activity activity) {
        channel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        channel.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        channel.onNewIntent(activity, intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        channel.onSaveInstanceState(activity, outState);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        channel.onWindowFocusChanged(activity, hasFocus);
    }
}
