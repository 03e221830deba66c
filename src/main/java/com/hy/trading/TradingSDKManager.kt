/*
 * Wraps the trading server's API. Each public job method turns its arguments into name/value pairs
 * and passes them to call (a JSON body) or upload (a multipart form). Both go through send, which
 * builds a one-off request aimed at baseUrl plus the path, with a "token" header once a login has
 * stored one. Three pieces of state are shared: token is set by login and cleared by loginOut;
 * appParams is filled by the params calls; GameConfig.appKey, set at init, is the AES key of
 * encryptAES and decryptAES. Image and video picking runs through a headless fragment that copies
 * the picked content into cache files before a page sees it.
 */
package com.hy.trading

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hy.trading.callback.BackToSelectRoleCallback
import com.hy.trading.callback.BackToSelectServerCallback
import com.hy.trading.callback.BaseCallback
import com.hy.trading.callback.InitCallback
import com.hy.trading.callback.ReceiverDataCallback
import com.hy.trading.callback.ScreenshotCallback
import com.hy.trading.callback.SecurityZoneCallback
import com.hy.trading.callback.SendSmsCallback
import com.hy.trading.user.bean.LoginDataBean
import com.hy.trading.user.bean.UserDataBean
import com.hy.trading.user.callback.CheckAuthenticationCallback
import com.hy.trading.user.callback.LoginCallback
import com.hy.trading.user.callback.LoginOutCallback
import com.hy.trading.user.callback.UserAuthenticationCallback
import com.hy.trading.user.callback.UserInfoCallback
import com.hy.trading.view.widget.CommonWebView
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import sdk.trading.base.net.callback.UploadCallback
import sdk.trading.base.util.AppInfo
import sdk.trading.base.util.GameConfig
import sdk.trading.upload.FileUploader

/**
 * The trading SDK: init against the trading server, then one call a job, each sending its arguments to one
 * path under [baseUrl] and handing the answer's data (JSON text) to onSuccess, or its code and message to onError.
 */
object TradingSDKManager {
    /** The trading server; runs and tests point it at the stand-in server. */
    @JvmField
    var baseUrl = "https://trading.example.com"

    /**
     * Hooks the host assigns for other parts of the SDK; nothing in this object reads them.
     */
    var screenshotCallback: ScreenshotCallback? = null
    var backToSelectRoleCallback: BackToSelectRoleCallback? = null
    var backToSelectServerCallback: BackToSelectServerCallback? = null
    var securityZoneCallback: SecurityZoneCallback? = null
    var receiverDataCallback: ReceiverDataCallback? = null

    /** The game's last login ({"time","gameId","uid"}), read by the back-to page. */
    var gameLoginSuccessTimes = ""
        /**
         * Written only by setLoginSuccessTimes, and stays "" until the game reports a login.
         */
        private set
    var sdkReportDataJson: String? = null
        /**
         * Null until setSDKReportDataJson stores the host's text.
         */
        private set

    /** The app params that init fetched (the pages' URLs among them). */
    var appParams: JSONObject? = null
        /**
         * Replaced on every successful params call from initSDK or getAppParams. If those fail it
         * stays as it was, and stays null when none has succeeded yet.
         */
        private set
    /**
     * Set from LoginDataBean.token by login, cleared by loginOut, and sent as the "token" header
     * by send while it is not null.
     */
    private var token: String? = null

    /**
     * Gives "" both before params are fetched and for a name the params lack, since optString
     * defaults to "".
     */
    internal fun appParam(name: String): String = appParams?.optString(name) ?: ""

    /**
     * The extra initParams are spread after the fixed pairs. toMap keeps the last value for a key,
     * so an initParams entry "appId" replaces the appId argument in the body.
     */
    fun initSDK(appId: String, appKey: String, packageName: String, activity: Activity, exJsonStr: String,
                callback: InitCallback, initParams: Map<String, Any?>) {
        // GameConfig is set before the request goes out, so the AES helpers use this key even if
        // the params call fails.
        GameConfig.appId = appId
        GameConfig.appKey = appKey
        // The version comes from the activity's own package, not from the packageName argument.
        AppInfo.appVersionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // onData runs before the callback's onSuccess, so appParams is already set when the host
        // hears of success.
        call("/trading/app/params", callback, "appId" to appId, "appKey" to appKey, "packageName" to packageName,
            "exJson" to exJsonStr, *initParams.map { it.key to it.value }.toTypedArray()) { appParams = JSONObject(it) }
    }

