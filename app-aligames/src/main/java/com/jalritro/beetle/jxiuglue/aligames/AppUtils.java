/*
 * Returns the installed package's version name, or an empty string when the name is null or the
 * lookup throws.
 */
package com.jalritro.beetle.jxiuglue.aligames;

import android.content.Context;

public class AppUtils {
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
