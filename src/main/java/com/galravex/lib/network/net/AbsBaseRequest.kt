package com.galravex.lib.network.net

import android.os.Handler
import android.os.Looper
import com.galravex.lib.network.net.bean.ResponseBean
import com.google.gson.Gson
import com.urlhttp.HttpUrl
import com.urlhttp.Request
import com.urlhttp.RequestBody
import com.urlhttp.UrlHttpClient
import com.urlhttp.json.JsonConverter
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.Executors

/**
 * A request to one of the SDK's servers: setBaseUrl() + setUrl() + appendUrl(), with the headers
 * of addRequestHeaders(). It is sent on a worker thread through the shared client, and the answer
 * {"code","msg","data"} reaches the CallBack on the main thread: code 200 gives onRequestSuccess,
 * any other code, HTTP status or network error gives onRequestDefeat.
 */
abstract class AbsBaseRequest {

    private var callBack: CallBack<*>? = null

    open fun setBaseUrl(): String = HttpConstant.baseURL

    abstract fun setUrl(): String

    open fun appendUrl(): String = ""

    open fun addRequestHeaders(): MutableMap<String, String>? = null

    fun setCallBack(callBack: CallBack<*>?) {
        this.callBack = callBack
    }

    /** Sends params in the query. */
    fun sendGetRequest(params: Map<String, Any?>) {
        val url = url()
        val query = formEncode(params)
        send(if (query.isEmpty()) url else url + (if (url.contains('?')) "&" else "?") + query, "GET") { null }
    }

    /** Sends params as a form. */
    fun sendPostRequest(params: Map<String, Any?>) {
        send(url(), "POST") { RequestBody("application/x-www-form-urlencoded", formEncode(params)) }
    }

    fun sendPostJsonRequest(params: Map<String, Any?>) {
        send(url(), "POST") { RequestBody("application/json; charset=utf-8", JsonConverter.objectToJson(params)) }
    }

    /** Sends params as multipart/form-data, in their order: a File value goes as a file part. */
    fun sendFilePostRequest(params: Map<String, Any?>) = send(url(), "POST") {
        val boundary = UUID.randomUUID().toString()
        val out = ByteArrayOutputStream()
        for ((name, value) in params) {
            out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"".toByteArray())
            if (value is File) {
                out.write("; filename=\"${value.name}\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray())
                out.write(value.readBytes())
            } else {
                out.write("\r\n\r\n${value ?: ""}".toByteArray())
            }
            out.write("\r\n".toByteArray())
        }
        out.write("--$boundary--\r\n".toByteArray())
        RequestBody("multipart/form-data; boundary=$boundary", out.toByteArray())
    }

    private fun url() = setBaseUrl() + setUrl() + appendUrl()

    private fun formEncode(params: Map<String, Any?>) = params.entries.joinToString("&") {
        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode((it.value ?: "").toString(), "UTF-8")
    }

    /** [body] is made on the worker when the request is sent: a file that can't be read fails the call. */
    private fun send(url: String, method: String, body: () -> RequestBody?) {
        val callBack = this.callBack
        val headers = addRequestHeaders()
        executor.execute {
            var result: Any? = null
            var defeat: ResponseBean<*>? = null
            try {
                val request = Request(HttpUrl.toHttpUrl(url), method, body())
                headers?.forEach { (name, value) -> request.headers[name] = listOf(value) }
                val response = client.newCall(request).execute()
                val bean = if (response.code in 200..299) gson.fromJson(response.body, ResponseBean::class.java) else null
                if (bean == null) {
                    defeat = ResponseBean<Any>(response.code, response.body)
                } else if (bean.code != 200) {
                    defeat = bean
                } else {
                    result = gson.fromJson<Any>(response.body, callBack?.dataType() ?: ResponseBean::class.java)
                }
            } catch (e: Exception) {
                defeat = ResponseBean<Any>(-1, e.toString())
            }
            Handler(Looper.getMainLooper()).post {
                @Suppress("UNCHECKED_CAST")
                if (defeat != null) callBack?.onRequestDefeat(defeat!!)
                else (callBack as CallBack<Any?>?)?.onRequestSuccess(result)
            }
        }
    }

    /**
     * Hears the answer on the main thread. onRequestSuccess gets the answer parsed to T, the type
     * argument a subclass gives (CallBack<ResponseBean<X>> parses data to X); without one, the
     * answer is a ResponseBean whose data is a String, number, list or map.
     */
    open class CallBack<T> {
        open fun onRequestSuccess(data: T?) {}

        open fun onRequestDefeat(data: ResponseBean<*>) {}

        /** The type onRequestSuccess's data is parsed to. */
        open fun dataType(): Type {
            val superType = javaClass.genericSuperclass
            if (superType is ParameterizedType) {
                val type = superType.actualTypeArguments[0]
                if (type !is TypeVariable<*>) return type
            }
            return ResponseBean::class.java
        }
    }

    companion object {
        /** The one client of every request; its chain holds StatisInterceptor. */
        @JvmField
        val client: UrlHttpClient = UrlHttpClient().addInterceptor(StatisInterceptor())
        private val gson = Gson()
        private val executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "AbsBaseRequest").apply { isDaemon = true }
        }
    }
}
