/*
 * Robolectric tests of BelbeVo against a local server started by TestSupport and the UCGameSdk
 * singleton, whose last received init, pay and role parameters the tests read back. The test class
 * is itself the login, pay and exit listener, and stores each callback in a field that the tests
 * wait on or check. Every test starts the server and builds a fresh activity first.
 */
package com.belbevo.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.belbevo.sdk.channel.Channel;
import com.belbevo.sdk.channel.ChannelInitConfig;
import com.belbevo.sdk.channel.ChannelInitListener;
import com.belbevo.sdk.channel.ChannelLoginListener;
import com.belbevo.sdk.channel.ChannelPayConfig;
import com.belbevo.sdk.channel.ChannelPayListener;
import com.belbevo.sdk.channel.ChannelUserData;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.CollectInfo;
import com.belbevo.sdk.open.ExitListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BelbeVoTest implements ChannelLoginListener, ChannelPayListener, ExitListener {
    /**
     * Shared singleton; tests compare its recorded parameters before and after each call.
     */
    private final UCGameSdk uc = UCGameSdk.defaultSdk();
    private final BelbeVo sdk = BelbeVo.getInstance();
    private Activity a;
    private ChannelUserData user;
    /**
     * Last failure message from login or pay; pay() resets it before each call.
     */
    private String fail;
    /**
     * Set by the switch-account and game-exit callbacks.
     */
    private boolean switched, exited;

    @Before
    public void setUp() {
        // Started before every test; the login test stops it briefly to check the unreachable
        // case.
        TestSupport.startServer();
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String init(String appId, String appKey) {
        return TestSupport.init(a, appId, appKey);
    }

    /**
     * Waits until onSuccess stores a user, so later steps run signed in.
     */
    private void signIn() {
        assertEquals("ok", init("YOUR_APP_ID", "YOUR_APP_KEY"));
        sdk.login(a, this);
        TestSupport.await("login", () -> user != null);
    }

    /**
     * Returns null on success and the failure message otherwise. Success is detected when UC holds
     * a pay parameter object that is not the same instance as the one before the call.
     */
    private String pay(ChannelPayConfig c) {
        fail = null;
        Object before = uc.getLastPayParams();
        sdk.pay(a, c, this);
        TestSupport.await("pay", () -> fail != null || uc.getLastPayParams() != before);
        // Runs pending main-looper tasks so that callbacks posted during the call are delivered
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return fail;
    }

    /**
     * Writes a declared field of Channel by reflection; a null target is used for a static field.
     */
    private static void set(String field, Object target, Object value) throws Exception {
        Field f = Channel.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Init hands UC the game id from the server's reply; unknown app and wrong key fail with the server's message. */
    @Test
    public void init() {
        // Compared by identity: init must hand UC a new parameter object.
        Object before = uc.getInitParams();
        assertEquals("ok", init("YOUR_APP_ID", "YOUR_APP_KEY"));
        assertNotSame(before, uc.getInitParams());
        assertEquals(1230001, ((ParamInfo) uc.getInitParams().get("gameParams")).getGameId());
        assertEquals("未知的应用", init("NO_SUCH_APP", "YOUR_APP_KEY"));
        assertEquals("签名错误", init("YOUR_APP_ID", "WRONG_KEY"));
    }

    /** UC login + union login give the UC account's SDK user, kept in UserManager; an unreachable server fails it. */
    @Test
    public void login() {
        signIn();
        assertEquals(UCGameSdk.ACCOUNT_ID, user.getChannelUID());
        assertSame(user, UserManager.getInstance().getCurrentUser());
        // Cleared so that the failure run can show that no user arrives.
        user = null;
        // The server is restarted in finally, so a failed wait does not leave it down for other
        // tests.
        TestSupport.stopServer();
        try {
            sdk.login(a, this);
            TestSupport.await("login failure", () -> fail != null);
        } finally {
            TestSupport.startServer();
        }
        assertNull(user);
        assertEquals("网络异常, 请稍后重试", fail);
    }

    /** Pay orders on the server and hands UC the signed order, unpaid; a refused price and no UC account fail. */
    @Test
    public void pay() throws Exception {
        signIn();
        ChannelPayConfig c = new ChannelPayConfig();
        c.setPrice("6");
        c.setProductName("gems");
        c.setServerId("s1");
        assertNull(pay(c));
        SDKParams p = uc.getLastPayParams();
        // The order id is "BV" followed by 19 digits.
        assertTrue(c.getSdkOrder().matches("BV\\d{19}"));
        assertEquals(c.getSdkOrder(), p.get("cpOrderId"));
        assertEquals("6", p.get("amount"));
        assertEquals(user.getChannelUID(), p.get("accountId"));
        assertEquals("http://localhost:18230/pay/notify", p.get("notifyUrl"));
        // Rebuilds the signature by hand: keys in TreeMap order, skipping null values, sign and
        // signType, joined as key=value with no separator between pairs, for example
        // "amount=6cpOrderId=BV...".
        StringBuilder rule = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(p).entrySet()) {
            if (e.getValue() != null && !e.getKey().equals("sign") && !e.getKey().equals("signType")) {
                rule.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        // Every '&' is removed after the app key is appended, so no '&' from a value or from the
        // key reaches the hash.
        assertEquals(md5((rule + "YOUR_UC_APP_KEY_DY").replace("&", "")), p.get("sign"));
        // A zero price is refused with the server's message.
        c.setPrice("0");
        assertEquals("金额不正确", pay(c));
        set("uc_accountId", sdk.getChannel(), null);
        // The price is valid again, so this failure comes only from the UC account id cleared just
        // before.
        c.setPrice("6");
        assertEquals("支付参数异常", pay(c));
    }

    /** UC not initialised: a login fails instead of never answering; the channel answers its init once, with UC's failure. */
    @Test
    public void ucNotInitialised() throws Exception {
        // onCreate runs first, then UC's initialised flag is forced to false, so login must report
        // a failure rather than wait forever.
        sdk.onCreate(a);
        Field f = UCGameSdk.class.getDeclaredField("initialised");
        f.setAccessible(true);
        f.set(uc, false);
        sdk.login(a, this);
        // Runs main-looper tasks so that any posted failure is delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("渠道SDK未初始化", fail);
        // A list rather than a flag, so that a second answer to one init would show up as an extra
        // element.
        final List<String> answers = new ArrayList<>();
        ChannelInitConfig c = new ChannelInitConfig();
        c.setUnionAppId("0");
        sdk.getChannel().init(a, c, new ChannelInitListener() {
            @Override
            public void onSuccess() {
                answers.add("ok");
            }

            @Override
            public void onFail(String msg) {
                answers.add(msg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer, carrying UC's own failure text.
        assertEquals(List.of("gameParams missing or game id not above 0"), answers);
    }

    /** Role data reaches UC with the level as a number and the create time in seconds. */
    @Test
    public void collectData() {
        assertEquals("ok", init("YOUR_APP_ID", "YOUR_APP_KEY"));
        CollectInfo i = new CollectInfo();
        i.setRoleId("r1");
        i.setRoleName("hero");
        i.setLevel("12");
        i.setServerId("s1");
        i.setServerName("S1");
        // createtime is given in milliseconds; UC must receive 1700000000000 as 1700000000
        // seconds, and the level "12" as the number 12.
        i.setExtraParams(Map.of("createtime", "1700000000000"));
        sdk.collectData(a, i);
        // Map equality compares every entry, so an extra or missing key also fails.
        assertEquals(Map.of("roleId", "r1", "roleName", "hero", "roleLevel", 12L, "zoneId", "s1",
                "zoneName", "S1", "roleCTime", 1700000000L), uc.getLastRoleData());
    }

    /** switchAccount tells the game's login listener to switch. */
    @Test
    public void switchAccount() {
        signIn();
        // No waiting or looper idling happens before the check, so the switch notice must arrive
        // during this call.
        sdk.switchAccount(a);
        assertTrue(switched);
    }

    /** showExit: the game exits after UC's exit event. */
    @Test
    public void exit() {
        sdk.onCreate(a);
        // The test is its own ExitListener, and onGameExit sets exited.
        sdk.showExit(a, this);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exited);
    }

    /** onCreate keeps the launch intent's data URI and init gives it to UC as pullup_info. */
    @Test
    public void pullupInfo() throws Exception {
        set("pullupInfo", null, null);
        // The activity is rebuilt with an ACTION_VIEW intent carrying this URI, which init must
        // hand to UC unchanged.
        String uri = "belbevo://pullup?from=test";
        a = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        assertEquals("ok", init("YOUR_APP_ID", "YOUR_APP_KEY"));
        assertEquals(uri, uc.getInitParams().get("pullup_info"));
    }

    /** Channel.sign: sorted keys without sign, signType and nulls, key appended, '&' dropped, lower-case MD5. */
    @Test
    public void sign() throws Exception {
        // HashMap keeps no order, so the expected string also checks the sorting: a comes before
        // b.
        Map<String, String> m = new HashMap<>();
        m.put("b", "2");
        m.put("a", "x&y");
        m.put("sign", "s");
        m.put("signType", "MD5");
        m.put("n", null);
        // Expected input: "a=xy", then "b=2", then the key with '&' dropped, "KY"; sign, signType
        // and the null entry are left out.
        assertEquals(md5("a=xyb=2KY"), Channel.sign(m, "K&Y"));
    }

    /**
     * Computed independently of MD5Util: %032x pads the BigInteger to 32 hex digits, so leading
     * zero bytes are kept.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /**
     * Login success; this is what signIn waits for.
     */
    @Override
    public void onSuccess(ChannelUserData userData) {
        user = userData;
    }

    /**
     * Receives failures from both login and pay, as both the login and pay tests read fail.
     */
    @Override
    public void onFail(String msg) {
        fail = msg;
    }

    @Override
    public void onNoticeGameToSwitchAccount() {
        switched = true;
    }

    @Override
    public void onGameExit() {
        exited = true;
    }

    /**
     * Left empty; the exit test checks only onGameExit.
     */
    @Override
    public void onShowGameExitDialog() {
    }
}
