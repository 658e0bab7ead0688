package com.jalritro.beetle.jxiuglue.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.belbevo.sdk.TestSupport;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity a;
    private android.webkit.WebView w;
    private ShadowWebView s;

    private void open() {
        TestSupport.startServer();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        w = (android.webkit.WebView) ((WebView) a.findViewById(R.id.webview)).getView();
        s = shadowOf(w);
    }

    /** Start: after the SDK's init the entry page with the app's version is loaded. */
    @Test
    public void start() {
        open();
        TestSupport.await("entry page", () -> s.getLastLoadedUrl() != null);
        System.out.println("[app-aligames] loaded " + s.getLastLoadedUrl());
        assertEquals(Configuration.ENTRY_URL + "1.0.0", s.getLastLoadedUrl());
    }

    /** Links of the game's own site load in the page; another site goes to the system. */
    @Test
    public void links() {
        open();
        WebViewClient c = s.getWebViewClient();
        String own = Configuration.ENTRY_URL + "2.0.0";
        assertTrue(c.shouldOverrideUrlLoading(w, own));
        assertEquals(own, s.getLastLoadedUrl());
        assertTrue(c.shouldOverrideUrlLoading(w, "http://example.com/a"));
        assertEquals("http://example.com/a", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(own, s.getLastLoadedUrl());
    }

    /** A second launcher start while the game runs finishes at once, and its destroy leaves the running game alone. */
    @Test
    public void duplicateLaunch() {
        open();
        TestSupport.launchAgain(MainActivity.class);
        assertFalse(s.wasDestroyCalled());
    }
}
