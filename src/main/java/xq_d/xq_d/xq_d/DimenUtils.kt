package xq_d.xq_d.xq_d

import android.content.res.Resources

object DimenUtils {
    /** dp to pixels of the device's display. */
    @JvmStatic
    fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
