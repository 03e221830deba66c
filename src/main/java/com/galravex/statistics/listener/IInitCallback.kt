/*
 * initSuccess follows a fetched client address; initError gets the failed request's code and
 * message.
 */
package com.galravex.statistics.listener

/**
 * Result of [com.galravex.statistics.SDKConfigure.init].
 */
interface IInitCallback {
    fun initSuccess()

    fun initError(code: Int, message: String)
}
