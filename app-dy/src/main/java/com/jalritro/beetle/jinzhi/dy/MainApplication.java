/*
 * Prepares process-wide web state before any activity starts: the static-file cache interceptor
 * that MainActivity uses, and the X5 engine, whose init result is only logged. It also supplies
 * the device values that MainActivity puts in the user agent. Each getter catches its own errors
 * and returns a fixed fallback: "" for ids, "None" or "Unknown" for the network.
 */
package com.jalritro.beetle.jinzhi.dy;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The interceptor singleton is set up here, ahead of any WebView, because MainActivity
        // calls it from shouldOverrideUrlLoading and shouldInterceptRequest.
        initCacheWebView();
        //允许非wifi网络下下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        // If X5 cannot start, the log says the system core is used instead; nothing else here
        // depends on the outcome.
        QbSdk.initX5Environment(getApplicationContext(),  new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean is_x5) {
                if (is_x5) {
                    Log.d("beetle", "X5 engine initialized successfully.");
                } else {
                    Log.w("beetle", "Initialize X5 engine failed! will use system core instead.");
                }
            }
        });
    }

    /**
     * Returns "" when there is no telephony service, when READ_PHONE_STATE is not granted, or when
     * the reads yield null. The no-argument getDeviceId value is kept unless, from Marshmallow on,
     * slot 0 gives a non-null value other than fifteen zeros. Any exception also ends in "".
     */
    public String getImei() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            String imei = telephonyManager.getDeviceId();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 支持双卡，读第 1 卡槽的 IMEI，一般在 SIM1 上
                String imei1 = telephonyManager.getDeviceId(0);
                if ((null != imei1) && (!"000000000000000".equals(imei1))){
                    imei = imei1;
                }
            }
            if (imei != null) {
                return imei;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAndroidId() {
        try {
            // The lookup can yield null; null and the filtered value both lead to "".
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // 过滤部分设备上固定返回的无效值 9774d56d682e549c
            if ((androidId != null) && (!androidId.equalsIgnoreCase("9774d56d682e549c"))) {
                return androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getSerial() {
        try {
            // Build.SERIAL is read through reflection as a static field, hence the null receiver;
            // any exception in the lookup returns "".
            String serial = Build.class.getField("SERIAL").get(null).toString();
            if (serial != null) {
                return serial;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Names the active connection. It returns "None" when there is no service, no active network
     * or, for cellular, no phone-state permission. Otherwise it returns "Wi-Fi", "Ethernet",
     * "Bluetooth", "VPN" or a generation such as "4G". Unmatched kinds and any exception give
     * "Unknown".
     */
    public String getNetwork() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "None";
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NetworkCapabilities capabilities = connectivityManager
                        .getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities == null) {
                    return "None";
                }
                // Transports are tested in this order and the first match wins, so a network
                // reporting several transports is named by the earliest one.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "Wi-Fi";
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        return "None";
                    }
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return "None";
                    }
                    // With an empty name, an unlisted data type falls to "Unknown", because the
                    // name fallback only helps on the NetworkInfo path.
                    return mobileNetworkType2Name(telephonyManager.getDataNetworkType(), "");
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return "Ethernet";
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return "Bluetooth";
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return "VPN";
                }
                return "Unknown";
            }
            // Before Oreo the NetworkInfo API is used, and a network that is not both available
            // and connected counts as "None".
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                return "None";
            }
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "Bluetooth";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "Ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    // Every mobile sub-type goes through the same generation mapping, with the
                    // subtype name passed for the fallback.
                    return mobileNetworkType2Name(networkInfo.getSubtype(), networkInfo.getSubtypeName());
                case ConnectivityManager.TYPE_VPN:
                    return "VPN";
                case ConnectivityManager.TYPE_WIFI:
                    return "Wi-Fi";
                default:
                    return "Unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    private void initCacheWebView() {
        WebViewCacheInterceptor.Builder builder=new WebViewCacheInterceptor.Builder(this);
        // Cached files live under CacheWebViewCache in the cache folder. The cap is 1024*1024*1024
        // = 1,073,741,824 bytes (1 GiB), which still fits in an int. Connect and read each time
        // out after 20 seconds.
        builder.setCachePath(new File(getCacheDir(),"CacheWebViewCache"))
                .setCacheSize(1024 * 1024 * 1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20);

        CacheExtensionConfig cacheExtensionConfig=new CacheExtensionConfig();
        // Adds these file extensions to the interceptor's cacheable set.
        cacheExtensionConfig
                .addExtension("json")
                .addExtension("mp3")
                .addExtension("mp4")
                .addExtension("ttf")
                .addExtension("dbbin")
                .addExtension("bin");

        builder.setCacheExtensionConfig(cacheExtensionConfig);
        builder.setAssetsDir("static");
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    /**
     * Maps a TelephonyManager network type to a generation label, and IWLAN counts as 4G. An
     * unlisted type falls back to the subtype name compared ignoring case. So an unlisted type
     * named "wcdma" gives "3G", and an empty name gives "Unknown".
     */
    private static String mobileNetworkType2Name(int type, String name) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            default:
                if (name.equalsIgnoreCase("TD-SCDMA")) {
                    return "3G";
                }
                if (name.equalsIgnoreCase("WCDMA")) {
                    return "3G";
                }
                if (name.equalsIgnoreCase("CDMA2000")) {
                    return "3G";
                }
                return "Unknown";
        }
    }
}
