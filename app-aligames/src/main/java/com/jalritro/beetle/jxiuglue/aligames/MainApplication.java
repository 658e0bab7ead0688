/*
 * Runs process-wide setup before any activity starts. It configures the cache interceptor that
 * MainActivity serves requests through, then starts X5 engine initialisation with downloads
 * allowed on mobile data. It also provides the device-information getters MainActivity uses to
 * build its user agent. Each getter catches its own exceptions: getNetwork returns a label such as
 * None or Unknown, and the others return an empty string.
 */
package com.jalritro.beetle.jxiuglue.aligames;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.lang.reflect.Field;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The interceptor is set up first, before any WebView can send requests through it.
        initCacheWebView();

        // Allows the X5 core to be downloaded without Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean inited) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                if (inited) {
                    Log.d("beetle", "X5 engine initialized successfully.");
                } else {
                    Log.w("beetle", "Initialize X5 engine failed! will use system core instead.");
                }
            }

            // Nothing is done when the core finishes; only the view-init result is logged.
            @Override
            public void onCoreInitFinished() {
            }
        });
    }


    /**
     * Returns an empty string without touching the device ID when READ_PHONE_STATE is not granted.
     * On API 23 and later, the slot-0 ID replaces the default one unless it is null or the
     * fifteen-zero string. A null result or any exception also returns an empty string.
     */
    public String getImei() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                imei = tm.getDeviceId();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String second_imei = tm.getDeviceId(0);
                    if ((second_imei != null) && !second_imei.equals("000000000000000")) {
                        imei = second_imei;
                    }
                }
            }
            if (imei == null) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imei;
    }

    public String getAndroidId() {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID and one specific fixed value are both reported as empty.
            if ((android_id == null) || (android_id.equalsIgnoreCase("9774d56d682e549c"))) {
                android_id = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            android_id = "";
        }
        return android_id;
    }

    public String getSerial() {
        String serial = "";
        try {
            Class<?> c = Build.class;
            // Build.SERIAL is read reflectively, so a missing field or any other failure reaches
            // the catch and returns an empty string.
            Field field = c.getField("SERIAL");
            serial = field.get(null).toString();
            if (serial == null) {
                serial = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }

    /**
     * Returns None, Wi-Fi, Ethernet, Bluetooth, VPN, Unknown or a 2G to 5G label, and never an
     * empty string.
     */
    public String getNetwork() {
        ConnectivityManager connectivityManager = null;
        NetworkInfo info = null;
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "None";
            }
            // API 26 and later use NetworkCapabilities. Transports are tested in order, so a
            // network reporting both Wi-Fi and VPN is labelled Wi-Fi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return "None";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "Wi-Fi";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // Reading the data network type needs READ_PHONE_STATE; without it, an active
                    // cellular network is reported as None.
                    if (tm != null
                            && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // An empty subtype name is passed, so a type not listed in the mapping
                        // comes back as Unknown.
                        return mobileNetworkType2Name(tm.getDataNetworkType(), "");
                    }
                    return "None";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return "Ethernet";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return "Bluetooth";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return "VPN";
                } else {
                    return "Unknown";
                }
            } else {
                // Older releases use NetworkInfo, and a network that is unavailable or not
                // connected counts as None.
                info = connectivityManager.getActiveNetworkInfo();
                if ((info == null) || !info.isAvailable() || !info.isConnected()) {
                    return "None";
                }
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_ETHERNET:
                        return "Ethernet";
                    case ConnectivityManager.TYPE_WIFI:
                        return "Wi-Fi";
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:                   //DUN-specific mobile data connection
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:                   //Mobile network used for high-priority traffic
                    case ConnectivityManager.TYPE_MOBILE_MMS:                   //Mobile network used for MMS traffic
                    case ConnectivityManager.TYPE_MOBILE_SUPL:                   //Mobile network used for SUPL-based location
                        // Both subtype number and name are passed, so the name can classify types
                        // the mapping's switch does not list.
                        return mobileNetworkType2Name(info.getSubtype(), info.getSubtypeName());
                    case ConnectivityManager.TYPE_VPN:
                        return "VPN";
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        return "Bluetooth";
                    default:
                        return "Unknown";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the lookup is reported as Unknown rather than None.
            return "Unknown";
        }
    }

    /**
     * Sets up the cache behind MainActivity's shouldInterceptRequest. It uses a CacheWebViewCache
     * directory under the app cache dir, capped at 1024*1024*1024 = 1,073,741,824 bytes, with
     * 20-second connect and read timeouts. It also adds extra file extensions to cache and uses an
     * assets folder named static.
     */
    private void initCacheWebView() {
        //Set web cache dir.
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        builder.setCachePath(new File(getCacheDir(), "CacheWebViewCache"));
        builder.setCacheSize(1024 * 1024 * 1024);
        builder.setConnectTimeoutSecond(20);
        builder.setReadTimeoutSecond(20);

        //Extra file extensions to cache.
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        cacheExtensionConfig.addExtension("json")
                .addExtension("mp3")
                .addExtension("mp4")
                .addExtension("ttf")
                .addExtension("dbbin")
                .addExtension("bin");
        builder.setCacheExtensionConfig(cacheExtensionConfig);

        //Set asset dir path.
        builder.setAssetsDir("static");

        //init web cache
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }


    /**
     * Maps a TelephonyManager network type to a generation label, with IWLAN counted as 4G. For an
     * unlisted type, the subtype name decides: TD-SCDMA, WCDMA or CDMA2000 in any case gives 3G,
     * and anything else falls out of the switch to Unknown. For example, NETWORK_TYPE_UNKNOWN with
     * the name "wcdma" gives 3G.
     */
    private static String mobileNetworkType2Name(int networkType, String networkSubType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:                   //3GPP NR Cellular access (New Radio)
                return "5G";
            default:
                if (networkSubType.equalsIgnoreCase("TD-SCDMA") ||
                        networkSubType.equalsIgnoreCase("WCDMA") ||
                        networkSubType.equalsIgnoreCase("CDMA2000")) {
                    return "3G";
                }
        }
        return "Unknown";
    }

}
