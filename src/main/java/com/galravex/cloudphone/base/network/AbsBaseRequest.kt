package com.galravex.cloudphone.base.network

/**
 * The cloud phone's requests: the SDK's request under the cloud phone's name, sent the same way.
 * Its CallBack<ResponseBean<X>> gets the answer's data parsed to X.
 */
abstract class AbsBaseRequest : com.galravex.lib.network.net.AbsBaseRequest() {

    abstract class CallBack<T> : com.galravex.lib.network.net.AbsBaseRequest.CallBack<T>()
}
