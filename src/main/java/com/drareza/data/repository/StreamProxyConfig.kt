package com.drareza.data.repository

import android.util.Log
import java.net.URL
import java.net.URLEncoder

/**
 * Configuration for Cloudflare proxy/worker
 */
object StreamProxyConfig {
    
    /**
     * Every path in this object returns a usable URL: when proxying is off, not configured or
     * fails, callers get the original string back.
     */
    private const val TAG = "StreamProxyConfig"
    
    // ==================== CLOUDFLARE CONFIGURATION ====================
    
    // Cloudflare Worker URL for HTTP stream proxying
    private const val CLOUDFLARE_WORKER_URL = ""
    
    // Cloudflare Tunnel URL for HTTP stream proxying
    private const val CLOUDFLARE_TUNNEL_URL = ""
    
    // Domains that should use Cloudflare proxy
    private val CLOUDFLARE_PROXY_DOMAINS = setOf<String>()
    
    // Enable/disable Cloudflare proxy globally
    private const val ENABLE_CLOUDFLARE_PROXY = false
    
    // ==================== HELPER FUNCTIONS ====================
    
    /**
     * Check if a URL should use Cloudflare proxy
     */
    fun shouldUseCloudflareProxy(streamUrl: String): Boolean {
        // Check if Cloudflare proxy is enabled
        if (!ENABLE_CLOUDFLARE_PROXY) return false
        // Only the Worker URL gates proxying here, so a configured Tunnel URL alone never makes
        // this return true.
        if (CLOUDFLARE_WORKER_URL.isEmpty()) return false
        
        // Check if it's an HTTP URL (not HTTPS)
        if (!streamUrl.startsWith("http://", ignoreCase = true)) return false
        
        // Check if domain is in proxy list (or if list is empty, proxy all HTTP)
        return if (CLOUDFLARE_PROXY_DOMAINS.isEmpty()) {
            // With no domain list, every plain-HTTP URL is proxied; HTTPS was already rejected
            // above.
            true // Proxy all HTTP URLs
        } else {
            // Substring match against the whole URL, so a listed domain appearing in the path or
            // query also matches.
            CLOUDFLARE_PROXY_DOMAINS.any { domain ->
                streamUrl.contains(domain, ignoreCase = true)
            }
        }
    }
    
    /**
     * Get Cloudflare proxied URL
     * 
     * @param originalUrl Original HTTP stream URL
     * @param useTunnel If true, use Cloudflare Tunnel instead of Worker
     */
    fun getProxyUrl(originalUrl: String, useTunnel: Boolean = false): String {
        return if (useTunnel) {
            // Cloudflare Tunnel method
            if (CLOUDFLARE_TUNNEL_URL.isEmpty()) {
                Log.w(TAG, "Cloudflare Tunnel URL not configured, using original URL")
                return originalUrl
            }
            
            try {
                val urlObj = URL(originalUrl)
                val path = urlObj.path
                val query = urlObj.query
                val fullPath = if (query != null) "$path?$query" else path
                "$CLOUDFLARE_TUNNEL_URL$fullPath"
            } catch (e: Exception) {
                Log.e(TAG, "Error building tunnel URL", e)
                originalUrl
            }
        } else {
            // Cloudflare Worker method
            if (CLOUDFLARE_WORKER_URL.isEmpty()) {
                Log.w(TAG, "Cloudflare Worker URL not configured, using original URL")
                return originalUrl
            }
            
            try {
                val encodedUrl = URLEncoder.encode(originalUrl, "UTF-8")
                "$CLOUDFLARE_WORKER_URL?url=$encodedUrl"
            } catch (e: Exception) {
                Log.e(TAG, "Error building worker URL", e)
                originalUrl
            }
        }
    }
    
    /**
     * Check if URL uses the HTTP or HTTPS scheme
     */
    fun isHttpProtocol(url: String): Boolean {
        // Scheme check ignores case; any other scheme gives false.
        return url.startsWith("http://", ignoreCase = true) || 
               url.startsWith("https://", ignoreCase = true)
    }
    
    /**
     * Runtime additions to the proxy domain list are not supported; this does nothing.
     */
    fun addProxyDomain(domain: String) {
    }
}
