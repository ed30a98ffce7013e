/*
 * Drives the offer wall screen under Robolectric. SDKInit, given an app code and token, starts
 * SDKActivityNoDisplay, which loads the list URL from the zyphone.applist_url property with Token,
 * AppCode and Version appended. The wall's web client loads http detail pages in the same web view
 * and swallows other schemes without loading them. Its chrome client, at 100 percent progress,
 * leaves the page visible and hides the progress view.
 */
package com.zy.phone.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zy.phone.SDKInit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKActivityNoDisplayTest {

    @After
    public void tearDown() {
        // Clears the list URL so that no later test picks it up.
        System.clearProperty("zyphone.applist_url");
    }

    @Test
    public void offerWallOpensItsListPage() {
        // The shadow web view only records this address, so the loopback port is never reached.
        System.setProperty("zyphone.applist_url", "http://127.0.0.1:1/applist");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKInit.initAd(host, "code1", "auth1");
        SDKInit.initAdList(host);
        // initAdList must launch the wall through an intent started from the host activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SDKActivityNoDisplay.class.getName(), started.getComponent().getClassName());

        SDKActivityNoDisplay wall = Robolectric.buildActivity(SDKActivityNoDisplay.class, started).setup().get();
        // Runs the work posted to the main thread so that the list load has happened before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = SDKActivity.getWebView(wall);
        // Token comes from "auth1" and AppCode from "code1", both as passed to initAd.
        assertEquals("http://127.0.0.1:1/applist?Token=auth1&AppCode=code1&Version=1.2.1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void detailPagesAreTrackedAndOtherSchemesStay() {
        SDKActivityNoDisplay wall = Robolectric.buildActivity(SDKActivityNoDisplay.class).setup().get();
        WebView web = SDKActivity.getWebView(wall);
        NoDisplayWebViewClient client = new NoDisplayWebViewClient(wall, (byte) 0);

        // An http detail page is handled by the client itself: it returns true and loads the URL
        // into the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/AdsIntro?id=3"));
        assertEquals("http://127.0.0.1:1/AdsIntro?id=3", shadowOf(web).getLastLoadedUrl());

        // A non-http scheme is also claimed (true), but the last loaded URL stays the detail page,
        // so nothing was loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("http://127.0.0.1:1/AdsIntro?id=3", shadowOf(web).getLastLoadedUrl());

        // A progress of 100 marks the page as finished.
        new NoDisplayChromeClient(wall, (byte) 0).onProgressChanged(web, 100);
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        assertFalse(SDKActivity.getProgressView(wall).isShown());
    }
}
