/*
 * Callback types for user calls: each extends BaseCallback and adds one success method carrying a
 * LoginDataBean, a UserDataBean or a Boolean, so one object also takes BaseCallback's onSuccess
 * and onError.
 */
package com.hy.trading.user.callback

import com.hy.trading.callback.BaseCallback
import com.hy.trading.user.bean.LoginDataBean
import com.hy.trading.user.bean.UserDataBean

interface LoginCallback : BaseCallback {
    fun loginSuccess(bean: LoginDataBean)
}

interface LoginOutCallback : BaseCallback {
    fun loginOutSuccess(isSuccess: Boolean)
}

interface CheckAuthenticationCallback : BaseCallback {
    fun checkSuccess(isVerify: Boolean)
}

interface UserAuthenticationCallback : BaseCallback {
    fun authenticationSuccess(isSuccess: Boolean)
}

interface UserInfoCallback : BaseCallback {
    fun userInfoSuccess(bean: UserDataBean)
}
