package com.galravex.lib.util

import android.content.Context

object ProxyUtils {
    /** Id of the string resource [name] in the app's package (0 when there is none). */
    @JvmStatic
    fun getStringId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "string", context.packageName)
}
