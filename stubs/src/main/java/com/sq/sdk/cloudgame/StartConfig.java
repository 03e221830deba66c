// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

import java.util.ArrayList;

public class StartConfig {
    public String accessToken;
    public String secretKey;
    public String pkgName;
    public String userId;
    public String userPhoneId;
    public int bindStatus;
    public String instanceId;
    public String deviceId;
    public ArrayList<String> deviceNameList;
    public long regionId;
    public String domainName;
    public FloatUIConfig floatUIConfig;
    public LoadingUIConfig loadingUIConfig;
    public DialogUIConfig dialogUIConfig;
    public int orientation;
    public String gameConfig;
    public ICloudSdkListener listener;

    public static class Builder {
        private final StartConfig c = new StartConfig();

        public Builder(String accessToken, String secretKey) {
            c.accessToken = accessToken;
            c.secretKey = secretKey;
        }

        public Builder setPkgName(String v) { c.pkgName = v; return this; }

        public Builder setUserId(String v) { c.userId = v; return this; }

        public Builder setUserPhoneId(String v) { c.userPhoneId = v; return this; }

        public Builder setBindStatus(int v) { c.bindStatus = v; return this; }

        public Builder setInstanceId(String v) { c.instanceId = v; return this; }

        public Builder setDeviceId(String v) { c.deviceId = v; return this; }

        public Builder setDeviceNameList(ArrayList<String> v) { c.deviceNameList = v; return this; }

        public Builder setRegionId(long v) { c.regionId = v; return this; }

        public Builder setDomainName(String v) { c.domainName = v; return this; }

        public Builder customizeFloatUiConfig(FloatUIConfig v) { c.floatUIConfig = v; return this; }

        public Builder setLoadingUIConfig(LoadingUIConfig v) { c.loadingUIConfig = v; return this; }

        public Builder setDialogUIConfig(DialogUIConfig v) { c.dialogUIConfig = v; return this; }

        public Builder setOrientation(int v) { c.orientation = v; return this; }

        public Builder setGameConfig(String v) { c.gameConfig = v; return this; }

        public Builder setListener(ICloudSdkListener v) { c.listener = v; return this; }

        public StartConfig create() { return c; }
    }
}
