package com.galravex.pay.wechat

import android.content.Context
import android.webkit.WebView

/** The pay page's web view. */
class GMPayWebView(context: Context) : WebView(context)
