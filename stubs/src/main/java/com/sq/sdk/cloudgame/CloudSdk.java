// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class CloudSdk implements ICloudSdkApi {
    private static final CloudSdk INSTANCE = new CloudSdk();

    public SdkConfig sdkConfig;
    public Activity startActivity;
    /** The device session last started; null after fini. */
    public StartConfig startConfig;
    public Context stoppedBy;
    public boolean finished;
    public Bundle rebootParams;
    public Bundle screenshotParams;

    public static CloudSdk getInstance() {
        return INSTANCE;
    }

    /** Answers 200 when the business info carries a server token, else 401. */
    public void init(Activity activity, SdkConfig config) {
        sdkConfig = config;
        finished = false;
        boolean ok = config.businessInfo != null && !TextUtils.isEmpty(config.businessInfo.serverToken);
        config.sdkInitListener.onInitResult(ok ? 200 : 401, ok ? "ok" : "no server token");
    }

    public void start(Activity activity, StartConfig config) {
        startActivity = activity;
        startConfig = config;
        stoppedBy = null;
    }

    public void stop(Context context) {
        stoppedBy = context;
    }

    public void fini() {
        finished = true;
        startConfig = null;
    }

    /** The region of the started device, 0 when none runs. */
    public long getCurrentDeviceRegionId() {
        return startConfig == null ? 0 : startConfig.regionId;
    }

    /** Keeps the parameters and tells the listener the reboot began (-1) and ended (1). */
    public void reboot(Bundle params) {
        rebootParams = params;
        for (int status : new int[] {-1, 1}) {
            String json = "{\"action\":\"message\",\"message\":{\"action\":\"reboot_progress\",\"status\":" + status + "}}";
            if (startConfig != null) startConfig.listener.onMessage(0, json);
            else if (sdkConfig != null) sdkConfig.sdkInitListener.onMessage(0, json);
        }
    }

    public void notifyScreenshot(Bundle params, ResultCallback callback) {
        screenshotParams = params;
    }
}
