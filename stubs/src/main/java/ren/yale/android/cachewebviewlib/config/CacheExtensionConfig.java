// Small replacement of the CacheWebView library: the file types (URL extensions) that are cached.
package ren.yale.android.cachewebviewlib.config;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2"));

    public CacheExtensionConfig addExtension(String ext) {
        if (ext != null) extensions.add(ext.replace(".", "").toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String url) {
        return extensions.contains(getExtension(url));
    }

    /** Lower-case extension of the URL's path ("" when none). */
    public static String getExtension(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
