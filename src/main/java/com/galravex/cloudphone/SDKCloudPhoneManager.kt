/*
 * Runs a cloud-phone session inside a game Activity. init stores the Activity, starts the
 * statistics SDK, reads an asset config and posts a channel login. A successful login leads to an
 * online-time check: the server's answer either initialises the cloud SDK at once or starts minute
 * timers that add up online time and check again later. After the cloud SDK reports init code 200,
 * the float popup is shown, and checkStartCloudApp stores the client credentials and starts the
 * cloud app with its own float, loading and dialog UI. Shared state lives in CloudPhoneSession and
 * in this object's fields; statistics events raised before the statistics SDK is ready wait in
 * unReportMap until its success callback sends them.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Size
import android.view.Gravity
import android.view.View

import com.sq.sdk.cloudgame.BusinessInfo
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.CloudSdkSuper
import com.sq.sdk.cloudgame.CloudType
import com.sq.sdk.cloudgame.DialogUIConfig
import com.sq.sdk.cloudgame.FloatUIConfig
import com.sq.sdk.cloudgame.ICloudSdkApi
import com.sq.sdk.cloudgame.ICloudSdkListener
import com.sq.sdk.cloudgame.IFloatUIEventListener
import com.sq.sdk.cloudgame.ISdkInitListener
import com.sq.sdk.cloudgame.LoadingUIConfig
import com.sq.sdk.cloudgame.SdkConfig
import com.sq.sdk.cloudgame.StartConfig
import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.bean.SDKOnlineTimeResultBean
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import com.galravex.cloudphone.callback.SendDataToSDKCallback
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.cloudphone.view.CustomizeLoadingView
import com.galravex.cloudphone.view.DialogHolderClickCallback
import com.galravex.cloudphone.view.PortraitFullPop
import com.galravex.cloudphone.view.RestartDeviceDialogHolder
import com.galravex.cloudphone.view.StopCloudPhoneDialogHolder
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.StatisManager
import com.galravex.statistics.listener.IInitCallback

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import xq_d.xq_d.xq_d.DimenUtils

import xq_e.xq_d.xq_d.ImageLoader
import xq_e.xq_d.xq_d.Target
import xq_e.xq_d.xq_d.m.ImageTaskConfig

import xq_e.xq_e.xq_d.xq_e.AppInfoCache
import xq_e.xq_e.xq_d.xq_e.CloudPhoneDialogs
import xq_e.xq_e.xq_d.xq_e.CloudPhoneSession

import xq_e.xq_e.xq_d.xq_d.ChannelFormRequest
import xq_e.xq_e.xq_d.xq_d.ChannelJsonRequest
import xq_e.xq_e.xq_d.xq_d.OnlineTimeCheckRequest
import xq_e.xq_e.xq_d.xq_d.OnlineTimeQueryRequest
import xq_e.xq_e.xq_d.xq_d.SendDataRequest

/**
 * As a Kotlin object it has one instance per process, so every field below is shared by all
 * callers, by the Timer threads that the timer methods start and by the cloud and statistics SDK
 * callbacks.
 */
object SDKCloudPhoneManager {

    /**
     * cloud sdk 初始化是否成功
     */
    private var initSuccess = false

    /**
     * Set to true only in initSDKConfigure's success callback and to false in its error callback.
     * eventDataReport and init's login callbacks read it to decide whether an event is sent now or
     * kept for later.
     */
    private var SDKConfigure_inited = false

    /**
     * 设置数据上报的用户id
     */
    internal fun setDataReportUserId() {
        // Does nothing until init's login has stored a result. The uid goes through getUnknownStr,
        // so a null or empty uid is sent as the placeholder "未知".
        val sdkLoginResultBean = CloudPhoneSession.loginResult
        if (null != sdkLoginResultBean) {
            StatisManager.setUserId(getUnknownStr(sdkLoginResultBean.uid), statisticsAppId)
        }
    }

    /**
     * 保存云机凭证后启动云机
     */
    fun checkStartCloudApp(userId: String, userPhoneId: String, bindStatus: Int, instanceId: String,
                           deviceName: String, deviceId: String, regionId: Long, domainName: String,
                           clientToken: String, clientSecretKey: String) {
        // Returns silently when no login result exists, so nothing starts before init's login
        // succeeds. The user id and client credentials are written onto the login result first
        // because restartDevice later reads them from there with !!.
        val sdkLoginResultBean = CloudPhoneSession.loginResult ?: return
        sdkLoginResultBean.fireFoxCloudUid = userId
        sdkLoginResultBean.clientDTO =
            SDKLoginResultBean.ClientDTOBean().apply {
                this.clientToken = clientToken
                this.clientSecretKey = clientSecretKey
            }
        // All ten arguments are passed on unchanged; the token and secret key go into the
        // StartConfig builder as well as onto the stored login result.
        startCloudApp(
            userId, userPhoneId, bindStatus, instanceId, deviceName, deviceId, regionId,
            domainName, clientToken, clientSecretKey
        )
    }

    /**
     * 检查云端SDK是否初始化
     */
    private fun checkSDKInit(): Boolean {
        // Every public show* call that comes before the cloud SDK's init result 200 shows this
        // toast and is then dropped.
        if (!initSuccess) {
            GMToastUtils.showLength("SDK未成功初始化！")
        }
        return initSuccess
    }

