// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

public class BusinessInfo {
    public String serverToken;
    public String proId;
    public String memId;
    public String appLicenseId;
    public String domainName;
}
