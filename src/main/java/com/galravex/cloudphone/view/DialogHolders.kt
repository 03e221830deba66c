/*
 * Builds confirm dialogs from one layout holding a message and a check box, plus confirm and
 * cancel buttons. Confirming reports the box's state through DialogHolderClickCallback. A shared
 * flag in CloudPhoneDialogs tracks whether a dialog is showing. The two subclasses fix the texts
 * for restarting the cloud phone and for leaving it, and only the second shows the box.
 */
package com.galravex.cloudphone.view

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.galravex.cloudphone.R
import xq_e.xq_e.xq_d.xq_e.CloudPhoneDialogs

interface DialogHolderClickCallback {
    /** @param checked the "do not ask again" box */
    fun onConfirm(checked: Boolean)
}

/** A confirm dialog on the cloud phone's menu; CloudPhoneDialogs.dialogState tells it is showing. */
open class ConfirmDialogHolder(
    private val context: Context?, private val title: String, private val message: String,
    private val withCheck: Boolean
) {
    /**
     * Without a callback, confirming just closes the dialog.
     */
    private var callback: DialogHolderClickCallback? = null

    fun setDialogHolderClickCallback(callback: DialogHolderClickCallback) {
        this.callback = callback
    }

    fun show() {
        val view = LayoutInflater.from(context).inflate(R.layout.cp_dialog_default_sdk, null)
        view.findViewById<TextView>(R.id.cpDialogMsg)!!.text = message
        val check = view.findViewById<CheckBox>(R.id.cpDialogCheck)!!
        // onConfirm reads the box's state even when the box is hidden because withCheck is false.
        check.visibility = if (withCheck) View.VISIBLE else View.GONE
        AlertDialog.Builder(context).setTitle(title).setView(view)
            .setPositiveButton("确定") { _, _ -> callback?.onConfirm(check.isChecked) }
            .setNegativeButton("取消", null)
            .setOnDismissListener { CloudPhoneDialogs.dialogState.isShowing = false }
            .show()
        // The flag is set once the dialog is up. The dismiss listener clears it after confirm,
        // cancel or any other dismissal.
        CloudPhoneDialogs.dialogState.isShowing = true
    }
}

class RestartDeviceDialogHolder(context: Context?) :
    ConfirmDialogHolder(context, "重启云手机", "确定重启云手机吗？重启期间无法操作。", false)

class StopCloudPhoneDialogHolder(context: Context?) :
    ConfirmDialogHolder(context, "返回游戏", "确定退出云手机，返回游戏吗？", true)
