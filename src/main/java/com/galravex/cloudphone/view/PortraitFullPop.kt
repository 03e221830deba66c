/*
 * Covers the activity's content with a WebView page and a close button, after switching the screen
 * with SDKCloudPhoneManager.setScreenOrientation(0, ...). Dismissing removes the page, restores
 * the orientation saved at show time and reports the exit to SDKCloudPhoneManager.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import com.galravex.cloudphone.SDKCloudPhoneManager

/** A page in portrait over the whole game; closing it turns the screen back. */
class PortraitFullPop(private val activity: Activity) {
    private var root: FrameLayout? = null
    private var orientationBefore = activity.requestedOrientation

    fun showPopWindow(activity: Activity, url: String) {
        // Saved just before the switch, so dismissal returns to the orientation in force when the
        // page opened, not when this object was built.
        orientationBefore = activity.requestedOrientation
        SDKCloudPhoneManager.setScreenOrientation(0, activity)
        val root = FrameLayout(activity)
        root.setBackgroundColor(Color.WHITE)
        root.addView(WebView(activity).apply { loadUrl(url) })
        root.addView(Button(activity).apply {
            text = "关闭"
            setOnClickListener { dismissPopWindow() }
        }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.TOP))
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(root, MATCH_PARENT, MATCH_PARENT)
        this.root = root
    }

    fun dismissPopWindow() {
        // Clearing root first makes a second dismiss do nothing, so the orientation is restored
        // and the exit reported only once per page.
        val root = this.root ?: return
        this.root = null
        (root.parent as? ViewGroup)?.removeView(root)
        activity.requestedOrientation = orientationBefore
        SDKCloudPhoneManager.onHandleCustomerFullScreenExit()
    }
}