    /**
     * Same request as initSDK, without the version, exJson or extra params.
     */
    fun getAppParams(appId: String, appKey: String, packageName: String, callback: InitCallback) {
        GameConfig.appId = appId
        GameConfig.appKey = appKey
        call("/trading/app/params", callback, "appId" to appId, "appKey" to appKey, "packageName" to packageName) { appParams = JSONObject(it) }
    }

    fun setLoginSuccessTimes(time: Long, gameId: Long, uid: String) {
        // For example time 5000, gameId 12 and uid "u1" store
        // {"time":5000,"gameId":12,"uid":"u1"}.
        gameLoginSuccessTimes = JSONObject().put("time", time).put("gameId", gameId).put("uid", uid).toString()
    }

    fun setSDKReportDataJson(json: String) {
        // The text is stored as given, without parsing.
        sdkReportDataJson = json
    }

    // account
    fun gameTokenLogin(gameId: Long, gameToken: String, serverId: String, callback: LoginCallback) =
        login("/trading/user/login", callback, "gameId" to gameId, "gameToken" to gameToken, "serverId" to serverId)
    /**
     * Like gameTokenLogin, a success replaces the stored token with the one in the answer.
     */
    fun gamePhoneLoginWithGameToken(gameId: Long, phone: String, code: String, gameToken: String, serverId: String, callback: LoginCallback) =
        login("/trading/user/phoneLogin", callback, "gameId" to gameId, "phone" to phone, "code" to code, "gameToken" to gameToken, "serverId" to serverId)
    /**
     * The two SMS calls differ only in path; success hands the answer's data text to onSuccess.
     */
    fun sendSmsForPhoneLogin(phone: String, callback: SendSmsCallback) = call("/trading/sms/login", callback, "phone" to phone)
    fun sendSmsForVerifyCode(phone: String, callback: SendSmsCallback) = call("/trading/sms/verify", callback, "phone" to phone)
    /**
     * A missing "isVerify" reads as false through optBoolean. checkSuccess runs first, then
     * onSuccess with the same data text.
     */
    fun checkAuthentication(callback: CheckAuthenticationCallback) =
        call("/trading/user/checkAuth", callback) { callback.checkSuccess(JSONObject(it).optBoolean("isVerify")) }
    /**
     * The two local paths are sent as file parts "front" and "back". Any success reports true, and
     * a failure goes only to onError.
     */
    fun userAuthentication(frontImg: String, secondSideImg: String, callback: UserAuthenticationCallback) =
        upload("/trading/user/auth", callback, mapOf("front" to frontImg, "back" to secondSideImg)) { callback.authenticationSuccess(true) }
    /**
     * The data text is parsed with Gson into UserDataBean before userInfoSuccess is called.
     */
    fun getUserInfo(callback: UserInfoCallback) =
        call("/trading/user/info", callback) { callback.userInfoSuccess(gson(it, UserDataBean::class.java)) }
    /**
     * The token is cleared only on success; a failed logout keeps sending the old header.
     */
    fun loginOut(callback: LoginOutCallback) = call("/trading/user/logout", callback) { token = null; callback.loginOutSuccess(true) }
    fun checkUser(account: Long, callback: BaseCallback) = call("/trading/user/check", callback, "account" to account)
    fun roleInfo(roleName: String, serverId: Long, gameId: Long, callback: BaseCallback) =
        call("/trading/role/info", callback, "roleName" to roleName, "serverId" to serverId, "gameId" to gameId)
    fun checkConsignmentSwitch(gameId: Long, serverId: Long, callback: BaseCallback) =
        call("/trading/consignment/check", callback, "gameId" to gameId, "serverId" to serverId)
    fun verifyCodeOpenConsignmentSwitch(code: String, gameId: Long, gameToken: String, serverId: Long, callback: BaseCallback) =
        call("/trading/consignment/open", callback, "code" to code, "gameId" to gameId, "gameToken" to gameToken, "serverId" to serverId)
    /**
     * Sends an empty JSON object. The token header, when set, is its only other input; getTradeId
     * below does the same.
     */
    fun userMoneyBalance(callback: BaseCallback) = call("/trading/user/balance", callback)
    fun getTradeId(callback: BaseCallback) = call("/trading/user/tradeId", callback)

