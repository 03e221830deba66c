/*
 * Role level and attribute text sent as expand_info event fields.
 */
package com.galravex.statistics.bean

class ExpandInfoBean {
    var roleLevel: String? = null
    var roleAtt: String? = null
}
