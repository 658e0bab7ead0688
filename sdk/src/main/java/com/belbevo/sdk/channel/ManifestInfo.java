/*
 * Reads one value from the app's manifest application metadata and returns it as text.
 */
package com.belbevo.sdk.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestInfo {
    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data, 没有时返回 null
     */
    public static String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metadata bundle and a missing key both give null rather than an exception.
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            // String.valueOf turns non-string metadata into text; for example, an integer value
            // 123 becomes "123".
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
