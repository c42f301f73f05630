/*
 * A data class with eight nullable properties, each defaulting to null, whose @Json names give the
 * snake_case keys that NetworkStateJsonAdapter reads and writes.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi looks up NetworkStateJsonAdapter for this class instead of
 * reflecting over its properties.
 */
@JsonClass(generateAdapter = true)
data class NetworkState(
    @Json(name = "connection_type")
    val connectionType: String? = null,
    @Json(name = "signal_strength_dbm")
    val signalStrengthDbm: Int? = null,
    @Json(name = "signal_strength_bars")
    val signalStrengthBars: Int? = null,
    @Json(name = "dns_servers")
    val dnsServers: List<String>? = null,
    @Json(name = "ip_address")
    val ipAddress: String? = null,
    @Json(name = "gateway")
    val gateway: String? = null,
    @Json(name = "subnet_mask")
    val subnetMask: String? = null,
    @Json(name = "dhcp_server")
    val dhcpServer: String? = null,
)
