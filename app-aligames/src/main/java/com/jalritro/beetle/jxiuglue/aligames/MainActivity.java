/*
 * Hosts the web game in one full-screen WebView and ties it to the BelbeVo SDK. onCreate sets up
 * the window, the GameImp bridge and the SDK, then wires the WebView client, settings and
 * JavaScript objects. The entry page loads only later, when SDK init succeeds. Every lifecycle
 * callback is forwarded to the SDK with the static App reference, which also marks the instance
 * that owns the SDK and WebView. Requests go through the cache interceptor that MainApplication
 * configures, and only URLs with the entry's scheme and host stay inside the WebView.
 */
package com.jalritro.beetle.jxiuglue.aligames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.open.InitConfig;
import com.belbevo.sdk.open.InitListener;
import com.belbevo.sdk.open.InitResult;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {

    /**
     * Static reference to the running instance. It is set in onCreate after the duplicate-launch
     * check and cleared in onDestroy only by that same instance.
     */
    private static Activity App;
    private WebView m_WebView = null;
    private GameImp gameImp = null;

    /**
     * The last page screenshot decoded by beetleCallback; it is written from the JavaScript
     * thread.
     */
    private Bitmap m_ScreenCaptureBitmap = null;
    /**
     * Monitor notified after each capture attempt, so a waiter wakes once the bitmap has been set
     * or reset to null.
     */
    private Object m_ScreenCaptureLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //避免重复启动应用
        if (!isTaskRoot()) {
            // A launcher MAIN intent arriving at an activity that is not the task root means the
            // task already has activities below it. This copy finishes before App is set or
            // anything is created.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Set only after the check, so a duplicate that finished never replaces the running
        // instance.
        App=this;

        // Must come before setContentView, because requestWindowFeature throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 设置沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置刘海区，9.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        setContentView(R.layout.activity_main);

        m_WebView = findViewById(R.id.webview);
        // Empties the WebView's built-in cache on each launch; the interceptor keeps its own
        // directory, configured in MainApplication.
        m_WebView.clearCache(true);

        //屏蔽系统自带的长按处理方法
        m_WebView.setLongClickable(true);
        m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as consumed.
                return true;
            }
        });

        // GameImp must exist before setupJavaScriptInterfaces registers it as DY and before
        // onBackPressed can be called.
        gameImp = new GameImp(this, m_WebView);
        //初始化阿里游戏接口
        BelbeVo.getInstance().onCreate(App);
        // Init is asynchronous, and the entry page is loaded from its success callback; if init
        // fails, no page is loaded.
        initSdk();

        setupWebClient();

        setupWebSettings();

        setupJavaScriptInterfaces();

        // The sync manager must be created before getInstance is called.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This hook and each lifecycle hook below pass App to the SDK, not this.
        BelbeVo.getInstance().onResume(App);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BelbeVo.getInstance().onPause(App);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BelbeVo.getInstance().onWindowFocusChanged(App, hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BelbeVo.getInstance().onStart(App);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BelbeVo.getInstance().onRestart(App);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BelbeVo.getInstance().onStop(App);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //重复启动被拦下的实例没有初始化 SDK 和 WebView, App 仍是运行中的实例
        if (App == this) {
            BelbeVo.getInstance().onDestroy(App);
            // Destroyed only by the instance that created it, so a finished duplicate cannot tear
            // down the running game's WebView.
            m_WebView.destroy();
            App = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BelbeVo.getInstance().onActivityResult(App, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BelbeVo.getInstance().onNewIntent(App, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelbeVo.getInstance().onRequestPermissionsResult(App, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 调用游戏中心SDK的状态保存方法。
        BelbeVo.getInstance().onSaveInstanceState(App, outState);
        // Runs after the SDK has added its entries to outState.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; GameImp asks the SDK
        // first.
        gameImp.onBackPressed();
    }

    private void setupWebClient() {
        /// WebViewClient
        m_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //只有游戏自己站点的url在当前的webview(带JS接口)中打开, 其他站点交给系统
                Uri entry = Uri.parse(Configuration.ENTRY_URL);
                if ((url.startsWith("http:") || url.startsWith("https:")) && entry.getScheme().equals(Uri.parse(url).getScheme())
                        && entry.getAuthority().equals(Uri.parse(url).getAuthority())) {
                    //在当前的webview中跳转到新的url
                    view.loadUrl(url);
                    // The same URL and the WebView's user agent are also handed to the cache
                    // interceptor.
                    WebViewCacheInterceptorInst.getInstance()
                            .loadUrl(url, view.getSettings().getUserAgentString());
                } else {
                    try {
                        // A URL that does not match, including a custom scheme, is offered to any
                        // ACTION_VIEW activity; if none handles it, the exception is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.w("beetle", e.getMessage());
                    }
                }
                // Always true: both branches have already handled the URL, so the WebView never
                // navigates on its own.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The interceptor returns a platform response, or null to let the WebView fetch
                // the URL normally.
                android.webkit.WebResourceResponse response =
                        WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
                if (response == null) {
                    return null;
                }
                // Copied into the X5 response type. Status and headers are read from the platform
                // object only on API 21 and later.
                WebResourceResponse tbsResponse = new WebResourceResponse(
                        response.getMimeType(), response.getEncoding(), response.getData());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tbsResponse.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
                    tbsResponse.setResponseHeaders(response.getResponseHeaders());
                }
                return tbsResponse;
            }
        });

        /// WebChromeClient
        m_WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Produces lines such as "index.js: (12) ready".
                String log = message.sourceId()
                        + ": ("
                        + message.lineNumber()
                        + ") "
                        + message.message();
                // Levels map DEBUG to DEBUG, ERROR to ERROR, WARNING to WARN and LOG to VERBOSE;
                // any other level, such as TIP, stays INFO.
                int priority = Log.INFO;
                switch (message.messageLevel()) {
                    case DEBUG:
                        priority = Log.DEBUG;
                        break;
                    case ERROR:
                        priority = Log.ERROR;
                        break;
                    case WARNING:
                        priority = Log.WARN;
                        break;
                    case LOG:
                        priority = Log.VERBOSE;
                        break;
                    default:
                        break;
                }
                Log.println(priority, "beetle", log);
                // Returning true marks the message as handled.
                return true;
            }
        });
    }

    private void setupWebSettings() {
        WebSettings webSettings = m_WebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript is required for the game and its bridge objects; scripts cannot open windows
        // without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // No file access: the page is served over HTTP from localhost.
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        // 默认不用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启动 DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 禁用数据库
        webSettings.setDatabaseEnabled(false);
        // 禁用 application cache
        webSettings.setAppCacheEnabled(false);
        // Add more information into User Agent
        webSettings.setUserAgentString(appendUserAgent(webSettings.getUserAgentString()));
    }

    private void setupJavaScriptInterfaces() {
        // Registers beetleCallback, beetleStorage and DY. All are added during onCreate, before
        // the first loadUrl that the SDK-init callback triggers.
        m_WebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onScreenCaptured(String capturedScreen) {
                try {
                    // A bad Base64 string throws, and decodeByteArray returns null for bytes it
                    // cannot decode, so the field may end up null either way.
                    byte[] bytes = Base64.decode(capturedScreen, Base64.DEFAULT);
                    m_ScreenCaptureBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    m_ScreenCaptureBitmap = null;
                }
                // notifyAll runs whether or not decoding succeeded, so a waiter is released even
                // on failure.
                synchronized (m_ScreenCaptureLock) {
                    m_ScreenCaptureLock.notifyAll();
                }
            }
        }, "beetleCallback");

        // Storage lives in the app's private files directory.
        m_WebView.addJavascriptInterface(new LocalStorage(this.getFilesDir()), "beetleStorage");

        setupJavaScript("DY");
    }

    private void setupJavaScript(String name) {
        m_WebView.addJavascriptInterface(gameImp, name);
    }

    /**
     * Appends a suffix such as "BEETLE/1.0 (Brand Model; Network/Wi-Fi; Android_ID/abc)" after the
     * WebView's own user agent. The brand entry is always added first, so info.get(0) cannot fail.
     * getNetwork never returns an empty string, so a Network entry always follows. IMEI,
     * Android_ID and Serial appear only when non-empty.
     */
    private String appendUserAgent(String originUA) {
        List<String> info =  new ArrayList<>();
        MainApplication app=(MainApplication) getApplication();
        //Brand
        info.add(Build.BRAND + " " + Build.MODEL);
        //Network
        String network=app.getNetwork();
        if (!network.isEmpty()) {
            info.add("Network/" + network);
        }
        //IMEI
        String imei = app.getImei();
        if (!imei.isEmpty()) {
            info.add("IMEI/" + imei);
        }
        //Android_id
        String androidId = app.getAndroidId();
        if (!androidId.isEmpty()) {
            info.add("Android_ID/" + androidId);
        }
        //Serial
        String serial = app.getSerial();
        if (!serial.isEmpty()) {
            info.add("Serial/" + serial);
        }
        //Generate UA.
        String ua = "BEETLE/1.0" + " (" + info.get(0);
        for (int i = 1; i < info.size(); i++) {
            ua += "; " + info.get(i);
        }
        ua += ")";

        return originUA + " " + ua;
    }


    private void initSdk() {
        InitConfig initConfig =  new InitConfig("YOUR_GAME_ID","YOUR_APP_KEY","YOUR_CHANNEL_ID");
        // Receives App, which onCreate set just before calling initSdk.
        BelbeVo.getInstance().init(App, initConfig, new InitListener() {
            @Override
            public void onSuccess(InitResult result) {
                Log.d("beetle", "初始化完成");
                // Posting to the main looper defers loadUrl until after onCreate returns. This
                // keeps the client, settings and interfaces in place even if the SDK calls back
                // synchronously or from another thread.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: version name 1.0.0 gives the entry URL with v=1.0.0; an
                        // unreadable version leaves v empty.
                        String entryUrl =Configuration.ENTRY_URL+AppUtils.getVersionName(MainActivity.this);
                        m_WebView.loadUrl(entryUrl);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                // On failure only a log line is written, and the page is never loaded.
                Log.d("beetle", "初始化失败:\n" + " msg:" + msg);
            }
        });
    }

}
