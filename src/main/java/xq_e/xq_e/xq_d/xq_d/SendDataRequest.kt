package xq_e.xq_e.xq_d.xq_d

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** The game's data for the cloud SDK (gameData). */
class SendDataRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL

    override fun setUrl(): String = "/cloudphone/sdk/gameData"
}
