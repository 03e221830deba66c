package xq_e.xq_e.xq_d.xq_d

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** Channel login, JSON body (gameId, channelId, channelType, channelUserId, packageName). */
class ChannelJsonRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL

    override fun setUrl(): String = "/cloudphone/sdk/channel/loginJson"
}
