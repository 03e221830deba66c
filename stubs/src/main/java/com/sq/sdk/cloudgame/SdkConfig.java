// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

public class SdkConfig {
    public enum CloudEnv { SQC }

    public enum RenderView { SURFACEVIEW }

    public CloudEnv env;
    public BusinessInfo businessInfo;
    public boolean supportH265;
    public boolean enableLog;
    public boolean permissionCheck;
    public RenderView renderView;
    public CloudType cloudType;
    public String businessChannelCode;
    public ISdkInitListener sdkInitListener;

    public static class Builder {
        private final SdkConfig c = new SdkConfig();

        public Builder(CloudEnv env) { c.env = env; }

        public Builder setBusinessInfo(BusinessInfo v) { c.businessInfo = v; return this; }

        public Builder setSupportH265(boolean v) { c.supportH265 = v; return this; }

        public Builder setEnableLog(boolean v) { c.enableLog = v; return this; }

        public Builder setPermissionCheck(boolean v) { c.permissionCheck = v; return this; }

        public Builder setRenderView(RenderView v) { c.renderView = v; return this; }

        public Builder setCloudType(CloudType v) { c.cloudType = v; return this; }

        public Builder setBusinessChannelCode(String v) { c.businessChannelCode = v; return this; }

        public Builder setSdkInitListener(ISdkInitListener v) { c.sdkInitListener = v; return this; }

        public SdkConfig create() { return c; }
    }
}
