/*
 * Hosts a web payment page in a WebView and passes payment URLs on to native apps. onCreate sets
 * up the WebView, attaches a PayWebViewClient and loads the intent's "URL" extra, adding a trimmed
 * Referer header when a "referer" extra is given. handleUrlLoading sorts each URL by prefix.
 * Alipay H5 URLs go through the Alipay SDK interceptor, WeChat and Alipay app schemes open as view
 * intents, and anything else reloads in the WebView.
 */
package com.galravex.pay.wechat

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import java.net.URL
import java.util.HashMap

import pay.core.web.client.PayWebViewClient

class WechatPayWebActivity : BaseActivity() {
    lateinit var webView: WebView

    /**
     * Back steps through the WebView's page history first, so pages within the payment flow are
     * unwound before the activity closes.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = GMPayWebView(this)
        webView.settings.run {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            allowFileAccess = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            javaScriptEnabled = true
        }
        webView.webViewClient = PayWebViewClient(this)
        val url = intent.getStringExtra("URL")
        val referer = intent.getStringExtra("referer")
        // Stays empty unless the referer parses, and that decides whether the referer branch loads
        // anything.
        var refererDomain = ""
        if (!TextUtils.isEmpty(referer)) {
            try {
                val refererURL = URL(referer)
                refererDomain = refererURL.protocol + "://" + refererURL.host
            } catch (e: Exception) {
                // A referer that is not a valid URL ends the activity with a failure toast;
                // refererDomain stays empty, so the check below loads nothing.
                finish()
                GMToastUtils.show(getString(ProxyUtils.getStringId(this, "xqhy_pay_fail")))
                e.printStackTrace()
            }

            if (!TextUtils.isEmpty(refererDomain)) {
                val extraHeaders = HashMap<String, String>()
                extraHeaders["Referer"] = refererDomain
                webView.loadUrl(url, extraHeaders)
            }
        } else {
            webView.loadUrl(url)
        }
        setContentView(webView)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    fun handleUrlLoading(view: WebView, url: String) {
        // For Alipay H5 pages the SDK may take the URL over and finish the activity through the
        // callback; if it does not intercept, the page loads here.
        if (url.startsWith("http://mclient.alipay.com") || url.startsWith("https://mclient.alipay.com")) {
            val payTask = PayTask(this)
            val isIntercepted = payTask.payInterceptorWithUrl(url, true
            ) { finish() }
            if (!isIntercepted) {
                view.loadUrl(url)
            }
        } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl/business/?")) {
            Log.d("WechatPayWebActivity", "urlLoading,2")
            val wechatIntent = Intent()
            wechatIntent.action = Intent.ACTION_VIEW
            wechatIntent.data = Uri.parse(url)
            startActivity(wechatIntent)
            // The activity finishes right after handing the URL to whichever app handles
            // ACTION_VIEW for it.
            finish()
        } else if (url.startsWith("alipays:")) {
            var isInstalled = false
            val pkgName = getString(ProxyUtils.getStringId(this, "xqhy_pay_alipay_package"))
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // leaves isInstalled false; then the URL is neither opened nor loaded.
                packageManager.getPackageInfo(pkgName, 0)
                isInstalled = true
            } catch (exception: PackageManager.NameNotFoundException) {
            }
            if (isInstalled) {
                val alipayResolveIntent = Intent()
                alipayResolveIntent.action = Intent.ACTION_VIEW
                alipayResolveIntent.data = Uri.parse(url)
                startActivity(alipayResolveIntent)
                finish()
            }
        } else {
            Log.d("WechatPayWebActivity", "urlLoading,4")
            view.loadUrl(url)
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
