package com.galravex.lib.constant

import com.galravex.apm.ReportDataManager

/** The SDK's report settings; the STS token answer fills the cloud log credentials. */
object SDKConstant {
    /** "aliyun" or "tencent": where logs go, as the STS token set it (ReportDataManager.mReportPlatform). */
    val REPORT_PLATFORM: String
        get() = ReportDataManager.get().mReportPlatform
    /** The statistics events' log topic (the APM's comes with the STS token). */
    var TENCENT_TOPIC_ID = "sdk-statistics"

    var TENCENT_SECRET_ID = ""
    var TENCENT_SECRET_KEY = ""
    var TENCENT_TOKEN = ""
    var TENCENT_REGION = ""
    var TENCENT_TOPIC_ID_APM = ""

    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_ENDPOINT = ""
    var ALIYUN_LOGSTORE_APM = ""

    /** Testing mode: reports are sent uncompressed. Off unless a run sets it. */
    var TESTING = false

    fun isTesting(): Boolean = TESTING
}
