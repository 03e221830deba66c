package com.hy.trading.base.network.bean

/** A failed trading request: the server's (or the transport's) code and message. */
class ResponseBean(var code: Int = 0, var msg: String? = null, var data: Any? = null)
