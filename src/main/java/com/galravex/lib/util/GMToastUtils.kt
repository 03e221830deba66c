package com.galravex.lib.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Toasts on the app's context (set by [init]: the app's start and BaseActivity), shown on the main thread. */
object GMToastUtils {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun show(msg: String) = toast(msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLength(msg: String) = toast(msg, Toast.LENGTH_LONG)

    private fun toast(msg: String, length: Int) {
        val ctx = context ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, msg, length).show() }
    }
}
