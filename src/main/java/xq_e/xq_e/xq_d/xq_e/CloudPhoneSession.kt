package xq_e.xq_e.xq_d.xq_e

import android.annotation.SuppressLint
import android.app.Activity
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.bean.SDKOnlineTimeResultBean

/** What the cloud phone keeps for the game's session. */
@SuppressLint("StaticFieldLeak")
object CloudPhoneSession {
    // from xqhy_cloudPhone_sdk.json
    var gameId: String? = null
    var appId: String? = null
    var appKey: String? = null
    /** "1" keeps the float button hidden. */
    var hideFloatPop: String? = null

    var channelUid: String? = null
    var channelJwt: String? = null
    var channelId: String? = null
    var activity: Activity? = null

    var loginResult: SDKLoginResultBean? = null
    var onlineTimeResult: SDKOnlineTimeResultBean? = null
    /** The game package started on the cloud phone. */
    var packageName: String? = null
    var deviceRegionId: String? = null
}
