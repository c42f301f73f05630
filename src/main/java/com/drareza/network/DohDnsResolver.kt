/*
 * Turns a hostname into IPv4 addresses by asking DoH providers over HTTPS for A records as JSON,
 * then falling back to the platform resolver. resolve and resolveBlocking follow the same path and
 * differ only in whether the caller suspends or blocks. Both return an empty list, not an
 * exception, when every method fails, and results pass through Ipv4Only either way.
 */
package com.drareza.network

import android.util.Log
import java.net.InetAddress
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * DNS-over-HTTPS (DoH) resolver.
 *
 * Resolves hostnames via the Cloudflare (1.1.1.1) and Google (8.8.8.8) DoH endpoints
 * using HTTPS URLConnection.
 *
 * Strategy: DoH-encrypted DNS -> system DNS fallback.
 */
class DohDnsResolver {
    /**
     * Every construction overwrites the shared instance, so getInstance returns the most recently
     * created resolver, not only one it built itself.
     */
    init {
        instance = this
    }

    /**
     * Resolve a hostname to IPv4 addresses using DoH, falling back to system DNS.
     *
     * @param hostname The hostname to resolve (e.g., "example.com")
     * @return List of resolved IPv4 addresses, or empty list if all methods fail
     */
    suspend fun resolve(hostname: String): List<InetAddress> = withContext(Dispatchers.IO) {
        // Any DoH exception is caught here so that it, like an empty DoH result, drops through to
        // the system resolver.
        try {
            val ipv4 = Ipv4Only.filterAddresses(resolveViaDoH(hostname))
            if (ipv4.isNotEmpty()) {
                Log.d(TAG, "Resolved $hostname via DoH: ${ipv4.map { it.hostAddress }}")
                return@withContext ipv4
            }
        } catch (e: Exception) {
            Log.w(TAG, "DoH failed for $hostname: ${e.message}")
        }
        resolveViaSystemDns(hostname)
    }

    /**
     * Blocking version of resolve() — safe to call from non-suspend functions.
     */
    fun resolveBlocking(hostname: String): List<InetAddress> = runBlocking(Dispatchers.IO) {
        // runBlocking holds the calling thread until the lookup ends, which can include
        // five-second connect and read timeouts for each provider before system DNS is tried.
        try {
            val ipv4 = Ipv4Only.filterAddresses(resolveViaDoH(hostname))
            if (ipv4.isNotEmpty()) {
                Log.d(TAG, "Resolved $hostname via DoH (blocking): ${ipv4.map { it.hostAddress }}")
                return@runBlocking ipv4
            }
        } catch (e: Exception) {
            Log.w(TAG, "DoH (blocking) failed for $hostname: ${e.message}")
        }
        resolveViaSystemDns(hostname)
    }

    /**
     * Sort addresses — this resolver is IPv4-only, so non-IPv4 addresses are filtered out.
     */
    fun sortAddresses(addresses: List<InetAddress>): List<InetAddress> =
        Ipv4Only.filterAddresses(addresses)

    /**
     * True for any address Ipv4Only does not accept as IPv4, including one whose hostAddress is
     * null.
     */
    fun isIPv6(address: InetAddress): Boolean =
        Ipv4Only.isInet4Address(address).not()

    fun getFallbackDnsServers(): List<String> = listOf(IPV4_PRIMARY, IPV4_SECONDARY, IPV4_FALLBACK)

    /**
     * Tries providers in list order and returns as soon as one yields an address; a provider that
     * throws, answers non-200 or gives no usable A record is skipped.
     */
    private fun resolveViaDoH(hostname: String): List<InetAddress> {
        val results = mutableListOf<InetAddress>()
        for ((dohUrl, providerName) in DOH_PROVIDERS) {
            try {
                val connection = (
                    URL("$dohUrl?name=$hostname&type=A").openConnection() as HttpsURLConnection
                ).apply {
                    requestMethod = "GET"
                    setRequestProperty("Accept", "application/dns-json")
                    connectTimeout = 5000
                    readTimeout = 5000
                    doInput = true
                }

                val responseCode = connection.responseCode
                if (responseCode == 200) {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    connection.disconnect()
                    val json = JSONObject(body)
                    val answers = json.optJSONArray("Answer")
                    if (answers != null) {
                        for (i in 0 until answers.length()) {
                            val answer = answers.getJSONObject(i)
                            val data = answer.optString("data")
                            // Only dotted-quad strings pass, so CNAME targets are dropped and
                            // getByName parses a literal instead of starting another lookup.
                            if (data.isNotEmpty() && Ipv4Only.isHost(data)) {
                                // Skip answers that cannot be turned into an address
                                try { results.add(InetAddress.getByName(data)) } catch (e: Exception) {}
                            }
                        }
                    }
                    if (results.isNotEmpty()) {
                        return results
                    }
                }
                connection.disconnect()
            } catch (e: Exception) {
                Log.d(TAG, "DoH via $providerName failed for $hostname: ${e.message}")
            }
        }
        return results
    }

    private fun resolveViaSystemDns(hostname: String): List<InetAddress> {
        return try {
            // getAllByName throws when nothing resolves; that and any other failure become an
            // empty list.
            val addresses = Ipv4Only.filterAddresses(InetAddress.getAllByName(hostname).toList())
            if (addresses.isNotEmpty()) {
                Log.d(TAG, "Resolved $hostname via system DNS: ${addresses.map { it.hostAddress }}")
            }
            addresses
        } catch (e: Exception) {
            Log.w(TAG, "System DNS failed for $hostname: ${e.message}")
            listOf<InetAddress>()
        }
    }

    companion object {
        private const val TAG = "DohDnsResolver"

        private const val IPV4_PRIMARY = "1.1.1.1"
        private const val IPV4_SECONDARY = "8.8.8.8"
        private const val IPV4_FALLBACK = "8.8.4.4"

        private val DOH_PROVIDERS = listOf(
            "https://1.1.1.1/dns-query" to "Cloudflare",
            "https://8.8.8.8/resolve" to "Google",
        )

        @Volatile
        internal var instance: DohDnsResolver? = null

        /**
         * The lock is taken only while no instance exists, and the second check stops two threads
         * that both saw null from each creating one.
         */
        fun getInstance(): DohDnsResolver {
            return instance ?: synchronized(this) {
                instance ?: DohDnsResolver().also { instance = it }
            }
        }
    }
}