    // commodities
    fun getCommodityList(gameId: Long, type: Int, roleId: String, roleType: Int?, coinConfigId: Long?, page: Int, pagenum: Int,
                         orderPrice: String?, orderLevel: String?, orderCoinNum: String?, serverId: Long, roleName: String?, callback: BaseCallback) =
        call("/trading/commodity/list", callback, "gameId" to gameId, "type" to type, "roleId" to roleId, "roleType" to roleType,
            "coinConfigId" to coinConfigId, "page" to page, "pagenum" to pagenum, "orderPrice" to orderPrice, "orderLevel" to orderLevel,
            "orderCoinNum" to orderCoinNum, "serverId" to serverId, "roleName" to roleName)
    fun getCommodityInfo(commodityId: Long, callback: BaseCallback) = call("/trading/commodity/info", callback, "id" to commodityId)
    /**
     * Null type or orderPrice are left out of the body by call's filter rather than sent as JSON
     * null.
     */
    fun targetMineCommodity(gameId: Long, uid: String, page: Int, pagenum: Int, roleId: String, serverId: Long, type: Int?, orderPrice: String?, callback: BaseCallback) =
        call("/trading/commodity/target", callback, "gameId" to gameId, "uid" to uid, "page" to page, "pagenum" to pagenum,
            "roleId" to roleId, "serverId" to serverId, "type" to type, "orderPrice" to orderPrice)
    fun commodityList(uid: String, gameId: Long, page: Int, pagenum: Int, serverId: Long, roleId: String, callback: BaseCallback) =
        call("/trading/commodity/mine", callback, "uid" to uid, "gameId" to gameId, "page" to page, "pagenum" to pagenum, "serverId" to serverId, "roleId" to roleId)
    fun saleCurrencyList(callback: BaseCallback) = call("/trading/commodity/currencies", callback)
    fun sellConfig(callback: BaseCallback) = call("/trading/commodity/sellConfig", callback)
    /**
     * A null targetRoleName is left out of the body. The price travels as the caller's string.
     */
    fun gameCurrencyGrounding(gameId: Long, tradeType: Int, serverId: Long, serverName: String, title: String, describe: String, price: String,
                              roleId: String, roleName: String, roleSex: Int, roleLevel: Long, targetRoleName: String?, coinNum: Long, coinId: Long,
                              callback: BaseCallback) =
        call("/trading/commodity/sellCoin", callback, "gameId" to gameId, "tradeType" to tradeType, "serverId" to serverId,
            "serverName" to serverName, "title" to title, "describe" to describe, "price" to price, "roleId" to roleId, "roleName" to roleName,
            "roleSex" to roleSex, "roleLevel" to roleLevel, "targetRoleName" to targetRoleName, "coinNum" to coinNum, "coinId" to coinId)
    /**
     * Shares role() with gameRoleGrounding, so the check and the listing send the same sixteen
     * role fields.
     */
    fun publishAccountCheck(ability: Int, gameId: Long, tradeType: Int, serverId: Long, serverName: String, price: String, roleId: String,
                            roleName: String, roleSex: Int, vip: Int, roleLevel: Long, targetAccount: Long?, roleType: Int, title: String,
                            describe: String, newVersion: Int, callback: BaseCallback) =
        call("/trading/commodity/sellRoleCheck", callback, *role(ability, gameId, tradeType, serverId, serverName, price, roleId, roleName,
            roleSex, vip, roleLevel, targetAccount, roleType, title, describe, newVersion))
    /**
     * Null hero arrays, like a null targetAccount, are dropped from the body; the other arrays are
     * always sent.
     */
    fun gameRoleGrounding(ability: Int, gameId: Long, tradeType: Int, serverId: Long, serverName: String, price: String, roleId: String,
                          roleName: String, roleSex: Int, vip: Int, roleLevel: Long, targetAccount: Long?, roleType: Int, title: String,
                          describe: String, newVersion: Int, equip: Array<String>, clothes: Array<String>, bag: Array<String>,
                          status: Array<String>, attribute: Array<String>, skill: Array<String>, titles: Array<String>,
                          warehouse: Array<String>, heroAttribute: Array<String>?, heroClothes: Array<String>?, heroBag: Array<String>?,
                          heroStatus: Array<String>?, heroEquip: Array<String>?, heroSkill: Array<String>?, heroTitle: Array<String>?,
                          callback: BaseCallback) =
        call("/trading/commodity/sellRole", callback, *role(ability, gameId, tradeType, serverId, serverName, price, roleId, roleName,
            roleSex, vip, roleLevel, targetAccount, roleType, title, describe, newVersion), "equip" to equip, "clothes" to clothes,
            "bag" to bag, "status" to status, "attribute" to attribute, "skill" to skill, "titles" to titles, "warehouse" to warehouse,
            "heroAttribute" to heroAttribute, "heroClothes" to heroClothes, "heroBag" to heroBag, "heroStatus" to heroStatus,
            "heroEquip" to heroEquip, "heroSkill" to heroSkill, "heroTitle" to heroTitle)
    /**
     * One file part "file" from the local path, plus position and roleId as form fields. Unlike
     * call, null values are not filtered here.
     */
    fun uploadFile(position: String, roleId: String, path: String, callback: BaseCallback) =
        upload("/trading/commodity/image", callback, mapOf("file" to path), "position" to position, "roleId" to roleId)
    fun onShelf(id: Long, callback: BaseCallback) = call("/trading/commodity/onShelf", callback, "id" to id)
    fun offShelf(id: Long, callback: BaseCallback) = call("/trading/commodity/offShelf", callback, "id" to id)
    /**
     * The price here is an Int, while the listing methods take it as a string.
     */
    fun modifyPrice(id: Long, price: Int, callback: BaseCallback) = call("/trading/commodity/price", callback, "id" to id, "price" to price)
    /**
     * Takes back by commodity id; takeBackRole below takes back by role id instead.
     */
    fun takeBackCommodity(commodityId: Long, callback: BaseCallback) = call("/trading/commodity/takeBack", callback, "id" to commodityId)
    fun takeBackRole(roleId: String, callback: BaseCallback) = call("/trading/commodity/takeBackRole", callback, "roleId" to roleId)
    fun onShelfTimeLimit(callback: BaseCallback) = call("/trading/commodity/shelfLimit", callback)

