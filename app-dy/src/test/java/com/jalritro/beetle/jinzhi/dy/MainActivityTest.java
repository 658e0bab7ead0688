/*
 * Robolectric tests that start MainActivity with the TestSupport server running and check the
 * whole path. Init loads the entry page, the DY bridge reaches the UC SDK and answers through
 * beetleSdkCallback, and storage persists. Links are routed, duplicate launches are ignored and
 * screen captures decode. open builds the activity and waits for init to end. js waits for a given
 * callback event, because the SDK work finishes asynchronously.
 */
package com.jalritro.beetle.jinzhi.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbevo.sdk.TestSupport;
import com.belbevo.sdk.core.UserManager;
import com.sun.net.httpserver.HttpServer;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity a;
    private WebView w;
    private ShadowWebView s;
    private GameImp dy;

    @Before
    public void setUp() {
        // Runs before each test, so the server is up before any activity is built.
        TestSupport.startServer();
    }

    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The X5 WebView wraps a platform WebView; its shadow exposes loaded URLs, evaluated
        // scripts and registered interfaces.
        w = (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webview)).getView();
        s = shadowOf(w);
        dy = (GameImp) s.getJavascriptInterface("DY");
        // Both init outcomes log a message starting with 初始化, so this waits for either success or
        // failure.
        TestSupport.await("init", () -> ShadowLog.getLogsForTag("beetle").stream().anyMatch(l -> l.msg.startsWith("初始化")));
    }

    private void noServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Points the SDK at port 1 on localhost through the app's meta-data. initRefused calls it
        // before open, so init itself is refused. loginFail calls it after open, so only the later
        // login is affected.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BELBEVO_SERVER_URL", "http://localhost:1");
    }

    private String js(String event) {
        // Only the most recent evaluated script is checked. The wait succeeds when the latest
        // callback has this event, and a callback overwritten by a later one is missed.
        TestSupport.await(event, () -> String.valueOf(s.getLastEvaluatedJavascript()).startsWith("beetleSdkCallback('" + event + "'"));
        return s.getLastEvaluatedJavascript();
    }

    /** Start: after the SDK's init the entry page with the app's version is loaded. */
    @Test
    public void start() {
        open();
        TestSupport.await("entry page", () -> s.getLastLoadedUrl() != null);
        System.out.println("[app-dy] loaded " + s.getLastLoadedUrl());
        // The loaded URL is ENTRY_URL with the version name, which is 1.0.0 here.
        assertEquals(Configuration.ENTRY_URL + "1.0.0", s.getLastLoadedUrl());
    }

    /** Init refused (no server): no page is loaded. */
    @Test
    public void initRefused() {
        noServer();
        open();
        assertNull(s.getLastLoadedUrl());
    }

    /** The user agent carries the BEETLE device part. */
    @Test
    public void userAgent() {
        open();
        String ua = w.getSettings().getUserAgentString();
        // The pattern requires brand and model first and a Network entry next; further entries are
        // optional.
        assertTrue(ua, ua.matches(".+ BEETLE/1\\.0 \\(" + Build.BRAND + " " + Build.MODEL + "; Network/[^;]+(; .+)?\\)"));
    }

    /** DY bridge: login, pay, role data, switch account and back reach the UC SDK and the page. */
    @Test
    public void gameBridge() {
        open();
        dy.login();
        String login = js("login_success");
        assertTrue(login, login.contains(UserManager.getInstance().getToken()) && login.contains(UCGameSdk.ACCOUNT_ID));
        // Pay success is detected by the last pay parameters no longer being this same object.
        SDKParams before = UCGameSdk.defaultSdk().getLastPayParams();
        dy.pay("{\"serverId\":\"1\",\"productName\":\"gem\",\"price\":\"6\"}");
        TestSupport.await("pay", () -> UCGameSdk.defaultSdk().getLastPayParams() != before);
        assertEquals("6", UCGameSdk.defaultSdk().getLastPayParams().get("amount"));
        // A zero price passes GameImp's parsing and is refused further on, with the message coming
        // back as pay_fail.
        dy.pay("{\"serverId\":\"1\",\"productName\":\"gem\",\"price\":\"0\"}");
        assertTrue(js("pay_fail").contains("金额不正确"));
        dy.collectData("{\"eventType\":1,\"roleId\":\"r1\",\"roleName\":\"n\",\"level\":\"3\",\"serverId\":\"s\",\"serverName\":\"S\",\"createtime\":\"1700000000000\"}");
        TestSupport.await("role", () -> "r1".equals(UCGameSdk.defaultSdk().getLastRoleData().get("roleId")));
        // createtime is sent in milliseconds and arrives as roleCTime in seconds: 1700000000000 /
        // 1000 = 1700000000.
        assertEquals(1700000000L, UCGameSdk.defaultSdk().getLastRoleData().get("roleCTime"));
        // level "x" is not numeric, so the SDK call throws and GameImp reports collect_fail.
        dy.collectData("{\"eventType\":1,\"level\":\"x\"}");
        js("collect_fail");
        dy.switchAccount();
        js("switch_account");
        a.onBackPressed();
        // Back goes through GameImp's exit flow, and the test waits until the activity is
        // finishing.
        TestSupport.await("exit", a::isFinishing);
    }

    /** A login the server does not answer comes back to the page as login_fail. */
    @Test
    public void loginFail() {
        open();
        noServer();
        dy.login();
        js("login_fail");
    }

    /** beetleStorage keeps items in the files folder. */
    @Test
    public void storage() {
        open();
        LocalStorage st = (LocalStorage) s.getJavascriptInterface("beetleStorage");
        st.setItem("k", "v");
        st.setItem("x", "1");
        st.removeItem("x");
        // A fresh instance reads the file, so this checks the stored data rather than the first
        // instance's memory.
        LocalStorage again = new LocalStorage(a.getFilesDir());
        assertEquals("v", again.getItem("k"));
        assertNull(again.getItem("x"));
    }

    /** Links of the game's own site load in the page, other sites and schemes go to the system; static files are fetched with the page's user agent and kept in the cache. */
    @Test
    public void links() throws Exception {
        open();
        WebViewClient c = s.getWebViewClient();
        String own = Configuration.ENTRY_URL + "2.0.0";
        // ENTRY_URL + "2.0.0" shares the entry's scheme and authority, so it loads in the WebView.
        assertTrue(c.shouldOverrideUrlLoading(w, own));
        assertEquals(own, s.getLastLoadedUrl());
        // An https link to another host and a non-http scheme both leave as ACTION_VIEW intents
        // without changing the loaded URL.
        for (String other : new String[] {"https://example.com/a", "tel:10086"}) {
            assertTrue(c.shouldOverrideUrlLoading(w, other));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(other, i.getDataString());
        }
        assertEquals(own, s.getLastLoadedUrl());
        String[] ua = new String[1];
        // Port 0 asks for a free port. The handler records the User-Agent header and answers with
        // 5 bytes, the length of "var a".
        HttpServer h = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        h.createContext("/", x -> {
            ua[0] = x.getRequestHeaders().getFirst("User-Agent");
            x.sendResponseHeaders(200, 5);
            x.getResponseBody().write("var a".getBytes());
            x.close();
        });
        h.start();
        String url = "http://localhost:" + h.getAddress().getPort() + "/a";
        try {
            // A .js file comes back through the interceptor, fetched with the WebView's agent,
            // while a .html request is not intercepted.
            assertEquals("application/javascript", c.shouldInterceptRequest(w, url + ".js").getMimeType());
            assertEquals(w.getSettings().getUserAgentString(), ua[0]);
            assertNull(c.shouldInterceptRequest(w, url + ".html"));
        } finally {
            h.stop(0);
        }
        // The server is already stopped, so this body can only come from the interceptor's cache.
        assertEquals("var a", new Scanner(c.shouldInterceptRequest(w, url + ".js").getData()).nextLine());
    }

    /** A second launcher start while the game runs finishes at once, and its destroy leaves the running game alone. */
    @Test
    public void duplicateLaunch() {
        open();
        // The second instance finishes in onCreate, and its onDestroy sees that App is the first
        // instance, so the first WebView is not destroyed.
        TestSupport.launchAgain(MainActivity.class);
        assertFalse(s.wasDestroyCalled());
    }

    /** beetleCallback.onScreenCaptured decodes a PNG; bad data leaves no bitmap. */
    @Test
    public void screenCapture() throws Exception {
        open();
        Object cb = s.getJavascriptInterface("beetleCallback");
        // The bridge object is an anonymous class, so the method is found and made accessible by
        // reflection.
        Method m = cb.getClass().getMethod("onScreenCaptured", String.class);
        m.setAccessible(true);
        Field bmp = MainActivity.class.getDeclaredField("m_ScreenCaptureBitmap");
        bmp.setAccessible(true);
        m.invoke(cb, "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        assertNotNull(bmp.get(a));
        // "a" is not a decodable image, so the handler leaves the bitmap null.
        m.invoke(cb, "a");
        assertNull(bmp.get(a));
    }
}
