package com.hy.trading.base.network.bean

/** The trading SDK's name for the project's answer bean {"code","msg","data"}. */
typealias ResponseBean = com.galravex.lib.network.net.bean.ResponseBean<Any>