    // orders
    fun placeOrder(commodityId: Long, gameId: Long, roleId: String, roleName: String, roleLevel: String, serverName: String, serverId: Long,
                   callback: BaseCallback) =
        call("/trading/order/place", callback, "commodityId" to commodityId, "gameId" to gameId, "roleId" to roleId,
            "roleName" to roleName, "roleLevel" to roleLevel, "serverName" to serverName, "serverId" to serverId)
    fun cancelOrder(orderId: String, callback: BaseCallback) = call("/trading/order/cancel", callback, "orderId" to orderId)
    fun payOrder(orderId: String, sdkTradeId: String, callback: BaseCallback) =
        call("/trading/order/pay", callback, "orderId" to orderId, "sdkTradeId" to sdkTradeId)
    /**
     * orderStatus takes a Long order id, while cancelOrder and payOrder take a string.
     */
    fun orderStatus(orderId: Long, callback: BaseCallback) = call("/trading/order/status", callback, "orderId" to orderId)
    /**
     * A null orderLevel is left out of the body.
     */
    fun getFinishOrderList(page: Int, pagenum: Int, roleId: String, roleType: Int, orderLevel: String?, callback: BaseCallback) =
        call("/trading/order/finished", callback, "page" to page, "pagenum" to pagenum, "roleId" to roleId, "roleType" to roleType, "orderLevel" to orderLevel)
    /**
     * The caller's params follow the fixed pairs, so a params key "orderId" overrides the orderId
     * argument.
     */
    fun itemConfirm(operationCode: String, orderId: Int, callback: BaseCallback, params: Map<String, Any?>) =
        call("/trading/item/confirm", callback, "operationCode" to operationCode, "orderId" to orderId, *params.toList().toTypedArray())
    /**
     * Same body layout and override order as itemConfirm, sent to the reject path.
     */
    fun itemReject(operationCode: String, orderId: Int, callback: BaseCallback, params: Map<String, Any?>) =
        call("/trading/item/reject", callback, "operationCode" to operationCode, "orderId" to orderId, *params.toList().toTypedArray())

