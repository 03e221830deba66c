/*
 * Order, product and role fields of pre_pay and pay_finish events; only fields that are set become
 * event properties.
 */
package com.galravex.statistics.bean

class PayStatisBean {
    var amount: Int = 0
    var order_id: String? = null
    var prodid: String? = null
    var prod_name: String? = null
    var channel: String? = null
    var role_id: String? = null
    var role_name: String? = null
    var role_level: String? = null
    var job_id: String? = null
    var server_id: String? = null
    var server_name: String? = null
}
