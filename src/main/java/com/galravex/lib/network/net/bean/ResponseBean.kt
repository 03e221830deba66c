package com.galravex.lib.network.net.bean

/** A server's answer: {"code":200,"msg":"...","data":...}; code 200 is success. */
class ResponseBean<T>(var code: Int = 0, var msg: String = "", var data: T? = null) {
    override fun toString(): String = "ResponseBean(code=$code, msg=$msg, data=$data)"
}
