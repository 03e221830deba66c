/*
 * Draws the cloud phone's overlays onto one activity's content frame, and every change goes
 * through ui() on that activity's UI thread. show adds the float button once, with a badge layered
 * over its icon. showWindow swaps in one full-screen WebView window and hides the button until
 * closeWindow brings it back. Tips texts remove themselves after five seconds. The companion keeps
 * the popup of the last activity asked for, and release clears it.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galravex.cloudphone.R
import xq_d.xq_d.xq_d.DimenUtils
import xq_e.xq_e.xq_d.xq_e.CloudPhoneSession

/**
 * The float button over the game (hidden when the config's hideFloatPop is "1"), with its unread
 * badge and tips text; it opens the user's cloud-phone window, and the customer window, pages from
 * the login result.
 */
class CloudPhoneFloatPopup private constructor(private val activity: Activity?) {
    /**
     * Set by show and cleared by release; show checks it so it never adds a second button.
     */
    private var floatView: LinearLayout? = null
    private var badge: TextView? = null
    private var window: FrameLayout? = null
    private var windowWeb: WebView? = null
    /**
     * Tells which page the open window shows. showWindow uses it to skip reopening the same page,
     * and refreshUserCloudPhonePop uses it to reload only the cloud-phone page.
     */
    private var windowIsCustomer = false

    /**
     * With no activity every call does nothing. Otherwise the block runs on the UI thread, at once
     * if already there, and gets the activity's content frame.
     */
    private fun ui(block: (ViewGroup) -> Unit) {
        val activity = activity ?: return
        activity.runOnUiThread { block(activity.findViewById<ViewGroup>(android.R.id.content)!!) }
    }

    fun show() = ui { content ->
        if (floatView != null || "1" == CloudPhoneSession.hideFloatPop) return@ui
        val button = FrameLayout(activity!!)
        button.addView(ImageView(activity).apply {
            setImageResource(R.mipmap.cp_sdk_menu_ic)
            setOnClickListener { showUserCloudPhoneWindow() }
        }, DimenUtils.dp(48f), DimenUtils.dp(48f))
        badge = TextView(activity).apply {
            setBackgroundColor(Color.RED)
            setTextColor(Color.WHITE)
            visibility = View.GONE
        }
        // The badge shares the icon's frame in its top-end corner, so it overlaps the icon.
        button.addView(badge, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.TOP))
        val floatView = LinearLayout(activity)
        floatView.addView(button)
        // The button sits at the content's top-start, 10dp in from the side and 60dp down from the
        // top.
        content.addView(floatView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START or Gravity.TOP).apply {
            setMargins(DimenUtils.dp(10f), DimenUtils.dp(60f), 0, 0)
        })
        this.floatView = floatView
    }

    /** @param isFollowFloatDismiss the text goes away with the float button */
    fun showTipsView(tipsStr: String, isFollowFloatDismiss: Boolean) = ui { content ->
        val tips = TextView(activity).apply {
            text = tipsStr
            setBackgroundColor(Color.parseColor("#CC000000"))
            setTextColor(Color.WHITE)
        }
        // Copied to a local so the null check and the add refer to the same view.
        val floatView = floatView
        // In the float's row the tips text sits beside the button, is hidden while a window hides
        // the button, and is detached with the row on release. Otherwise it is centred at the top
        // of the content.
        if (isFollowFloatDismiss && floatView != null) {
            floatView.addView(tips)
        } else {
            content.addView(tips, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        }
        // Five seconds later the text leaves whatever parent holds it at that time; with no
        // parent, nothing happens.
        tips.postDelayed({ (tips.parent as? ViewGroup)?.removeView(tips) }, 5000)
    }

    fun showUnReadMsgView(unReadMsgSize: Int) = ui {
        // Counts above 99 show as "99+": 120 shows "99+" and 7 shows "7". Before show there is no
        // badge, so the call changes nothing.
        badge?.text = if (unReadMsgSize > 99) "99+" else unReadMsgSize.toString()
        badge?.visibility = View.VISIBLE
    }

    fun hideUnReadMsgView() = ui { badge?.visibility = View.GONE }

    /**
     * The page comes from the login result; with no result or no URL, loadUrl gets an empty
     * string.
     */
    fun showUserCloudPhoneWindow() = showWindow(false, CloudPhoneSession.loginResult?.userCloudPhoneUrl)

    fun showUserCustomerWindow() = showWindow(true, CloudPhoneSession.loginResult?.customerServiceUrl)

    private fun showWindow(customer: Boolean, url: String?) = ui { content ->
        if (window != null && windowIsCustomer == customer) return@ui
        closeWindow()
        val window = FrameLayout(activity!!)
        window.setBackgroundColor(Color.WHITE)
        // Kept so refreshUserCloudPhonePop can reload this page later.
        windowWeb = WebView(activity).apply { loadUrl(url.orEmpty()) }
        window.addView(windowWeb)
        window.addView(Button(activity).apply {
            text = "关闭"
            setOnClickListener { closeWindow() }
        }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.TOP))
        content.addView(window, MATCH_PARENT, MATCH_PARENT)
        // The float button stays hidden while a window covers the screen, and closeWindow shows it
        // again.
        floatView?.visibility = View.GONE
        this.window = window
        windowIsCustomer = customer
    }

    /**
     * With no window open, this only makes the float button visible again.
     */
    private fun closeWindow() {
        (window?.parent as? ViewGroup)?.removeView(window)
        window = null
        windowWeb = null
        floatView?.visibility = View.VISIBLE
    }

    /** The device's state changed (reboot, disconnect): the cloud-phone window shows it anew. */
    fun refreshUserCloudPhonePop() = ui { if (!windowIsCustomer) windowWeb?.reload() }

    /** Back from a full-screen page opened from the customer window: that window shows again. */
    fun onHandleCustomerFullScreenExit() = showUserCustomerWindow()

    fun release() = ui { content ->
        closeWindow()
        content.removeView(floatView)
        floatView = null
        // The kept instance is cleared only if it is still this popup, so releasing an older popup
        // leaves a newer activity's popup in place.
        if (instance === this) instance = null
    }

    companion object {
        private var instance: CloudPhoneFloatPopup? = null

        @JvmStatic
        @Synchronized
        fun getInstance(activity: Activity?): CloudPhoneFloatPopup {
            val current = instance
            // The same activity gets the same popup back. A different activity gets a new popup,
            // which replaces the kept one.
            if (current != null && current.activity === activity) return current
            return CloudPhoneFloatPopup(activity).also { instance = it }
        }
    }
}
