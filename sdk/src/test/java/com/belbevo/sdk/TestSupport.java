package com.belbevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belbevo.sdk.channel.ChannelLoginListener;
import com.belbevo.sdk.channel.ChannelUserData;
import com.belbevo.sdk.channel.util.ClickUtil;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;
import com.belbevo.stubs.server.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared by the tests: the SDK server stand-in on the manifest's port, waiting on the main looper,
 * the SMS codes the server prints, and init + login through BelbeVo as a game does.
 * Each Robolectric sandbox loads this class anew and wraps System.out again; only the last wrapper
 * sees the server's lines, so the codes go to the JVM-wide system properties that every sandbox reads.
 */
public final class TestSupport {
    private static final Pattern SMS = Pattern.compile("SMS code for (\\d+): (\\d+)");
    private static SdkServer server;

    static {
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                Matcher m = SMS.matcher(String.valueOf(line));
                if (m.find()) {
                    System.setProperty("belbevo.sms." + m.group(1), m.group(2));
                }
                super.println(line);
            }
        });
    }

    private TestSupport() {
    }

    public static synchronized void startServer() {
        if (server == null) {
            SdkServer started = new SdkServer(18230);
            started.start();
            server = started;
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The last SMS code the server printed for this phone. */
    public static String smsCode(String phone) {
        return System.getProperty("belbevo.sms." + phone);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A second launcher start of a shell while it runs, not the task root: it must finish at once; then it is destroyed. */
    public static void launchAgain(Class<? extends Activity> shell) {
        ActivityController<? extends Activity> again = Robolectric.buildActivity(shell,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing());
        again.destroy();
    }

    /** A tap on a shown, enabled view that ClickUtil's 500 ms double-click guard does not drop. */
    public static void click(View view) {
        try {
            Field last = ClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowView.clickOn(view);
    }

    /** BelbeVo.onCreate + init with the dy app's placeholder ids; returns the init result ("ok" or the failure). */
    public static String init(Activity activity, String appId, String appKey) {
        final List<String> answers = new ArrayList<>();
        BelbeVo.getInstance().onCreate(activity);
        BelbeVo.getInstance().init(activity, new InitConfig(appId, appKey, "10073"), new InitListener() {
            @Override
            public void onSuccess(InitResult r) {
                answers.add("ok");
            }

            @Override
            public void onFail(String msg) {
                answers.add(msg);
            }
        });
        await("init", () -> !answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle(); // UC's init event
        assertEquals("answers to init", 1, answers.size());
        return answers.get(0);
    }

    /** init with the registered placeholder game, then login; returns the SDK user. */
    public static ChannelUserData initAndLogin(Activity activity) {
        if (!"ok".equals(init(activity, "YOUR_APP_ID", "YOUR_APP_KEY"))) {
            fail("init refused");
        }
        final ChannelUserData[] user = new ChannelUserData[1];
        BelbeVo.getInstance().login(activity, new ChannelLoginListener() {
            @Override
            public void onSuccess(ChannelUserData userData) {
                user[0] = userData;
            }

            @Override
            public void onFail(String msg) {
                fail("login failed: " + msg);
            }

            @Override
            public void onNoticeGameToSwitchAccount() {
            }
        });
        await("login", () -> user[0] != null);
        return user[0];
    }
}
