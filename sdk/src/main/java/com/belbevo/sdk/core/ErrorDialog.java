/*
 * Shows a server error to the user as an alert with a title and one confirm button.
 */
package com.belbevo.sdk.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belbevo.sdk.open.ExError;

public class ErrorDialog {

    /**
     * 标题 + 错误信息(+ tip), 一个"确定"按钮; listener 为 null 时点击只关闭
     */
    public static void show(Context context, ExError error, String title, String tip,
                            DialogInterface.OnClickListener listener) {
        // The tip is appended with no separator: message "Timeout." and tip " Retry." give
        // "Timeout. Retry.". A null message becomes the text "null".
        String msg = error.getMsg() + (tip == null ? "" : tip);
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", listener).show();
    }
}
