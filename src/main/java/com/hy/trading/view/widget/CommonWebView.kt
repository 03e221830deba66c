package com.hy.trading.view.widget

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/** The trading pages' WebView: scripts and DOM storage on, links open inside it. */
class CommonWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
