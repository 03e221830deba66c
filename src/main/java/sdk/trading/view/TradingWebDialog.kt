/*
 * Base for in-game web dialogs whose pages call native code through JsBridge. Subclasses must set
 * activity and webView before the bridge is used. They may override showMask, clearMask and
 * showInputBar, which do nothing by default. Bridge calls that touch the UI or game callbacks are
 * posted to the activity's UI thread. The getters return strings, JSON text or numbers read from
 * GameConfig, AppInfo and DeviceUtils.
 */
package sdk.trading.view

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView

import org.json.JSONObject

import sdk.trading.base.util.AppInfo
import sdk.trading.base.util.DeviceUtils
import sdk.trading.base.util.GameConfig

/**
 * 游戏内网页弹窗view
 */
internal abstract class TradingWebDialog : TradingBaseDialog() {
    lateinit var activity: Activity
    lateinit var webView: CommonWebView
    /**
     * The isShowing guard makes a close request from the page harmless when the dialog is already
     * hidden.
     */
    open fun dismissIfShowing() {
        if (isShowing()) {
            dismiss()
        }
    }

    open fun showMask() {}
    open fun clearMask() {}
    open fun showInputBar(text: String?, tag: String) {}
    val logTag: String = "TradingSDKViewManager"

    inner class JsBridge {
        @JavascriptInterface
        fun closeView() {
            activity.runOnUiThread { dismissIfShowing() }
        }

        @JavascriptInterface
        fun startMaskView() {
            activity.runOnUiThread { showMask() }
        }

        @JavascriptInterface
        fun clearMaskView() {
            activity.runOnUiThread { clearMask() }
        }

        /**
         * The order info string goes to the game's role-selection callback unchanged; nothing
         * happens if no callback is registered.
         */
        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            activity.runOnUiThread { TradingSDKManager.backToSelectRoleCallback?.selectGameRole(orderInfo) }
        }

        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            activity.runOnUiThread { TradingSDKManager.backToSelectServerCallback?.selectGameServer(orderInfo) }
        }

        /**
         * When dismissView is true the dialog closes before the game callback receives dataJson,
         * both within one UI-thread task.
         */
        @JavascriptInterface
        fun sendDataToGame(dataJson: String, dismissView: Boolean) {
            activity.runOnUiThread {
                if (dismissView) {
                    dismissIfShowing()
                }
                TradingSDKManager.receiverDataCallback?.onHandleReceiverData(dataJson)
            }
        }

        /**
         * A null gameInfo becomes an empty string, so the page always receives a string.
         */
        @JavascriptInterface
        fun getGameInfoJson(): String {
            var gameInfo = GameConfig.gameInfo
            if (gameInfo == null) {
                gameInfo = ""
            }
            Log.d(logTag, gameInfo)
            return gameInfo
        }

        /**
         * Reads the platform status_bar_height dimension; if the lookup throws, for example
         * because the identifier resolves to 0, it falls back to 25dp converted to pixels.
         */
        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            return try {
                val resourceId = activity.resources.getIdentifier(
                    "status_bar_height", "dimen", "android"
                )
                activity.resources.getDimensionPixelSize(resourceId)
            } catch (ex: Exception) {
                ex.printStackTrace()
                DeviceUtils.dpToPx(25f)
            }
        }

        @JavascriptInterface
        fun isEmulator(): Boolean {
            return DeviceUtils.isEmulator
        }

        /**
         * Returns the game's appId and appKey as one JSON object string.
         */
        @JavascriptInterface
        fun getGameAppID(): String {
            val gameAppJson = JSONObject()
            gameAppJson.put("appId", GameConfig.appId)
            gameAppJson.put("appKey", GameConfig.appKey)
            return gameAppJson.toString()
        }

        /**
         * Wraps the share intent in a chooser, so the user picks the target app each time.
         */
        @JavascriptInterface
        fun phoneShare(text: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(shareIntent, "分享到"))
        }

        @JavascriptInterface
        fun getDeviceInfo(): String? {
            return AppInfo.getDeviceInfo(activity)
        }

        @JavascriptInterface
        fun getVersionName(): String {
            val versionNameJson = JSONObject()
            versionNameJson.put("sdkVersionName", "1.7.5")
            versionNameJson.put("appVersionName", AppInfo.appVersionName)
            return versionNameJson.toString()
        }

        @JavascriptInterface
        fun showInputView(text: String?, tag: String) {
            activity.runOnUiThread { showInputBar(text, tag) }
        }

        @JavascriptInterface
        fun getGameLoginSuccessTimes(): String {
            return TradingSDKManager.gameLoginSuccessTimes
        }
    }
}
