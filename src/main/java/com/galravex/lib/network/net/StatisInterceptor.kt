/*
 * Sends requests for a set of known hosts with one fallback to a backup host. intercept compares
 * the request's host with hosts parsed from HttpConstant and sends matching requests through
 * doRequest, which turns any exception into null. A null result or a status of 500 or above makes
 * it point the same request object at the backup scheme, host and port and send it once more. It
 * throws IOException only when the last attempt still gives null; any response that did arrive is
 * returned as is, 5xx included.
 */
package com.galravex.lib.network.net

import com.urlhttp.HttpUrl
import com.urlhttp.Interceptor
import com.urlhttp.Request
import com.urlhttp.Response
import com.galravex.lib.constant.SDKConstant
import java.io.IOException

/**
 *  Description： 当遇到网络波动时，做的一个重试拦截器。也是兜底策略的一部分。
 */
class StatisInterceptor : Interceptor {

    /**
     * Declared so Java callers see the IOException thrown when both attempts end without a
     * response.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response?
        var tryCount = 0
        val originalRequest =
            chain.request()
        val host = originalRequest.httpUrl.host
        // Only the host is compared, so any path or port under the statistics host takes this
        // branch, and it is checked before checkProduct.
        if (host == HttpUrl.toHttpUrl(HttpConstant.statisticsUrl).host) { //要达到只走某个域名后面的
            response = doRequest(chain, originalRequest)
            // tryCount starts at 0 and rises after the retry, so there is at most one retry.
            // Example: the first call returns 503, the URL is rebuilt and sent again, tryCount
            // becomes 1 and the loop ends, so that second response is returned even if it is also
            // 5xx.
            while ((response == null || response.code >= 500) && tryCount < 1) {
                val urlOld = originalRequest.httpUrl
                val reserveUrl: HttpUrl = HttpUrl.toHttpUrl(HttpConstant.statisticsBackUpUrl)
                // With REPORT_PLATFORM "aliyun", the original path is kept behind a prefix, so
                // "/log/x" becomes "/aliyun/log/x". Any other value replaces the whole path with
                // one fixed path.
                val newBuilder: HttpUrl.Builder = if (SDKConstant.REPORT_PLATFORM == "aliyun") {
                    urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port).path("/aliyun" + originalRequest.httpUrl.path)
                } else {
                    // 替换路径为目标路径
                    urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port).path("/txyun/structuredlog")
                }


                // 构建新的 URL
                originalRequest.httpUrl = newBuilder.build()
                // The retry reuses originalRequest after its httpUrl has been overwritten, so from
                // here on the request object carries the backup URL.
                response = doRequest(chain, originalRequest)
                tryCount++
            }
            // A null here means both attempts threw inside doRequest; the exception is an empty
            // IOException, and the original cause was only printed.
            response ?: throw IOException()
            return response
        } else if (checkProduct()) {
            // Each host branch below follows the same one-retry pattern. It pairs one primary host
            // constant with its own reserve constant and keeps the original path unchanged.
            if (host == HttpUrl.toHttpUrl(HttpConstant.baseURL).host) { // 同上
                response = doRequest(chain, originalRequest)
                while ((response == null || response.code >= 500) && tryCount < 1) {
                    val urlOld = originalRequest.httpUrl
                    val reserveUrl = HttpUrl.toHttpUrl(HttpConstant.reserveBaseURL)
                    val newBuilder = urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port)
                        .path(originalRequest.httpUrl.path)

                    // 构建新的 URL
                    originalRequest.httpUrl = newBuilder.build()
                    response = doRequest(chain, originalRequest)
                    tryCount++
                }
                response ?: throw IOException()
                return response
            } else if (host == HttpUrl.toHttpUrl(HttpConstant.baseURL_pay).host) { // 同上
                response = doRequest(chain, originalRequest)
                while ((response == null || response.code >= 500) && tryCount < 1) {
                    val urlOld = originalRequest.httpUrl
                    val reserveUrl = HttpUrl.toHttpUrl(HttpConstant.reserveBasePayURL)
                    val newBuilder = urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port)
                        .path(originalRequest.httpUrl.path)

                    // 构建新的 URL
                    originalRequest.httpUrl = newBuilder.build()

                    response = doRequest(chain, originalRequest)
                    tryCount++
                }
                response ?: throw IOException()
                return response
            } else if (host == HttpUrl.toHttpUrl(HttpConstant.baseURL_union_pay).host) { // 同上
                response = doRequest(chain, originalRequest)
                while ((response == null || response.code >= 500) && tryCount < 1) {
                    val urlOld = originalRequest.httpUrl
                    val reserveUrl = HttpUrl.toHttpUrl(HttpConstant.reserveBaseUnionPayURL)
                    val newBuilder = urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port)
                        .path(originalRequest.httpUrl.path)

                    // 构建新的 URL
                    originalRequest.httpUrl = newBuilder.build()
                    response = doRequest(chain, originalRequest)
                    tryCount++
                }
                // Same outcome as the elvis throw in the earlier branches: no response after both
                // attempts means an IOException.
                if (response == null) {
                    throw IOException()
                }
                return response
            } else if (host == HttpUrl.toHttpUrl(HttpConstant.appraisalUrl).host) { // 同上
                response = doRequest(chain, originalRequest)
                while ((response == null || response.code >= 500) && tryCount < 1) {
                    val urlOld = originalRequest.httpUrl
                    val reserveUrl = HttpUrl.toHttpUrl(HttpConstant.reserveBaseAppraisalURL)
                    val newBuilder = urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port)
                        .path(originalRequest.httpUrl.path)

                    // 构建新的 URL
                    originalRequest.httpUrl = newBuilder.build()
                    response = doRequest(chain, originalRequest)
                    tryCount++
                }
                if (response == null) {
                    throw IOException()
                }
                return response
            } else if (host == HttpUrl.toHttpUrl(HttpConstant.voiceUrl).host) { // 同上
                response = doRequest(chain, originalRequest)
                while ((response == null || response.code >= 500) && tryCount < 1) {
                    val urlOld = originalRequest.httpUrl
                    val reserveUrl = HttpUrl.toHttpUrl(HttpConstant.reserveBaseVoiceURL)
                    val newBuilder = urlOld.newBuilder()
                        .scheme(reserveUrl.scheme)
                        .host(reserveUrl.host)
                        .port(reserveUrl.port)
                        .path(originalRequest.httpUrl.path)

                    // 构建新的 URL
                    originalRequest.httpUrl = newBuilder.build()
                    response = doRequest(chain, originalRequest)
                    tryCount++
                }
                if (response == null) {
                    throw IOException()
                }
                return response
            } else if (host == HttpUrl.toHttpUrl(HttpConstant.Ali_SECURITY).host) { // 同上
                response = doRequest(chain, originalRequest)
                while ((response == null || response.code >= 500) && tryCount < 1) {
                    val urlOld = originalRequest.httpUrl
                    val reserveUrl = HttpUrl.toHttpUrl(HttpConstant.reserveBaseSecurityURL)
                    val newBuilder = urlOld.newBuilder()
                        .scheme(reserveUrl.scheme) // http
                        .host(reserveUrl.host)//host
                        .port(reserveUrl.port) // 端口
                        .path(originalRequest.httpUrl.path) // 把原来的path

                    // 构建新的 URL
                    originalRequest.httpUrl = newBuilder.build()
                    response = doRequest(chain, originalRequest)
                    tryCount++
                }
                if (response == null) {
                    throw IOException()
                }
                return response
            } else {
                // Hosts that match none of the listed constants pass straight through with no
                // retry. Exceptions from proceed here are not caught and reach the caller.
                return chain.proceed(originalRequest)
            }
        } else {
            return chain.proceed(originalRequest)
        }
    }

    private fun checkProduct(): Boolean {
        if ("product" == "product") {
            return true
        }
        return false
    }

    /**
     * Returns null instead of throwing, so a network failure counts for the retry loops the same
     * as a 5xx status. Only Exception subclasses are caught; other Throwables still propagate.
     */
    private fun doRequest(chain: Interceptor.Chain, request: Request): Response? {
        return try {
            chain.proceed(request)
        } catch (e: Exception) {
            // The stack trace is the only record of the first failure, because the IOException
            // thrown later carries no cause.
            e.printStackTrace()
            null
        }
    }

}
