/*
 * Holds the game's version name and builds a one-line JSON text describing the device and its
 * screen.
 */
package sdk.trading.base.util

import android.content.Context
import android.os.Build
import org.json.JSONObject

object AppInfo {
    /** The game's version name, read at init. */
    var appVersionName: String? = null

    fun getDeviceInfo(context: Context): String? {
        val metrics = context.resources.displayMetrics
        // Screen size is in pixels from the current display metrics; the text is never null.
        return JSONObject()
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("sdkInt", Build.VERSION.SDK_INT)
            .put("screenWidth", metrics.widthPixels)
            .put("screenHeight", metrics.heightPixels)
            .put("packageName", context.packageName)
            .toString()
    }
}
