/*
 * Decides what counts as IPv4, by text or address type, and filters addresses, DNS server strings
 * and system lookups down to it.
 */
package com.drareza.network

import java.net.Inet4Address
import java.net.InetAddress

object Ipv4Only {
    fun isHost(host: String?): Boolean {
        if (host.isNullOrBlank() || host.contains(':')) return false
        val parts = host.split('.')
        if (parts.size != 4) return false
        return parts.all { part -> part.toIntOrNull()?.let { it in 0..255 } == true }
    }

    fun isInet4Address(address: InetAddress): Boolean {
        val hostAddress = address.hostAddress ?: return false
        return address is Inet4Address || isHost(hostAddress)
    }

    fun filterAddresses(addresses: Collection<InetAddress>): List<InetAddress> =
        addresses.filterTo(mutableListOf()) { isInet4Address(it) }

    /**
     * Keeps the first occurrence of each valid server, in input order.
     */
    fun filterDnsServers(servers: Collection<String>): List<String> =
        servers.filterTo(mutableListOf()) { isHost(it) }.distinct()

    fun resolveHost(hostname: String): String? = resolveFirst(hostname)?.hostAddress

    /**
     * A blank name or any lookup failure gives null rather than an exception.
     */
    fun resolveFirst(hostname: String): InetAddress? {
        if (hostname.isBlank()) return null
        return try {
            filterAddresses(InetAddress.getAllByName(hostname).toList()).firstOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
