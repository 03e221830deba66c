// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

public class DialogUIConfig {
    public int customizeDialogXmlId;
    public String titleAlert;
    public String cancelColor;
    public AlertTextDefine alertTextDefine;

    public static class AlertTextDefine {
        public String[] btn_exit;
        public String[] idle_foreground_tips;
    }
}
