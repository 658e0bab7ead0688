/*
 * Sends signed form POSTs to the SDK server and reports the result on the main thread. post drops
 * null params, adds app_id and a sign, then starts a new thread that calls request and parses the
 * JSON reply; code 0 means success. Each call has its own thread, so the replies of separate calls
 * may arrive in any order.
 */
package com.belbevo.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.channel.MD5Util;
import com.belbevo.sdk.channel.ManifestInfo;
import com.belbevo.sdk.core.AppContext;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.open.InitConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK 服务端接口: 表单 POST, 后台线程请求, 主线程回调
 */
public class ServerApi {
    private static final String NETWORK_ERROR = "网络异常, 请稍后重试";
    /**
     * In milliseconds, used for both the connect and read timeouts.
     */
    private static final int TIMEOUT = 10000;

    public static void post(String path, Map<String, String> params, final Callback<JSONObject> cb) {
        InitConfig config = BelbeVo.getInstance().getInitConfig();
        // The manifest meta value BELBEVO_SERVER_URL plus a slash and the path, such as base +
        // "/convert/check".
        final String url = ManifestInfo.getMetaValue(AppContext.getContext(), "BELBEVO_SERVER_URL") + "/" + path;
        final TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are dropped here, which request relies on, since URLEncoder.encode
            // cannot take null.
            if (e.getValue() != null) {
                all.put(e.getKey(), e.getValue());
            }
        }
        all.put("app_id", config.getAppId());
        // app_id is added before signing so that it is covered by the sign.
        all.put("sign", sign(all, config.getAppKey()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                ExError error;
                try {
                    JSONObject reply = new JSONObject(request(url, all));
                    // A reply without code counts as -1, so it becomes an error whose message is
                    // msg or an empty string.
                    int code = reply.optInt("code", -1);
                    error = code == 0 ? null : new ExError(code, reply.optString("msg"));
                    if (error == null) {
                        data = reply.optJSONObject("data");
                        // A success with no data object still hands the callback an empty
                        // JSONObject, never null.
                        if (data == null) {
                            data = new JSONObject();
                        }
                    }
                } catch (IOException | JSONException e) {
                    // Connection failures, HTTP error statuses that make getInputStream throw, and
                    // non-JSON replies all map to code -1 with the generic network message.
                    error = new ExError(-1, NETWORK_ERROR);
                }
                final JSONObject d = data;
                final ExError err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) {
                            cb.onSuccess(d);
                        } else {
                            cb.onError(err);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * md5(按 key 排序的 k=v 用 & 连接, 去掉 sign 和空值, 再接 app_key)
     */
    static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // Example: a=1, b="", app_id=7 with key K hashes "a=1&app_id=7" + K; b is still sent
            // but is not signed.
            if ("sign".equals(e.getKey()) || TextUtils.isEmpty(e.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return MD5Util.md5(sb + appKey);
    }

    /**
     * Keys go out in the TreeMap's sorted order, with keys and values URL-encoded as UTF-8.
     */
    private static String request(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Reads to the end of the stream in 4096-byte chunks, then decodes the whole body
                // as UTF-8.
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs in finally, whether writing, reading or the status check throws.
            conn.disconnect();
        }
    }
}
