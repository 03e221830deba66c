package xq_e.xq_e.xq_d.xq_d

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** Asks whether the cloud phone opens (polling), with the minutes played. */
class OnlineTimeQueryRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL

    override fun setUrl(): String = "/cloudphone/sdk/onlineTime/query"
}