    // extract (withdrawal)
    fun extractAccountInfo(callback: BaseCallback) = call("/trading/extract/account", callback)
    /**
     * No parameters; the answer's data text goes to onSuccess.
     */
    fun extractConfig(callback: BaseCallback) = call("/trading/extract/config", callback)
    fun extractRedPoint(callback: BaseCallback) = call("/trading/extract/redPoint", callback)
    /**
     * The amount is sent as a whole Long number.
     */
    fun extractApplyFor(account: String, platform: String, amount: Long, gameId: Long, serverId: Long, callback: BaseCallback) =
        call("/trading/extract/apply", callback, "account" to account, "platform" to platform, "amount" to amount, "gameId" to gameId, "serverId" to serverId)
    fun extractRecordList(page: Int, pagenum: Int, callback: BaseCallback) =
        call("/trading/extract/records", callback, "page" to page, "pagenum" to pagenum)
    /**
     * Record detail and cancel take an Int and a Long id respectively, each sent as "id".
     */
    fun extractRecordDetails(id: Int, callback: BaseCallback) = call("/trading/extract/record", callback, "id" to id)
    fun cancelExtractApplyFor(id: Long, callback: BaseCallback) = call("/trading/extract/cancel", callback, "id" to id)

    // feedback
    fun userFeedBackTypeList(callback: BaseCallback) = call("/trading/feedback/types", callback)
    /**
     * typeId is a string here; the type list itself comes from userFeedBackTypeList.
     */
    fun userFeedBack(typeId: String, content: String, callback: BaseCallback) =
        call("/trading/feedback/add", callback, "typeId" to typeId, "content" to content)
    fun faqList(keyword: String, callback: BaseCallback) = call("/trading/feedback/faq", callback, "keyword" to keyword)

    /**
     * Returns the sixteen shared listing pairs as an array, so callers can spread them with * into
     * call's vararg.
     */
    private fun role(ability: Int, gameId: Long, tradeType: Int, serverId: Long, serverName: String, price: String, roleId: String,
                     roleName: String, roleSex: Int, vip: Int, roleLevel: Long, targetAccount: Long?, roleType: Int, title: String,
                     describe: String, newVersion: Int) = arrayOf<Pair<String, Any?>>("ability" to ability, "gameId" to gameId,
        "tradeType" to tradeType, "serverId" to serverId, "serverName" to serverName, "price" to price, "roleId" to roleId,
        "roleName" to roleName, "roleSex" to roleSex, "vip" to vip, "roleLevel" to roleLevel, "targetAccount" to targetAccount,
        "roleType" to roleType, "title" to title, "describe" to describe, "newVersion" to newVersion)

    /**
     * The token is stored before loginSuccess, so calls the host makes from inside loginSuccess
     * already carry the header.
     */
    private fun login(path: String, callback: LoginCallback, vararg params: Pair<String, Any?>) = call(path, callback, *params) {
        val bean = gson(it, LoginDataBean::class.java)
        token = bean.token
        callback.loginSuccess(bean)
    }

