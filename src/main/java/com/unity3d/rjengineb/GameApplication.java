/*
 * Sets up the app once per process, before any activity starts: it reads the SDK domain from the
 * manifest, then initializes toasts, the domain config, ApmManager and the cloud phone, in that
 * order.
 */
package com.unity3d.rjengineb;

import android.app.Application;
import android.content.pm.PackageManager;

import com.galravex.apm.ApmManager;
import com.galravex.cloudphone.SDKCloudPhoneManager;
import com.galravex.lib.network.net.DomainUtil;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.GMToastUtils;

import app.apm.core.CrashStatus;

/**
 * The app's start: sets up the SDK before any activity runs.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The manifest's <meta-data android:name="SDK_DOMAIN"> picks the SDK's URL set.
            Object domain = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("SDK_DOMAIN");
            // Stored ahead of domainConfig and the other setup calls below.
            HttpConstant.SDK_DOMAIN = String.valueOf(domain);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package leaves HttpConstant.SDK_DOMAIN unchanged
            // and setup goes on.
            e.printStackTrace();
        }
        GMToastUtils.init(this);
        DomainUtil.INSTANCE.domainConfig();
        ApmManager.init(this, CrashStatus.HAS_PERMISSION);
        SDKCloudPhoneManager.INSTANCE.initInApplication(this);
    }
}
