/*
 * Gathers network diagnostics as string-keyed maps: Wi-Fi and link details from the device
 * collector, and, for a stream URL, a fixed sequence of system DNS, DoH, HTTP HEAD with manual
 * redirects, shell ping and a reachability check of two hosts from remote config. DNS lookups and,
 * before Android O, ping waits run on the shared three-thread pool with bounded waits, while DoH,
 * HEAD and ping run on the caller's thread. Every stream step catches its own failures and leaves
 * its preset null keys, so later steps still run. Ping needs the IP found by either DNS step, so
 * it must come after them.
 */
package com.drareza.crash

import android.content.Context
import android.os.Build
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.network.DohDnsResolver
import com.drareza.network.Ipv4Only
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class NetworkProber(
    private val context: Context,
    private val deviceInfoCollector: DeviceInfoCollector,
) {
    /**
     * Shared by all probes. A timed-out Future.get does not cancel its task, so a lookup that
     * hangs keeps holding one of the three threads.
     */
    private val executor = Executors.newFixedThreadPool(3)

    companion object {
        private const val TAG = "NetworkProber"
        // Not passed to any resolver; probeOspHost only adds 500 ms to it to bound its wait on the
        // lookup.
        private const val DNS_TIMEOUT_MS = 5000
        // Split in half for connect and read, so each hop may take about 5 s to connect plus 5 s
        // to read.
        private const val HTTP_HEAD_TIMEOUT_MS = 10000
        private const val MAX_REDIRECTS = 10
    }

    /**
     * Null only when no Wi-Fi info is available. The IP, gateway, DNS and type keys appear only
     * when collectNetworkInfo also returns data.
     */
    fun getWifiMap(): Map<String, Any?>? {
        val wifi = deviceInfoCollector.collectWifiInfo() ?: return null
        val result = mutableMapOf<String, Any?>(
            "ssid" to wifi["ssid"],
            "bssid" to wifi["bssid"],
            "signal_dbm" to wifi["signal_strength_dbm"],
            "signal_bars" to wifi["signal_strength_bars"],
            "link_speed_mbps" to wifi["link_speed_mbps"],
            "frequency_mhz" to wifi["frequency_mhz"],
        )
        val net = deviceInfoCollector.collectNetworkInfo()
        if (net != null) {
            result["ip_address"] = net.ipAddress
            result["gateway"] = net.gateway
            result["dns_servers"] = net.dnsServers
            result["network_type"] = net.connectionType
        }
        return result
    }

    fun probeForStreamReport(streamUrl: String?): Map<String, Any?> {
        // A null or malformed URL gives an empty host, which makes the method return early with
        // every probe key still null.
        val streamHost = streamUrl?.let {
            runCatching { java.net.URL(it).host }.getOrNull()
        } ?: ""

        // Every key is preset so the report always has the same shape; osp_reachability is added
        // only after a non-blank host.
        val result = mutableMapOf<String, Any?>(
            "stream_server_host" to streamHost,
            "stream_server_ip" to null,
            "ping_latency_ms" to null,
            "ping_packet_loss" to null,
            "dns_system_time_ms" to null,
            "dns_system_error" to null,
            "dns_doh_time_ms" to null,
            "tls_handshake_ms" to null,
            "http_head_status" to null,
            "http_head_time_ms" to null,
            "http_redirect_chain" to null,
            "traceroute" to null,
        )

        if (streamHost.isBlank()) return result

        // DNS (system), waited on for at most 5.5 s
        val dnsFuture = executor.submit(Callable { resolveStreamHostInfo(streamHost) })
        try {
            // On success the pair is (time, IPv4 or null); on failure it is (null, error message).
            // A resolve that finds no IPv4 sets the time but leaves the IP null, so DoH can still
            // supply it. A timeout lands in the catch, where a null message becomes "timeout".
            val (dnsTime, errorOrIp) = dnsFuture.get(5500, TimeUnit.MILLISECONDS)
            if (dnsTime != null) {
                result["dns_system_time_ms"] = dnsTime
                result["stream_server_ip"] = errorOrIp
            } else {
                result["dns_system_error"] = errorOrIp
            }
        } catch (e: Exception) {
            result["dns_system_error"] = e.message ?: "timeout"
        }

        // DNS (DoH)
        try {
            // Runs even when system DNS succeeded and is timed even when it returns nothing; its
            // first address is used only if no IP was set yet.
            val doh = DohDnsResolver.instance
            if (doh != null) {
                val dohStart = System.currentTimeMillis()
                val addrs = doh.resolveBlocking(streamHost)
                result["dns_doh_time_ms"] = System.currentTimeMillis() - dohStart
                if (!addrs.isNullOrEmpty() && result["stream_server_ip"] == null) {
                    result["stream_server_ip"] = addrs.first().hostAddress
                }
            }
        } catch (_: Exception) {}

        // HTTP HEAD
        val httpUrl = streamUrl?.takeIf { it.startsWith("http") } ?: "https://$streamHost/"
        try {
            val (status, time, chain) = runHttpHeadWithRedirects(httpUrl)
            result["http_head_status"] = status
            result["http_head_time_ms"] = time
            result["http_redirect_chain"] = chain
            // Holds the same total HEAD time across all hops; no separate handshake timing is
            // taken.
            result["tls_handshake_ms"] = time
        } catch (_: Exception) {}

        // Ping
        val streamServerIp = result["stream_server_ip"] as? String
        // Skipped when neither DNS step produced an address string.
        if (streamServerIp != null) {
            val pingResult = runPing(streamServerIp, 3)
            if (pingResult != null) {
                result["ping_latency_ms"] = pingResult.first
                result["ping_packet_loss"] = pingResult.second
            }
        }

        // OSP reachability probe: resolve DNS for OSP2 + OSP1 hosts, then HTTP HEAD.
        try {
            // Runs regardless of earlier stream results; an exception becomes an error map under
            // the same key.
            result["osp_reachability"] = probeOspReachability()
        } catch (e: Exception) {
            result["osp_reachability"] = mapOf("error" to (e.message ?: "osp_probe_failed"))
        }

        return result
    }

    /**
     * Resolve + HTTP HEAD each OSP base URL. Returns a map keyed by OSP tag with
     * detailed diagnostics. Runs synchronously.
     */
    fun probeOspReachability(): Map<String, Any> {
        // Insertion order is kept, so osp2 is probed, fully and sequentially, before osp1.
        val hosts = linkedMapOf(
            "osp2" to RemoteConfigHolder.osp2Url(),
            "osp1" to RemoteConfigHolder.osp1Url(),
        )
        val out = mutableMapOf<String, Any>()
        for ((tag, base) in hosts) {
            out[tag] = probeOspHost(base)
        }
        return out
    }

    /**
     * failure_class ends as one of no_host, dns_block, connect_or_tls_block, ok or http_error.
     * Only the host root is probed, never the path in base.
     */
    private fun probeOspHost(base: String): Map<String, Any?> {
        val host = runCatching { java.net.URL(base).host }.getOrNull() ?: ""
        val entry = mutableMapOf<String, Any?>(
            "base" to base,
            "host" to host,
            "resolved_ip" to null,
            "dns_ms" to null,
            "http_status" to null,
            "http_ms" to null,
            "failure_class" to null,
        )
        if (host.isBlank()) {
            entry["failure_class"] = "no_host"
            return entry
        }
        val dnsFuture = executor.submit(Callable { resolveOspHostInfo(host) })
        // A timeout or any other get failure is mapped to the same (-1, null) marker the resolver
        // returns on error.
        val (dnsTime, ipOrErr) = try {
            dnsFuture.get(DNS_TIMEOUT_MS.toLong() + 500, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            Pair(-1L, null)
        }
        if (dnsTime < 0 || ipOrErr == null) {
            entry["failure_class"] = "dns_block"
            return entry
        }
        entry["dns_ms"] = dnsTime
        entry["resolved_ip"] = ipOrErr

        // HTTP HEAD — quick connect + response code
        val httpUrl = "https://$host/"
        val (status, time, _) = runHttpHeadWithRedirects(httpUrl)
        entry["http_status"] = status
        entry["http_ms"] = time
        // status is the last code received, so a 301 whose next hop throws is still classed as ok;
        // null only when the first request got no code.
        entry["failure_class"] = when {
            status == null -> "connect_or_tls_block"
            status in 200..399 -> "ok"
            else -> "http_error"
        }
        return entry
    }

    // Returns (last status code, total time in ms, visited URLs or null if none)
    private fun runHttpHeadWithRedirects(
        startUrl: String
    ): Triple<Int?, Long, List<String>?> {
        var url: URL? = URL(startUrl)
        val chain = mutableListOf<String>()
        var totalTime = 0L
        var statusCode: Int? = null

        // At most MAX_REDIRECTS requests are made, including the first.
        for (i in 0 until MAX_REDIRECTS) {
            if (url == null) break
            val start = System.currentTimeMillis()
            var conn: HttpURLConnection? = null
            try {
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "HEAD"
                conn.connectTimeout = HTTP_HEAD_TIMEOUT_MS / 2
                conn.readTimeout = HTTP_HEAD_TIMEOUT_MS / 2
                conn.instanceFollowRedirects = false
                conn.connect()
                statusCode = conn.responseCode
                totalTime += System.currentTimeMillis() - start
                chain.add(url.toString())

                // Any code from 301 to 308 is followed. Without a Location header url becomes null
                // and the loop ends on the next pass.
                if (statusCode in 301..308) {
                    val location = conn.getHeaderField("Location")
                    conn.disconnect()
                    // A relative Location, e.g. "/live", is resolved against the current URL
                    // before the next hop.
                    url = location?.let {
                        URL(if (it.startsWith("http")) it else URL(url, it).toString())
                    }
                } else {
                    conn.disconnect()
                    break
                }
            } catch (e: Exception) {
                conn?.disconnect()
                totalTime += System.currentTimeMillis() - start
                chain.add(url.toString())
                break
            }
        }

        return Triple(
            statusCode,
            totalTime,
            chain.takeIf { it.isNotEmpty() },
        )
    }

    private fun runPing(host: String, count: Int): Pair<Double?, Double>? {
        return try {
            // -W 2 caps each reply wait at 2 s; with count 3 a normal run stays well under the 15
            // s wait.
            val process = ProcessBuilder(
                "ping", "-c", count.toString(), "-W", "2", host
            ).redirectErrorStream(true).start()
            // readText returns only once ping closes its output, so the waits below mostly reap an
            // already finished process.
            val output = process.inputStream.bufferedReader().readText()
            // waitFor with a timeout needs API 26; older devices wait through a pooled task and
            // destroy the process if 15 s pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                process.waitFor(15L, TimeUnit.SECONDS)
            } else {
                val waitFuture = executor.submit(Callable { waitForProcessExit(process) })
                try {
                    waitFuture.get(15L, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    process.destroy()
                }
            }

            // Matches the summary "rtt min/avg/max/mdev = 10.1/12.5/15.0/2.0 ms"; group 2 gives
            // the average, 12.5.
            val avgMatch = Regex("rtt.*?=.*?([\\d.]+)/([\\d.]+)/([\\d.]+)").find(output)
            val statsMatch = Regex("(\\d+) packets transmitted, (\\d+) received").find(output)

            val avg = avgMatch?.groupValues?.get(2)?.toDoubleOrNull()
            // Without a statistics line sent falls back to count and received to 0, giving 100%
            // loss.
            val sent = statsMatch?.groupValues?.get(1)?.toIntOrNull() ?: count
            val received = statsMatch?.groupValues?.get(2)?.toIntOrNull() ?: 0
            // Loss is a percentage: 3 sent and 2 received gives (1 - 2/3) × 100 ≈ 33.3.
            val loss = if (sent > 0) (1.0 - received.toDouble() / sent) * 100.0 else 0.0

            Pair(avg, loss)
        } catch (_: Exception) {
            null
        }
    }


    /**
     * Blocks until the process exits and always returns true.
     */
    private fun waitForProcessExit(process: Process): Boolean {
        process.waitFor()
        return true
    }

    /**
     * The timing includes the IPv4 filtering; the second pair slot holds an IP on success and an
     * error text on failure.
     */
    private fun resolveStreamHostInfo(host: String): Pair<Long?, String?> {
        return try {
            val start = System.currentTimeMillis()
            val all = InetAddress.getAllByName(host)
            val v4 = Ipv4Only.filterAddresses(all.toList())
            val time = System.currentTimeMillis() - start
            Pair(time, v4.firstOrNull()?.hostAddress)
        } catch (e: Exception) {
            Pair(null, e.message ?: "EAI_FAIL")
        }
    }

    /**
     * Unlike the stream lookup, no IPv4 filter is applied, so the first address of either family
     * is returned.
     */
    private fun resolveOspHostInfo(host: String): Pair<Long, String?> {
        return try {
            val start = System.currentTimeMillis()
            val all = InetAddress.getAllByName(host)
            val time = System.currentTimeMillis() - start
            Pair(time, all.firstOrNull()?.hostAddress)
        } catch (e: Exception) {
            Pair(-1L, null)
        }
    }

}
