/*
 * Describes the client IP request: path /api/user/ip on the base URL from HttpConstant.ipUrl.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class GetClientIPRequest: AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.ipUrl
    }

    override fun setUrl(): String {
        return "/api/user/ip"
    }
}
