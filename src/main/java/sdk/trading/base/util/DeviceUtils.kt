/*
 * Emulator detection from build properties, and dp-to-pixel rounding.
 */
package sdk.trading.base.util

import android.content.res.Resources
import android.os.Build

object DeviceUtils {
    val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")

    /**
     * Adds 0.5 to round to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 pixels.
     */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
