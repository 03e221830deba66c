/*
 * Tests TradingSDKManager and TradingSDKViewManager against a StubServer that also keeps files in
 * a temp folder. setUp builds a resumed Activity, points baseUrl at the server, runs initSDK
 * through answer() and registers game callbacks that push tagged strings into calls. Network
 * answers come back through InitCallback, and answer() idles the main looper until one arrives.
 * The view tests find the CommonWebView in the decor view and take its JS bridge from the shadow.
 * They check both what bridge calls do and the javascript: URLs sent back to the page.
 */
package com.hy.trading

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.hy.trading.callback.BackToSelectRoleCallback
import com.hy.trading.callback.BackToSelectServerCallback
import com.hy.trading.callback.InitCallback
import com.hy.trading.callback.ReceiverDataCallback
import com.hy.trading.callback.ScreenshotCallback
import com.hy.trading.callback.SecurityZoneCallback
import com.hy.trading.view.widget.CommonWebView
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdk.trading.view.TradingBaseDialog
import sdk.trading.view.TradingWebDialog
import sdk.trading.view.TradingWebDialogBase
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class TradingSDKTest {
    /**
     * Folder handed to the StubServer; uploads land under trading/oss/ in it, and the tests also
     * write their source files here.
     */
    private val folder = Files.createTempDirectory("trading").toFile()
    private val server = StubServer(0, folder)
    /**
     * Filled by the game callbacks and read by the tests in arrival order; a timed poll waits for
     * a callback that comes later.
     */
    private val calls = LinkedBlockingQueue<String>()
    private lateinit var activity: Activity
    private val views = TradingSDKViewManager()
    /**
     * Answer of the init made in setUp, checked by initThenAppParams.
     */
    private lateinit var initAnswer: Pair<Int?, String?>

    /** Answers of one call: (200, data JSON) or (code, message). */
    private class Answer : InitCallback {
        val queue = LinkedBlockingQueue<Pair<Int?, String?>>()
        override fun onSuccess(msg: String?) { queue.add(200 to msg) }
        override fun onError(code: Int?, msg: String?) { queue.add(code to msg) }
    }

    /** Makes the call and idles the main looper until its answer came. */
    private fun answer(call: (Answer) -> Unit): Pair<Int?, String?> {
        val answer = Answer()
        call(answer)
        val end = System.currentTimeMillis() + 10_000
        while (answer.queue.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // After ten seconds with no answer, poll() returns null and !! throws, failing the test.
        return answer.queue.poll()!!
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TradingSDKManager.baseUrl = server.url()
        // Each test starts after this init, made before the game callbacks are set.
        initAnswer = answer {
            TradingSDKManager.initSDK("id1", KEY, activity.packageName, activity, "{\"channel\":\"c1\"}", it, hashMapOf("serverId" to "s1"))
        }
        TradingSDKManager.backToSelectRoleCallback = object : BackToSelectRoleCallback {
            override fun selectGameRole(orderInfo: String) { calls.add("role:$orderInfo") }
        }
        TradingSDKManager.backToSelectServerCallback = object : BackToSelectServerCallback {
            override fun selectGameServer(orderInfo: String) { calls.add("server:$orderInfo") }
        }
        TradingSDKManager.receiverDataCallback = object : ReceiverDataCallback {
            override fun onHandleReceiverData(dataJson: String) { calls.add("data:$dataJson") }
        }
        TradingSDKManager.securityZoneCallback = object : SecurityZoneCallback {
            override fun isSecurityZone() { calls.add("zone") }
        }
        TradingSDKManager.screenshotCallback = object : ScreenshotCallback {
            override fun screenshotSuccess() { calls.add("screenshot") }
        }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun initThenAppParams() {
        assertEquals(200, initAnswer.first)
        // On success the message is the app params JSON: serverId comes from the map passed in,
        // and the extra JSON comes back as the string exJson.
        val params = JSONObject(initAnswer.second!!)
        assertEquals("s1", params.getString("serverId"))
        assertEquals("{\"channel\":\"c1\"}", params.getString("exJson"))
        // The body of the first /trading/app/params request is expected to hold KEY as appKey.
        assertEquals(KEY, JSONObject(server.received("/trading/app/params")[0].body()).getString("appKey"))
        val again = answer { TradingSDKManager.getAppParams("id1", KEY, activity.packageName, it) }
        assertEquals(activity.packageName, JSONObject(again.second!!).getString("packageName"))
        // the H5 data's AES uses the key from init
        assertEquals("{\"x\":1}", TradingSDKManager.decryptAES(TradingSDKManager.encryptAES("{\"x\":1}")!!))
    }

    @Test
    fun listingsPlacedAreListedByPageAndUnknownOrdersFail() {
        // Places three listings priced "100", "200" and "300", with the argument 1000L * n
        // differing for each one.
        val placed = (1..3).map { n ->
            val (code, data) = answer {
                TradingSDKManager.gameCurrencyGrounding(7, 1, 3, "S3", "", "", "${n}00", "r1", "Ann", 0, 40, null, 1000L * n, 2, it)
            }
            assertEquals(200, code)
            JSONObject(data!!)
        }
        assertEquals("300", placed[2].getString("price"))
        // The request body carries page 2, and of the 3 listings only the third comes back, as a
        // page of two leaves it.
        val (code, data) = answer {
            TradingSDKManager.getCommodityList(7, 1, "r1", null, null, 2, 2, "", "", "", 3, "", it)
        }
        assertEquals(200, code)
        val page = JSONObject(data!!)
        assertEquals(3, page.getInt("total"))
        assertEquals(placed[2].toString(), page.getJSONArray("list").getJSONObject(0).toString())
        assertEquals(1, page.getJSONArray("list").length())
        assertEquals(2, JSONObject(server.received("/trading/commodity/list")[0].body()).getInt("page"))

        // An unknown commodity id, 99, comes back through onError as 404 with the server's
        // message.
        assertEquals(404 to "commodity 99 not found", answer {
            TradingSDKManager.placeOrder(99, 7, "r1", "Ann", "40", "S3", 3, it)
        })
    }

    /**
     * Depth-first search of the view tree for the first CommonWebView; it returns null once the
     * dialog is gone, which tells an open view from a closed one.
     */
    private fun webView(): CommonWebView? = find(activity.window.decorView)
    private fun find(v: View): CommonWebView? = v as? CommonWebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    private fun lastScript(web: CommonWebView) = shadowOf(web).lastEvaluatedJavascript

    /** Idles the main looper until the page was sent [script]. */
    private fun awaitScript(web: CommonWebView, script: String) {
        val end = System.currentTimeMillis() + 10_000
        while (lastScript(web) != script && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // On timeout this assertion reports the last script that was seen.
        assertEquals(script, lastScript(web))
    }

    /** The methods both bridges have, called as the page calls them (closeView last). */
    private fun commonBridge(web: CommonWebView, js: Any, dismissesOnBack: Boolean) {
        // Calls bridge methods by reflection, using the first public method with that name, so the
        // same steps run on both bridge classes.
        val m = { name: String, args: Array<Any> -> js.javaClass.methods.first { it.name == name }.invoke(js, *args) }
        // The mask is the second child of the WebView's parent, and the input bar is the third
        // child one level up, so these lookups follow the dialog's layout.
        val mask = (web.parent as ViewGroup).getChildAt(1)
        m("startMaskView", arrayOf())
        assertEquals(View.VISIBLE, mask.visibility)
        m("clearMaskView", arrayOf())
        assertEquals(View.GONE, mask.visibility)
        views.setGameInfoJson("{\"role\":\"r1\"}")
        assertEquals("{\"role\":\"r1\"}", m("getGameInfoJson", arrayOf()))
        // The Robolectric device is expected not to count as an emulator.
        assertFalse(m("isEmulator", arrayOf()) as Boolean)
        assertTrue(m("getPhoneStatusBarHeight", arrayOf()) as Int > 0)
        assertEquals(activity.packageName, JSONObject(m("getDeviceInfo", arrayOf()) as String).getString("packageName"))
        assertEquals("1.7.5", JSONObject(m("getVersionName", arrayOf()) as String).getString("sdkVersionName"))
        assertEquals("id1", JSONObject(m("getGameAppID", arrayOf()) as String).getString("appId"))
        // phoneShare is expected to start a chooser that wraps a text intent holding the shared
        // string.
        m("phoneShare", arrayOf("look"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("look", (chooser.getParcelableExtra(Intent.EXTRA_INTENT) as Intent?)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Clicking the bar's button sends the edited text, together with the second argument, back
        // to the page as getInputText.
        m("showInputView", arrayOf("old", "nick"))
        val bar = (web.parent.parent as ViewGroup).getChildAt(2) as ViewGroup
        (bar.getChildAt(0) as EditText).setText("new")
        (bar.getChildAt(1) as Button).performClick()
        assertEquals("javascript:getInputText(\"new\", \"nick\")", lastScript(web))
        m("backToSelectServer", arrayOf("o2"))
        m("sendDataToGame", arrayOf("{\"a\":1}", false))
        // A plain poll with no wait requires both callbacks to have run before the bridge calls
        // returned.
        assertEquals(listOf("server:o2", "data:{\"a\":1}"), listOf(calls.poll(), calls.poll()))
        // By now the trading view is closed and the back-to view is still shown, and
        // dismissesOnBack says which to expect; the calls after it still reach the game callbacks.
        assertEquals(!dismissesOnBack, webView() != null)
        m("backToSelectRole", arrayOf("o1"))
        assertEquals("role:o1", calls.poll())
        // closeView comes last because the lookup after it must find no view.
        m("closeView", arrayOf())
        assertEquals(null, webView())
    }

    @Test
    fun tradingViewOpensClosesAndItsBridgeDoesItsJobs() {
        views.showTradingView(activity)
        val web = webView()!!
        // The H5 index is loaded from baseUrl, with appId taken from init.
        assertEquals(server.url() + "/trading/h5/index.html?appId=id1", shadowOf(web).lastLoadedUrl)
        val js = shadowOf(web).getJavascriptInterface(TradingBaseDialog.JS_BRIDGE) as TradingWebDialogBase.ExtendedJsBridge

        // A missing file gives getUploadStatus(false), and no PUT reaches the server.
        js.putFileToAliYun(File(folder, "none.png").path, server.url() + "/trading/oss/put?key=none.png")
        awaitScript(web, "javascript:getUploadStatus(false)")
        val file = File(folder, "shot.png").apply { writeText("picture") }
        // The server stores the PUT body under folder/trading/oss/, named by the key query.
        js.putFileToAliYun(file.path, server.url() + "/trading/oss/put?key=a.png")
        awaitScript(web, "javascript:getUploadStatus(true)")
        assertEquals("picture", File(folder, "trading/oss/a.png").readText())
        assertEquals(1, server.received("/trading/oss/put").size) // none for the missing file

        // Bad arguments are rejected with a toast, and the video call also sends
        // getUploadVideoStatus(false) to the page straight away.
        js.uploadMultipleImage(0)
        assertEquals("选择图片参数异常", ShadowToast.getTextOfLatestToast())
        js.uploadVideoToAliYun(1, "")
        assertEquals("上传视频参数异常", ShadowToast.getTextOfLatestToast())
        assertEquals("javascript:getUploadVideoStatus(false)", lastScript(web))
        // the page calls on its own thread: the answer reaches the WebView on the main thread
        Thread { js.putFileToAliYun("", server.url() + "/trading/oss/put?key=a.png") }.apply { start(); join() }
        // Right after join the last script is still the video one, because the answer appears only
        // when the main looper is idled.
        assertEquals("javascript:getUploadVideoStatus(false)", lastScript(web))
        awaitScript(web, "javascript:getUploadStatus(false)")

        js.checkSecurityZone()
        // A timed poll lets the callback arrive later; the game's reply then reaches the page as
        // getIsGameSecurityZone.
        assertEquals("zone", calls.poll(5, TimeUnit.SECONDS))
        views.setIsGameSecurityZone(true)
        assertEquals("javascript:getIsGameSecurityZone(true)", lastScript(web))
        js.screenshots()
        assertEquals("screenshot", calls.poll(5, TimeUnit.SECONDS))
        // The screenshot string is passed to the page unchanged, in quotes.
        views.setGameScreenshot("c2hvdA==")
        assertEquals("javascript:getGameScreenshot(\"c2hvdA==\")", lastScript(web))

        // The trading view is expected to be closed by the back step.
        commonBridge(web, js, true)
        js.gotoBrowser("https://pay.example/a")
        assertEquals("https://pay.example/a", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(activity.application).checkActivities(true) // no app opens the next address
        // With activities checked, starting an intent no app resolves would throw, so the test
        // passes only if gotoBrowser copes with that.
        js.gotoBrowser("nothing://pay")
    }

    @Test
    fun backToViewOpensClosesAndItsBridgeDoesItsJobs() {
        // The login values reach the page as JSON through getGameLoginSuccessTimes; only uid is
        // checked.
        TradingSDKManager.setLoginSuccessTimes(1700000000L, 7L, "u1")
        views.showBackToView(activity)
        val web = webView()!!
        val js = shadowOf(web).getJavascriptInterface(TradingBaseDialog.JS_BRIDGE) as TradingWebDialog.JsBridge
        assertEquals("u1", JSONObject(js.getGameLoginSuccessTimes()).getString("uid"))
        views.sendDataToH5("{\"b\":2}")
        // Data for the page is sent as a quoted JS string, with its inner quotes escaped.
        assertEquals("javascript:getDataFromGame(\"{\\\"b\\\":2}\")", lastScript(web))
        commonBridge(web, js, false)

        // Reopened and closed through the manager to check that dismissBackToView removes the
        // view.
        views.showBackToView(activity)
        views.dismissBackToView()
        assertEquals(null, webView())
    }

    companion object {
        /**
         * Passed to initSDK in setUp and expected back as appKey in the params request.
         */
        const val KEY = "0123456789abcdef"
    }
}
