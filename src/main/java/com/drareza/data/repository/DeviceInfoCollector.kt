/*
 * Gathers a snapshot of device state for reporting: memory, uptime, an app reference time,
 * slow-mode flags from DeviceUtil, parental settings from the injected ParentalControls, the
 * active network and the default time zone. collectDeviceStatus calls collectNetworkInfo and
 * collectTimezoneInfo and folds their results into one DeviceStatus. Network details come from
 * ConnectivityManager link properties first, with WifiManager DHCP data and the kernel route table
 * as fallbacks, and private helpers turn addresses into dotted IPv4 strings. Each public collector
 * catches exceptions and returns null, except the time zone one, which falls back to UTC.
 */
package com.drareza.data.repository

import range.MathUtils
import androidx.core.content.ContextCompat
import app.catalog.DeviceUtil
import app.parental.ParentalControls

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.SystemClock

import com.drareza.data.model.DeviceStatus
import com.drareza.data.model.NetworkState
import com.drareza.data.model.TimezoneInfo

import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.util.Date
import java.util.TimeZone

class DeviceInfoCollector(
    private val context: Context,
    private val pinManager: ParentalControls
) {

    companion object {
        private const val TAG = "DeviceInfoCollector"
    }

    /**
     * Returns null if any step throws, so one failing source drops the whole status rather than
     * leaving single fields empty.
     */
    fun collectDeviceStatus(): DeviceStatus? {
        return try {
            val networkInfo = collectNetworkInfo()
            val tzInfo = collectTimezoneInfo()

            // Memory (RAM) info
            val memInfo = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // If the ActivityManager is missing, memInfo keeps totalMem at zero and both memory
            // figures become null. Example: totalMem 4096 MiB and availMem 1024 MiB give 3072 MB
            // used and 75.0 percent.
            activityManager?.getMemoryInfo(memInfo)
            val usedMemoryMb = if (memInfo.totalMem > 0) {
                (memInfo.totalMem - memInfo.availMem) / (1024 * 1024)
            } else null
            val memoryUsedPercent = if (memInfo.totalMem > 0) {
                (memInfo.totalMem - memInfo.availMem).toDouble() / memInfo.totalMem * 100.0
            } else null

            // Uptime & boot time
            val uptimeMs = SystemClock.elapsedRealtime()
            val wallMs = System.currentTimeMillis()
            // Boot time in epoch seconds is the wall clock minus the time elapsed since boot.
            val bootTime = (wallMs - uptimeMs) / 1000L

            // Time reference; falls back to the current wall time when unset
            val rawOffset = MathUtils.appCreatedAt
            val refMs = if (rawOffset > 0) rawOffset else null
            // A non-positive appCreatedAt counts as unset, so the reference becomes now and
            // appUptimeSeconds comes out as 0.
            val effectiveRefMs = refMs ?: wallMs
            val uptimeSeconds = uptimeMs / 1000L
            // Clamped at 0 so a reference later than the wall clock never yields a negative
            // duration.
            val elapsedSinceRef = maxOf(
                (wallMs - effectiveRefMs) / 1_000L,
                0L,
            )

            // Each value below is cast to Boolean?; a non-Boolean value makes the cast throw, and
            // the catch then returns null for the whole status.
            val adultSettings = pinManager.getAdultSettings()

            DeviceStatus(
                legacySlowMode = DeviceUtil.isLegacySlowMode(context),
                android7SlowProfile = DeviceUtil.isLegacyAndroid(),
                slowModeReason = when {
                    DeviceUtil.isLegacyAndroid() -> "android7_default"
                    DeviceUtil.isLegacySlowMode(context) -> "debug_toggle"
                    else -> "off"
                },
                networkParallelism = DeviceUtil.getLoadLimit(context),
                cronetThreadCount = DeviceUtil.getPerformanceTier(context),
                uptimeSeconds = uptimeSeconds,
                appUptimeSeconds = elapsedSinceRef,
                deviceBootTimeEpoch = bootTime,
                appProcessStartEpoch = effectiveRefMs / 1_000L,
                memoryUsageMb = usedMemoryMb?.toDouble(),
                memoryUsagePercent = memoryUsedPercent,
                networkState = networkInfo,
                timezone = tzInfo,
                adultPinSet = adultSettings["adult_pin_set"] as Boolean?,
                adultShowContent = adultSettings["adult_show_content"] as Boolean?,
                adultRequirePin = adultSettings["adult_require_pin"] as Boolean?,
                adultHideFromMyTv = adultSettings["adult_hide_from_mytv"] as Boolean?
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null early when there is no ConnectivityManager, no active network, or no
     * capabilities or link properties for it.
     */
    fun collectNetworkInfo(): NetworkState? {
        return try {
            val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java) ?: return null
            val network = connectivityManager.activeNetwork ?: return null
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return null
            val linkProperties = connectivityManager.getLinkProperties(network) ?: return null

            // Checked in order, so a network with several transports is labeled by the first
            // match: wifi, then ethernet, then cellular.
            val networkType = when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "unknown"
            }

            val signalStrength = if (networkType == "wifi") {
                val wifiManager = ContextCompat.getSystemService(context, WifiManager::class.java)
                val wifiInfo = wifiManager?.connectionInfo
                wifiInfo?.let {
                    // Maps the RSSI in dBm onto 5 levels, 0 to 4; the pair keeps both the raw dBm
                    // and the bar count.
                    val level = WifiManager.calculateSignalLevel(it.rssi, 5)
                    Pair(it.rssi, level)
                }
            } else null

            // DHCP data is read only on Wi-Fi, and any failure reading it becomes null, leaving
            // the fallbacks below to fill the fields.
            val dhcpInfo = if (networkType == "wifi") {
                runCatching {
                    val wifiManager = ContextCompat.getSystemService(context, WifiManager::class.java)
                    @Suppress("DEPRECATION")
                    wifiManager?.dhcpInfo
                }.getOrNull()
            } else null

            // Link-property DNS servers come first; only if none are IPv4 are DHCP dns1 and dns2
            // used, with zero entries dropped.
            val ipv4Dns = linkProperties.dnsServers
                .let { ipv4Addresses(it) }
                .ifEmpty {
                    dhcpInfo?.let { info ->
                        listOf(dhcpIntToIp(info.dns1), dhcpIntToIp(info.dns2)).filterNotNull()
                    } ?: emptyList()
                }

            // Takes the first IPv4 link address, otherwise the DHCP-assigned address.
            val localIpv4 = linkProperties.linkAddresses
                .firstOrNull { la -> la.address is Inet4Address }
                ?.address?.hostAddress
                ?: dhcpInfo?.let { dhcpIntToIp(it.ipAddress) }

            // DHCP gateway first, then the route list, then the kernel route table.
            val gateway = dhcpInfo?.let { dhcpIntToIp(it.gateway) }
                ?: ipv4GatewayFromRoutes(linkProperties)
                ?: ipv4GatewayFromProcRoute()

            val subnetMask = linkProperties.linkAddresses
                .firstOrNull { la -> la.address is Inet4Address }
                ?.let { la ->
                    val prefixLength = la.prefixLength
                    if (prefixLength in 0..32) {
                        // The shift leaves prefixLength one bits at the top of the low 32 bits.
                        // Example: prefix 24 gives 0xFFFFFF00, formatted as 255.255.255.0.
                        val mask = 0xFFFFFFFFL shl (32 - prefixLength)
                        String.format(
                            "%d.%d.%d.%d",
                            (mask shr 24) and 0xFF,
                            (mask shr 16) and 0xFF,
                            (mask shr 8) and 0xFF,
                            mask and 0xFF,
                        )
                    } else {
                        null
                    }
                }
                ?: dhcpInfo?.let { dhcpIntToIp(it.netmask) }

            // Taken from the DHCP server address, so it is null off Wi-Fi or when DHCP data is
            // absent.
            val dnsServer = dhcpInfo?.let { dhcpIntToIp(it.serverAddress) }

            NetworkState(
                connectionType = networkType,
                signalStrengthDbm = signalStrength?.first,
                signalStrengthBars = signalStrength?.second,
                dnsServers = ipv4Dns.ifEmpty { null },
                ipAddress = localIpv4,
                gateway = gateway,
                subnetMask = subnetMask,
                dhcpServer = dnsServer
            )
        } catch (e: Exception) {
            null
        }
    }

    /** Loose check: any non-blank host without ':' is treated as IPv4. */
    private fun isIpv4Host(host: String?): Boolean {
        // Passing hosts include any IPv4 literal, among them 0.0.0.0.
        if (host.isNullOrBlank() || host.contains(':')) return false
        return true
    }

    /**
     * Keeps addresses that are Inet4Address or whose text passes the loose IPv4 check; ones whose
     * hostAddress is null are dropped.
     */
    private fun ipv4Addresses(addresses: Collection<InetAddress>): List<String> =
        addresses.mapNotNull { addr ->
            addr.hostAddress?.takeIf { addr is Inet4Address || isIpv4Host(it) }
        }

    /**
     * Prefers a default route with an IPv4 gateway; otherwise returns the gateway of the first
     * route whose gateway looks IPv4.
     */
    private fun ipv4GatewayFromRoutes(linkProperties: LinkProperties): String? {
        val defaultRoute = linkProperties.routes.firstOrNull { route ->
            route.isDefaultRoute && isIpv4Host(route.gateway?.hostAddress)
        }
        defaultRoute?.gateway?.hostAddress?.let { return it }
        return linkProperties.routes.firstOrNull { route ->
            isIpv4Host(route.gateway?.hostAddress)
        }?.gateway?.hostAddress
    }

    private fun ipv4GatewayFromProcRoute(): String? = try {
        File("/proc/net/route").bufferedReader().useLines { lines ->
            // Only the default route (destination 00000000) is considered; gateway is little-endian hex.
            for (line in lines) {
                // Columns are interface, destination and gateway; the header line is skipped
                // because its destination column is not 00000000.
                val parts = line.trim().split(Regex("\\s+"))
                if (parts.size < 3) continue
                if (parts[1] != "00000000") continue
                val gateHex = parts[2]
                if (gateHex == "00000000" || gateHex.length != 8) continue
                // The low byte of the parsed value is the first octet. Example: gateway hex
                // 0101A8C0 gives 192.168.1.1.
                val ip = gateHex.toLong(16)
                val host = "${ip and 0xFF}.${(ip shr 8) and 0xFF}.${(ip shr 16) and 0xFF}.${(ip shr 24) and 0xFF}"
                if (isIpv4Host(host)) return@useLines host
            }
            null
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Zero means unset and yields null. The int holds octets low byte first: 0x0101A8C0 becomes
     * 192.168.1.1.
     */
    private fun dhcpIntToIp(addr: Int): String? {
        if (addr == 0) return null
        return "${addr and 0xFF}.${(addr shr 8) and 0xFF}.${(addr shr 16) and 0xFF}.${(addr shr 24) and 0xFF}"
    }

    /**
     * Returns null when there is no WifiManager, no connection info, or an exception is thrown.
     */
    fun collectWifiInfo(): Map<String, Any?>? {
        return try {
            val wifiManager = ContextCompat.getSystemService(context, WifiManager::class.java)
                ?: return null
            val wifiInfo = wifiManager.connectionInfo ?: return null

            val rawSsid = wifiInfo.ssid
            val ssid = if (rawSsid != null) {
                // Strips the surrounding double quotes the platform adds to UTF-8 SSIDs; an
                // unquoted value is kept as is.
                if (rawSsid.length >= 2 && rawSsid.startsWith("\"") && rawSsid.endsWith("\"")) {
                    rawSsid.substring(1, rawSsid.length - 1)
                } else {
                    rawSsid
                }
            } else "Unknown"

            val bssid = wifiInfo.bssid
            val linkSpeed = wifiInfo.linkSpeed

            @Suppress("DEPRECATION")
            val freq = wifiInfo.frequency
            // Frequencies outside both bands map to channel 0.
            val channel = getChannelFromFrequency(freq)

            val security = getSecurityType(wifiInfo)

            mapOf(
                "ssid" to ssid,
                "bssid" to bssid,
                "link_speed_mbps" to linkSpeed,
                "frequency_mhz" to freq,
                "channel" to channel,
                "security" to security,
                "signal_strength_dbm" to wifiInfo.rssi,
                "signal_strength_bars" to WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
            )
        } catch (e: Exception) {
            null
        }
    }

    fun collectTimezoneInfo(): TimezoneInfo {
        return try {
            val tz = TimeZone.getDefault()
            // The offset includes daylight saving at the current moment and is in seconds.
            val offsetSeconds = tz.getOffset(System.currentTimeMillis()) / 1000
            // Passing false requests the standard-time short name even while daylight saving is in
            // effect.
            val abbreviation = tz.getDisplayName(false, TimeZone.SHORT)
            val isDst = tz.inDaylightTime(Date())
            TimezoneInfo(
                id = tz.id,
                offsetSeconds = offsetSeconds,
                offsetString = abbreviation,
                isDst = isDst
            )
        } catch (e: Exception) {
            // Fallback used only when reading the default zone throws.
            TimezoneInfo(
                id = "UTC",
                offsetSeconds = 0,
                offsetString = "UTC",
                isDst = false
            )
        }
    }

    private fun getSecurityType(wifiInfo: WifiInfo): String {
        // Security type is not determined; always reported as "unknown"
        return "unknown"
    }

    private fun getChannelFromFrequency(frequency: Int): Int {
        return when {
            // Channels are 5 MHz apart. Example: 2437 MHz gives (2437 - 2412) / 5 + 1 = 6, and
            // 5180 MHz gives 10 / 5 + 34 = 36.
            frequency in 2412..2484 -> (frequency - 2412) / 5 + 1
            frequency in 5170..5825 -> (frequency - 5170) / 5 + 34
            else -> 0
        }
    }
}
