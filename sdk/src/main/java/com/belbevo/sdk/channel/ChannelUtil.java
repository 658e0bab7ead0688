/*
 * Static helpers that start an activity for result on behalf of channel code and report the SDK's
 * integer version code and text sub-version.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.Intent;

public class ChannelUtil {
    // SDK版本, 只在这里定义
    private static final int SDK_VERSION_CODE = 100;
    /**
     * Sub-version text reported alongside the integer version code.
     */
    private static final String SDK_SUB_VERSION = "1.0.0";

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public static String getSdkSubVersion() {
        return SDK_SUB_VERSION;
    }
}
