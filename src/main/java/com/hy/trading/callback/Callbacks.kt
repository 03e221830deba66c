package com.hy.trading.callback

/** A trading-server call's answer: its data as JSON text, or its code and message. */
interface BaseCallback {
    fun onSuccess(msg: String?)
    fun onError(code: Int?, msg: String?)
}

interface InitCallback : BaseCallback

interface SendSmsCallback : BaseCallback

/** The page asks the game for a screenshot; the game hands it to TradingSDKViewManager.setGameScreenshot. */
interface ScreenshotCallback {
    fun screenshotSuccess()
}

/** The page asks whether the game is in its security zone; the answer goes to TradingSDKViewManager.setIsGameSecurityZone. */
interface SecurityZoneCallback {
    fun isSecurityZone()
}

interface BackToSelectRoleCallback {
    fun selectGameRole(orderInfo: String)
}

interface BackToSelectServerCallback {
    fun selectGameServer(orderInfo: String)
}

interface ReceiverDataCallback {
    fun onHandleReceiverData(dataJson: String)
}
