/*
 * Points the SDK's network endpoints at one of four host profiles by writing URL strings into the
 * shared fields of HttpConstant. domainConfig is the only public entry: it reads
 * HttpConstant.SDK_DOMAIN and calls exactly one private profile function. That function first sets
 * the four terms-page URLs and six reserve* URLs, then runs an if/else chain that sets twelve
 * endpoint fields. Every profile writes the same twenty-two fields, so a later call with a
 * different SDK_DOMAIN replaces the whole set rather than mixing two profiles. The object keeps no
 * state of its own, and code that reads those fields before domainConfig runs sees whatever
 * HttpConstant held before.
 */
package com.galravex.lib.network.net

/**
 * All output goes to HttpConstant, so calling domainConfig again with an unchanged SDK_DOMAIN only
 * rewrites the same values.
 */
object DomainUtil {


    //业务区分域名控制
    fun domainConfig() {
        // Matching is by string equality on SDK_DOMAIN. "1" selects xianXiaDomain, "2" selects
        // reXueJiangHuDomain and "3" selects agentCustomDomain. Both "0" and any other value, such
        // as "4" or " 1" with a leading space, fall back to initialDomain. The private functions
        // are declared in a different order from this mapping, with agentCustomDomain placed
        // before reXueJiangHuDomain. A new profile needs its own branch here plus a function that
        // writes all twenty-two fields, or it will leave values from an earlier profile in place.
        when (HttpConstant.SDK_DOMAIN) {
            "0" -> initialDomain()
            "1" -> xianXiaDomain()
            "2" -> reXueJiangHuDomain()
            "3" -> agentCustomDomain()
            else -> initialDomain()
        }
    }

