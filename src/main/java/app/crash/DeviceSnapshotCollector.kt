/*
 * Builds one ordered key/value snapshot of device, app, display, memory, power, network and
 * credential state, for attaching to crash reports. The single collect method reads each source in
 * turn, with each risky read wrapped in runCatching so that one failure yields a default instead
 * of aborting the snapshot. Fixed keys go into an insertion-ordered map first, and optional keys
 * are appended afterwards only when their source returns a value. Network and wifi data come from
 * the injected DeviceInfoCollector, token flags come from CredentialsManager, and the companion
 * holds lookup tables plus duration and system-property helpers.
 */
package app.crash

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.MediaDrm
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.WindowManager

import app.catalog.DeviceUtil
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector

import range.MathUtils

import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Holds only its three constructor dependencies and keeps no state of its own, so every call to
 * collectDeviceInfo reads the device afresh.
 */
class DeviceSnapshotCollector(
    val context: Context,
    val credentials: CredentialsManager,
    val deviceInfo: DeviceInfoCollector
) {

    /**
     * Returns a new LinkedHashMap on each call. Its keys follow the order of the literal below,
     * then the optional keys in the order they are added. Values are Strings, numbers or Booleans,
     * and only keys whose source produced a value are included.
     */
    fun collectDeviceInfo(): LinkedHashMap<String, Any?> {
        val packageManager = context.packageManager
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val nowMs = System.currentTimeMillis()
        // Boot time is wall clock minus time since boot. For example, nowMs 1_000_000_000 and
        // elapsedRealtime 200_000 give (999_800_000)/1000 = 999_800 seconds.
        val bootEpochSec = (nowMs - elapsedRealtime) / 1000L
        // If appCreatedAt is zero or negative, "now" is used instead, so the app uptime comes out
        // as 0 rather than a huge value.
        val processStartMs = MathUtils.appCreatedAt.takeIf { it > 0L } ?: nowMs
        val elapsedSec = elapsedRealtime / 1000L
        // Clamped at 0 so a wall clock set backwards after process start cannot produce a negative
        // uptime.
        val appUptimeSec = maxOf((nowMs - processStartMs) / 1000L, 0L)

        // The table lookup uses the uppercased model, and the device table is keyed by lowercase
        // codenames. Locale.US keeps case conversion independent of the user's locale.
        val model = Build.MODEL?.trim().orEmpty()
        val modelUpper = model.uppercase(Locale.US)
        val deviceLower = Build.DEVICE?.trim().orEmpty().lowercase(Locale.US)

        // Marketing name for known Fire TV models, looked up by model first, then by device codename
        val deviceCommonName =
            fireTvModelNames[modelUpper] ?: fireTvDeviceNames[deviceLower]

        val manufacturerLower = Build.MANUFACTURER?.lowercase(Locale.US).orEmpty()
        val brandLower = Build.BRAND?.lowercase(Locale.US).orEmpty()
        val modelLower = Build.MODEL?.lowercase(Locale.US).orEmpty()
        val deviceLowerNullable = Build.DEVICE?.lowercase(Locale.US).orEmpty()
        // The branches are checked in order, so any "fire_tv" match wins over the generic "tv"
        // check. A manufacturer or brand of exactly "amazon", an "aft" or "fire" substring, or the
        // system feature flag is enough.
        val deviceType = when {
            manufacturerLower.equals("amazon") ||
                brandLower.equals("amazon") ||
                modelLower.contains("aft", false) ||
                deviceLowerNullable.contains("aft", false) ||
                modelLower.contains("fire", false) ||
                deviceLowerNullable.contains("fire", false) ||
                context.packageManager.hasSystemFeature("amazon.hardware.fire_tv") -> "fire_tv"
            // Example: a model "Shield Android TV" from a non-matching manufacturer lowercases to
            // contain "tv" and is classed "android_tv". Anything else is plain "android".
            modelLower.contains("tv", false) ||
                deviceLowerNullable.contains("tv", false) ||
                modelLower.contains("android tv", false) -> "android_tv"
            else -> "android"
        }

        // Build property heuristics; the first matching one is reported as the emulator reason
        val emulatorIndicators = listOf(
            Build.FINGERPRINT.contains("generic", true) to "generic fingerprint",
            Build.FINGERPRINT.contains("unknown", true) to "unknown fingerprint",
            Build.MODEL.contains("google_sdk", true) to "google_sdk model",
            Build.MODEL.contains("Emulator", true) to "Emulator model",
            Build.MODEL.contains("Android SDK built for", true) to "SDK built for x86",
            Build.MANUFACTURER.contains("Genymotion", true) to "Genymotion",
            Build.HARDWARE.contains("goldfish", true) to "goldfish hardware",
            Build.HARDWARE.contains("ranchu", true) to "ranchu hardware",
            (Build.HARDWARE == "vbox86") to "VirtualBox hardware",
            Build.PRODUCT.contains("sdk", true) to "sdk product",
            Build.PRODUCT.contains("emulator", true) to "emulator product",
            Build.PRODUCT.contains("vbox", true) to "VirtualBox product"
        )
        // Only the first true indicator in list order is kept. For hardware "ranchu" with product
        // "sdk_x86", the result is "ranchu hardware", not "sdk product". Null means no indicator
        // matched.
        val emulatorReason = emulatorIndicators.firstOrNull { it.first }?.second

        // Either result may be null. Their fields are merged into the map only after the fixed
        // keys are written.
        val networkState = deviceInfo.collectNetworkInfo()
        val wifiInfo: Map<String, Any?>? = deviceInfo.collectWifiInfo()

        // If the ActivityManager is unavailable, memInfo keeps its default field values, so the
        // memory keys below report those defaults rather than failing.
        val memInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        activityManager?.getMemoryInfo(memInfo)

        // getRealMetrics gives the full panel size, including system bars. A missing display mode
        // gives a refresh rate of 0.0, and any exception gives (0, 0, 0.0).
        val (screenWidth, screenHeight, displayRefreshRate) = runCatching {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getRealMetrics(metrics)
            val refresh = wm.defaultDisplay.mode?.refreshRate?.toDouble() ?: 0.0
            Triple(metrics.widthPixels, metrics.heightPixels, refresh)
        }.getOrDefault(Triple(0, 0, 0.0))

        // Passing a null receiver reads the sticky battery broadcast once without registering
        // anything, so nothing needs unregistering.
        val (isCharging, batteryLevel) = runCatching {
            val batteryStatus: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // EXTRA_PLUGGED is 0 when on battery, so status > 0 means plugged in. With no sticky
            // intent, charging is null rather than false. The level is the raw EXTRA_LEVEL, not
            // divided by EXTRA_SCALE, and a negative level becomes null.
            val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
            val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            (if (batteryStatus == null) null else status > 0) to (if (level < 0) null else level)
        }.getOrDefault((null as Boolean?) to null)

        // On any exception the installer is null and both install times are 0. Times are converted
        // from milliseconds to whole seconds.
        val (installerPackage, installFirstEpochSec, installLastEpochSec) = runCatching {
            val pm = packageManager
            val pkg = context.packageName
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and above, the installing package is preferred, with the initiating package
                // as a fallback when it is null.
                val info = pm.getInstallSourceInfo(pkg)
                Triple(
                    info.installingPackageName ?: info.initiatingPackageName,
                    pm.getPackageInfo(pkg, 0).firstInstallTime / 1000L,
                    pm.getPackageInfo(pkg, 0).lastUpdateTime / 1000L
                )
            } else {
                Triple(
                    @Suppress("DEPRECATION")
                    pm.getInstallerPackageName(pkg),
                    pm.getPackageInfo(pkg, 0).firstInstallTime / 1000L,
                    pm.getPackageInfo(pkg, 0).lastUpdateTime / 1000L
                )
            }
        }.getOrDefault(Triple(null as String?, 0L, 0L))

        // Every key here is always present, with empty strings, zeros or "unknown" standing in
        // when a source fails. pending_restart_reason reads a stored preference without clearing
        // it and shows "cold_start" when none is stored. has_b2c_token only checks for non-null,
        // while the OSP and account checks also treat blank values as absent. app_status follows
        // the same non-null B2C test.
        val placeholder = linkedMapOf<String, Any?>(
            "snapshot_version" to 1,
            "snapshot_at_epoch" to (System.currentTimeMillis() / 1000L),

            "device_boot_epoch" to bootEpochSec,
            "device_uptime_sec" to elapsedSec,
            "device_uptime_hours" to (elapsedSec / 3600.0),
            "device_uptime_display" to formatDuration(elapsedSec),
            "app_process_start_epoch" to (processStartMs / 1000L),
            "app_uptime_sec" to appUptimeSec,
            "app_uptime_display" to formatDuration(appUptimeSec),
            "pending_restart_reason" to (
                context.applicationContext
                    .getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE)
                    .getString("pending_app_restart_reason", null) ?: "cold_start"
            ),

            "device_model" to (Build.MODEL ?: ""),
            "device_manufacturer" to (Build.MANUFACTURER ?: ""),
            "device_brand" to (Build.BRAND ?: ""),
            "device_device" to (Build.DEVICE ?: ""),
            "device_product" to (Build.PRODUCT ?: ""),
            "device_hardware" to (Build.HARDWARE ?: ""),
            "device_board" to (Build.BOARD ?: ""),
            "device_fingerprint" to (Build.FINGERPRINT ?: ""),
            "device_type" to deviceType,
            "device_display_name" to (
                deviceCommonName?.takeIf { !it.isBlank() }
                    ?: run {
                        // Reached only when no table name matched. For manufacturer "Acme" and
                        // model "X100" the name is "Acme X100". For model "acme X100", the
                        // case-insensitive contains check avoids repeating the maker and gives
                        // just the model.
                        val manufacturer = Build.MANUFACTURER ?: ""
                        val modelName = Build.MODEL ?: ""
                        if (!manufacturer.isBlank() &&
                            !modelName.isBlank() &&
                            !modelName.contains(manufacturer, true)
                        ) {
                            "$manufacturer $modelName"
                        } else if (!modelName.isBlank()) {
                            modelName
                        } else {
                            // "Unknown Device" appears only when Build.DEVICE is null. A blank
                            // model with a non-null device yields the device codename.
                            Build.DEVICE ?: "Unknown Device"
                        }
                    }
                ),
            "device_common_name" to (deviceCommonName ?: ""),
            "settings_device_name" to runCatching {
                // Returns the trimmed user-visible device name from global settings. Both a
                // missing value and an exception end up as an empty string.
                Settings.Global.getString(context.contentResolver, "device_name")?.trim()
            }.getOrNull().orEmpty(),
            "abi_primary" to (Build.SUPPORTED_ABIS.firstOrNull() ?: ""),
            "abi_list" to Build.SUPPORTED_ABIS.joinToString(","),
            "is_fire_tv_feature" to packageManager.hasSystemFeature("amazon.hardware.fire_tv"),
            "is_amazon_device" to (
                (Build.MANUFACTURER?.lowercase(Locale.US) ?: "").contains("amazon") ||
                    (Build.BRAND?.lowercase(Locale.US) ?: "").contains("amazon")
                ),

            "android_version" to (Build.VERSION.RELEASE ?: ""),
            "android_sdk" to Build.VERSION.SDK_INT,
            "fire_os_version" to getSystemProperty("ro.build.version.name"),
            "fire_os_marketing" to getSystemProperty("ro.build.mktg.fireos"),
            "build_display_id" to (Build.DISPLAY ?: ""),
            "build_type" to (Build.TYPE ?: ""),
            "build_tags" to (Build.TAGS ?: ""),
            "board_platform" to getSystemProperty("ro.board.platform"),
            "timezone_id" to TimeZone.getDefault().id,
            "locale" to Locale.getDefault().toString(),
            "locale_display" to Locale.getDefault().getDisplayName(Locale.US),

            "app_version" to "10.0.0280 Teal Drift",
            "app_version_code" to 1000280,
            "app_package" to context.packageName,
            "app_build_type" to "release",
            "app_build_codeword" to "Teal Drift",
            "app_install_source" to (installerPackage ?: ""),
            "app_first_install_epoch" to installFirstEpochSec,
            "app_last_update_epoch" to installLastEpochSec,

            "remote_config_loaded" to RemoteConfigHolder.isLoaded,
            "widevine_level" to runCatching {
                MediaDrm(widevineUuid).let { drm ->
                    // Released before returning so the DRM session does not stay open, also when
                    // the read throws; any failure reports "unknown".
                    try {
                        drm.getPropertyString("securityLevel")
                    } finally {
                        drm.release()
                    }
                }
            }.getOrDefault("unknown"),
            "has_leanback" to packageManager.hasSystemFeature("android.software.leanback"),
            "has_leanback_launcher" to packageManager.hasSystemFeature("android.software.leanback_launcher"),
            "has_touchscreen" to packageManager.hasSystemFeature("android.hardware.touchscreen"),
            "has_telephony" to packageManager.hasSystemFeature("android.hardware.telephony"),
            "has_dpad" to KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_DPAD_CENTER),
            "ui_mode" to when (val modeType = uiModeManager?.currentModeType ?: Configuration.UI_MODE_TYPE_UNDEFINED) {
                // Any mode type not listed, including UI_MODE_TYPE_UNDEFINED when the
                // UiModeManager is missing, is reported with its number, for example "unknown_0".
                Configuration.UI_MODE_TYPE_NORMAL -> "normal"
                Configuration.UI_MODE_TYPE_DESK -> "desk"
                Configuration.UI_MODE_TYPE_CAR -> "car"
                Configuration.UI_MODE_TYPE_TELEVISION -> "television"
                Configuration.UI_MODE_TYPE_APPLIANCE -> "appliance"
                Configuration.UI_MODE_TYPE_WATCH -> "watch"
                else -> "unknown_$modeType"
            },
            "display_width" to screenWidth,
            "display_height" to screenHeight,
            "display_refresh_hz" to displayRefreshRate,

            "total_memory_mb" to (memInfo.totalMem / 1_048_576),
            "available_memory_mb" to (memInfo.availMem / 1_048_576),
            "low_memory" to memInfo.lowMemory,
            "legacy_slow_mode" to DeviceUtil.isLegacySlowMode(context),
            "android7_slow_profile" to DeviceUtil.isLegacyAndroid(),
            "slow_mode_reason" to run {
                // On API 25 and below the reason is always "android7_default".
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    "android7_default"
                } else {
                    val prefs = context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 &&
                        prefs.getBoolean("legacy_slow_mode_enabled", true)
                    ) {
                        "debug_toggle"
                    } else {
                        "off"
                    }
                }
            },
            "network_parallelism" to DeviceUtil.getLoadLimit(context),
            "cronet_thread_count" to DeviceUtil.getPerformanceTier(context),
            "is_emulator" to (emulatorReason != null),
            "emulator_reason" to (emulatorReason ?: ""),

            "has_b2c_token" to (credentials.getB2CToken() != null),
            "has_osp1_token" to !credentials.getOsp1Token().isNullOrBlank(),
            "has_osp2_token" to !credentials.getOsp2Token().isNullOrBlank(),
            "live_osp" to (credentials.getLiveOsp() ?: ""),
            "vod_osp" to (credentials.getVodOsp() ?: ""),
            "account_number_present" to !credentials.getAccountNumber().isNullOrBlank(),
            "app_status" to if (credentials.getB2CToken() != null) "authorized" else "pending"
        )

        // Disk figures are in whole MiB (integer division by 1_048_576, so 1_572_864 bytes shows
        // as 1). If reading the files directory throws, both keys are left out.
        runCatching {
            val dataDir = context.filesDir
            val freeSpace = dataDir.usableSpace / 1_048_576
            val totalSpace = dataDir.totalSpace / 1_048_576
            freeSpace to totalSpace
        }.onSuccess { (freeDiskMb, totalDiskMb) ->
            placeholder["free_disk_mb"] = freeDiskMb
            placeholder["total_disk_mb"] = totalDiskMb
        }

        // Each network field is added only when it is non-null. DNS servers are joined with
        // commas, and signal strength is truncated to an Int.
        networkState?.let { state ->
            state.connectionType?.let { placeholder["connection_type"] = it }
            state.ipAddress?.let { placeholder["ip_address"] = it }
            state.gateway?.let { placeholder["gateway"] = it }
            state.dnsServers?.let { placeholder["dns_servers"] = it.joinToString(",") }
            state.signalStrengthDbm?.let { placeholder["wifi_signal_dbm"] = it.toInt() }
        }

        // The SSID is stored as its string form. The link speed is copied with whatever type the
        // wifi map holds.
        wifiInfo?.get("ssid")?.let { placeholder["wifi_ssid"] = it.toString() }
        wifiInfo?.get("link_speed_mbps")?.let { placeholder["wifi_link_speed_mbps"] = it }

        // Power keys are omitted, not written as null, when the battery broadcast was unavailable
        // or reported no level.
        isCharging?.let { placeholder["power_plugged"] = it }
        batteryLevel?.let { placeholder["battery_level"] = it }

        // Thermal status exists only on Q and above. On older releases, or without a PowerManager,
        // the key is omitted.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)
                    ?.currentThermalStatus
            } else {
                null
            }
        }.onSuccess { thermal ->
            thermal?.let { placeholder["thermal_status"] = it }
        }

        // ADB is reported enabled only when the setting equals 1. A missing setting reads as 0,
        // giving false, and an exception omits the key.
        runCatching {
            Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
        }.onSuccess { adbEnabled ->
            adbEnabled?.let { placeholder["adb_enabled"] = it }
        }

        // Blank values are skipped, so the key appears only on devices that set this property.
        getSystemProperty("sys.display-type").takeIf { !it.isBlank() }?.let {
            placeholder["sys_display_type"] = it
        }

        // Added last and only when the credentials hold a non-blank device key.
        credentials.getDeviceKey()?.takeIf { !it.isBlank() }?.let {
            placeholder["device_key"] = it
        }

        // The map is returned directly, so callers may add or change entries before serializing
        // it.
        return placeholder
    }

    /**
     * Shared by all instances. The tables are read-only maps, and the helpers depend only on their
     * arguments and system state.
     */
    companion object {
        // Widevine DRM scheme UUID
        val widevineUuid: UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

        /**
         * Keys are uppercase model strings and must match Build.MODEL exactly after trimming and
         * uppercasing. A prefix or near match does not resolve.
         */
        val fireTvModelNames: Map<String, String> = mapOf(
            Pair("AFTM", "Fire TV Stick (1st Gen, 2014)"),
            Pair("AFTB", "Fire TV (1st Gen, 2014)"),
            Pair("AFTS", "Fire TV (2nd Gen, 2015)"),
            Pair("AFTT", "Fire TV Stick (2nd Gen, 2016)"),
            Pair("AFTN", "Fire TV (3rd Gen / Pendant, 2017)"),
            Pair("AFTA", "Fire TV Cube (1st Gen, 2018)"),
            Pair("AFTMM", "Fire TV Stick 4K (1st Gen, 2018)"),
            Pair("AFTR", "Fire TV Cube (2nd Gen, 2019)"),
            Pair("AFTSS", "Fire TV Stick Lite (2020)"),
            Pair("AFTSSS", "Fire TV Stick (3rd Gen, 2020)"),
            Pair("AFTKA", "Fire TV Stick 4K Max (1st Gen, 2021)"),
            Pair("AFTGAZL", "Fire TV Cube (3rd Gen, 2022)"),
            Pair("AFTKA002", "Fire TV 2-Series (2023)"),
            Pair("AFTKM", "Fire TV Stick 4K (2nd Gen, 2023)"),
            Pair("AFTKRT", "Fire TV Stick 4K Max (2nd Gen, 2023)"),
            Pair("AFTCA002", "Fire TV Stick 4K Select (2025)"),
            Pair("AFTMA08C15", "Fire TV Stick 4K Plus (2025)"),
            Pair("AFTMD002", "Fire TV Stick 4K (2025)"),
            Pair("AFTALMO", "Fire TV 2-Series (Mantis, 2023)"),
            Pair("AFTDEC012E", "Fire TV 2-Series (2024)"),
            Pair("AFTDCT31", "Fire TV Omni QLED Series"),
            Pair("AFTTI43", "Fire TV 4-Series (2021)"),
            Pair("AFTTIFF43", "Fire TV 4-Series (Insignia/Toshiba)"),
            Pair("AFTHA004", "Toshiba 4K UHD Fire TV (2022)"),
            Pair("AFTHA001", "Toshiba Fire TV"),
            Pair("AFTHA002", "Toshiba Fire TV")
        )
        /**
         * Fallback keyed by lowercase Build.DEVICE codename. It is consulted only when the model
         * table has no entry.
         */
        val fireTvDeviceNames: Map<String, String> = mapOf(
            Pair("aftmm", "Fire TV Stick 4K"),
            Pair("aftmst", "Fire TV Stick 4K Max"),
            Pair("aftsss", "Fire TV Stick Lite"),
            Pair("aftga", "Fire TV Cube (1st Gen)"),
            Pair("aftgazl", "Fire TV Cube (3rd Gen)"),
            Pair("gazelle", "Fire TV Cube (3rd Gen)"),
            Pair("aftb", "Fire TV (1st Gen)"),
            Pair("aftc", "Fire TV (2nd Gen)")
        )

        /**
         * Only the two largest units are kept, and lower units are truncated. Examples: 125 gives
         * "2m", 3_725 gives "1h 2m", 3_600 gives "1h", and 90_061 gives "1d 1h". Negative input
         * falls into the first branch, for example "-5s".
         */
        fun formatDuration(totalSeconds: Long): String = when {
            totalSeconds < 60 -> "${totalSeconds}s"
            totalSeconds < 3600 -> "${totalSeconds / 60}m"
            totalSeconds < 86_400 -> {
                val h = totalSeconds / 3600
                val m = (totalSeconds % 3600) / 60
                if (m > 0) "${h}h ${m}m" else "${h}h"
            }
            else -> {
                val d = totalSeconds / 86_400
                val h = (totalSeconds % 86_400) / 3600
                if (h > 0) "${d}d ${h}h" else "${d}d"
            }
        }

        // Reads a system property through the hidden SystemProperties API; empty on any failure
        fun getSystemProperty(key: String): String {
            // The empty string is passed as the default for unset keys, so callers always get a
            // trimmed String and never null.
            return runCatching {
                val clazz = Class.forName("android.os.SystemProperties")
                val method = clazz.getMethod("get", String::class.java, String::class.java)
                (method.invoke(null, key, "") as? String)?.trim().orEmpty()
            }.getOrDefault("")
        }
    }
}
