package sdk.trading.base.util

/** What the pages read about the game: its info JSON (set by the game) and the trading app id/key (set at init). */
object GameConfig {
    var gameInfo: String? = null
    var appId: String? = null
    var appKey: String? = null
}
