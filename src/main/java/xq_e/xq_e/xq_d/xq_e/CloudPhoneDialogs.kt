package xq_e.xq_e.xq_d.xq_e

object CloudPhoneDialogs {
    /** Whether one of the cloud phone's confirm dialogs is showing. */
    val dialogState = DialogState()

    class DialogState {
        @Volatile
        var isShowing = false
    }
}
