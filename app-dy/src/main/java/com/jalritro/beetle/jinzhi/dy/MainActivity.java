/*
 * Hosts the game in a single X5 WebView and ties it to the BelbeVo SDK. onCreate blocks a second
 * launcher instance, builds the full-screen window, creates GameImp and starts SDK init. It then
 * installs the web client, the settings and the three JavaScript objects beetleCallback,
 * beetleStorage and DY. The entry page loads only from the init success callback, so a failed init
 * leaves the WebView blank. Lifecycle and result callbacks are forwarded to the SDK with the
 * static App, which points at the instance that passed the launch check.
 */
package com.jalritro.beetle.jinzhi.dy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
    private WebView m_WebView = null;
    private GameImp gameImp = null;
    private Bitmap m_ScreenCaptureBitmap = null;
    /**
     * Monitor that onScreenCaptured notifies to wake threads waiting for a capture.
     * m_ScreenCaptureBitmap holds the last decoded result, or null after a failure.
     */
    private Object m_ScreenCaptureLock = new Object();

    /**
     * Set only by an instance that passed the duplicate check, and cleared in that instance's
     * onDestroy. A blocked instance compares against it rather than overwriting it.
     */
    private static Activity App;

    // 阻挡这个activity的多开
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launcher MAIN intent lands on an activity that is not the root of its task,
        // another activity already sits below it. This copy then finishes before touching App, the
        // SDK or the WebView.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        App = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.activity_main);
        m_WebView = findViewById(R.id.webview);
        // Drops web cache from earlier runs. Together with LOAD_NO_CACHE in setupWebSettings,
        // pages come from the network, while static files come through the cache interceptor.
        m_WebView.clearCache(true);
        // 禁止web内容的长按事件
        m_WebView.setLongClickable(true);
        // Returning true consumes every long press, so the web content never gets its default
        // long-press handling.
        m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Created before setupJavaScriptInterfaces registers it as DY, and so before any page can
        // call it.
        gameImp = new GameImp(this, m_WebView);

        BelbeVo.getInstance().onCreate(App);

        // Init runs before the WebView is configured. This works because its success handler posts
        // loadUrl to the main looper, and that post cannot run until onCreate, which is on the
        // main thread, has finished.
        initSdk();

        setupWebClient();
        setupWebSettings();
        setupJavaScriptInterfaces();
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onResume(){
        super.onResume();
        BelbeVo.getInstance().onResume(App);
    }

    @Override
    protected void onPause(){
        super.onPause();
        BelbeVo.getInstance().onPause(App);
    }

    // 设置是否当前窗口获得焦点为true，不获得为false。
    //   public boolean hasFocus()：判断当前窗口是否获得焦点。当创建Activity时，Activity窗口不会立即获取焦点，此时hasFocus()返回false。
    //   public void onWindowFocusChanged(boolean hasFocus)：当Activity窗口获取或失去焦点时被调用；
    //     在onResume之后获取焦点时被回调一次hasFocus为true；失去焦点时被回调hasFocus为false。
    // 当一个 activity 第一聚焦或失去焦点时，获得一个新的 onWindowFocusChanged 回调
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BelbeVo.getInstance().onWindowFocusChanged(App, hasFocus);
    }

    @Override
    protected void onStart(){
        super.onStart();
        BelbeVo.getInstance().onStart(App);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        BelbeVo.getInstance().onRestart(App);
    }

    @Override
    protected void onStop(){
        super.onStop();
        BelbeVo.getInstance().onStop(App);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // 多开被拦下的 activity 没有初始化 SDK 和 WebView, App 仍是运行中的那个
        if (App == this) {
            BelbeVo.getInstance().onDestroy(App);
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
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        BelbeVo.getInstance().onNewIntent(App, newIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelbeVo.getInstance().onRequestPermissionsResult(App, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The SDK records its state before super writes the bundle.
        BelbeVo.getInstance().onSaveInstanceState(App, outState);
        super.onSaveInstanceState(outState);
    }

    // 点击返回键，交给游戏接口处理
    @Override
    public void onBackPressed() {
        gameImp.onBackPressed();
    }

    private void setupWebClient() {
        m_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有游戏自己的站点在本 WebView (带 JS 接口) 中打开
                Uri entry = Uri.parse(Configuration.ENTRY_URL);
                if ((url.startsWith("http:") || url.startsWith("https:")) && entry.getScheme().equals(Uri.parse(url).getScheme())
                        && entry.getAuthority().equals(Uri.parse(url).getAuthority())) {
                    // The URL is loaded in this WebView and also handed to the cache interceptor
                    // together with the WebView's current user agent.
                    view.loadUrl(url);
                    // 注入缓存插件
                    WebViewCacheInterceptorInst.getInstance().loadUrl(url, view.getSettings().getUserAgentString());
                }
                else {
                    // 其他站点和非 http(s) 链接交给系统处理
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no activity can handle the URL, the call throws; the error is only
                        // logged and the link is dropped.
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        Log.w("beetle", e.getMessage());
                    }
                }

                // Returning true in both branches keeps the WebView from ever navigating on its
                // own.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The interceptor returns a platform response for files it handles and null for
                // everything else. A null result falls back to the WebView's normal loading.
                android.webkit.WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
                if (response == null) {
                    // 返回 null ，使用 webview 默认机制
                    return null;
                }

                // API version >= 21 时才设置状态码和 response header
                WebResourceResponse webResourceResponse = new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
                // Status code and headers are copied only from Lollipop on; older devices get just
                // the MIME type, encoding and body.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    return webResourceResponse;
                }

                webResourceResponse.setStatusCodeAndReasonPhrase(response.getStatusCode(),
                        response.getReasonPhrase());
                webResourceResponse.setResponseHeaders(response.getResponseHeaders());
                return webResourceResponse;
            }
        });
        m_WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Forwards page console output to logcat under tag beetle as "source: (line)
                // text". Log maps to VERBOSE, and debug, warning and error map to their own
                // levels. Any other level goes to INFO, and returning true stops the default
                // console handling.
                String log = message.sourceId() + ": (" + message.lineNumber() + ") " + message.message();
                int level = Log.INFO;
                switch (message.messageLevel()) {
                    case DEBUG:
                        level = Log.DEBUG;
                        break;
                    case ERROR:
                        level = Log.ERROR;
                        break;
                    case WARNING:
                        level = Log.WARN;
                        break;
                    case LOG:
                        level = Log.VERBOSE;
                        break;
                    default:
                        break;
                }
                Log.println(level, "beetle", log);
                return true;
            }
        });
    }

    private void setupWebSettings() {
        WebSettings settings = m_WebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        // Scripts cannot open windows by themselves, and file access is off.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Security settings.
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        // Page documents are always fetched fresh. DOM storage stays on for the page's web
        // storage, while the database and app cache stores are off.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setAppCacheEnabled(false);
        // Set UA.
        settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
    }

    private void setupJavaScriptInterfaces() {
        // onScreenCaptured takes a Base64 image from the page and decodes it into
        // m_ScreenCaptureBitmap, then wakes any thread waiting on m_ScreenCaptureLock. A decode
        // error or undecodable bytes leave the field null, and the wake-up happens either way.
        m_WebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onScreenCaptured(String data) {
                try {
                    byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
                    m_ScreenCaptureBitmap = BitmapFactory
                            .decodeByteArray(decodedBytes, 0, decodedBytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    m_ScreenCaptureBitmap = null;
                }
                synchronized (m_ScreenCaptureLock) {
                    m_ScreenCaptureLock.notifyAll();
                }
            }
        }, "beetleCallback");
        // Storage lives in the app's private files folder, apart from the WebView cache that
        // onCreate clears.
        m_WebView.addJavascriptInterface(new LocalStorage(getFilesDir()), "beetleStorage");
        setupJavaScript("DY");
    }

    private void setupJavaScript(String name) {
        m_WebView.addJavascriptInterface(gameImp, name);
    }

    /**
     * Appends a BEETLE/1.0 part that lists brand and model, then Network, IMEI, Android_ID and
     * Serial for each value that is not empty. Brand and model are always the first entry, so
     * args.get(0) always exists. Example: default agent D, brand B, model M, network Wi-Fi and
     * empty ids give "D BEETLE/1.0 (B M; Network/Wi-Fi)".
     */
    private String appendUserAgent(String defaultUA) {
        List<String> args = new ArrayList<String>();
        MainApplication application = (MainApplication)getApplication();
        // Brand Model
        args.add(android.os.Build.BRAND + " " + android.os.Build.MODEL);
        // Network
        String network = application.getNetwork();
        // getNetwork's results are all non-empty labels, so the Network entry always follows brand
        // and model, as the userAgent test expects.
        if (!network.isEmpty()) {
            args.add("Network/" + network);
        }
        // IMEI
        String imei = application.getImei();
        if (!imei.isEmpty()) {
            args.add("IMEI/" + imei);
        }
        // Android ID
        String androidId = application.getAndroidId();
        if (!androidId.isEmpty()) {
            args.add("Android_ID/" + androidId);
        }
        // Serial
        String serial = application.getSerial();
        if (!serial.isEmpty()) {
            args.add("Serial/" + serial);
        }
        // BEETLE/1.0 (Brand Model; Network/...; IMEI/...; Android_ID/...; Serial/...)
        String extra = "BEETLE/1.0 (" + args.get(0);
        // Entries after the first are joined with "; " inside the parentheses.
        for (int i = 1; i < args.size(); ++i) {
            extra += "; " + args.get(i);
        }
        extra += ")";
        return defaultUA + " " + extra;
    }

    /**
     * Starts SDK init with the InitConfig. Only success loads the entry page, with the app's
     * version name appended to Configuration.ENTRY_URL. A failure is only logged.
     */
    private void initSdk() {

        //初始化参数类
        InitConfig initConfig = new InitConfig("YOUR_APP_ID", "YOUR_APP_KEY", "10073");
        //调用初始化，传入回调
        BelbeVo.getInstance().init(App, initConfig, new InitListener() {
            @Override
            public void onSuccess(InitResult result) {
                // The test waits for a log starting with 初始化, which both this message and the
                // failure message produce.
                Log.d("beetle", "初始化完成");
                //初始化完成后切回主线程加载入口页面
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        m_WebView.loadUrl(Configuration.ENTRY_URL + AppUtils.getVersionName(MainActivity.this));
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                Log.d("beetle", "初始化失败:\n msg:" + msg );
            }
        });
    }
}