    /** H5 data encrypted with the app key from init (AES/ECB/PKCS5Padding, Base64). */
    fun encryptAES(content: String): String? = try {
        // The content is encoded as UTF-8 and the output is one line of Base64. AES takes only 16,
        // 24 or 32 byte keys, so an appKey of another byte length, or none, makes init throw and
        // the method return null.
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray()), Base64.NO_WRAP)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * The input must decode as Base64 with the same key. A wrong key, bad padding or bad Base64
     * gives null.
     */
    fun decryptAES(content: String): String? = try {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP)))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * A new Cipher is made for every call, so no instance is shared between threads. The key bytes
     * are appKey as is, not padded.
     */
    private fun cipher(mode: Int) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(GameConfig.appKey.orEmpty().toByteArray(), "AES")) }

    /** System picker for up to [maxPic] images; their local paths go to the page's getMultipleImage([paths]). */
    fun pickMultipleImage(maxPic: Int, activity: Activity, webView: CommonWebView) {
        // EXTRA_ALLOW_MULTIPLE only allows multi-select; the limit comes later through take. For
        // example, with maxPic 3 and five images picked, only the first three paths reach the
        // page, though all five are copied to cache.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPic > 1)
        // This callback runs on an IO thread, so the script call is posted to the web view's
        // thread.
        pick(activity, intent) { files ->
            webView.post { webView.evaluateJavascript("javascript:getMultipleImage(${JSONArray(files.take(maxPic).map { it.path })})", null) }
        }
    }

    /** System picker for one video, put to [signedUrl]; the page's getUploadVideoStatus(true|false) tells the result. */
    fun pickSingleVideo(activity: Activity, maxPic: Int, signedUrl: String, webView: CommonWebView) {
        // Only the first picked file is uploaded; a cancelled or empty pick reports false.
        pick(activity, Intent(Intent.ACTION_GET_CONTENT).setType("video/*")) { files ->
            val status = { ok: Boolean -> webView.post { webView.evaluateJavascript("javascript:getUploadVideoStatus($ok)", null) } }
            // The signed URL and callback are set on the uploader before upload starts.
            if (files.isEmpty()) status(false) else FileUploader().apply {
                this.signedUrl = signedUrl
                this.callback = object : UploadCallback {
                    override fun onRequestSuccess(data: Any) { status(true) }
                    override fun onRequestDefeat(data: ResponseBean<Any>) { status(false) }
                }
            }.upload(files[0])
        }
    }

    /**
     * Each picked Uri is copied to a new cache file named with the current time and its index, so
     * files within one batch never collide.
     */
    private fun pick(activity: Activity, intent: Intent, onPicked: (List<File>) -> Unit) {
        val fragment = PickerFragment()
        fragment.onPicked = { uris ->
            GlobalScope.launch(Dispatchers.IO) {
                // The copying runs on the IO dispatcher, and onPicked is called on that thread; a
                // cancelled pick calls it with an empty list.
                onPicked(uris.mapIndexed { i, uri ->
                    File(activity.cacheDir, "trading_pick_${System.currentTimeMillis()}_$i").also { file ->
                        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                })
            }
        }
        // commitNow attaches the fragment at once. startActivityForResult on a fragment needs it
        // attached, which an asynchronous commit would not yet have done.
        activity.fragmentManager.beginTransaction().add(fragment, "trading_picker").commitNow()
        // The request code is not checked in onActivityResult, since this fragment starts only
        // this one activity.
        fragment.startActivityForResult(intent, 1)
    }

    /** Sends [params] (nulls left out) as JSON to [path]; the answer's data as JSON text goes to [onData], then to onSuccess. */
    private fun call(path: String, callback: BaseCallback?, vararg params: Pair<String, Any?>, onData: (String) -> Unit = {}) =
        send(path, callback, onData) { sendPostJsonRequest(params.filter { it.second != null }.toMap()) }

    /** As [call], as a multipart form with the local [files] (part name to path). */
    private fun upload(path: String, callback: BaseCallback?, files: Map<String, String>, vararg params: Pair<String, Any?>, onData: (String) -> Unit = {}) =
        send(path, callback, onData) { sendFilePostRequest(params.toMap() + files.mapValues { File(it.value) }) }

    /**
     * A new anonymous request is built per call. baseUrl is read when the request asks for it, so
     * changing it affects later calls.
     */
    private fun send(path: String, callback: BaseCallback?, onData: (String) -> Unit, how: AbsBaseRequest.() -> Unit) {
        val request = object : AbsBaseRequest() {
            override fun setBaseUrl() = baseUrl
            override fun setUrl() = path
            // Returns no header map before a login, otherwise one "token" header.
            override fun addRequestHeaders() = token?.let { mutableMapOf("token" to it) }
        }
        // Keeping data as a JsonElement passes any shape through: an object gives its JSON text, a
        // string gives quoted text, and a null data gives "".
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<JsonElement>>() {
            override fun onRequestSuccess(data: ResponseBean<JsonElement>?) {
                val json = data?.data?.toString() ?: ""
                // onData runs first so token or appParams are updated before the host's onSuccess
                // sees the data.
                onData(json)
                callback?.onSuccess(json)
            }

            // onData does not run on failure, so token and appParams keep their old values.
            override fun onRequestDefeat(data: ResponseBean<*>) {
                callback?.onError(data.code, data.msg)
            }
        })
        // how is the body style chosen by call or upload, run on the request after the callback is
        // attached.
        request.how()
    }

    /**
     * A new Gson is created for each parse.
     */
    private fun <T> gson(json: String, type: Class<T>): T = Gson().fromJson(json, type)

    /** Headless fragment that receives the system picker's result. */
    class PickerFragment : Fragment() {
        // Set by pick before the fragment is added.
        internal var onPicked: ((List<Uri>) -> Unit)? = null

        @Deprecated("framework fragment")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // clipData holds the items of a multi-select; otherwise the single data Uri is used. A
            // result that is not OK gives an empty list.
            val uris = mutableListOf<Uri>()
            val clip = data?.clipData
            if (resultCode == Activity.RESULT_OK) {
                if (clip != null) for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) else data?.data?.let { uris.add(it) }
            }
            // The fragment removes itself before handing on the result. commitAllowingStateLoss
            // lets the removal go through even if the activity's state was already saved.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            onPicked?.invoke(uris)
        }
    }
}
