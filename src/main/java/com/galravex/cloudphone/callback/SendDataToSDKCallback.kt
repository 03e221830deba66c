/*
 * Reports one outcome: an error with its code and message, or success with data that may be null.
 */
package com.galravex.cloudphone.callback

interface SendDataToSDKCallback {
    fun onError(code: Int, msg: String?)

    fun onSuccess(data: String?)
}
