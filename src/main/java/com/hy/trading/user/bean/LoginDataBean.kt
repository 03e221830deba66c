package com.hy.trading.user.bean

/** The login answer's data; its token goes with the user's later calls. */
class LoginDataBean {
    var token: String? = null
}
