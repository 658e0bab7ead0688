/*
 * Keeps string key/value pairs for the page in a properties file. The constructor loads any
 * existing file once, and every change rewrites the whole file from memory. All public methods
 * synchronize on the instance, so concurrent bridge calls cannot interleave an edit with a save.
 */
package com.jalritro.beetle.jxiuglue.aligames;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 网页的 beetleStorage 接口, 数据存在 dir/beetle_storage.properties
 */
public class LocalStorage {
    private final File file;
    /**
     * The in-memory copy; after construction the file is only written, never read again.
     */
    private final Properties props = new Properties();

    public LocalStorage(File dir) {
        file = new File(dir, "beetle_storage.properties");
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (IOException e) {
                // A read error is only logged, and the store keeps whatever was loaded before the
                // error, possibly nothing.
                Log.w("beetle", "load storage failed", e);
            }
        }
    }

    @JavascriptInterface
    public synchronized String getItem(String key) {
        // String.valueOf maps a null key to the key "null"; a missing key returns null.
        return props.getProperty(String.valueOf(key));
    }

    @JavascriptInterface
    public synchronized void setItem(String key, String value) {
        // A null value is stored as the text "null", so getItem then returns that string rather
        // than null.
        props.setProperty(String.valueOf(key), String.valueOf(value));
        save();
    }

    @JavascriptInterface
    public synchronized void removeItem(String key) {
        // The file is rewritten only when the key was actually present.
        if (props.remove(String.valueOf(key)) != null) {
            save();
        }
    }

    private void save() {
        // mkdirs recreates the directory if it is gone. A write failure is only logged, leaving
        // memory and disk out of step until the next successful save.
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            props.store(out, null);
        } catch (IOException e) {
            Log.w("beetle", "save storage failed", e);
        }
    }
}
