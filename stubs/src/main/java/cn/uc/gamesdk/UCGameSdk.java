// Stand-in of the UC game SDK entry point. Sign-in and billing are not rebuilt: one fixed stand-in
// account logs in, and pay never completes (answers "unpaid"). Events go to the registered receivers'
// @Subscribe(event = N) methods on the main looper.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    public static final String ACCOUNT_ID = "uctest0001";
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private volatile boolean initialised;
    private SDKParams initParams, lastPayParams, lastRoleData;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
        Object gp = params == null ? null : params.get("gameParams");
        if (!(gp instanceof ParamInfo) || ((ParamInfo) gp).getGameId() <= 0) {
            send(2, "gameParams missing or game id not above 0");
            return;
        }
        initParams = params;
        initialised = true;
        send(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        send(4, "ucsid-" + ACCOUNT_ID + "-" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "amount", "cpOrderId", "accountId", "notifyUrl", "sign");
        lastPayParams = params;
        send(8, new OrderInfo(str(params, "cpOrderId"), str(params, "amount"), str(params, "accountId")));
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        lastRoleData = params;
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
        send(15, "exit confirmed");
    }

    public SDKParams getInitParams() {
        return initParams;
    }

    public SDKParams getLastPayParams() {
        return lastPayParams;
    }

    public SDKParams getLastRoleData() {
        return lastRoleData;
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!initialised) throw new AliNotInitException();
        if (activity == null) throw new AliLackActivityException();
    }

    private static String str(SDKParams p, String key) {
        Object v = p.get(key);
        return v == null ? null : v.toString();
    }

    private static void require(SDKParams p, String... keys) {
        for (String k : keys) {
            String v = p == null ? null : str(p, k);
            if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing param: " + k);
        }
    }

    private void send(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver r : receivers) {
                    for (Class<?> c = r.getClass(); c != SDKEventReceiver.class; c = c.getSuperclass()) {
                        for (Method m : c.getDeclaredMethods()) {
                            Subscribe s = m.getAnnotation(Subscribe.class);
                            if (s == null || s.event() != event) continue;
                            m.setAccessible(true);
                            try {
                                if (m.getParameterTypes().length == 1) m.invoke(r, arg);
                                else m.invoke(r);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException(e.getCause());
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
