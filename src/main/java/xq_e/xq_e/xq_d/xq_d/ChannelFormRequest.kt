package xq_e.xq_e.xq_d.xq_d

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** Channel login, form body (channelJwt, gameId, channelId, channelType). */
class ChannelFormRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL

    override fun setUrl(): String = "/cloudphone/sdk/channel/login"
}
