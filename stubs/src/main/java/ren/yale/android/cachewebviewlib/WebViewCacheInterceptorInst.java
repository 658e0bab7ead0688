// Small replacement of the CacheWebView library: serves a WebView's static files from the app's
// assets dir, else from a disk cache (file named by md5 of the URL), else fetches, stores and serves them.
package ren.yale.android.cachewebviewlib;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Serves a WebView's cacheable URLs from local files, and init must run first because
 * interceptRequest returns null while no builder is set. A request is looked up first in the
 * builder's assets folder, then in the cache folder under the hex MD5 of its URL. On a miss it is
 * fetched with the user agent and referer recorded by loadUrl, written to a temp file and renamed
 * into place. The least recently modified files are then deleted until the folder's total length
 * fits cacheSize, and any failure yields null.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private static final Map<String, String> MIME = new HashMap<>();
    static {
        String[] m = {"js", "application/javascript", "css", "text/css", "json", "application/json",
                "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "webp", "image/webp", "svg", "image/svg+xml", "ico", "image/x-icon", "woff", "font/woff",
                "woff2", "font/woff2", "ttf", "font/ttf", "mp3", "audio/mpeg", "mp4", "video/mp4"};
        for (int i = 0; i < m.length; i += 2) MIME.put(m[i], m[i + 1]);
    }
    private volatile WebViewCacheInterceptor.Builder builder;
    private volatile String pageUrl, userAgent;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        builder.cachePath.mkdirs();
        this.builder = builder;
    }

    public void loadUrl(String url, String userAgent) {
        this.pageUrl = url;
        this.userAgent = userAgent;
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor.Builder b = builder;
        if (b == null || url == null || !url.startsWith("http") || !b.extensionConfig.canCache(url)) return null;
        String ext = CacheExtensionConfig.getExtension(url);
        if (b.assetsDir != null) {
            String path = Uri.parse(url).getPath();
            try {
                InputStream in = b.context.getAssets().open(b.assetsDir + "/" + path.replaceFirst("^/+", ""));
                return respond(ext, in);
            } catch (IOException notThere) {
                // not in the assets: try the cache
            }
        }
        File file = new File(b.cachePath, md5(url));
        try {
            if (!file.isFile() && !fetch(b, url, file)) return null;
            return respond(ext, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private boolean fetch(WebViewCacheInterceptor.Builder b, String url, File file) {
        File tmp = null;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout((int) (b.connectTimeoutSecond * 1000));
            c.setReadTimeout((int) (b.readTimeoutSecond * 1000));
            if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
            if (pageUrl != null) c.setRequestProperty("Referer", pageUrl);
            if (c.getResponseCode() != 200) return false;
            b.cachePath.mkdirs();
            tmp = File.createTempFile("part", ".tmp", b.cachePath);
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) return false;
            trim(b);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (tmp != null) tmp.delete();
            if (c != null) c.disconnect();
        }
    }

    private static synchronized void trim(WebViewCacheInterceptor.Builder b) {
        File[] files = b.cachePath.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > b.cacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static WebResourceResponse respond(String ext, InputStream in) {
        String mime = MIME.get(ext);
        if (mime == null) mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) mime = "application/octet-stream";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", mime);
        headers.put("Access-Control-Allow-Origin", "*");
        return new WebResourceResponse(mime, "utf-8", 200, "OK", headers, in);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
