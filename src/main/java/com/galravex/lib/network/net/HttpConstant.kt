package com.galravex.lib.network.net

/**
 * The SDK's server addresses. SDK_DOMAIN comes from the app's settings at start; DomainUtil
 * .domainConfig() then fills the URL sets from it, and apmUrl follows the STS token.
 */
object HttpConstant {
    @JvmField var SDK_DOMAIN = "0"

    @JvmField var user_privacy = ""
    @JvmField var user_resign_privacy = ""
    @JvmField var children_privacy = ""
    @JvmField var third_list_privacy = ""

    @JvmField var reserveBaseURL = ""
    @JvmField var reserveBasePayURL = ""
    @JvmField var reserveBaseUnionPayURL = ""
    @JvmField var reserveBaseAppraisalURL = ""
    @JvmField var reserveBaseVoiceURL = ""
    @JvmField var reserveBaseSecurityURL = ""

    @JvmField var statisticsUrl = ""
    @JvmField var statisticsBackUpUrl = ""
    @JvmField var appraisalUrl = ""
    @JvmField var baseURL = ""
    @JvmField var baseURL_pay = ""
    @JvmField var baseURL_union_pay = ""
    @JvmField var voiceUrl = ""
    @JvmField var baseURL_push = ""
    @JvmField var baseURL_tripartite = ""
    @JvmField var baseURL_prom = ""
    @JvmField var Ali_SECURITY = ""
    @JvmField var ipUrl = ""

    @JvmField var apmUrl = ""
}
