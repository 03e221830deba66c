/*
 * The view is a black frame filling its space, with a column in the middle holding a spinner above
 * the white text "云手机启动中…".
 */
package com.galravex.cloudphone.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** Shown by the cloud SDK while the cloud phone starts. */
class CustomizeLoadingView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.BLACK)
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER_HORIZONTAL
        box.addView(ProgressBar(context))
        box.addView(TextView(context).apply {
            text = "云手机启动中…"
            setTextColor(Color.WHITE)
        })
        // The column only wraps its content and is centred, so the black background fills the rest
        // of the frame.
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
