package pay.core.web.client

import android.webkit.WebView
import android.webkit.WebViewClient
import com.galravex.pay.wechat.WechatPayWebActivity

/**
 * Hands every URL the page opens to the pay page, which loads it or opens the paying app. Newer
 * Android's WebResourceRequest form calls this one.
 */
class PayWebViewClient(private val activity: WechatPayWebActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        activity.handleUrlLoading(view, url)
        return true
    }
}
