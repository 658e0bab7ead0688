/*
 * Static helpers that check for and launch another installed app, plus thin wrappers over
 * UserManager for users already logged in on this device.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.core.UserManager;

public class AccountUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; a missing package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launch intent, nothing happens and no error is reported.
        if (intent != null) {
            // AppContext.startActivity adds NEW_TASK when the context is not an activity.
            AppContext.startActivity(context, intent);
        }
    }

    /** 这台设备上是否登录过该 SDK 用户 */
    public static boolean hasAccount(Context context, String userId) {
        return UserManager.getInstance().hasUser(context, userId);
    }

    /**
     * On success the saved user becomes UserManager's current user; on false the current user is
     * unchanged.
     */
    public static boolean switchAccount(Context context, String userId) {
        return UserManager.getInstance().switchUser(context, userId);
    }
}
