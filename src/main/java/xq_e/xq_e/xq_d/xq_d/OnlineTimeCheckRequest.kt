package xq_e.xq_e.xq_d.xq_d

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** Reports the minutes played and asks whether the cloud phone opens. */
class OnlineTimeCheckRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL

    override fun setUrl(): String = "/cloudphone/sdk/onlineTime/check"
}