    /**
     * 获取SDK当前在线时长情况
     * @param checkOnlineTimes 是否上报在线时长
     */
    private fun checkSDKOnlineTime(gameActivity: Activity, loginResultBean: SDKLoginResultBean, checkOnlineTimes: Boolean = true) {
        // The preferences file "xqhy_cp_SDK" holds both the accrued minutes and the back-to-game
        // dialog choice. The stored minutes are loaded before the request so the server receives
        // the total carried across launches.
        val sp = gameActivity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
        onlineTime = sp.getInt("KEY_SDK_ONLINE_TIME", 0)
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["onlineMinute"] = onlineTime
        val request: AbsBaseRequest
        // The flag picks the request. true, used for the first check after login and when the
        // accrual timer reaches its target, sends OnlineTimeCheckRequest; false, used by polling,
        // sends OnlineTimeQueryRequest. Both send onlineMinute by GET.
        if (checkOnlineTimes) {
            request = OnlineTimeCheckRequest()
        } else {
            request = OnlineTimeQueryRequest()
        }
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<SDKOnlineTimeResultBean>>() {
            override fun onRequestSuccess(data: ResponseBean<SDKOnlineTimeResultBean>?) {
                // A null body or a null data field does nothing: neither the init callback nor any
                // timer is touched.
                data?.data?.run {
                    CloudPhoneSession.onlineTimeResult = this
                    // The server's minute count replaces the local one and is committed at once,
                    // so a missing onlineMinute resets the stored value to 0.
                    onlineTime = this.onlineMinute ?: 0
                    with(sp.edit()) {
                        putInt("KEY_SDK_ONLINE_TIME", onlineTime)
                        commit()
                    }
                    // open chooses the path. 1 initialises the cloud SDK and ends polling. 0
                    // records the minutes still needed and starts the accrual timer only on the
                    // check path. -1 and any other value end the callback with nothing started.
                    when (this.open) {
                        1 -> {
                            sdkIconShowReportDesc = this.openReason ?: ""
                            initCloudSDK(gameActivity, loginResultBean)
                            // Cancelling the polling timer here means an answer of 1 ends the
                            // periodic queries that startPollingCheckTimer began.
                            pollingTimer?.let { timer ->
                                timer.cancel()
                                pollingTimer = null
                            }
                        }
                        0 -> {
                            SDKCloudPhoneManager.showIconNeedMinute = this.showIconNeedMinute ?: 0
                            // On the query path, which is polling, an answer of 0 leaves the
                            // polling timer running, so the server is asked again after the next
                            // period.
                            if (checkOnlineTimes) {
                                startOnlineTimeTimer(gameActivity, loginResultBean)
                            }
                        }
                        -1 -> {
                            return
                        }
                        else -> {}
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                // A failed request goes to the init callback with the server's code and message;
                // this method does not retry it.
                cloudPhoneInitCallback?.initError(data.code, data.msg)
            }
        })
        request.sendGetRequest(map)
    }

    /**
     * 获取未知
     * @param str 如果为空则return '未知'
     */
    fun getUnknownStr(str: String?): String {
        // Example: null or "" gives "未知", while "abc" is returned unchanged. A string of only
        // spaces is not empty and passes through as it is.
        return if (str.isNullOrEmpty()) {
            "未知"
        } else str
    }

    /**
     * hook上报
     */
    private fun cloudPhoneBackReport(determineStr: String) {
        // Sends nothing without a login result. The hook_click_client event carries fixed button
        // labels, the confirm time passed in, the current time and the seconds since startCloudApp
        // last started the cloud app.
        CloudPhoneSession.loginResult?.run {
            val map: MutableMap<String, Any?> = HashMap()
            map["user_id"] = getUnknownStr(this.uid)
            map["user_name"] = getUnknownStr(this.username)
            map["register_channel"] = "cloudPhoneSDK"
            map["cloud_appid"] = getUnknownStr(CloudPhoneSession.appId)
            map["button_control"] = "云机控制界面点击'控制台浮窗'"
            map["button_backgame"] = "控制台界面点击'返回游戏'"
            //确认时间
            map["button_determine"] = determineStr
            //退出时间
            var outExitTime = ""
            val currentTime = System.currentTimeMillis()
            try {
                // SimpleDateFormat uses the default locale and time zone. If formatting throws,
                // outExitTime stays empty and getUnknownStr turns it into "未知".
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                outExitTime = simpleDateFormat.format(Date(currentTime))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            map["exitbutton_click_time"] = getUnknownStr(outExitTime)
            // Integer division truncates. Example: deviceStartTimes 1,000,000 ms and now 1,125,500
            // ms give 125, sent as "125秒".
            map["time"] = ((System.currentTimeMillis() - deviceStartTimes) / 1000).toString() + "秒" //在线时长
            map["client_type"] = "cloudPhoneSDK"
            eventDataReport("hook_click_client", map)
        }
    }

    /**
     * 点击控制台按钮
     */
    private fun cloudPhoneConsoleBtnReport(btnName: String) {
        // CloudPhoneSession.activity!! throws if no activity is stored, so init must have run
        // first. The device id and name are those recorded by the most recent startCloudApp.
        CloudPhoneSession.loginResult?.run {
            val map: MutableMap<String, Any?> = HashMap()
            map["user_id"] = getUnknownStr(this.uid)
            map["user_name"] = getUnknownStr(this.username)
            map["login_type"] = getUnknownStr(CloudPhoneSession.channelId)
            map["cloud_appid"] = getUnknownStr(CloudPhoneSession.appId)
            map["role_game_id"] = getUnknownStr(CloudPhoneSession.gameId)
            map["role_game_name"] = AppInfoCache.getAppName(CloudPhoneSession.activity!!)
            map["source_platform"] = "cloudPhoneSDK"
            map["page_name"] = "云机设备页面"
            map["fox_device_id"] = currentUserPhoneId
            map["fox_device_name"] = currentDeviceName
            map["button_name"] = btnName
            eventDataReport("c_cloudphone_page_button_click", map)
        }
    }

    /**
     * 设备重启
     */
    private fun deviceRestartReport() {
        // Called when a reboot_progress message with status 1 arrives. The duration is measured
        // from deviceRestartTimes, which the status -1 message set. Example: -1 at 10,000 ms and 1
        // at 52,300 ms give a restartduration of 42 seconds.
        val sdkLoginResultBean = CloudPhoneSession.loginResult
        if (null != sdkLoginResultBean) {
            val map: MutableMap<String, Any?> = HashMap()
            map["user_id"] = getUnknownStr(sdkLoginResultBean.uid)
            map["user_name"] = getUnknownStr(sdkLoginResultBean.username)
            map["login_type"] = getUnknownStr(CloudPhoneSession.channelId)
            map["cloud_appid"] = getUnknownStr(CloudPhoneSession.appId)
            map["role_game_id"] = getUnknownStr(CloudPhoneSession.gameId)
            map["role_game_name"] = AppInfoCache.getAppName(CloudPhoneSession.activity!!)
            map["source_platform"] = "cloudPhoneSDK"
            map["page_name"] = "云机设备页面"
            map["fox_device_id"] = currentUserPhoneId
            map["fox_device_name"] = currentDeviceName
            map["restart_click_type"] = "云手机控制台"
            var restartClickTime = ""
            try {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // Formats the time of the -1 message, not the current time. restart_result below
                // is the fixed text "成功".
                restartClickTime = simpleDateFormat.format(Date(deviceRestartTimes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            map["restart_click_time"] = getUnknownStr(restartClickTime)
            map["restart_result"] = "成功"
            map["restartduration"] = (System.currentTimeMillis() - deviceRestartTimes) / 1000
            eventDataReport("c_restart_cloudphone", map)
        }
    }

    /**
     * SDK数据上报
     */
    fun eventDataReport(event_name: String, map: Map<String, Any?>) {
        // Before the statistics SDK is ready, events are kept by event name, so a second event
        // with the same name replaces the first before they are sent. initSDKConfigure's success
        // callback sends the kept events.
        if (SDKConfigure_inited) {
            StatisManager.setOnEvent(event_name, statisticsAppId, map)
        } else {
            unReportMap[event_name] = map
        }
    }

    /**
     * This overload sends straight to StatisManager. It neither checks SDKConfigure_inited nor
     * keeps the event for later. The JSONObject constructor sits outside the try, so a malformed
     * jsonStr throws JSONException to the caller.
     */
    fun eventDataReport(eventName: String, jsonStr: String) {
        // Reading the lazy property triggers its manifest metadata lookup on first use; the local
        // copy is then passed to StatisManager.
        val statisticsAppId = this.statisticsAppId
        val eventJsonObj = JSONObject(jsonStr)
        val map: MutableMap<String, Any?> = HashMap()
        try {
            val keys: Iterator<String> = eventJsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // org.json returns JSONObject.NULL for a JSON null, so the elvis fallback below
                // only applies to a true Kotlin null.
                val value = eventJsonObj[key]
                map[key] = value ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        StatisManager.setOnEvent(eventName, statisticsAppId, map)
    }

    /**
     * 获取弹出窗口默认配置
     */
    private fun getDialogDefaultConfig(): DialogUIConfig {
        // Each AlertTextDefine entry is a two-element array holding the Chinese text first and the
        // English text second.
        val dialogUIConfig = DialogUIConfig()
        dialogUIConfig.customizeDialogXmlId = R.layout.cp_dialog_default_sdk
        //标题
        dialogUIConfig.titleAlert = "温馨提示"
        dialogUIConfig.cancelColor = "#E9C491"
        val alertTextDefine = DialogUIConfig.AlertTextDefine()
        alertTextDefine.btn_exit = arrayOf("确定", "OK")
        alertTextDefine.idle_foreground_tips = arrayOf(
            "您的云手机长时间未操作，为节省您的流量消耗，已自动托管到云端",
            "Your cloud phone has not been operated for a long time. To save your data consumption, it has been automatically hosted in the cloud"
        )
        dialogUIConfig.alertTextDefine = alertTextDefine
        return dialogUIConfig
    }

    /**
     * 获取悬浮窗UI配置
     */
    private fun getFloatUIConfig(): FloatUIConfig {
        // With an icon URL, the image loads asynchronously into FloatIconTarget, which writes onto
        // this same config object. The config is returned at once, so the icon fields hold
        // whatever the load has set by the time they are read. Without a URL, the bundled
        // cp_sdk_menu_ic fills the icon and all three RTT image slots. With no stored activity,
        // neither branch runs.
        val floatUIConfig = FloatUIConfig()
        CloudPhoneSession.activity?.run {
            val fireFoxFloatIcon = CloudPhoneSession.loginResult?.fireFoxFloatIcon
            if (!TextUtils.isEmpty(fireFoxFloatIcon)) {
                val requestBuilder = ImageLoader.with(applicationContext)
                    .asType(Drawable::class.java)
                    .placeholder(R.mipmap.cp_sdk_menu_ic)
                    .error(R.mipmap.cp_sdk_menu_ic)
                    .load(fireFoxFloatIcon)
                requestBuilder.into(
                    FloatIconTarget(floatUIConfig), null, requestBuilder,
                    ImageTaskConfig.mainThreadExecutor
                )
            } else {
                floatUIConfig.floatIconResId = R.mipmap.cp_sdk_menu_ic
                floatUIConfig.floatBtnNetRTTImgResId = intArrayOf(
                    R.mipmap.cp_sdk_menu_ic, R.mipmap.cp_sdk_menu_ic,
                    R.mipmap.cp_sdk_menu_ic
                )
            }
        }
        // The settings from here to the return are applied whether or not an activity or an icon
        // URL exists.
        floatUIConfig.isAutoOpenFloatWindow = true
        floatUIConfig.enableBlurBackground = false
        floatUIConfig.floatMenuGravity = Gravity.CENTER
        floatUIConfig.floatIconLocation = intArrayOf(10, 60)
        floatUIConfig.floatMenuLayoutResId = R.layout.cp_menu_live
        // Three colours, matching the three-slot floatBtnNetRTTImgResId array set in the no-URL
        // branch.
        floatUIConfig.menuNetRTTColors = arrayOf("#6BFF22", "#FFEC0E", "#FF2222")
        floatUIConfig.floatUIEventListener = FloatUIEventListener()
        // These are the same custom ids that onMenuClick in startCloudApp tests for, so an id
        // added here needs a matching branch there.
        floatUIConfig.customizeViewIds = intArrayOf(R.id.restartLayout, R.id.backGameLayout, R.id.cpCopyIc)
        floatUIConfig.floatBtnSize = Size(DimenUtils.dp(60f), DimenUtils.dp(60f))
        return floatUIConfig
    }

    /**
     * A new CustomizeLoadingView is built for every start, bound to the context passed in, which
     * is the stored activity.
     */
    private fun getLoadingUIConfig(context: Context): LoadingUIConfig {
        val loadingConfig = LoadingUIConfig()
        loadingConfig.startLoadingView = CustomizeLoadingView(context)
        return loadingConfig
    }


    /**
     * 根据SDKLoginResultBean初始化云机SDK
     */
    private fun initCloudSDK(gameActivity: Activity, loginResultBean: SDKLoginResultBean) {
        // Exceptions thrown while building or calling init are reported as initError with code
        // 401. The result of init itself arrives later through onInitResult.
        try {
            val businessInfo: BusinessInfo = BusinessInfo().apply {
                this.serverToken = loginResultBean.serverToken
                this.proId = loginResultBean.proId
                this.memId = loginResultBean.memId
                this.appLicenseId = loginResultBean.appLicenseId
                this.domainName = "https://hhc.huohucloud.com/"
            }
            val env = SdkConfig.CloudEnv.SQC //云端环境
            CloudSdk.getInstance().init(
                gameActivity, SdkConfig.Builder(env)
                    .setBusinessInfo(businessInfo)
                    .setSupportH265(true)
                    .setEnableLog(false)
                    .setPermissionCheck(false)
                    .setRenderView(SdkConfig.RenderView.SURFACEVIEW)
                    .setCloudType(CloudType.CLOUD_TYPE_APP)
                    .setBusinessChannelCode(businessChannelCode)
                    .setSdkInitListener(object : ISdkInitListener {
                        // Messages received during init go to the same handler used by the start
                        // listener's onMessage.
                        override fun onMessage(code: Int, json: String?): Boolean {
                            onHandleMessage(code, json)
                            return false
                        }

                        override fun onInitResult(code: Int, msg: String?) {
                            // Only code 200 counts as success. initSuccess gates the public show*
                            // calls and a repeat init, and finishCloudSDK clears it. The region id
                            // cache is filled on a background thread after the popup is shown.
                            if (code == 200) {
                                initSuccess = true
                                cloudPhoneInitCallback?.initSuccess(loginResultBean)
                                CloudPhoneFloatPopup.getInstance(gameActivity).show()
                                initDeviceRegionIdCache()
                            } else {
                                initSuccess = false
                                cloudPhoneInitCallback?.initError(code, msg ?: "")
                            }
                        }
                    })
                    .create()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // If the exception has no message, the text "cloudSDKInitError" is sent instead.
            cloudPhoneInitCallback?.initError(401, e.localizedMessage ?: "cloudSDKInitError")
        }
    }

    /**
     * 初始化SDK配置
     */
    private fun initConfig(context: Context): Boolean {
        // Reads the whole asset "xqhy_cloudPhone_sdk.json" with one read sized by available().
        // Returns true only when gameId, appId and appKey are all non-empty; hideFloatPop is
        // stored but not checked. optString gives "" for a missing key, and a missing asset or bad
        // JSON returns false through the catch.
        return try {
            val inputStream = context.assets.open("xqhy_cloudPhone_sdk.json")
            val length = inputStream.available()
            val buffer = ByteArray(length)
            inputStream.read(buffer)
            inputStream.close()
            // On Android the default charset is UTF-8.
            val result = String(buffer, Charset.defaultCharset())
            val sdkConfigJson = JSONObject(result)
            CloudPhoneSession.gameId = sdkConfigJson.optString("gameId")
            CloudPhoneSession.appId = sdkConfigJson.optString("appId")
            CloudPhoneSession.appKey = sdkConfigJson.optString("appKey")
            CloudPhoneSession.hideFloatPop = sdkConfigJson.optString("hideFloatPop")
            if (TextUtils.isEmpty(CloudPhoneSession.gameId) || TextUtils.isEmpty(CloudPhoneSession.appId)
                || TextUtils.isEmpty(CloudPhoneSession.appKey)
            ) {
                false
            } else true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 初始化区域信息
     */
    private fun initDeviceRegionIdCache() {
        // The try only covers creating and starting the thread; the region id is read later on
        // that thread and stored as a string.
        try {
            Thread {
                CloudPhoneSession.deviceRegionId = CloudSdk.getInstance().currentDeviceRegionId.toString()
            }.start()
        } catch (_: Exception) {
        }
    }

    /**
     * 生成启动云机用的游戏配置（Base64编码的账号信息）
     */
    private fun initGameConfig(userPhoneId: String): String {
        // Builds a JSON object with uid, token, userPhoneId and sdkUserId and Base64-encodes its
        // UTF-8 bytes with NO_WRAP, so the output has no line breaks. org.json's put with a null
        // value removes the key, so a null channelJwt or login uid leaves that key out.
        val json = JSONObject()
        json.put("uid", CloudPhoneSession.channelUid)
        json.put("token", CloudPhoneSession.channelJwt)
        json.put("userPhoneId", userPhoneId)
        json.put("sdkUserId", CloudPhoneSession.loginResult?.uid)
        return Base64.encode(json.toString().toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

    /**
     * 初始化数据上报SDK
     */
    private fun initSDKConfigure(gameActivity: Activity) {
        // Passing statisticsAppId, statisticsAppKey and statisticsChannel here triggers the lazy
        // metadata lookups, which read CloudPhoneSession.activity.
        SDKConfigure.init(
            gameActivity,
            statisticsAppId,
            statisticsAppKey,
            statisticsChannel,
            false,
            object : IInitCallback {
                override fun initError(code: Int, message: String) {
                    SDKConfigure_inited = false
                    // Retries at once, at most three times; sdkInitCount is only ever increased,
                    // so the limit counts across the whole process. Example: counts 0, 1 and 2
                    // each trigger a retry, so there are at most four calls in all.
                    if (sdkInitCount < 3) {
                        sdkInitCount++
                        initSDKConfigure(gameActivity)
                    }
                }

                override fun initSuccess() {
                    SDKConfigure_inited = true
                    // A login outcome that init's callbacks could not report yet is sent here
                    // once, using the stored initResult and initMsg.
                    if (needLoginReport) {
                        initSDKReport(initResult, initMsg)
                        needLoginReport = false
                    }
                    if (unReportMap.isNotEmpty()) {
                        // eventDataReport now sends directly because SDKConfigure_inited is
                        // already true. The map is cleared after the loop finishes, not during it.
                        for ((key, value) in unReportMap) {
                            eventDataReport(key, value)
                        }
                        unReportMap.clear()
                    }
                }
            })
    }

    /**
     * SDK初始化数据上报
     * @param initResult 初始化结果 成功 失败
     * @param msg 初始化失败信息
     */
    private fun initSDKReport(initResult: String, msg: String) {
        // Does nothing without a login result. The statistics user id is set first so the
        // c_user_coverage event carries it.
        CloudPhoneSession.loginResult?.run {
            //1.登陆完成后设置data上报uid
            setDataReportUserId()
            //2.c_user_coverage事件上报
            val map: MutableMap<String, Any?> = HashMap()
            map["user_id"] = getUnknownStr(this.uid)
            map["user_name"] = getUnknownStr(this.username)
            map["login_type"] = getUnknownStr(CloudPhoneSession.channelId)
            map["cloud_appid"] = getUnknownStr(CloudPhoneSession.appId)
            map["role_game_id"] = getUnknownStr(CloudPhoneSession.gameId)
            map["role_game_name"] = AppInfoCache.getAppName(CloudPhoneSession.activity!!)
            map["source_platform"] = "cloudPhoneSDK"
            map["initialisation_results"] = initResult
            map["failure_reasons"] = getUnknownStr(msg)
            map["sdk_client_version"] = "3.0.4"
            eventDataReport("c_user_coverage", map)
        }
    }

    /**
     * 是否是特殊时间段
     * @param timeSlotStr 特殊时间段
     */
    private fun isSpecialTimeSlot(timeSlotStr: String?): Boolean {
        // Expects the form "HH:mm-HH:mm". Example: with "20:00-22:30" and a current time of 21:15,
        // both bounds fall on today and the result is true. Only hour and minute are set, so
        // seconds and milliseconds come from the moment each Calendar was created. Any missing
        // part or failed parse returns false.
        try {
            if (!timeSlotStr.isNullOrEmpty() && timeSlotStr.contains("-")) {
                val timeSlotArray = timeSlotStr.split("-")
                val timeSlotDown = timeSlotArray[0]
                val timeSlotUp = timeSlotArray[1]
                if (timeSlotDown.contains(":") && timeSlotUp.contains(":")) {
                    val timeSlotDownArray = timeSlotDown.split(":")
                    val timeSlotUpArray = timeSlotUp.split(":")
                    val timeSlotDownHour = timeSlotDownArray[0]
                    val timeSlotDownMin = timeSlotDownArray[1]
                    val timeSlotUpHour = timeSlotUpArray[0]
                    val timeSlotUpMin = timeSlotUpArray[1]
                    val currentTime = Calendar.getInstance()
                    val currentYear = currentTime.get(Calendar.YEAR)
                    val currentMonth = currentTime.get(Calendar.MONTH)
                    val currentDay = currentTime.get(Calendar.DATE)
                    val startTimeCalendar = Calendar.getInstance().apply {
                        set(Calendar.YEAR, currentYear)
                        set(Calendar.MONTH, currentMonth)
                        set(Calendar.DATE, currentDay)
                        set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSlotDownHour))
                        set(Calendar.MINUTE, Integer.parseInt(timeSlotDownMin))
                    }
                    val endTimeCalendar = Calendar.getInstance().apply {
                        set(Calendar.YEAR, currentYear)
                        set(Calendar.MONTH, currentMonth)
                        set(Calendar.DATE, currentDay)
                        set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSlotUpHour))
                        set(Calendar.MINUTE, Integer.parseInt(timeSlotUpMin))
                    }
                    // The in check uses Calendar's compareTo through a ClosedRange, so both ends
                    // are inclusive.
                    return currentTime in startTimeCalendar..endTimeCalendar
                }
            }
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * 初始化结果回调
     */
    internal var cloudPhoneInitCallback: CloudPhoneInitCallback? = null

    /**
     * 处理云机SDK消息
     */
    private fun onHandleMessage(code: Int, msgJson: String?) {
        // Expects JSON with a top-level "action" and an optional "message" object holding its own
        // "action" and "status"; code is not used. Example: a message with reboot_progress and
        // status -1 refreshes the popup and records deviceRestartTimes; a later status 1 refreshes
        // it again and sends the restart report. A top-level onTerminal only refreshes the popup.
        try {
            if (TextUtils.isEmpty(msgJson)) return
            val jsonObject = JSONObject(msgJson)
            val action = jsonObject.optString("action")
            val messageInfo = jsonObject.optJSONObject("message")
            val messageAction = messageInfo?.optString("action")
            val status = messageInfo?.optInt("status")
            // status is null when "message" is absent, so the comparison is false and only the
            // onTerminal branch can still match.
            if ("reboot_progress" == messageAction && (status == 1 || status == -1)) {
                CloudPhoneFloatPopup.getInstance(CloudPhoneSession.activity)
                    .refreshUserCloudPhonePop()
                when (status) {
                    -1 -> {
                        deviceRestartTimes = System.currentTimeMillis()
                    }
                    1 -> {
                        deviceRestartReport()
                    }
                }
            } else if ("onTerminal" == action) { //断开链接
                CloudPhoneFloatPopup.getInstance(CloudPhoneSession.activity)
                    .refreshUserCloudPhonePop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 重启云机
     */
    internal fun restartDevice(phoneId: String) {
        // Requires a login result with a clientDTO, which checkStartCloudApp sets; if either is
        // missing, !! throws.
        CloudSdk.getInstance().reboot(Bundle().apply {
            putString("accessToken", CloudPhoneSession.loginResult!!.clientDTO!!.clientToken)
            putString("secretKey", CloudPhoneSession.loginResult!!.clientDTO!!.clientSecretKey)
            putString("userId", CloudPhoneSession.loginResult!!.fireFoxCloudUid)
            putString("userPhoneId", phoneId)
        })
    }

    /**
     * 启动云机
     */
    private fun startCloudApp(
        userId: String, userPhoneId: String, bindStatus: Int, instanceId: String,
        deviceName: String, deviceId: String, regionId: Long, domainName: String,
        clientToken: String, clientSecretKey: String
    ) {
        // An exception while building or starting is printed and swallowed, so no callback hears
        // of it and deviceStartTimes is not updated. The device name and phone id are recorded
        // before the call for use by the report methods.
        try {
            val deviceNameList: ArrayList<String> = ArrayList()
            deviceNameList.add(deviceName)
            currentDeviceName = deviceName
            currentUserPhoneId = userPhoneId
            CloudSdk.getInstance().start(
                CloudPhoneSession.activity,
                StartConfig.Builder(clientToken, clientSecretKey)
                    .setPkgName(CloudPhoneSession.packageName)  //启动包名
                    .setUserId(userId) //用户id
                    .setUserPhoneId(userPhoneId)  //手机id
                    .setBindStatus(bindStatus) //绑定状态
                    .setInstanceId(instanceId)  //实例id
                    .setDeviceId(deviceId)      //云手机设备id
                    .setDeviceNameList(deviceNameList)
                    .setRegionId(regionId)   //地区id
                    .setDomainName(domainName)  //域名
                    .customizeFloatUiConfig(getFloatUIConfig())
                    .setLoadingUIConfig(getLoadingUIConfig(CloudPhoneSession.activity!!))
                    .setDialogUIConfig(getDialogDefaultConfig())
                    .setOrientation(0)  //启动页屏幕方向
                    .setGameConfig(initGameConfig(userPhoneId))
                    .setListener(object : ICloudSdkListener {
                        // Matches both the SDK's own panel buttons and the custom ids set in
                        // getFloatUIConfig. Restart and back-to-game act only when no dialog is
                        // already showing and then return true; otherwise they fall through to
                        // false. Copy puts the deviceName captured from this start call on the
                        // clipboard and returns true even without an activity.
                        override fun onMenuClick(context: Context?, v: View?): Boolean {
                            val isRestartClick = v?.id == R.id.sq_cloudplay_ctrl_panel_btn_reboot || v?.id == R.id.restartLayout
                            val isBackGameClick = v?.id == R.id.sq_cloudplay_ctrl_panel_btn_exit || v?.id == R.id.backGameLayout
                            val isCopyClick = v?.id == R.id.cpCopyIc
                            if (isRestartClick) {
                                if (!CloudPhoneDialogs.dialogState.isShowing) {
                                    val dialog = RestartDeviceDialogHolder(context)
                                    dialog.setDialogHolderClickCallback(RestartDeviceClickCallback(userPhoneId))
                                    dialog.show()
                                    return true
                                }
                            } else if (isBackGameClick) {
                                if (!CloudPhoneDialogs.dialogState.isShowing) {
                                    val sharedPreferences = CloudPhoneSession.activity!!
                                        .getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                                    // A value of 1 is written by StopCloudPhoneClickCallback when
                                    // its box is ticked. The app then stops at once, without the
                                    // dialog and without the hook_click_client event that the
                                    // dialog path sends.
                                    val checkState = sharedPreferences.getInt("xqhy_check_state", 0)
                                    if (checkState == 1) {
                                        CloudSdk.getInstance().stop(context)
                                        cloudPhoneConsoleBtnReport("返回游戏")
                                    } else {
                                        val dialog = StopCloudPhoneDialogHolder(context)
                                        dialog.setDialogHolderClickCallback(StopCloudPhoneClickCallback(context))
                                        dialog.show()
                                    }
                                    return true
                                }
                            } else if (isCopyClick) {
                                //复制
                                val activity = CloudPhoneSession.activity
                                if (activity != null) {
                                    try {
                                        //获取剪贴板服务
                                        val clipboard: ClipboardManager =
                                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                                        //创建剪贴板数据
                                        val clip = ClipData.newPlainText("data", deviceName)

                                        //将数据放入剪贴板
                                        clipboard.setPrimaryClip(clip)
                                        GMToastUtils.showLength("已成功复制到粘贴板")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                return true
                            }
                            return false
                        }

                        // The payment string is passed on to the init callback as it is.
                        override fun onPayment(context: Context?, payment: String?): Boolean {
                            cloudPhoneInitCallback?.payment(payment)
                            return false
                        }

                        override fun onMessage(code: Int, json: String?): Boolean {
                            // Messages received while the cloud app runs go through the same
                            // handler as those received during init.
                            onHandleMessage(code, json)
                            return false
                        }
                    }).create()
            )
            // The start time is recorded only after start returns without throwing;
            // cloudPhoneBackReport computes online seconds from it.
            deviceStartTimes = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 启动在线时长计时器
     */
    private fun startOnlineTimeTimer(gameActivity: Activity, loginResultBean: SDKLoginResultBean) {
        // Any earlier timer is cancelled first, so only one accrual timer runs. With
        // ONLINE_TIME_PERIOD at 5, the first run comes after 300,000 ms and the next every 300,000
        // ms, each adding 5 minutes and committing the total. Example: stored 10 and needed 30
        // give 15, 20, 25 and 30; at 30 the timer stops and checks with the server again.
        onlineTimeTimer?.let {
            it.cancel()
            onlineTimeTimer = null
        }
        onlineTimeTimer = Timer()
        onlineTimeTimer!!.schedule(object : TimerTask() {
            override fun run() {
                onlineTime += ONLINE_TIME_PERIOD
                val sp = gameActivity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                with(sp.edit()) {
                    putInt("KEY_SDK_ONLINE_TIME", onlineTime)
                    commit()
                }
                // Below the target, if the current time falls inside the login result's
                // timeSlotToShow, accrual stops and polling takes over.
                if (onlineTime >= showIconNeedMinute) {
                    stopOnlineTimeTimer(gameActivity, loginResultBean)
                } else {
                    if (isSpecialTimeSlot(loginResultBean.timeSlotToShow)) {
                        // java.util.Timer allows cancel from inside its own task; the current run
                        // finishes and no further runs follow.
                        onlineTimeTimer!!.cancel()
                        onlineTimeTimer = null
                        startPollingCheckTimer(gameActivity, loginResultBean)
                    }
                }
            }
        }, ONLINE_TIME_PERIOD * 60 * 1000L, ONLINE_TIME_PERIOD * 60 * 1000L)
    }

    /**
     * 启动定时轮询检测
     */
    private fun startPollingCheckTimer(gameActivity: Activity, loginResultBean: SDKLoginResultBean) {
        // The first query runs at once (delay 0), then every pollingFrequency minutes, 5 by
        // default. The value is parsed through its string form, so 0.5 gives 30,000 ms; a
        // non-numeric value falls back to 5.0, or 300,000 ms. Exceptions are ignored.
        try {
            pollingTimer?.run {
                cancel()
                pollingTimer = null
            }
            val frequence = CloudPhoneSession.loginResult?.pollingFrequency ?: 5
            pollingTimer = Timer()
            pollingTimer!!.schedule(
                object : TimerTask() {
                    override fun run() {
                        checkSDKOnlineTime(gameActivity, loginResultBean, false)
                    }
                }, 0,
                ((60 * 1000 * (frequence.toString().toDoubleOrNull() ?: 5.0))).toLong()
            )
        } catch (e: Exception) {

        }
    }

    /**
     * 停止在线时长定时器并重新检查在线时长
     */
    private fun stopOnlineTimeTimer(gameActivity: Activity, loginResultBean: SDKLoginResultBean, timesComplete: Boolean = true) {
        // Requires onlineTimeTimer to be non-null; it is called from that timer's own task.
        // timesComplete defaults to true, so the next check uses the check request.
        onlineTimeTimer!!.cancel()
        onlineTimeTimer = null
        checkSDKOnlineTime(gameActivity, loginResultBean, timesComplete)
    }

    /**
     * 云机SDK初始化对外调用
     * @param gameActivity 游戏Activity
     * @param channelUid 渠道用户id
     * @param channelJwt 渠道用户token
     * @param initCallback 初始化回调
     */
    fun init(
        gameActivity: Activity, channelUid: String, channelJwt: String?,
        channelId: String, channelType: Int, initCallback: CloudPhoneInitCallback?
    ) {
        // Returns early only after the cloud SDK has reported success; until then each call
        // repeats the whole sequence.
        if (initSuccess) {
            return
        }
        // The activity is stored first: the statistics app id and key read from its manifest when
        // the statistics SDK starts, and the reports and the float UI built later read it with !!.
        CloudPhoneSession.activity = gameActivity
        // The statistics SDK starts before the config asset is checked, so it runs even when
        // initConfig fails below.
        initSDKConfigure(gameActivity)
        cloudPhoneInitCallback = initCallback
        if (!initConfig(gameActivity)) {
            GMToastUtils.showLength("请检查SDK配置文件是否存在，参数是否配置")
            cloudPhoneInitCallback?.initError(400, "请检查配置文件是否存在，参数是否配置！")
            return
        }
        CloudPhoneSession.channelJwt = channelJwt
        CloudPhoneSession.channelUid = channelUid
        CloudPhoneSession.channelId = channelId
        // One callback serves both the JSON and the form login requests.
        val requestCallBack = object : AbsBaseRequest.CallBack<ResponseBean<SDKLoginResultBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>) {
                initSuccess = false
                // Builds with type "pre" always show the error toast; other builds show it only
                // for channelType 1.
                if (!isProductionEnvironment()) {
                    GMToastUtils.showLength("code=" + data.code + ";msg=" + data.msg)
                } else {
                    if (channelType == 1) {
                        GMToastUtils.showLength("code=" + data.code + ";msg=" + data.msg)
                    }
                }
                initCallback?.initError(data.code, data.msg)
                val dataMsg = data.msg
                // The failure is reported now if the statistics SDK is ready; otherwise it is
                // stored for initSDKConfigure's success callback to send.
                if (SDKConfigure_inited) {
                    initSDKReport("失败", dataMsg)
                } else {
                    needLoginReport = true
                    initResult = "失败"
                    initMsg = dataMsg
                }
            }

            override fun onRequestSuccess(data: ResponseBean<SDKLoginResultBean>?) {
                data?.run {
                    if (this.data != null) {
                        CloudPhoneSession.loginResult = this.data
                        // Requires the login response to carry appParams; its package name is the
                        // one that startCloudApp later launches.
                        CloudPhoneSession.packageName = this.data!!.appParams!!.packageName
                        if (SDKConfigure_inited) {
                            initSDKReport("成功", "")
                        } else {
                            needLoginReport = true
                            initResult = "成功"
                            initMsg = ""
                        }
                        // Next step is the online-time check, whose answer decides whether the
                        // cloud SDK is initialised.
                        checkSDKOnlineTime(gameActivity, this.data!!)
                    } else {
                        initSuccess = false
                        initCallback?.initError(this.code, "初始化接口返回数据data为空")
                        // This goes through eventDataReport, so the event is still kept for later
                        // if the statistics SDK is not yet ready.
                        initSDKReport("失败", "初始化接口返回数据data为空")
                    }
                }
            }
        }
        // channelType 2 posts JSON with channelUserId and the game's package name. Any other value
        // posts form fields with channelJwt, sent as "" when null. gameId is non-empty here
        // because initConfig returned true.
        if (channelType == 2) { //json
            val dto: MutableMap<String, Any> = LinkedHashMap()
            dto["gameId"] = CloudPhoneSession.gameId!!
            dto["channelId"] = channelId
            dto["channelType"] = channelType
            dto["channelUserId"] = channelUid
            dto["packageName"] = gameActivity.packageName
            val request = ChannelJsonRequest()
            request.setCallBack(requestCallBack)
            request.sendPostJsonRequest(dto)
        } else {
            val params: MutableMap<String, Any> = LinkedHashMap()
            params["channelJwt"] = channelJwt ?: ""
            params["gameId"] = CloudPhoneSession.gameId!!
            params["channelId"] = channelId
            params["channelType"] = channelType
            val request = ChannelFormRequest()
            request.setCallBack(requestCallBack)
            request.sendPostRequest(params)
        }
    }

    /**
     * 在 {@link Application#onCreate()} 方法中调用此api
     * @param context Application实例
     */
    fun initInApplication(context: Application) {
        // Only hands the Application to CloudSdkSuper; it does not depend on init having run.
        CloudSdkSuper.onAppCreate(context, false)
    }

    /**
     * 通知云机定时截图并上传到指定地址
     */
    fun notifyScreenshot(
        phoneId: String, url: String, clientToken: String,
        clientSecretKey: String, fireFoxCloudUid: String
    ) {
        // Does not check initSuccess. The headers JSON with content-type image/jpeg is
        // Base64-encoded with NO_WRAP, the same way as the game config. The callback passed in
        // always returns false.
        val params = Bundle()
        params.putString("accessToken", clientToken)
        params.putString("secretKey", clientSecretKey)
        params.putString("userId", fireFoxCloudUid)
        params.putString("userPhoneId", phoneId)
        params.putInt("screenshotChannel", ICloudSdkApi.ScreenshotChannel.URL.ordinal)
        params.putString("screenshot_callback_url", url)
        params.putString("method", "put")
        val headJson = JSONObject()
        headJson.put("content-type", "image/jpeg")
        params.putString("headers", Base64.encode(headJson.toString().toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8))
        params.putBoolean("compress", true)
        params.putInt("screenshotInterval", 30)
        CloudSdk.getInstance().notifyScreenshot(params) { _, _ -> false }
    }

    /**
     * 是否是生产环境
     */
    fun isProductionEnvironment(): Boolean {
        // Every build type other than "pre", debug and release included, counts as production.
        return PRE_STR != BuildConfig.BUILD_TYPE
    }

    /**
     * 发送数据到客户端 SDK
     */
    fun sendDataToSDK(jsonStr: String, callback: SendDataToSDKCallback?) {
        // A null response is reported as -100. Otherwise data.data is passed on even if it is
        // null. The caller's string is sent under the key gameData.
        val request = SendDataRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<String>>() {
            override fun onRequestSuccess(data: ResponseBean<String>?) {
                if (data == null) {
                    callback?.onError(-100, "CloudSdk 数据异常")
                } else {
                    callback?.onSuccess(data.data)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                callback?.onError(data.code, data.msg)
            }

        })
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["gameData"] = jsonStr
        request.sendPostJsonRequest(params)
    }

    /**
     * H5 发送到服务端post请求
     */
    fun sendPostRequest(baseUrl: String, requestUrl: String, jsonStr: String) {
        // Returns silently if any argument is empty. The top-level JSON values are copied into a
        // map and posted as form data; both callbacks are empty, so the result is dropped. The
        // JSONObject constructor sits outside the try, so malformed JSON throws.
        if (TextUtils.isEmpty(baseUrl)
            || TextUtils.isEmpty(requestUrl)
            || TextUtils.isEmpty(jsonStr)
        ) {
            return
        }

        //将jsonStr转成json
        val postJson = JSONObject(jsonStr)
        val param: MutableMap<String, Any> = HashMap()
        try {
            val keys = postJson.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value: Any? = postJson[key]
                param[key] = value ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val sdkH5Request = SdkH5Request(baseUrl, requestUrl)
        sdkH5Request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
            override fun onRequestSuccess(data: ResponseBean<Any>?) {
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
            }
        })
        sdkH5Request.sendPostRequest(param)
    }

    /**
     * Holds the most recently shown full-screen popup; finishCloudSDK dismisses and clears it.
     */
    var currentPortraitFullPop: PortraitFullPop? = null

    /**
     * 关闭云机SDK
     */
    fun finishCloudSDK(activity: Activity) {
        // The online-time timers stop in any case; the rest of the teardown runs only after a
        // successful init. Clearing initSuccess lets init run again later.
        onlineTimeTimer?.cancel()
        onlineTimeTimer = null
        pollingTimer?.cancel()
        pollingTimer = null
        if (!initSuccess) {
            return
        }
        // Cleared before the release and fini calls, so a later init call is no longer blocked by
        // the early return in init.
        initSuccess = false
        currentPortraitFullPop?.dismissPopWindow()
        currentPortraitFullPop = null
        CloudPhoneFloatPopup.getInstance(activity).release()
        CloudSdk.getInstance().fini()
    }

    /**
     * Like showUserCloudPhoneWindow and showTipsView, this is gated by checkSDKInit and does
     * nothing without a stored activity.
     */
    fun showUserCustomerWindow() {
        if (!checkSDKInit()) return
        CloudPhoneSession.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).showUserCustomerWindow()
        }
    }

    fun showUserCloudPhoneWindow() {
        if (!checkSDKInit()) return
        CloudPhoneSession.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).showUserCloudPhoneWindow()
        }
    }

    /**
     * A value of 0 gives portrait; any other value gives sensor landscape.
     */
    internal fun setScreenOrientation(screenOrientation: Int, activity: Activity) {
        if (screenOrientation == 0) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Does not check initSuccess; each call builds a new popup and replaces the stored reference.
     */
    fun showPortraitFullPop(url: String) {
        CloudPhoneSession.activity?.let {
            currentPortraitFullPop = PortraitFullPop(it)
            currentPortraitFullPop?.showPopWindow(it, url)
        }
    }

    internal fun onHandleCustomerFullScreenExit() {
        CloudPhoneSession.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).onHandleCustomerFullScreenExit()
        }
    }

    /**
     * Neither this nor hideUnReadMsgView checks initSuccess; both only need a stored activity.
     */
    fun showUnReadMsgView(unReadMsgSize: Int) {
        CloudPhoneSession.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).showUnReadMsgView(unReadMsgSize)
        }
    }

    fun hideUnReadMsgView() {
        CloudPhoneSession.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).hideUnReadMsgView()
        }
    }

    @JvmOverloads
    fun showTipsView(tipsStr: String, isFollowFloatDismiss: Boolean = false) {
        if (!checkSDKInit()) {
            return
        }
        CloudPhoneSession.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).showTipsView(tipsStr, isFollowFloatDismiss)
        }
    }

    /**
     * Set from openReason when the server answers open 1, or "" if openReason is null.
     */
    var sdkIconShowReportDesc = ""

    /**
     * True while a login outcome waits for the statistics SDK; initResult and initMsg hold that
     * outcome until initSDKConfigure's success callback sends it.
     */
    internal var needLoginReport: Boolean = false
    private var initResult: String = "失败"
    private var initMsg: String = ""

    /**
     * SDK 重复初始化次数
     */
    private var sdkInitCount: Int = 0

    /**
     * SDK 启动定时检查
     */
    private var pollingTimer: Timer? = null

    /**
     * SDK 在线时长定时检查
     */
    private var onlineTimeTimer: Timer? = null

    /**
     * 用户需要登录的时长才显示图标
     */
    private var showIconNeedMinute: Int = 0

    /**
     * 在线时长计时周期（分钟）
     */
    private var ONLINE_TIME_PERIOD = 5

    /**
     * 用户在线时长
     */
    internal var onlineTime: Int = 0

    /**
     * 控制台悬浮窗弹出方式
     */
    var userCenterPopType: Int = 2

    /**
     * 预发布环境的构建类型
     */
    private const val PRE_STR = "pre"

    /**
     * 数据统计SDK渠道名称
     */
    private var statisticsChannel = "996云机SDK-Android"


    /**
     * The first read caches the result for the process. If no activity is stored at that moment,
     * or the key is missing from the manifest metadata, the value stays "". SYNCHRONIZED makes
     * concurrent first reads compute it only once.
     */
    private val businessChannelCode: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CloudPhoneSession.activity?.run {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("SQC_CHANNEL")
        }.orEmpty()
    }


    /**
     * Same lookup, for WY_XCLOUD_APPID; read by the statistics init and by every event sent
     * through StatisManager.
     */
    private val statisticsAppId: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CloudPhoneSession.activity?.run {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("WY_XCLOUD_APPID")
        }.orEmpty()
    }

