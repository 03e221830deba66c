/*
 * Starts the payment web activity under Robolectric with a fixed page URL and an optional referer
 * extra, then checks what it loads, which view it shows and how its WebViewClient treats links.
 * Links are fed through a proxy WebResourceRequest into shouldOverrideUrlLoading, and started
 * intents are read from the application shadow. The cases cover loading with and without a Referer
 * header, and a bad referer that finishes the page. They also cover an app scheme that opens
 * another app and finishes, one that depends on an installed package, ordinary links loading in
 * place, and back navigation.
 */
package com.galravex.pay.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import java.lang.reflect.Proxy;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WechatPayWebActivityTest {
    private static final String PAGE = "https://pay.example/order?id=7";

    /**
     * setup() takes the activity through create, start and resume, so the initial load has already
     * happened when the test looks.
     */
    private static WechatPayWebActivity start(String referer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatPayWebActivity.class)
                .putExtra("URL", PAGE);
        if (referer != null) intent.putExtra("referer", referer);
        return Robolectric.buildActivity(WechatPayWebActivity.class, intent).setup().get();
    }

    /** Opens url from the page, as the WebView asks its client on Android 7 and later. */
    private static void open(WechatPayWebActivity page, String url) {
        // Only getUrl is answered and every other method returns null, so a call to a method
        // returning a primitive, such as isForMainFrame, would throw.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        // Every link is expected to be claimed by the client, which returns true whatever it does
        // with the link next.
        assertTrue(shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, request));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutRefererLoadsUrlOnScreen() {
        WechatPayWebActivity page = start(null);
        assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());
        // The content view is the WebView itself, not a layout around it.
        assertSame(page.webView, shadowOf(page).getContentView());
    }

    @Test
    public void withRefererSendsItsOriginAndIsOnScreen() {
        WechatPayWebActivity page = start("https://shop.example:8443/cart?x=1");
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "https://shop.example"),
                web.getLastAdditionalHttpHeaders());
        assertSame(page.webView, shadowOf(page).getContentView());
    }

    @Test
    public void malformedRefererFinishesWithFailToast() {
        // A referer that does not parse as a URL makes the activity finish without loading and
        // show the failure toast.
        WechatPayWebActivity page = start("not a url");
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinPayOpensWechatAndFinishes() {
        WechatPayWebActivity page = start(null);
        // The weixin: link goes to the system as ACTION_VIEW with the same data, and the page
        // finishes.
        open(page, "weixin://wap/pay?prepayid=wx1");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", view.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipaysOpensOnlyWhenAlipayIsInstalled() {
        WechatPayWebActivity page = start(null);
        String url = "alipays://platformapi/startapp?appId=1";
        // Before the package is installed the alipays: link starts nothing, and the page stays on
        // its first URL.
        open(page, url);
        assertNull(nextStarted());
        assertFalse(page.isFinishing());
        assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());

        // Adding this package name to the shadow PackageManager is what lets the same link open
        // and the page finish.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(page.getPackageManager()).installPackage(alipay);
        open(page, url);
        assertEquals(url, nextStarted().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayWebAndOtherUrlsLoadInPage() {
        WechatPayWebActivity page = start(null);
        // An https address is loaded in the WebView rather than started as an intent, even on the
        // cashier host.
        open(page, "https://mclient.alipay.com/cashier?id=9");
        assertEquals("https://mclient.alipay.com/cashier?id=9", shadowOf(page.webView).getLastLoadedUrl());
        open(page, "https://pay.example/step2");
        assertEquals("https://pay.example/step2", shadowOf(page.webView).getLastLoadedUrl());
        assertNull(nextStarted());
        assertFalse(page.isFinishing());
    }

    @Test
    public void backGoesBackInPageFirst() {
        WechatPayWebActivity page = start(null);
        // With two history entries the first back press goes back inside the WebView, which the
        // shadow counts; the second press is expected to finish the activity.
        shadowOf(page.webView).pushEntryToHistory(PAGE);
        shadowOf(page.webView).pushEntryToHistory("https://pay.example/step2");
        page.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
