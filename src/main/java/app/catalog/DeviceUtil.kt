package app.catalog

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.app.Application
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceUtil {
    
    val fileLock = Any()
    val logFileLock = Any()

    /** The lock of [logFile] (DrareZaApp sets the file under it). */
    val lock: Any get() = logFileLock
    
    @Volatile
    var logFile: File? = null
    
    @Volatile
    var cacheDir: File? = null
    
    fun initLogFile(app: Application) {
        // Double-checked locking so the file is created only once
        if (logFile == null) {
            synchronized(logFileLock) {
                if (logFile == null) {
                    // File() only builds a path under the cache directory; nothing is written to
                    // disk here.
                    logFile = File(app.applicationContext.cacheDir, "vod_tele.log")
                }
            }
        }
    }
    
    fun logFailure(channelId: String, stage: String?, detail: String?) {
        val detailStr = detail ?: "unknown"
        val logMessage = "FAILURE channelId=$channelId stage=$stage detail=$detailStr"
        Log.w("LiveTvPlayApi", logMessage)
    }
    
    fun isEmulator(): Boolean {
        val checks = listOf(
            Build.HARDWARE.contains("goldfish", ignoreCase = true),
            Build.HARDWARE.contains("ranchu", ignoreCase = true),
            Build.HARDWARE == "vbox86",
            Build.FINGERPRINT.contains("sdk_gphone", ignoreCase = true),
            Build.FINGERPRINT.contains("google/sdk_google_atv", ignoreCase = true),
            Build.PRODUCT == "google_sdk",
            Build.PRODUCT.contains("emulator", ignoreCase = true),
            Build.MODEL.contains("Android SDK built for", ignoreCase = true)
        )
        return checks.any { it }
    }
    
    fun isAmazonDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        val brand = Build.BRAND?.lowercase() ?: ""
        // Model and device are upper-cased so the "AFT" checks ignore case.
        val model = Build.MODEL?.uppercase() ?: ""
        val device = Build.DEVICE?.uppercase() ?: ""
        val fingerprint = Build.FINGERPRINT?.lowercase() ?: ""
        
        return manufacturer.contains("amazon") || 
               brand.contains("amazon") ||
               fingerprint.startsWith("amazon/") ||
               model.contains("AFT") ||
               device.contains("AFT") ||
               device.lowercase() == "gazelle"
    }
    
    fun isRestrictedDevice(): Boolean {
        return isEmulator() || isAmazonDevice()
    }

    fun isLegacyAndroid(): Boolean {
        // N_MR1 is API level 25, so this covers Android 7.1 and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
    }
    
    fun isLegacySlowMode(context: Context): Boolean {
        val prefs = context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        
        // Slow mode only applies to legacy Android, where it defaults to on
        if (!isLegacyAndroid()) {
            return false
        }
        return prefs.getBoolean("legacy_slow_mode_enabled", true)
    }
    
    /** Focus-driven detail loads are skipped in legacy slow mode. */
    fun shouldSkipContentLoad(context: Context): Boolean = isLegacySlowMode(context)

    fun getLoadLimit(context: Context): Int {
        return if (isLegacySlowMode(context)) 3 else 5
    }
    
    /**
     * Get device performance tier:
     * Tier 1 (Low-end): legacy slow mode, emulators and Amazon devices
     * Tier 2: all other devices
     */
    fun getPerformanceTier(context: Context): Int {
        if (isLegacySlowMode(context)) {
            return 1
        }
        
        // With slow mode turned off, an emulator or Amazon device still gets tier 1.
        if (isRestrictedDevice()) {
            return 1
        }
        
        return 2
    }
    
    /**
     * Parse date from string (supports Unix timestamp in seconds, milliseconds, and ISO 8601 strings)
     */
    fun parseDate(dateString: String): Date? {
        val trimmed = dateString.trim()
        if (trimmed.isEmpty()) return null
        
        // Digit-only strings of at least 10 characters are Unix timestamps (seconds or milliseconds)
        if (trimmed.all { it.isDigit() } && trimmed.length >= 10) {
            val timestamp = trimmed.toLongOrNull() ?: return null
            // Fewer than 13 digits means seconds, otherwise milliseconds
            val timestampMs = if (trimmed.length >= 13) timestamp else timestamp * 1000
            return Date(timestampMs)
        }
        
        // Try parsing as ISO 8601 string
        // Common ISO 8601 formats:
        // - "2025-12-30T14:46:31.199Z" (with milliseconds and Z timezone)
        // - "2025-12-30T14:46:31Z" (without milliseconds, with Z timezone)
        // - "2025-12-30T14:46:31+00:00" (without milliseconds, with offset)
        // - "2025-12-30T14:46:31" (without timezone)
        // - "2025-12-30 14:46:31" (space separator)
        // - "2025-12-30" (date only)
        
        val formats = listOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US),  // ISO 8601 with milliseconds and Z or offset
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),      // ISO 8601 without milliseconds, with colon offset
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US),        // ISO 8601 without milliseconds, with Z or offset
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {   // ISO 8601 without timezone
                // Patterns without an offset are pinned to UTC; without this they would be read in
                // the device's default zone.
                timeZone = TimeZone.getTimeZone("UTC")
            },
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {    // Space separator
                timeZone = TimeZone.getTimeZone("UTC")
            },
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {             // Date only
                timeZone = TimeZone.getTimeZone("UTC")
            }
        )
        
        // The formats are created on every call, so concurrent callers never share
        // SimpleDateFormat state.
        for (format in formats) {
            try {
                return format.parse(trimmed)
            } catch (e: Exception) {
                // Try next format
            }
        }
        
        return null
    }
    
    /**
     * Format date string for display; returns the trimmed input if it can't be parsed
     */
    fun formatDate(dateString: String?): String {
        // Null or blank input gives "Unknown date"; text that does not parse is returned trimmed.
        if (dateString.isNullOrBlank()) return "Unknown date"
        
        val parsedDate = parseDate(dateString)
        if (parsedDate == null) {
            // If parsing fails, return the original string trimmed
            return dateString.trim()
        }
        
        // Format as "MMM d, yyyy" (e.g., "Dec 30, 2025")
        val formatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).apply {
            // Formatting in UTC matches how zone-less input was parsed. "2025-12-30" therefore
            // shows as Dec 30 in every device zone.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return formatter.format(parsedDate)
    }
    
    // Generate an 8-character device identifier based on the MediaDRM Unique ID (ANDROID_ID as fallback)
    // Algorithm: device ID + fixed salt -> SHA-256 hash -> Base21 encoding (8 chars)
    fun getDeviceKey(context: Context): DeviceIdentifiers {
        // The MediaDRM lookup runs once per process; its result (possibly null) is cached
        var deviceId: String?
        if (DeviceIdentifiers.cacheLoaded) {
            deviceId = DeviceIdentifiers.cachedMediaDrmId
        } else {
            deviceId = try {
                val mediaDrm = MediaDrm(DeviceIdentifiers.widevineUuid)
                val stableId = try {
                    mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                } finally {
                    mediaDrm.release()
                }
                // Each byte becomes exactly two lowercase hex digits; a byte of -1 is formatted as
                // "ff".
                stableId.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                Log.e("DeviceKey", "Failed to get MediaDRM ID: ${e.message}")
                null
            }
            // A null result is cached too, so a failing MediaDrm is not retried within the
            // process. ANDROID_ID is still read on every call.
            DeviceIdentifiers.cachedMediaDrmId = deviceId
            DeviceIdentifiers.cacheLoaded = true
        }
        
        var usedFallback = false
        // If MediaDRM failed, try ANDROID_ID as fallback (may change after reset)
        if (deviceId == null) {
            Log.w("DeviceKey", "\u26a0\ufe0f MediaDRM NOT AVAILABLE - falling back to ANDROID_ID")
            Log.w("DeviceKey", "   This may cause device key changes if MediaDRM was previously working")
            try {
                deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                Log.e("DeviceKey", "Failed to get ANDROID_ID: ${e.message}")
            }
            // usedFallback only selects the source named in the log below.
            usedFallback = true
        } else {
            Log.d("DeviceKey", "\u2705 MediaDRM ID obtained successfully")
        }
        
        // Null here means both sources failed, and callers get an exception rather than a key.
        if (deviceId == null) {
            Log.e("DeviceKey", "❌ FATAL: Could not get ANY device identifier!")
            throw IllegalStateException("Could not get device identifier")
        }
        
        // Hash the device ID to get a consistent, fixed-length value
        val salt = "HMS_APP_V1"
        val input = "$deviceId$salt"
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(input.toByteArray())
        
        // Encode the hash in base 21, least significant digit first
        var hashBigInt = BigInteger(1, hash)
        val base = BigInteger.valueOf(21)
        
        // The alphabet length must match base: a shorter alphabet would index out of range and a
        // longer one would leave letters unused.
        val validChars = "ACDEFGHJKLMNPQRTUVWXY" // 21 letters, leaving out easily confused ones
        val result = StringBuilder()
        // Eight base-21 digits give 21^8 = 37,822,859,361 possible keys drawn from the low-order
        // end of the hash. The first character is the least significant digit.
        repeat(8) {
            val remainder = hashBigInt.mod(base).toInt()
            result.append(validChars[remainder])
            hashBigInt = hashBigInt.divide(base)
        }
        
        val deviceKey = result.toString()
        
        Log.i("DeviceKey", "=== DEVICE IDENTIFIERS GENERATED ===")
        Log.i("DeviceKey", "   Device Key: $deviceKey")
        Log.i("DeviceKey", "   ID Source: ${if (usedFallback) "ANDROID_ID (fallback)" else "MediaDRM"}")
        // Only the first 8 and last 4 characters of the raw id reach the log.
        Log.i("DeviceKey", "   ID Hash: ${deviceId.take(8)}...${deviceId.takeLast(4)}")
        
        return DeviceIdentifiers(deviceKey, deviceId)
    }
    
    fun extractContentId(url: String?): String? {
        val value = url?.trim().orEmpty()
        if (value.isEmpty()) return null
        
        // Episode ids take precedence; otherwise only an all-digit value is returned, and anything
        // else gives null.
        val episodeId = getEpisodeId(value)
        if (episodeId != null) {
            return episodeId
        }
        
        return parseDigits(value)
    }
    
    
    /**
     * Extract the episode uid from an episode content id, or null if it isn't one.
     */
    fun getEpisodeId(episodeContentId: String): String? {
        val parsed = ContentIds.parseEpisodeKey(episodeContentId)
        return parsed?.let { ContentIds.buildEpisodeId(it.season, it.episode, it.seriesUid) }
    }

    // Returns the trimmed value if it consists only of digits
    private fun parseDigits(url: String): String? {
        val trimmed = url.trim()
        return if (trimmed.isNotEmpty() && trimmed.all { it.isDigit() }) trimmed else null
    }
}
