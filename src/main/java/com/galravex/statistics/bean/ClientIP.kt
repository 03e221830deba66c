/*
 * Holds the client's IPv6 address as a nullable string, null until set.
 */
package com.galravex.statistics.bean

class ClientIP {
    var ipv6: String? = null
}
