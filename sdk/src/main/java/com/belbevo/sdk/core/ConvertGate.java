/*
 * Asks the server whether the current user may convert, optionally behind a loading dialog, and
 * reports the answer through a SimpleCallback. On success the callback gets true; on error an
 * error dialog is shown and the callback gets false.
 */
package com.belbevo.sdk.core;

import android.app.ProgressDialog;
import android.content.Context;

import com.belbevo.sdk.api.AccountApi;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.SimpleCallback;

/**
 * 询问服务端当前用户能否转换, 结果 true/false
 */
public class ConvertGate {

    public static void check(final Context context, boolean unused1, boolean showLoading, boolean unused2,
                             boolean unused3, final SimpleCallback<Boolean> callback) {
        // ProgressDialog.show creates and shows the dialog in one step; the field is null when
        // loading is off, which both callbacks check before dismissing.
        final ProgressDialog loading = showLoading ? ProgressDialog.show(context, null, "加载中...") : null;
        AccountApi.checkConvert(new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (loading != null) {
                    loading.dismiss();
                }
                callback.callback(true);
            }

            @Override
            public void onError(ExError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                // The dialog has no tip and a button that only closes it; it is shown before the
                // callback runs.
                ErrorDialog.show(context, error, "无法转换", null, null);
                callback.callback(false);
            }
        });
    }
}
