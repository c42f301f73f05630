/*
 * Builds a short text report after a profile failure and hands it back to the view model. The
 * report has the DoH state, a short code for the original error, the results of two HTTP probes
 * and one DNS lookup, in that order. Each probe runs on Dispatchers.IO and catches its own
 * exceptions, so one failing probe still lets the later ones run. The report is then logged and
 * written to viewModel.pendingProfileFlow.
 */
package app.profile2

import android.util.Log
import app.remoteconfig.RemoteConfigHolder
import com.drareza.network.DohVpnService

class ProfileDiagnostics(
    private val error: Exception,
    private val viewModel: ProfileSelectorViewModel,
) {
    suspend fun run() {
        val sb =
            StringBuilder()
        try {
            val dohActive = DohVpnService.isActive()
            sb.append("DoH: ${if (dohActive) "ON" else "OFF"}\n")
            sb.append("Profiles: drareza/v2/profiles/\n")
            // A null message becomes the text "null", so the checks below still run and it ends up
            // as "E:null".
            val errMsg = error.message ?: "null"
            // The first matching branch wins, so order matters: "ERR_CONNECTION_REFUSED (403)"
            // gives E:REFUSED, not E:403. The status checks are plain substring tests, so "HTTP
            // 502 Bad Gateway" gives E:5XX. A message that matches nothing is cut to its first 30
            // characters after "E:".
            val ec =
                when {
                    errMsg.contains(
                        "ERR_CONNECTION_REFUSED",
                    ) -> {
                        "E:REFUSED"
                    }

                    errMsg.contains("ERR_CONNECTION_TIMED_OUT") ||
                        errMsg.contains(
                            "Timed out",
                        ) -> {
                        "E:TIMEOUT"
                    }

                    errMsg.contains(
                        "ERR_NAME_NOT_RESOLVED",
                    ) -> {
                        "E:DNS"
                    }

                    errMsg.contains(
                        "ERR_NETWORK_CHANGED",
                    ) -> {
                        "E:NET_CHG"
                    }

                    errMsg.contains(
                        "ERR_CONNECTION_RESET",
                    ) -> {
                        "E:RESET"
                    }

                    errMsg.contains("ERR_SSL") ||
                        errMsg.contains(
                            "ERR_CERT",
                        ) -> {
                        "E:TLS"
                    }

                    errMsg.contains(
                        "QuicException",
                    ) -> {
                        "E:QUIC"
                    }

                    errMsg.contains(
                        "403",
                    ) -> {
                        "E:403"
                    }

                    errMsg.contains(
                        "404",
                    ) -> {
                        "E:404"
                    }

                    errMsg.contains(
                        "500",
                    ) ||
                        errMsg.contains(
                            "502",
                        ) ||
                        errMsg.contains(
                            "503",
                        ) -> {
                        "E:5XX"
                    }

                    else -> {
                        "E:${errMsg.take(30)}"
                    }
                }
            sb.append("$ec\n")
            // Test 1: ping the profiles API base URL
            val te24 =
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    // Only an exception produces a named code here. Any response that arrives is
                    // reported as its numeric status, including error statuses.
                    try {
                        val telegramBaseUrl =
                            RemoteConfigHolder.config.profilesApi
                                .base
                                .trimEnd('/')
                        // Trailing slashes are removed first, so a base ending in "/" still gives
                        // a single slash before "ping".
                        val pingUrl =
                            "$telegramBaseUrl/ping"
                        val resp = viewModel.apiClient.get(pingUrl)
                        resp.statusCode.toString()
                    } catch (e: Exception) {
                        val probeMsg = e.message ?: "unknown"
                        // This covers fewer cases than the classification above. TLS, QUIC, 404
                        // and 5xx failures all fall through to "FAIL".
                        when {
                            probeMsg.contains("ERR_CONNECTION_REFUSED") -> "REFUSED"
                            probeMsg.contains("ERR_CONNECTION_TIMED_OUT") ||
                                probeMsg.contains("Timed out") -> "TIMEOUT"
                            probeMsg.contains("ERR_NAME_NOT_RESOLVED") -> "DNS_FAIL"
                            probeMsg.contains("ERR_NETWORK_CHANGED") -> "NET_CHG"
                            probeMsg.contains("403") -> "403"
                            else -> "FAIL"
                        }
                    }
                }
            sb.append("TE24: $te24\n")
            // Test 2: baseline request to the login API base URL
            val je24 =
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    try {
                        // The backend URL is requested as it stands, with no path added. Any
                        // exception is collapsed to "FAIL" without detail.
                        val resp = viewModel.apiClient.get(RemoteConfigHolder.config.loginApi.backend)
                        resp.statusCode.toString()
                    } catch (_: Exception) {
                        "FAIL"
                    }
                }
            sb.append("JE24: $je24\n")
            // Test 3: IPv4 DNS resolution
            val dnsResult =
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    try {
                        val addrs =
                            java.net.InetAddress.getAllByName("gateway.telegram.org")
                        // Only the first IPv4 address is reported. A host that resolves only to
                        // IPv6 addresses gives "NO_IPv4".
                        val v4 =
                            addrs.filterIsInstance<java.net.Inet4Address>().firstOrNull()
                        v4?.hostAddress ?: "NO_IPv4"
                    } catch (e: Exception) {
                        "FAIL: ${e.message}"
                    }
                }
            // This last line has no trailing newline, unlike the lines before it.
            sb.append("DNS: $dnsResult")
        } catch (e: Exception) {
            // The lines appended before the exception stay in the report, and this note is added
            // after them.
            sb.append("\nDiag error: ${e.message}")
        }
        val msg = sb.toString()
        // The report is logged under the view model's tag.
        Log.w("ProfileSelectorViewModel", "=== PROFILE DIAGNOSTICS ===\n$msg")
        // The view model receives the finished report through this flow.
        viewModel.pendingProfileFlow.value = msg
    }
}
