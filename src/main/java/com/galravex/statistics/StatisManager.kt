/*
 * Turns game events into statistics posts. Each public method picks an event name and builds its
 * fields, either from a bean (through a Gson round trip into a map) or from the caller's map, and
 * hands them to send. send looks up the app id's channel in SDKConfigure, wraps the fields with
 * the user id, client address, SDK version, time and device facts, and posts the result. User ids
 * are kept per app id and filled in by setUserId, setRegister and setLogin. Any event is dropped
 * while its app id, or an empty mainAppId, has no channel.
 */
package com.galravex.statistics

import android.os.Build
import android.provider.Settings
import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.bean.ExpandInfoBean
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.galravex.statistics.request.TxStatisticsEventRequest
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Sends each event, with its fields and the user, device and address context, to
 * HttpConstant.statisticsUrl through [TxStatisticsEventRequest]. Calls without an app id report to
 * the main app (see [SDKConfigure.init]).
 */
object StatisManager {
    private const val TAG = "StatisManager"
    /** Whole numbers of the beans stay whole in their field maps. */
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    /**
     * User id per app id. A later setUserId for the same app id replaces the earlier one, and an
     * app id with no entry sends "" as user_id.
     */
    private val userIds = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun setUserId(userId: String, appId: String) {
        userIds[appId] = userId
    }

    @JvmStatic
    fun setOnEvent(eventName: String, map: Map<String, Any?>) {
        send(SDKConfigure.mainAppId, eventName, map)
    }

    @JvmStatic
    fun setOnEvent(eventName: String, appId: String, map: Map<String, Any?>) {
        send(appId, eventName, map)
    }

    @JvmStatic
    fun setRegister(userId: String) {
        // The user id is stored before sending, so the register event already carries it; setLogin
        // below follows the same order.
        setUserId(userId, SDKConfigure.mainAppId)
        send(SDKConfigure.mainAppId, "register", emptyMap())
    }

    @JvmStatic
    fun setLogin(userId: String) {
        setUserId(userId, SDKConfigure.mainAppId)
        send(SDKConfigure.mainAppId, "login", emptyMap())
    }

    /**
     * Gson leaves null bean properties out by default, so only set fields become properties: a
     * bean with just role_id "r1" gives {"role_id":"r1"}.
     */
    @JvmStatic
    fun setCreateRole(bean: RoleStatisBean) = send(SDKConfigure.mainAppId, "create_role", fields(bean))

    @JvmStatic
    fun enterGame(bean: RoleStatisBean) = send(SDKConfigure.mainAppId, "enter_game", fields(bean))

    /**
     * On a shared key the caller's map wins, because the right side of plus overwrites: bean
     * role_id "r1" with map role_id "r2" sends "r2".
     */
    @JvmStatic
    fun setRoleTask(bean: RoleStatisBean, map: Map<String, Any?>) =
        send(SDKConfigure.mainAppId, "role_task", fields(bean) + map)

    @JvmStatic
    fun setExpandInfo(bean: ExpandInfoBean) = send(SDKConfigure.mainAppId, "expand_info", fields(bean))

    /**
     * With the number policy, an amount of 600 reaches the properties as 600 (a Long), not 600.0.
     */
    @JvmStatic
    fun setPrePay(bean: PayStatisBean) = send(SDKConfigure.mainAppId, "pre_pay", fields(bean))

    @JvmStatic
    fun setPayFinish(bean: PayStatisBean) = send(SDKConfigure.mainAppId, "pay_finish", fields(bean))

    @JvmStatic
    fun exitGame() = send(SDKConfigure.mainAppId, "exit_game", emptyMap())

    /** Device facts as JSON text. */
    @JvmStatic
    fun printDeviceInfo(): String = JSONObject(deviceInfo()).toString()

    private fun deviceInfo(): Map<String, Any?> {
        // Before SDKConfigure.init the context is null, so device_id and package_name are null
        // while the Build fields are still filled.
        val context = SDKConfigure.context
        return linkedMapOf(
            "device_id" to context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) },
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "sdk_int" to Build.VERSION.SDK_INT,
            "package_name" to context?.packageName
        )
    }

    /**
     * Serialising to JSON and parsing it back yields a plain map keyed by the bean's field names,
     * such as role_id and server_name.
     */
    private fun fields(bean: Any): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return gson.fromJson(gson.toJson(bean), Map::class.java) as Map<String, Any?>
    }

    /** Sends one event of appId; dropped while that app id's init has not succeeded. */
    internal fun send(appId: String, eventName: String, fields: Map<String, Any?>) {
        // A channel exists only after a successful init for this app id, so it doubles as the
        // started flag.
        val channel = SDKConfigure.channels[appId]
        if (channel == null) {
            Log.d(TAG, "$eventName dropped: statistics of '$appId' not started")
            return
        }
        val event = linkedMapOf(
            "event" to eventName,
            "app_id" to appId,
            "channel" to channel,
            "user_id" to userIds[appId].orEmpty(),
            "client_ip" to SDKConfigure.clientIp,
            "sdk_version" to SDKConfigure.getSDKVersionName(),
            "time" to System.currentTimeMillis(),
            "device" to deviceInfo(),
            "properties" to fields
        )
        // A new request is made for each event. Only failures are logged; a successful answer is
        // ignored.
        val request = TxStatisticsEventRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<Any>() {
            override fun onRequestDefeat(data: ResponseBean<*>) {
                Log.d(TAG, "$eventName not sent: ${data.code} ${data.msg}")
            }
        })
        request.sendPostJsonRequest(event)
    }
}
