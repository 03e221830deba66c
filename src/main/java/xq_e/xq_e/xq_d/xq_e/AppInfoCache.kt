/*
 * Caches the app's label after the first read; later calls ignore their context.
 */
package xq_e.xq_e.xq_d.xq_e

import android.content.Context

object AppInfoCache {
    private var appName: String? = null

    /** The app's label, read once. */
    fun getAppName(context: Context): String =
        appName ?: context.applicationInfo.loadLabel(context.packageManager).toString().also { appName = it }
}
