/*
 * Draws the activity's window into a bitmap and inserts it into the system image gallery.
 */
package com.belbevo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

public class StorageUtils {

    /** 把当前页面截图存到系统相册, 写成功返回 true */
    public static boolean saveScreenshot(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View view = ((Activity) context).getWindow().getDecorView();
        // A window not yet laid out has zero size, and createBitmap would throw for it.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // insertImage returns the new image's URI, or null on failure; the title carries the
        // current time in milliseconds.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "belbevo_account_" + System.currentTimeMillis(), null) != null;
    }
}
