package com.galravex.lib.constant

/** The SDK's report settings; the STS token answer fills the cloud log credentials. */
object SDKConstant {
    /** "aliyun" or "tencent": where logs go. */
    var REPORT_PLATFORM = "tencent"
    var TENCENT_TOPIC_ID = ""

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
