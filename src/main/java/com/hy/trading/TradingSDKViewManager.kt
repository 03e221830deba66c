package com.hy.trading

import android.app.Activity
import org.json.JSONObject
import sdk.trading.base.util.GameConfig
import sdk.trading.view.BackToView
import sdk.trading.view.TradingBaseDialog
import sdk.trading.view.TradingView

/**
 * Shows the trading pages (URLs from the app params that init fetched: "h5Url" and "backToUrl") and
 * passes the game's answers to the open pages.
 */
class TradingSDKViewManager {
    private var tradingView: TradingView? = null
    private var backToView: BackToView? = null

    fun showTradingView(activity: Activity) {
        tradingView?.dismissIfShowing()
        tradingView = TradingView(activity).also { it.show(TradingSDKManager.appParam("h5Url")) }
    }

    fun showBackToView(activity: Activity) {
        backToView?.dismissIfShowing()
        backToView = BackToView(activity).also { it.show(TradingSDKManager.appParam("backToUrl")) }
    }

    fun dismissBackToView() {
        backToView?.dismissIfShowing()
    }

    fun setGameInfoJson(info: String) {
        GameConfig.gameInfo = info
    }

    /** The page's getGameScreenshot(res). */
    fun setGameScreenshot(res: String) = toPages("getGameScreenshot", JSONObject.quote(res))

    /** The page's getIsGameSecurityZone(true|false). */
    fun setIsGameSecurityZone(isSecurityZone: Boolean) = toPages("getIsGameSecurityZone", isSecurityZone.toString())

    /** The page's getDataFromGame(jsonStr). */
    fun sendDataToH5(jsonStr: String) = toPages("getDataFromGame", JSONObject.quote(jsonStr))

    private fun toPages(function: String, arg: String) {
        listOf<TradingBaseDialog?>(tradingView, backToView).filter { it != null && it.isShowing() }
            .forEach { it!!.evaluate("javascript:$function($arg)") }
    }
}
