package com.galravex.cloudphone.bean

/**
 * The channel login's answer. fireFoxCloudUid and clientDTO are filled by checkStartCloudApp.
 */
class SDKLoginResultBean {
    var uid: String? = null
    var username: String? = null
    var serverToken: String? = null
    var proId: String? = null
    var memId: String? = null
    var appLicenseId: String? = null
    var fireFoxFloatIcon: String? = null
    /** Minutes between online-time polls inside the special time slot. */
    var pollingFrequency: String? = null
    /** "HH:mm-HH:mm" */
    var timeSlotToShow: String? = null
    /** Pages of the float button's windows. */
    var userCloudPhoneUrl: String? = null
    var customerServiceUrl: String? = null
    var appParams: AppParamsBean? = null
    var fireFoxCloudUid: String? = null
    var clientDTO: ClientDTOBean? = null

    class AppParamsBean {
        /** The game package started on the cloud phone. */
        var packageName: String? = null
    }

    class ClientDTOBean {
        var clientToken: String? = null
        var clientSecretKey: String? = null
    }
}