    /**
     * Default profile, used for "0" and for any SDK_DOMAIN value not matched above. Its four
     * terms-page URLs carry game_id=2, and agentCustomDomain writes exactly the same four URLs.
     */
    private fun initialDomain() {
        HttpConstant.user_privacy = "https://terms.alpha.example/Privacy.html?game_id=2"
        HttpConstant.user_resign_privacy = "https://terms.alpha.example/register.html?game_id=2"
        HttpConstant.children_privacy = "https://terms.alpha.example/children.html?game_id=2"
        HttpConstant.third_list_privacy = "https://terms.alpha.example/tripartite.html?game_id=2"
        // The six reserve* fields are set before and outside the if/else chain, so they get the
        // same values whichever block below runs. Here reserveBasePayURL and
        // reserveBaseUnionPayURL share one host.
        HttpConstant.reserveBaseURL =
            "https://account.bravo.example"
        HttpConstant.reserveBasePayURL =
            "https://billing.bravo.example"
        HttpConstant.reserveBaseUnionPayURL =
            "https://billing.bravo.example"
        HttpConstant.reserveBaseAppraisalURL =
            "https://rating.bravo.example"
        HttpConstant.reserveBaseVoiceURL =
            "https://audio.bravo.example"
        HttpConstant.reserveBaseSecurityURL =
            "https://guard.bravo.example"
        // Each of the three blocks assigns the same twelve fields: statistics, backup statistics,
        // appraisal, account, pay, union pay, voice, push, tripartite, prom, Ali_SECURITY and
        // ipUrl. A field dropped from one block would keep the value left by whichever profile
        // wrote it before.
        if ("product" == "check") {
            HttpConstant.statisticsUrl = "https://tracker-staging.alpha.example"
            HttpConstant.statisticsBackUpUrl =
                "https://tracker-staging.alpha.example"
            HttpConstant.appraisalUrl = "https://rating-staging.alpha.example"
            HttpConstant.baseURL = "https://account-staging.charlie.example"
            HttpConstant.baseURL_pay = "https://billing-staging.charlie.example"
            HttpConstant.baseURL_union_pay = "https://billing-staging.delta.example"
            HttpConstant.voiceUrl = "https://audio-staging.alpha.example"
            HttpConstant.baseURL_push = "https://notify-staging.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign-staging.alpha.example"
            HttpConstant.baseURL_prom = "https://referral-staging.echo.example"
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else if ("product" == "pre") {
            HttpConstant.statisticsUrl = "https://events-preview.alpha.example"
            HttpConstant.statisticsBackUpUrl =
                "https://events-preview.alpha.example"
            HttpConstant.appraisalUrl = "https://rating-preview.alpha.example"
            HttpConstant.baseURL = "https://account-preview.foxtrot.example"
            HttpConstant.baseURL_pay = "https://billing-preview.foxtrot.example"
            HttpConstant.baseURL_union_pay = "https://billing-preview.foxtrot.example"
            HttpConstant.voiceUrl = ""
            HttpConstant.baseURL_push = "https://notify-preview.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign-preview.alpha.example"
            HttpConstant.baseURL_prom = ""
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else {
            // In this block statisticsUrl and statisticsBackUpUrl hold the same host, while
            // baseURL_union_pay points at a different host from baseURL_pay.
            HttpConstant.statisticsUrl = "https://events.alpha.example"
            HttpConstant.statisticsBackUpUrl = "https://events.alpha.example"
            HttpConstant.appraisalUrl = "https://rating.alpha.example"
            HttpConstant.baseURL = "https://account.foxtrot.example"
            HttpConstant.baseURL_pay = "https://billing.foxtrot.example"
            HttpConstant.baseURL_union_pay = "https://billing.delta.example"
            HttpConstant.voiceUrl = "https://audio.alpha.example"
            HttpConstant.baseURL_push = "https://notify.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign.alpha.example"
            HttpConstant.baseURL_prom = "https://referral.golf.example"
            // Ali_SECURITY gets this same value in every block of initialDomain, xianXiaDomain and
            // agentCustomDomain, and only reXueJiangHuDomain gives it another host. ipUrl is
            // identical in all twelve blocks of the object.
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        }
    }

    /**
     * Profile for SDK_DOMAIN "1". It keeps the voice and security reserve hosts that initialDomain
     * uses. It moves the account, pay, union pay and appraisal reserves to hosts of its own, and
     * its terms pages carry game_id=12.
     */
    private fun xianXiaDomain() {
        HttpConstant.user_privacy = "https://terms.hotel.example/Privacy.html?game_id=12"
        HttpConstant.user_resign_privacy = "https://terms.hotel.example/register.html?game_id=12"
        HttpConstant.children_privacy = "https://terms.hotel.example/children.html?game_id=12"
        HttpConstant.third_list_privacy =
            "https://terms.hotel.example/tripartite.html?game_id=12"
        HttpConstant.reserveBaseURL =
            "https://account.india.example"
        HttpConstant.reserveBasePayURL =
            "https://billing.india.example"
        HttpConstant.reserveBaseUnionPayURL =
            "https://billing.india.example"
        HttpConstant.reserveBaseAppraisalURL =
            "https://rating.india.example"
        HttpConstant.reserveBaseVoiceURL =
            "https://audio.bravo.example"
        HttpConstant.reserveBaseSecurityURL =
            "https://guard.bravo.example"
        if ("product" == "check") {
            // All three blocks of this profile send statistics and backup statistics to one shared
            // host, so the choice of block does not change where these two point.
            HttpConstant.statisticsUrl = "https://events.juliet.example"
            HttpConstant.statisticsBackUpUrl = "https://events.juliet.example"
            HttpConstant.appraisalUrl = "https://rating-staging1.alpha.example"
            HttpConstant.baseURL = "https://account-staging1.charlie.example"
            HttpConstant.baseURL_pay = "https://billing-staging1.charlie.example"
            HttpConstant.baseURL_union_pay = "https://billing-staging1.delta.example"
            // This block and the third block give voiceUrl a host, while the second block sets it
            // to an empty string.
            HttpConstant.voiceUrl = "https://audio-staging1.alpha.example"
            HttpConstant.baseURL_push = "https://notify-staging.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign-staging.hotel.example"
            HttpConstant.baseURL_prom = ""
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else if ("product" == "pre") {
            HttpConstant.statisticsUrl = "https://events.juliet.example"
            HttpConstant.statisticsBackUpUrl =
                "https://events.juliet.example"
            HttpConstant.appraisalUrl = "https://rating-preview.alpha.example"
            HttpConstant.baseURL = "https://account-preview.foxtrot.example"
            HttpConstant.baseURL_pay = "https://billing-preview.foxtrot.example"
            HttpConstant.baseURL_union_pay = "https://billing-preview.foxtrot.example"
            HttpConstant.voiceUrl = ""
            HttpConstant.baseURL_push = "https://notify-preview.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign-preview.hotel.example"
            HttpConstant.baseURL_prom = ""
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else {
            // Account, pay, union pay and appraisal all share one host in this block. Voice and
            // push keep the same hosts that initialDomain's third block uses.
            HttpConstant.statisticsUrl = "https://events.juliet.example"
            HttpConstant.statisticsBackUpUrl = "https://events.juliet.example"
            HttpConstant.appraisalUrl = "https://rating.juliet.example"
            HttpConstant.baseURL = "https://account.juliet.example"
            HttpConstant.baseURL_pay = "https://billing.juliet.example"
            HttpConstant.baseURL_union_pay = "https://billing.juliet.example"
            HttpConstant.voiceUrl = "https://audio.alpha.example"
            HttpConstant.baseURL_push = "https://notify.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign.india.example"
            HttpConstant.baseURL_prom = "https://referral-alt.golf.example"
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        }
    }

    /**
     * Profile for SDK_DOMAIN "3". Its terms pages and its appraisal, voice and security reserves
     * match initialDomain exactly. Only the account, pay and union pay reserves differ, and all
     * three point to one host.
     */
    private fun agentCustomDomain() {
        HttpConstant.user_privacy = "https://terms.alpha.example/Privacy.html?game_id=2"
        HttpConstant.user_resign_privacy = "https://terms.alpha.example/register.html?game_id=2"
        HttpConstant.children_privacy = "https://terms.alpha.example/children.html?game_id=2"
        HttpConstant.third_list_privacy = "https://terms.alpha.example/tripartite.html?game_id=2"
        HttpConstant.reserveBaseURL =
            "https://account.kilo.example"
        HttpConstant.reserveBasePayURL =
            "https://billing.kilo.example"
        HttpConstant.reserveBaseUnionPayURL =
            "https://billing.kilo.example"
        HttpConstant.reserveBaseAppraisalURL =
            "https://rating.bravo.example"
        HttpConstant.reserveBaseVoiceURL =
            "https://audio.bravo.example"
        HttpConstant.reserveBaseSecurityURL =
            "https://guard.bravo.example"
        // Across these three blocks, only baseURL, baseURL_pay and baseURL_union_pay ever differ
        // from the matching block of initialDomain. The second block here is identical to
        // initialDomain's second block field for field. In this first block all three differing
        // fields share one host family, where initialDomain splits them over two.
        if ("product" == "check") {
            HttpConstant.statisticsUrl = "https://tracker-staging.alpha.example"
            HttpConstant.statisticsBackUpUrl =
                "https://tracker-staging.alpha.example"
            HttpConstant.appraisalUrl = "https://rating-staging.alpha.example"
            HttpConstant.baseURL = "https://account-staging.foxtrot.example"
            HttpConstant.baseURL_pay = "https://billing-staging.foxtrot.example"
            HttpConstant.baseURL_union_pay = "https://billing-staging.foxtrot.example"
            HttpConstant.voiceUrl = "https://audio-staging.alpha.example"
            HttpConstant.baseURL_push = "https://notify-staging.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign-staging.alpha.example"
            HttpConstant.baseURL_prom = "https://referral-staging.echo.example"
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else if ("product" == "pre") {
            HttpConstant.statisticsUrl = "https://events-preview.alpha.example"
            HttpConstant.statisticsBackUpUrl =
                "https://events-preview.alpha.example"
            HttpConstant.appraisalUrl = "https://rating-preview.alpha.example"
            HttpConstant.baseURL = "https://account-preview.foxtrot.example"
            HttpConstant.baseURL_pay = "https://billing-preview.foxtrot.example"
            HttpConstant.baseURL_union_pay = "https://billing-preview.foxtrot.example"
            HttpConstant.voiceUrl = ""
            HttpConstant.baseURL_push = "https://notify-preview.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign-preview.alpha.example"
            HttpConstant.baseURL_prom = ""
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else {
            HttpConstant.statisticsUrl = "https://events.alpha.example"
            HttpConstant.statisticsBackUpUrl = "https://events.alpha.example"
            HttpConstant.appraisalUrl = "https://rating.alpha.example"
            HttpConstant.baseURL = "https://account.lima.example"
            HttpConstant.baseURL_pay = "https://billing.lima.example"
            HttpConstant.baseURL_union_pay = "https://billing.lima.example"
            HttpConstant.voiceUrl = "https://audio.alpha.example"
            HttpConstant.baseURL_push = "https://notify.alpha.example"
            HttpConstant.baseURL_tripartite = "https://campaign.alpha.example"
            HttpConstant.baseURL_prom = "https://referral.golf.example"
            HttpConstant.Ali_SECURITY = "https://guard.foxtrot.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        }
    }

    /**
     * Profile for SDK_DOMAIN "2". It is the only profile that gives reserveBaseSecurityURL and
     * Ali_SECURITY hosts of their own, and its terms pages carry game_id=13.
     */
    private fun reXueJiangHuDomain() {
        HttpConstant.user_privacy = "http://terms.echo.example/Privacy.html?game_id=13"
        HttpConstant.user_resign_privacy = "http://terms.echo.example/register.html?game_id=13"
        HttpConstant.children_privacy = "http://terms.echo.example/children.html?game_id=13"
        HttpConstant.third_list_privacy =
            "http://terms.echo.example/tripartite.html?game_id=13"
        HttpConstant.reserveBaseURL =
            "https://account.mike.example"
        HttpConstant.reserveBasePayURL =
            "https://billing.mike.example"
        // Here the reserve fields are assigned in a different order, with union pay after voice.
        // The order has no effect because each line writes a separate field and nothing reads them
        // in between.
        HttpConstant.reserveBaseAppraisalURL =
            "https://rating.mike.example"
        HttpConstant.reserveBaseVoiceURL =
            "https://audio.bravo.example"
        HttpConstant.reserveBaseUnionPayURL =
            "https://billing.mike.example"
        HttpConstant.reserveBaseSecurityURL =
            "https://guard.mike.example"
        // This is the only block in the object that also reassigns the four terms-page fields. It
        // runs after the assignments at the top of the function, so its values replace those: the
        // query stays game_id=13 but the host changes. The other two blocks leave the terms pages
        // as set at the top.
        if ("product" == "check") {
            HttpConstant.statisticsUrl = "https://events.november.example"
            HttpConstant.statisticsBackUpUrl = "https://events.november.example"
            HttpConstant.appraisalUrl = "https://rating.november.example"
            HttpConstant.baseURL = "https://account.november.example"
            HttpConstant.baseURL_pay = "https://billing.november.example"
            HttpConstant.baseURL_union_pay = "https://billing.november.example"
            HttpConstant.baseURL_tripartite = "https://campaign.november.example"
            HttpConstant.baseURL_prom = "https://referral-b.golf.example"
            HttpConstant.Ali_SECURITY = "https://guard.oscar.example"
            HttpConstant.voiceUrl = "https://audio-staging.alpha.example"
            HttpConstant.baseURL_push = "https://notify-staging.alpha.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
            HttpConstant.user_privacy =
                "https://terms.hotel.example/Privacy.html?game_id=13"
            HttpConstant.user_resign_privacy =
                "https://terms.hotel.example/register.html?game_id=13"
            HttpConstant.children_privacy =
                "https://terms.hotel.example/children.html?game_id=13"
            HttpConstant.third_list_privacy =
                "https://terms.hotel.example/tripartite.html?game_id=13"
        } else if ("product" == "pre") {
            // The second and third blocks of this profile differ only in voiceUrl, which is empty
            // here and gets a host in the third block. Every other field matches.
            HttpConstant.statisticsUrl = "https://events.oscar.example"
            HttpConstant.statisticsBackUpUrl = "https://events.oscar.example"
            HttpConstant.appraisalUrl = "https://rating.oscar.example"
            HttpConstant.baseURL = "https://account.oscar.example"
            HttpConstant.baseURL_pay = "https://billing.oscar.example"
            HttpConstant.baseURL_union_pay = "https://billing.oscar.example"
            HttpConstant.baseURL_tripartite = "https://campaign.oscar.example"
            HttpConstant.baseURL_prom = "https://referral.papa.example"
            HttpConstant.Ali_SECURITY = "https://guard.oscar.example"
            HttpConstant.voiceUrl = ""
            HttpConstant.baseURL_push = "https://notify.alpha.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        } else {
            // The account, pay, union pay, appraisal, statistics, tripartite and security fields
            // in this block all use the same host family as the second block.
            HttpConstant.statisticsUrl = "https://events.oscar.example"
            HttpConstant.statisticsBackUpUrl = "https://events.oscar.example"
            HttpConstant.appraisalUrl = "https://rating.oscar.example"
            HttpConstant.baseURL = "https://account.oscar.example"
            HttpConstant.baseURL_pay = "https://billing.oscar.example"
            HttpConstant.baseURL_union_pay = "https://billing.oscar.example"
            HttpConstant.baseURL_tripartite = "https://campaign.oscar.example"
            HttpConstant.baseURL_prom = "https://referral.papa.example"
            HttpConstant.Ali_SECURITY = "https://guard.oscar.example"
            HttpConstant.voiceUrl = "https://audio.alpha.example"
            HttpConstant.baseURL_push = "https://notify.alpha.example"
            HttpConstant.ipUrl = "https://account-dual.foxtrot.example"
        }
    }
}
