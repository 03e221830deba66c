/*
 * FileUploader's result: its HTTP status on success, or a failure bean.
 */
package sdk.trading.base.net.callback

import com.hy.trading.base.network.bean.ResponseBean

interface UploadCallback {
    fun onRequestSuccess(data: Any)
    fun onRequestDefeat(data: ResponseBean)
}