    /**
     * Same lookup, for WY_XCLOUD_APPKEY; read only by initSDKConfigure.
     */
    private val statisticsAppKey: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CloudPhoneSession.activity?.run {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("WY_XCLOUD_APPKEY")
        }.orEmpty()
    }

    /**
     * 当前的设备id
     */
    private var currentUserPhoneId: String = ""

    /**
     * 当前的设备名称
     */
    private var currentDeviceName: String = ""

    /**
     * 云机启动时间
     */
    private var deviceStartTimes: Long = 0

    /**
     * 云机重启时间
     */
    private var deviceRestartTimes: Long = 0

    /**
     * 默认0.1分钟 6s
     */
    private var pollingInterval: Double = 0.1

    /**
     * SDK初始化成功之前的事件上报存档容器
     */
    val unReportMap: HashMap<String, Map<String, Any?>> = HashMap()

    /** Puts the float icon loaded from the login result's URL on the float UI config. */
    class FloatIconTarget(private val floatUIConfig: FloatUIConfig) : Target<Drawable> {
        // Sets the placeholder id first, so the config has an icon even if the SDK reads it before
        // the load finishes.
        override fun onLoadStarted(placeholderResId: Int) {
            floatUIConfig.floatIconResId = placeholderResId
        }

        // Sets the drawable and leaves the placeholder id in floatIconResId as it was.
        override fun onResourceReady(resource: Drawable) {
            floatUIConfig.floatIconDrawable = resource
        }

        override fun onLoadFailed(errorResId: Int) {
            floatUIConfig.floatIconResId = errorResId
        }
    }

    /** The cloud SDK's float menu events; its clicks come to the start listener's onMenuClick. */
    class FloatUIEventListener : IFloatUIEventListener

    /** Confirmed restart: reboots the device and reports the click. */
    class RestartDeviceClickCallback(private val userPhoneId: String) : DialogHolderClickCallback {
        /**
         * The checkbox value is ignored. The phone id is the one captured when the cloud app was
         * started.
         */
        override fun onConfirm(checked: Boolean) {
            restartDevice(userPhoneId)
            cloudPhoneConsoleBtnReport("重启设备")
        }
    }

    /** Confirmed back-to-game: stops the cloud phone and reports; a ticked box skips the dialog next time. */
    class StopCloudPhoneClickCallback(private val context: Context?) : DialogHolderClickCallback {
        /**
         * A ticked box is saved with apply, which writes asynchronously. The stop is then followed
         * by both the console-click event and the hook event, stamped with the confirm time.
         */
        override fun onConfirm(checked: Boolean) {
            if (checked) {
                CloudPhoneSession.activity?.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                    ?.edit()?.putInt("xqhy_check_state", 1)?.apply()
            }
            CloudSdk.getInstance().stop(context)
            cloudPhoneConsoleBtnReport("返回游戏")
            cloudPhoneBackReport(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
        }
    }

    /** A post from the H5 page to its own server. */
    class SdkH5Request(private val baseUrl: String, private val url: String) : AbsBaseRequest() {
        /**
         * The base URL and path both come from the H5 caller of sendPostRequest.
         */
        override fun setBaseUrl(): String = baseUrl

        override fun setUrl(): String = url
    }
}
