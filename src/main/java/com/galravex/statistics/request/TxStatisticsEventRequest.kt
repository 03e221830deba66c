/*
 * Describes the statistics log request. It targets /structuredlog on HttpConstant.statisticsUrl,
 * appends the Tencent topic id as the topic_id query parameter and sends an x-cos-apm header set
 * to 0.
 */
package com.galravex.statistics.request

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

import java.util.HashMap

class TxStatisticsEventRequest: AbsBaseRequest() {


    override fun setBaseUrl(): String {
        return HttpConstant.statisticsUrl
    }

    override fun appendUrl(): String {
        return "?topic_id=" + SDKConstant.TENCENT_TOPIC_ID
    }

    override fun addRequestHeaders(): MutableMap<String, String>? {
        val headers = HashMap<String, String>()
        headers["x-cos-apm"] = "0"
        return headers
    }

    override fun setUrl(): String {
        return "/structuredlog"
    }

}
