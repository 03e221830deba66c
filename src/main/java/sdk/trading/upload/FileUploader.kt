/*
 * Uploads one file by HTTP PUT to signedUrl on an IO coroutine, then posts the outcome to callback
 * on the main thread. Set both properties before calling upload; callback is read only when the
 * result is posted.
 */
package sdk.trading.upload

import android.os.Handler
import android.os.Looper
import com.hy.trading.base.network.bean.ResponseBean
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdk.trading.base.net.callback.UploadCallback

/** Puts a file to a pre-signed URL (object storage); the result reaches [callback] on the main thread. */
class FileUploader {
    var signedUrl: String? = null
    var callback: UploadCallback? = null

    fun upload(file: File) {
        GlobalScope.launch(Dispatchers.IO) {
            var code = -1
            // failure stays null only for a 2xx status; any exception, including a null or
            // malformed signedUrl, becomes code -1 with the exception text.
            val failure: ResponseBean? = try {
                val bytes = file.readBytes()
                val conn = URL(signedUrl).openConnection() as HttpURLConnection
                conn.requestMethod = "PUT"
                conn.doOutput = true
                // The whole file is held in memory; fixed-length mode sends its size as
                // Content-Length without buffering the body a second time.
                conn.setFixedLengthStreamingMode(bytes.size)
                conn.outputStream.use { it.write(bytes) }
                code = conn.responseCode
                conn.disconnect()
                if (code in 200..299) null else ResponseBean(code, conn.responseMessage ?: "")
            } catch (e: Exception) {
                ResponseBean(-1, e.toString())
            }
            Handler(Looper.getMainLooper()).post {
                if (failure != null) callback?.onRequestDefeat(failure) else callback?.onRequestSuccess(code)
            }
        }
    }
}
