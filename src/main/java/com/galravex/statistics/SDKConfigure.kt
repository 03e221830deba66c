package com.galravex.statistics

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.bean.ClientIP
import com.galravex.statistics.listener.IInitCallback
import com.galravex.statistics.request.GetClientIPRequest
import java.util.concurrent.ConcurrentHashMap

/**
 * Starts the statistics client of an app id: keeps its channel, fetches the client address and
 * reports the session (onResume/onPause) of the main app.
 */
object SDKConfigure {
    private const val TAG = "SDKConfigure"
    private const val SDK_VERSION_NAME = "1.0.0"

    internal var context: Context? = null

    /** Channel of each app id whose init succeeded; events of other app ids are dropped. */
    internal val channels = ConcurrentHashMap<String, String>()

    /** App id of the events sent without one (the app started with the 5-argument init). */
    internal var mainAppId = ""

    /** Client address from [GetClientIPRequest], sent with every event. */
    internal var clientIp = ""

    private var resumeTime = 0L

    @JvmStatic
    fun init(activity: Activity, appId: String, appKey: String, channel: String, callback: IInitCallback) {
        init(activity, appId, appKey, channel, true, callback)
    }

    /**
     * @param isMainApp whether StatisManager's calls without an app id report to this app id
     */
    @JvmStatic
    fun init(activity: Activity, appId: String, appKey: String, channel: String, isMainApp: Boolean,
             callback: IInitCallback) {
        context = activity.applicationContext
        val request = GetClientIPRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<ClientIP>>() {
            override fun onRequestSuccess(data: ResponseBean<ClientIP>?) {
                clientIp = data?.data?.ipv6.orEmpty()
                channels[appId] = channel
                if (isMainApp) {
                    mainAppId = appId
                }
                callback.initSuccess()
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                Log.d(TAG, "init $appId: ${data.code} ${data.msg}")
                callback.initError(data.code, data.msg)
            }
        })
        request.sendGetRequest(emptyMap())
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        resumeTime = SystemClock.elapsedRealtime()
        StatisManager.send(mainAppId, "session_start", emptyMap())
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        val duration = SystemClock.elapsedRealtime() - resumeTime
        StatisManager.send(mainAppId, "session_end", mapOf("duration" to duration))
    }

    @JvmStatic
    fun getSDKVersionName(): String = SDK_VERSION_NAME
}
