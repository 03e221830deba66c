package com.hy.trading.user.bean

/** The user-info answer's data (its full JSON text goes to onSuccess). */
class UserDataBean {
    var uid: String? = null
}
