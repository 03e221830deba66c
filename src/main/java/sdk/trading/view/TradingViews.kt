/*
 * Two TradingBaseDialog pages, each on its own CommonWebView: TradingView uses ExtendedJsBridge
 * and also handles cancel, raw HTML content and the title, while BackToView uses JsBridge; both
 * map the mask and input-bar hooks onto the base's helpers.
 */
package sdk.trading.view

import android.app.Activity
import com.hy.trading.view.widget.CommonWebView

/** The trading page (TradingSDKViewManager.showTradingView). */
internal class TradingView(activity: Activity) : TradingWebDialogBase() {
    init {
        this.activity = activity
        webView = CommonWebView(activity)
        // build must follow the webView assignment, since it adds this page and its bridge to the
        // layout.
        build(activity, webView)
    }

    override fun bridge(): Any = ExtendedJsBridge()
    override fun setCancelable(cancelable: Boolean) = viewCancelable(cancelable)
    /**
     * With a null base URL the HTML string is shown as given, in UTF-8.
     */
    override fun loadContent(content: String) = webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    override fun setTitle(title: String) = showTitle(title)
    override fun showMask() = mask(true)
    override fun clearMask() = mask(false)
    override fun showInputBar(text: String?, tag: String) = input(text, tag)
}

/** The page that leads back to trading (TradingSDKViewManager.showBackToView). */
internal class BackToView(activity: Activity) : TradingWebDialog() {
    init {
        this.activity = activity
        webView = CommonWebView(activity)
        build(activity, webView)
    }

    override fun bridge(): Any = JsBridge()
    override fun showMask() = mask(true)
    override fun clearMask() = mask(false)
    override fun showInputBar(text: String?, tag: String) = input(text, tag)
}
