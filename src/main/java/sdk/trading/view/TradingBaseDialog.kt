package sdk.trading.view

import android.app.Activity
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.hy.trading.TradingSDKManager
import org.json.JSONObject

/**
 * 弹窗基类: a web page laid over the activity's content (a view, not an android Dialog), with a title line,
 * a mask over the page and a native input line whose text goes back to the page's getInputText(text, tag).
 */
internal abstract class TradingBaseDialog {
    private lateinit var host: Activity
    private lateinit var page: WebView
    private lateinit var root: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var maskView: View
    private lateinit var inputBar: LinearLayout
    private lateinit var inputText: EditText
    private var inputTag = ""
    private var backCancels = true

    protected fun build(activity: Activity, webView: WebView) {
        host = activity
        page = webView
        webView.addJavascriptInterface(bridge(), JS_BRIDGE)
        titleView = TextView(activity).apply { visibility = View.GONE; setBackgroundColor(Color.WHITE); setTextColor(Color.BLACK) }
        maskView = View(activity).apply { visibility = View.GONE; isClickable = true; setBackgroundColor(0x99000000.toInt()) }
        inputText = EditText(activity).apply { setBackgroundColor(Color.WHITE); setTextColor(Color.BLACK) }
        val confirm = Button(activity).apply { text = "确定" }
        confirm.setOnClickListener {
            inputBar.visibility = View.GONE
            evaluate("javascript:getInputText(${JSONObject.quote(inputText.text.toString())}, ${JSONObject.quote(inputTag)})")
        }
        inputBar = LinearLayout(activity).apply {
            visibility = View.GONE
            addView(inputText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(confirm)
        }
        val frame = FrameLayout(activity).apply { addView(webView); addView(maskView) }
        root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            isFocusableInTouchMode = true
            addView(titleView)
            addView(frame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(inputBar)
            setOnKeyListener { _, keyCode, event ->
                val back = backCancels && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
                if (back) dismiss()
                back
            }
        }
    }

    /** The page's JS bridge, added under [JS_BRIDGE]. */
    protected abstract fun bridge(): Any

    fun show(url: String) {
        if (!isShowing()) host.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.requestFocus()
        page.loadUrl(url)
    }

    fun isShowing(): Boolean = ::root.isInitialized && root.parent != null

    fun dismiss() {
        (root.parent as? ViewGroup)?.removeView(root)
    }

    /** Runs a script in the page on the UI thread. */
    fun evaluate(script: String) = host.runOnUiThread { page.evaluateJavascript(script, null) }

    protected fun viewCancelable(cancelable: Boolean) {
        backCancels = cancelable
    }

    protected fun showTitle(title: String) {
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    protected fun mask(show: Boolean) {
        maskView.visibility = if (show) View.VISIBLE else View.GONE
    }

    protected fun input(text: String?, tag: String) {
        inputTag = tag
        inputText.setText(text ?: "")
        inputBar.visibility = View.VISIBLE
        inputText.requestFocus()
    }

    /** 安全区检测: asks the game; its answer reaches the page through TradingSDKViewManager.setIsGameSecurityZone. */
    fun securityZoneCheck() {
        TradingSDKManager.securityZoneCallback?.isSecurityZone()
    }

    /** 截图: asks the game for a screenshot for the page of [bridge]; it comes back through TradingSDKViewManager.setGameScreenshot. */
    fun captureScreenshots(bridge: Any) {
        TradingSDKManager.screenshotCallback?.screenshotSuccess()
    }

    companion object {
        const val JS_BRIDGE = "TradingJsBridge"
    }
}
