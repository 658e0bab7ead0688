package com.jalritro.beetle.jxiuglue.aligames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belbevo.sdk.TestSupport;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Start: after the SDK's init the entry page with the app's version is loaded. */
    @Test
    public void start() {
        TestSupport.startServer();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView w = a.findViewById(R.id.webview);
        ShadowWebView s = shadowOf((android.webkit.WebView) w.getView());
        TestSupport.await("entry page", () -> s.getLastLoadedUrl() != null);
        System.out.println("[app-aligames] loaded " + s.getLastLoadedUrl());
        assertEquals(Configuration.ENTRY_URL + "1.0.0", s.getLastLoadedUrl());
    }
}
