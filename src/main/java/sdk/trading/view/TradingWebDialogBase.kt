/*
 * Base for web dialogs whose pages drive native features through ExtendedJsBridge: closing,
 * masking, return to role or server selection, data hand-off to the game, file and media upload,
 * sharing and device queries. Subclasses supply setCancelable, loadContent and setTitle, and they
 * must set activity and webView before the page calls the bridge. UI work is posted to the
 * activity's UI thread. Upload results reach the page by evaluating getUploadStatus or
 * getUploadVideoStatus in the WebView. Security-zone checks and screenshots run in GlobalScope
 * coroutines, so those bridge calls return at once.
 */
package sdk.trading.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.hy.trading.TradingSDKManager
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.view.widget.CommonWebView

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import sdk.trading.base.net.callback.UploadCallback
import sdk.trading.base.util.AppInfo
import sdk.trading.base.util.DeviceUtils
import sdk.trading.base.util.GameConfig
import sdk.trading.upload.FileUploader

/**
 * 网页弹出框基类
 */
internal abstract class TradingWebDialogBase : TradingBaseDialog() {
    lateinit var activity: Activity
    lateinit var webView: CommonWebView
    abstract fun setCancelable(cancelable: Boolean)
    open fun dismissIfShowing() {
        if (isShowing()) {
            dismiss()
        }
    }

    open fun showMask() {}
    open fun clearMask() {}
    open fun showInputBar(text: String?, tag: String) {}
    val logTag: String = "TradingSDKViewManager"

    abstract fun loadContent(content: String)
    abstract fun setTitle(title: String)

    inner class ExtendedJsBridge {
        @JavascriptInterface
        fun closeView() {
            activity.runOnUiThread { dismissIfShowing() }
        }

        // Opens payUrl in whatever app handles ACTION_VIEW; if none exists, the
        // ActivityNotFoundException is only logged and the page gets no signal.
        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun startMaskView() {
            activity.runOnUiThread { showMask() }
        }

        @JavascriptInterface
        fun clearMaskView() {
            activity.runOnUiThread { clearMask() }
        }

        // The dialog is dismissed before the game's role-selection callback runs with orderInfo;
        // if no callback is registered, the call only closes the dialog.
        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            activity.runOnUiThread {
                dismissIfShowing()
                TradingSDKManager.backToSelectRoleCallback?.selectGameRole(orderInfo)
            }
        }

        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            activity.runOnUiThread {
                dismissIfShowing()
                TradingSDKManager.backToSelectServerCallback?.selectGameServer(orderInfo)
            }
        }

        // dismissView decides whether the dialog closes before dataJson reaches the game callback.
        @JavascriptInterface
        fun sendDataToGame(dataJson: String, dismissView: Boolean) {
            activity.runOnUiThread {
                if (dismissView) {
                    dismissIfShowing()
                }
                TradingSDKManager.receiverDataCallback?.onHandleReceiverData(dataJson)
            }
        }

        // Uploads a local file to a pre-signed URL and reports the outcome to the page as
        // getUploadStatus(true) or getUploadStatus(false).
        @JavascriptInterface
        fun putFileToAliYun(filePathStr: String, signedUrlStr: String) {
            try {
                Log.d(
                    logTag, "filePathStr=" + filePathStr
                )
                // If either argument is empty, nothing is uploaded and the page hears false at
                // once.
                if (TextUtils.isEmpty(filePathStr) || TextUtils.isEmpty(signedUrlStr)) {
                    activity.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                    return
                }
                val imgFile = File(filePathStr)
                val fileUploader = FileUploader()
                fileUploader.signedUrl = signedUrlStr
                fileUploader.callback = object : UploadCallback {
                    override fun onRequestSuccess(data: Any) {
                        webView.evaluateJavascript("javascript:getUploadStatus(true)", null)
                    }

                    override fun onRequestDefeat(data: ResponseBean) {
                        webView.evaluateJavascript("javascript:getUploadStatus(false)", null)
                    }
                }
                // Results arrive through the callback above; any exception while building or
                // starting the upload is reported as false instead.
                fileUploader.upload(imgFile)
            } catch (ex: Exception) {
                activity.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                ex.printStackTrace()
            }
        }

        // maxPic is the most images the user may select; a value below 1 only shows a toast, and
        // the page receives no status.
        @JavascriptInterface
        fun uploadMultipleImage(maxPic: Int) {
            activity.runOnUiThread {
                if (maxPic < 1) {
                    Toast.makeText(activity, "选择图片参数异常", Toast.LENGTH_LONG).show()
                    return@runOnUiThread
                }
                TradingSDKManager.pickMultipleImage(maxPic, activity, webView)
            }
        }

        // maxPic is passed through to pickSingleVideo. An empty signed URL or a maxPic below 1
        // shows a toast and reports getUploadVideoStatus(false).
        @JavascriptInterface
        fun uploadVideoToAliYun(maxPic: Int, signedUrlStr: String) {
            activity.runOnUiThread {
                if (TextUtils.isEmpty(signedUrlStr) || maxPic < 1) {
                    Toast.makeText(activity, "上传视频参数异常", Toast.LENGTH_LONG).show()
                    webView.evaluateJavascript("javascript:getUploadVideoStatus(false)", null)
                    return@runOnUiThread
                }
                TradingSDKManager.pickSingleVideo(activity, maxPic, signedUrlStr, webView)
            }
        }

        // A null gameInfo is returned as an empty string.
        @JavascriptInterface
        fun getGameInfoJson(): String {
            var gameInfo = GameConfig.gameInfo
            if (gameInfo == null) {
                gameInfo = ""
            }
            Log.d(logTag, gameInfo)
            return gameInfo
        }

        @JavascriptInterface
        fun getGameAppID(): String {
            val gameAppJson = JSONObject()
            gameAppJson.put("appId", GameConfig.appId)
            gameAppJson.put("appKey", GameConfig.appKey)
            return gameAppJson.toString()
        }

        @JavascriptInterface
        fun isEmulator(): Boolean {
            return DeviceUtils.isEmulator
        }

        // Falls back to 25dp in pixels when the status_bar_height lookup throws, for example when
        // the identifier is 0.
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

        // The chooser lets the user pick a share target each time; the intent carries only plain
        // text.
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

        // sdkVersionName is a literal written here, while appVersionName is read from AppInfo.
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

        /** 安全区检测 */
        @JavascriptInterface
        fun checkSecurityZone() {
            // Running in GlobalScope moves the check off the bridge thread, and the check is not
            // cancelled when the dialog is dismissed.
            GlobalScope.launch {
                securityZoneCheck()
            }
        }

        /** 截图bridge */
        @JavascriptInterface
        fun screenshots() {
            // The bridge instance itself is the argument; like the security check, the capture
            // runs in GlobalScope, outside the dialog's lifetime.
            GlobalScope.launch {
                captureScreenshots(this@ExtendedJsBridge)
            }
        }
    }
}
