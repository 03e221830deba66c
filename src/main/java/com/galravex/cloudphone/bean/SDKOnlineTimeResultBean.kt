package com.galravex.cloudphone.bean

class SDKOnlineTimeResultBean {
    /** 1: show the cloud phone, 0: not yet, -1: never. */
    var open: Int? = null
    var openReason: String? = null
    var onlineMinute: Int? = null
    var showIconNeedMinute: Int? = null
}
