package com.galravex.cloudphone.callback

import com.galravex.cloudphone.bean.SDKLoginResultBean

interface CloudPhoneInitCallback {
    fun initSuccess(sdkLoginResultBean: SDKLoginResultBean)

    /** A payment asked for from the game running on the cloud phone. */
    fun payment(payment: String?)

    fun initError(code: Int, msg: String?)
}
