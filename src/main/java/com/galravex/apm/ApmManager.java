package com.galravex.apm;

import android.content.Context;

import com.galravex.apm.crash.xcrash.XCrash;

import app.apm.core.ApmStatus;
import app.apm.core.CrashStatus;
import app.apm.crash.CrashManager;
import app.apm.metrics.HttpMonitor;

/**
 * APM 入口: the app's start calls init. It measures every HTTP request from then on and fetches the
 * STS token, whose answer sets the report platform, sends stored reports and handles crash files.
 */
public class ApmManager {

    private static volatile ApmStatus sInitStatus = ApmStatus.NONE;
    private static volatile CrashStatus sCrashStatus = CrashStatus.NO_PERMISSION;

    public static void init(Context context, CrashStatus crashStatus) {
        sCrashStatus = crashStatus;
        sInitStatus = ApmStatus.STARTED;
        XCrash.init(context);
        ReportDataManager.get().init(context);
        HttpMonitor.Holder.INSTANCE.start();
        CrashManager.Holder.INSTANCE.uploader.fetchStsToken();
    }

    public static ApmStatus initStatus() {
        return sInitStatus;
    }

    public static void setInitStatus(ApmStatus status) {
        sInitStatus = status;
    }

    public static CrashStatus crashStatus() {
        return sCrashStatus;
    }
}
