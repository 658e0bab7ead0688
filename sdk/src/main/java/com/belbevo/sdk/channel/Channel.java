/*
 * Connects the game to UCGameSdk through the BaseChannel interface. Init, login, pay, role
 * reporting and exit go to UCGameSdk.defaultSdk(). Results come back through the receiver's
 * subscribed handlers, which pass them on to the listener the calling method stored. On a fresh
 * launch, onCreate registers that receiver and saves the launch intent's data string into the
 * static pullupInfo, which init then hands to the SDK. A successful login saves the channel UID in
 * uc_accountId, and pay signs and sends it; pay also needs the app key and callback URL from the
 * config that init stores.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.belbevo.sdk.open.BonusConfig;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;
import com.belbevo.sdk.open.SimpleCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Channel extends BaseChannel {
    private static final String TAG = "SuperThirdSdk";
    /**
     * Every constructor call overwrites this, so it holds the most recently created Channel, which
     * getInstance returns to the package.
     */
    private static Channel instance;
    /**
     * Static, so it outlives any one instance. commonApi1 writes it only while it is empty, and
     * init reads it.
     */
    private static String pullupInfo;
    private ParamInfo paramInfo;
    /**
     * This activity is passed to doUnionLogin when login succeeds. init sets it and each pay call
     * replaces it.
     */
    private Activity uc_Activity;
    /**
     * Channel UID from the last successful union login. pay sends it as accountId, and while it is
     * null sign leaves it out of the signature.
     */
    private String uc_accountId;
    private ChannelInitListener uc_channelInitListener;
    private ChannelInitConfig uc_config;
    private ChannelLoginListener uc_loginlistener;
    private ExitListener uc_exitlistener;
    private ChannelPayListener uc_paylistener;
    private String uc_roleId;
    private String uc_roleLevel;
    private String uc_roleName;
    private SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            if (uc_channelInitListener != null) {
                callbackInitSuccess(uc_channelInitListener);
            }
            Log.i(TAG, "init onSuccess ----- ");
        }
        @Subscribe(event = 2)
        private void onInitFailed(String message) {
            if (uc_channelInitListener != null) {
                Log.i(TAG, "init Fail ----- " + message);
                callbackInitFail(uc_channelInitListener, message.toString());
            }
        }
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The SDK session id goes to doUnionLogin as the "token" extra. Success is reported to
            // the game only when that second step succeeds; its failure warning is reported as a
            // login failure.
            ChannelUserInfo userInfo = new ChannelUserInfo();
            userInfo.addExtra("token", sid);
            doUnionLogin(uc_Activity, userInfo, new UnionLoginListener() {
                @Override
                public void onSuccess(ChannelUserData userData) {
                    if (uc_loginlistener != null) {
                        Log.i(TAG, "getChannelUID----------" + userData.toString());
                        // The UID is stored before the success callback runs, so a pay call made
                        // from inside that callback already has the account id.
                        uc_accountId = userData.getChannelUID();
                        Log.i(TAG, "uc_accountId----------" + uc_accountId);
                        callbackLoginSuccess(uc_loginlistener, userData);
                    }
                }

                @Override
                public void onFail(String warn) {
                    Log.i(TAG, "onFail =======" + warn);
                    if (uc_loginlistener != null) {
                        callbackLoginFail(uc_loginlistener, warn);
                    }
                }
            });
        }
        @Subscribe(event = 5)
        private void onLoginFailed(String message) {
            if (uc_loginlistener != null) {
                Log.i(TAG, "onLoginFailed----------" + message);
                callbackLoginFail(uc_loginlistener, message);
            }
        }
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // An SDK logout is reported to the game as a request to switch accounts, not as a
            // separate logout callback.
            if (uc_loginlistener != null) {
                Log.i(TAG, "onLogoutSucc----------");
                callbackNoticeGameToSwitchAccount(uc_loginlistener);
            }
        }
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.i(TAG, "onLogoutFailed----------");
        }
        @Subscribe(event = 15)
        private void onExit(String message) {
            if (uc_exitlistener != null) {
                Log.i(TAG, "退出成功 -----");
                callbackGameExit(uc_exitlistener);
            }
        }
        @Subscribe(event = 16)
        private void onExitCanceled(String message) {
            Log.i(TAG, "onExitCanceled -----");
        }
        // Order creation and pay-exit events are received but not acted on. uc_paylistener is
        // reached only from the exceptions caught in pay.
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
        }
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
        }
    };
    /**
     * Set true by onCreate when the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT.
     */
    public boolean mRepeatCreate = false;

    public Channel() {
        instance = this;
    }

    static Channel getInstance() {
        return instance;
    }

    // Used by the dialog listeners of this package
    ChannelLoginListener getLoginListener() {
        return uc_loginlistener;
    }

    @Override
    public long getChannelSdkVersionCode(Context context) {
        return 9244L;
    }

     @Override
     public void init(final Activity act, ChannelInitConfig config, ChannelInitListener listener) {
        uc_config = config;
        uc_Activity = act;
         uc_channelInitListener = listener;
        paramInfo = new ParamInfo();
        // unionAppId must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException before any SDK call.
        paramInfo.setGameId(Integer.parseInt(config.getUnionAppId()));
        // The orientation stays landscape unless the manifest meta value is exactly "portrait"; a
        // missing value or any other text keeps landscape.
        UCOrientation uCOrientation = UCOrientation.LANDSCAPE;
        String val = ManifestInfo.getMetaValue(act,"EWAN_SUPERSDK_SCREENORIENTATION");
if(val!=null){
    if(val.equals("portrait")) {
        uCOrientation = UCOrientation.PORTRAIT;
    }
}
        Log.i(TAG, "uCOrientation==="+uCOrientation);
        paramInfo.setOrientation(uCOrientation);
        // The SDK init is posted to the UI thread, so init returns before it finishes. The result
        // reaches the listener later through the event 1 or 2 handler, or through the catch below
        // when the SDK throws AliLackActivityException.
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    SDKParams sdkParams = new SDKParams();
                    Log.i(TAG, "init  pullupInfo=== "+pullupInfo);
                    sdkParams.put("gameParams", paramInfo);
                    // This can still be null if onCreate skipped the capture or the intent had no
                    // data string.
                    sdkParams.put("pullup_info", pullupInfo);
                    Log.i(TAG, "initUcJiuyou-----------" + act);
                    UCGameSdk.defaultSdk().initSdk(act, sdkParams);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                    if (uc_channelInitListener != null) {
                        callbackInitFail(uc_channelInitListener, "activity为空，异常处理");
                    }
                }
            }
        });
    }
    private String getMYPacketId(ChannelInitConfig config) {
        return config.getSuperPacketId();
    }

    @Override
    public void login(final Activity activity, ChannelLoginListener uc_loginlistener) {
        this.uc_loginlistener = uc_loginlistener;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Login runs on the UI thread with null extras. The outcome arrives through
                    // the receiver's event 4 or 5 handler; only the two caught exceptions are
                    // reported from here.
                    UCGameSdk.defaultSdk().login(activity, null);
                } catch (AliNotInitException e) {
                    callbackLoginFail(uc_loginlistener, "渠道SDK未初始化");
                } catch (AliLackActivityException e) {
                    callbackLoginFail(uc_loginlistener, "activity为空，异常处理");
                }
            }
        });
    }

    @Override
    public void pay(Activity activity, ChannelPayConfig payConfig, ChannelPayListener uc_paylistener) {
        this.uc_paylistener = uc_paylistener;
        this.uc_Activity = activity;
        Log.i(TAG, "UcPay---------");
        Log.i(TAG, "pay serverId = " + payConfig.getServerId());
        Log.i(TAG, "pay productName = " + payConfig.getProductName());
        Log.i(TAG, "pay price = " + payConfig.getPrice());
        String order = payConfig.getSdkOrder();
        Log.i(TAG, "pay order = " + order);
        Map<String, String> ucmap = new HashMap<>();
        ucmap.put("callbackInfo", order);
        // serverId is always sent as "0"; payConfig's server id is only logged.
        ucmap.put("serverId", "0");
        // uc_config is set only by init, so pay depends on init having run first.
        ucmap.put("notifyUrl", uc_config.getCallbackUrl());
        ucmap.put("amount", payConfig.getPrice());
        ucmap.put("cpOrderId", order);
        ucmap.put("accountId", uc_accountId);
        ucmap.put("signType", "MD5");
        SDKParams sdkParams = new SDKParams();
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.putAll(ucmap);
        sdkParams.putAll(stringObjectMap);
        // The signature is computed over ucmap, and sign skips the "signType" key. "sign" is added
        // to sdkParams only, so it never enters ucmap.
        String sign = sign(ucmap, uc_config.getUnionAppKey());
        sdkParams.put("sign", sign);
        Log.i(TAG, "pay sdkParams==" + sdkParams.toString());
        // Unlike init and login, this SDK call runs on the caller's thread. Only the three caught
        // exceptions are reported to uc_paylistener; nothing here reports success.
        try {
            UCGameSdk.defaultSdk().pay(uc_Activity, sdkParams);
        } catch (IllegalArgumentException e) {
            callbackPayFail(uc_paylistener, "支付参数异常");
        } catch (AliLackActivityException e) {
            callbackPayFail(uc_paylistener, "activity为空，异常处理");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            callbackPayFail(uc_paylistener, "渠道SDK未初始化");
        }
    }

    /**
     * Builds the signature text in key order: each non-null entry except sign and signType adds
     * key=value with no separator, then the app key is appended, every "&" is removed, and the
     * result goes through MD5Util.md5 and is lowercased. For example, {amount="6.00",
     * cpOrderId="A1", signType="MD5"} with key "K" gives "amount=6.00cpOrderId=A1K" before
     * hashing.
     */
    public static String sign(Map<String, String> paramMap, String ucAppKey) {
        // TreeMap sorts keys in case-sensitive String order, so "accountId" comes before "amount",
        // which comes before "callbackInfo".
        TreeMap<String, String> paramTreeMap = new TreeMap<String, String>(paramMap);
        StringBuilder stringBuilder = new StringBuilder(1024);
        for (Map.Entry<String, String> entity : paramTreeMap.entrySet()) {
            if ("sign".equals(entity.getKey())) {
                continue;
            }
            if ("signType".equals(entity.getKey())) {
                continue;
            }
            if (null != entity.getValue()) {
                stringBuilder.append(entity.getKey()).append("=").append(entity.getValue());
            }
        }
        stringBuilder.append(ucAppKey);
        // This removes "&" anywhere in the text, including inside values such as a notifyUrl query
        // string and inside the app key.
        String param = stringBuilder.toString().replaceAll("&", "");
        return MD5Util.md5(param).toLowerCase();
    }

    @Override
    public void collectData(Activity activity, CollectInfo collectInfo) {
        Log.i(TAG, "collectData -----");

        // The role fields are kept in instance fields as well as sent to the SDK.
        uc_roleId = collectInfo.getRoleId();
        uc_roleName = collectInfo.getRoleName();
        uc_roleLevel = collectInfo.getLevel();
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", uc_roleId);
        sdkParams.put("roleName", uc_roleName);
        // This parse is outside the try, so a null or non-numeric level throws
        // NumberFormatException out of collectData.
        sdkParams.put("roleLevel", Long.parseLong(uc_roleLevel));
        sdkParams.put("zoneId", collectInfo.getServerId());
        sdkParams.put("zoneName", collectInfo.getServerName());
        try {
            // createtime is read as milliseconds and divided by 1000, so "123456000" becomes
            // 123456. A missing or non-numeric value throws NumberFormatException; the
            // IllegalArgumentException catch takes it, and the data is not submitted.
            sdkParams.put("roleCTime", Long.parseLong(collectInfo.getExtraParams().get("createtime")) / 1000);
            Log.i(TAG, "createtime：" + Long.parseLong(collectInfo.getExtraParams().get("createtime")) / 1000);
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
            // The event type only chooses the log line; the same data is submitted for every type.
            if (collectInfo.getEventType() == ChannelGameInfo.EVENT_ROLE_LOGIN) {
                Log.i(TAG, "=========登陆=============");
            } else if (collectInfo.getEventType() == ChannelGameInfo.EVENT_ROLE_CREATE) {
                Log.i(TAG, "=========创建=============");
            } else if (collectInfo.getEventType() == ChannelGameInfo.EVENT_ROLE_UPDATE) {
                Log.i(TAG, "=========升级=============");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchAccount(Activity activity) {
        // Switching is not passed to the SDK; the game is only told to switch, as after an SDK
        // logout.
        if (uc_loginlistener != null) {
            callbackNoticeGameToSwitchAccount(uc_loginlistener);
        }
    }

    @Override
    public void showExit(Activity activity, ExitListener listener) {

            // With a null listener nothing is shown. Otherwise the exit outcome arrives through
            // the event 15 or 16 handler, and if the call throws, the game is asked to show its
            // own exit dialog.
            if (listener != null) {
                this.uc_exitlistener = listener;
                try {
                    UCGameSdk.defaultSdk().exit(activity, null);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callbackOnShowGameExitDialog(listener);
                }
            }
    }

    @Override
    public void onCreate(Activity activity) {
        int flags = activity.getIntent().getFlags();
        // A brought-to-front launch skips both receiver registration and pull-up capture for that
        // call.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
        } else {

            if (activity != null) {
                // Registration is posted to the UI thread, while the pull-up capture below runs at
                // once on the caller's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
                    }
                });
                // commonApi1 reads the activity from the varargs; the Context argument is ignored
                // there.
                commonApi1(activity, activity);

        }
    }}



    @Override
    public void showBonusPoints(Activity act, BonusConfig config) {
        // isBonusPointsEnabled returns false in this class, so this method returns at once.
        if (!isBonusPointsEnabled(act)) {
            return;
        }
    }

    @Override
    public void commonApi1(final Context activity, Object... args) {
            if(args==null) return;
            if(args.length==0) return;
            // args[0] must be an Activity, or the cast throws ClassCastException.
            final Activity act = (Activity)args[0];
            Intent intent = act.getIntent();
            // Only the first non-empty data string is kept. Once pullupInfo holds one, later calls
            // return here, while a null or empty data string leaves it open for a later call.
            if(!TextUtils.isEmpty(pullupInfo)) return;
            Log.i(TAG, "getFlags -----" + (act.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            Log.i(TAG, "intent = " + intent);
            Log.v(TAG,"commonApi1--------------");
            pullupInfo = intent.getDataString();
            Log.i(TAG, "onCreate -----pullupInfo = " + pullupInfo);
    }

    @Override
    public void commonApi2(Context context, Object... args) {

    }

    @Override
    public Object commonApi3(Context context, Object... args) {
        return null;
    }

    @Override
    public Object commonApi4(Context context, Object... args) {
        return null;
    }

    @Override
    public <T> void commonApi5(Context context, SimpleCallback<T> callback, Object... args) {

    }

    @Override
    public <T> void commonApi6(Context context, Callback<T> callback, Object... args) {

    }

    @Override
    public boolean isSwitchAccountAvailable(Context activity) {
        return true;
    }

    @Override
    public boolean needMoreGameInfo(Context context) {
        return false;
    }

    @Override
    public boolean isChannelSupportIDAuth(Context context) {
        return false;
    }

    @Override
    public void doChannelIDAuth(Context activity, SimpleCallback<AuthResult> callback) {
    }

    @Override
    public boolean isUserCenterAvailable(Context act) {
        return true;
    }

    @Override
    public void showUserCenter(Activity act) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onDestroy(Activity act) {

    }

    @Override
    public boolean enableSdkBubble(Context context) {
        return false;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void releaseSDK(Activity activity) {
    }

    @Override
    public String getChannelPacketIdFileName(Context context) {
        return null;
    }

    @Override
    public boolean isReadChannelPacketIdFromFile(Context context) {
        return false;
    }

    @Override
    public int getChannelId(Context context) {
        return 10003;
    }

    @Override
    public String getChannelSdkVersionName(Context context) {
        return "9.2.4.4";
    }

    @Override
    public String getChannelName(Context context) {
        return "UC九游";
    }

    @Override
    public boolean isBonusPointsEnabled(Context context) {
        return false;
    }

    @Override
    public String getChannelPayExtra(Activity activity, ChannelPayConfig order) {
        return null;
    }
}
