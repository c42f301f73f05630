/*
 * Converts a DeviceStatus to and from a JSON object with twenty snake_case keys, and hands each
 * value to a Moshi adapter picked by its type. fromJson reads keys in any order, stores each value
 * in a local, and records in a bitmask which keys it saw. If every key was present, it calls the
 * constructor directly. Otherwise it calls the reflective defaults constructor, so absent keys
 * take their Kotlin default values. toJson writes every key in one fixed order, and the only
 * shared state is the cached reflective constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceStatusJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceStatus>() {
    /**
     * The position of each name is the number that selectName returns and that the when in
     * fromJson matches on. Moving a name here means changing its branch and its mask bit together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_version", "app_codeword", "legacy_slow_mode", "android7_slow_profile", "slow_mode_reason", "network_parallelism",
        "cronet_thread_count", "uptime_seconds", "app_uptime_seconds", "device_boot_time_epoch", "app_process_start_epoch", "memory_usage_mb", "memory_usage_percent",
        "cpu_usage_percent", "network_state", "timezone", "adult_pin_set", "adult_show_content", "adult_require_pin", "adult_hide_from_mytv"
    )

    /**
     * One adapter serves all three String fields. The last argument only labels the adapter in
     * diagnostics.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "appVersion")

    /**
     * A boxed Boolean type lets a JSON null read back as null. The six Boolean fields share this
     * adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "legacySlowMode")

    /**
     * The Int fields networkParallelism and cronetThreadCount share this adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "networkParallelism")

    /**
     * The four Long fields, from uptime_seconds through app_process_start_epoch, share this
     * adapter.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "uptimeSeconds")

    /**
     * Memory MB, memory percent and CPU percent share this Double adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "memoryUsageMb")

    /**
     * The JSON form of NetworkState is left to whatever adapter Moshi supplies for that type.
     */
    private val nullableNetworkStateAdapter: JsonAdapter<NetworkState?> = moshi.adapter(NetworkState::class.java, emptySet(), "networkState")

    private val nullableTimezoneInfoAdapter: JsonAdapter<TimezoneInfo?> = moshi.adapter(TimezoneInfo::class.java, emptySet(), "timezone")

    /**
     * The reflective constructor is looked up once, on the first object with a missing key, and
     * then reused. Volatile makes that write visible to other threads; two threads racing may both
     * look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceStatus>? = null

    /**
     * An explicit JSON null still counts as present. With {"timezone": null}, bit 15 is cleared,
     * so timezone is built as null rather than with its default.
     */
    override fun fromJson(reader: JsonReader): DeviceStatus {
        // Each cleared bit marks a field that was present in the JSON.
        var localMask = -1
        var appVersion: String? = null
        var appCodeword: String? = null
        var legacySlowMode: Boolean? = null
        var android7SlowProfile: Boolean? = null
        var slowModeReason: String? = null
        var networkParallelism: Int? = null
        var cronetThreadCount: Int? = null
        var uptimeSeconds: Long? = null
        var appUptimeSeconds: Long? = null
        var deviceBootTimeEpoch: Long? = null
        var appProcessStartEpoch: Long? = null
        var memoryUsageMb: Double? = null
        var memoryUsagePercent: Double? = null
        var cpuUsagePercent: Double? = null
        var networkState: NetworkState? = null
        var timezone: TimezoneInfo? = null
        var adultPinSet: Boolean? = null
        var adultShowContent: Boolean? = null
        var adultRequirePin: Boolean? = null
        var adultHideFromMyTv: Boolean? = null
        // Any JSON value other than an object makes the reader throw here before any field is
        // read.
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one; clearing its bit again
            // changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    appVersion = nullableStringAdapter.fromJson(reader)
                    // 1.inv() is every bit except bit 0, so the AND clears only the app_version
                    // bit. Each later branch clears the next power of two in the same way.
                    localMask = localMask and 1.inv()
                }

                1 -> {
                    appCodeword = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 2.inv()
                }

                2 -> {
                    legacySlowMode = nullableBooleanAdapter.fromJson(reader)
                    localMask = localMask and 4.inv()
                }

                3 -> {
                    android7SlowProfile = nullableBooleanAdapter.fromJson(reader)
                    localMask = localMask and 8.inv()
                }

                4 -> {
                    slowModeReason = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 16.inv()
                }

                5 -> {
                    networkParallelism = nullableIntAdapter.fromJson(reader)
                    localMask = localMask and 32.inv()
                }

                6 -> {
                    cronetThreadCount = nullableIntAdapter.fromJson(reader)
                    localMask = localMask and 64.inv()
                }

                7 -> {
                    uptimeSeconds = nullableLongAdapter.fromJson(reader)
                    localMask = localMask and 128.inv()
                }

                8 -> {
                    appUptimeSeconds = nullableLongAdapter.fromJson(reader)
                    localMask = localMask and 256.inv()
                }

                9 -> {
                    deviceBootTimeEpoch = nullableLongAdapter.fromJson(reader)
                    localMask = localMask and 512.inv()
                }

                10 -> {
                    appProcessStartEpoch = nullableLongAdapter.fromJson(reader)
                    localMask = localMask and 1024.inv()
                }

                11 -> {
                    memoryUsageMb = nullableDoubleAdapter.fromJson(reader)
                    localMask = localMask and 2048.inv()
                }

                12 -> {
                    memoryUsagePercent = nullableDoubleAdapter.fromJson(reader)
                    localMask = localMask and 4096.inv()
                }

                13 -> {
                    cpuUsagePercent = nullableDoubleAdapter.fromJson(reader)
                    localMask = localMask and 8192.inv()
                }

                14 -> {
                    networkState = nullableNetworkStateAdapter.fromJson(reader)
                    localMask = localMask and 16384.inv()
                }

                15 -> {
                    timezone = nullableTimezoneInfoAdapter.fromJson(reader)
                    localMask = localMask and 32768.inv()
                }

                16 -> {
                    adultPinSet = nullableBooleanAdapter.fromJson(reader)
                    localMask = localMask and 65536.inv()
                }

                17 -> {
                    adultShowContent = nullableBooleanAdapter.fromJson(reader)
                    localMask = localMask and 131072.inv()
                }

                18 -> {
                    adultRequirePin = nullableBooleanAdapter.fromJson(reader)
                    localMask = localMask and 262144.inv()
                }

                19 -> {
                    adultHideFromMyTv = nullableBooleanAdapter.fromJson(reader)
                    localMask = localMask and 524288.inv()
                }

                -1 -> {
                    // On -1 the reader has not yet consumed the name. Both the name and its whole
                    // value, however nested, must be skipped before the next hasNext.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. The reader fails here if the object is unbalanced.
        reader.endObject()
        // 0xfff00000 means bits 20 to 31 are set and bits 0 to 19 are cleared, which happens only
        // when all twenty keys appeared. If only timezone is missing, the mask is 0xfff08000 (bit
        // 15 is 0x8000) and the else branch runs.
        return if (localMask == 0xfff00000.toInt()) {
            // Every key was read, so the values are passed as they are, nulls included, and no
            // defaults are involved.
            DeviceStatus(
                appVersion = appVersion,
                appCodeword = appCodeword,
                legacySlowMode = legacySlowMode,
                android7SlowProfile = android7SlowProfile,
                slowModeReason = slowModeReason,
                networkParallelism = networkParallelism,
                cronetThreadCount = cronetThreadCount,
                uptimeSeconds = uptimeSeconds,
                appUptimeSeconds = appUptimeSeconds,
                deviceBootTimeEpoch = deviceBootTimeEpoch,
                appProcessStartEpoch = appProcessStartEpoch,
                memoryUsageMb = memoryUsageMb,
                memoryUsagePercent = memoryUsagePercent,
                cpuUsagePercent = cpuUsagePercent,
                networkState = networkState,
                timezone = timezone,
                adultPinSet = adultPinSet,
                adultShowContent = adultShowContent,
                adultRequirePin = adultRequirePin,
                adultHideFromMyTv = adultHideFromMyTv
            )
        } else {
            // These parameter types must match DeviceStatus's properties in count, order and boxed
            // type. After them come the int mask and the marker type, which is the shape of
            // Kotlin's defaults constructor. Any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val localConstructor = constructorRef ?: DeviceStatus::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                NetworkState::class.java,
                TimezoneInfo::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                java.lang.Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // In the mask a set bit means the key was absent, so Kotlin substitutes that
            // parameter's default. A cleared bit means the local, possibly null, is used.
            localConstructor.newInstance(
                appVersion, // 0
                appCodeword, // 1
                legacySlowMode, // 2
                android7SlowProfile, // 3
                slowModeReason, // 4
                networkParallelism, // 5
                cronetThreadCount, // 6
                uptimeSeconds, // 7
                appUptimeSeconds, // 8
                deviceBootTimeEpoch, // 9
                appProcessStartEpoch, // 10
                memoryUsageMb, // 11
                memoryUsagePercent, // 12
                cpuUsagePercent, // 13
                networkState, // 14
                timezone, // 15
                adultPinSet, // 16
                adultShowContent, // 17
                adultRequirePin, // 18
                adultHideFromMyTv, // 19
                localMask, // 20
                null, // 21
            )
        }
    }

    /**
     * Like the other nullable types here, the whole DeviceStatus goes through nullSafe() when a
     * null object must be written.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceStatus?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All twenty names are written in options order, whatever their values. A null property is
        // passed to its adapter as null, and the writer's null setting decides whether that name
        // appears in the output.
        writer.beginObject()
        writer.name("app_version")
        nullableStringAdapter.toJson(writer, value_.appVersion)
        writer.name("app_codeword")
        nullableStringAdapter.toJson(writer, value_.appCodeword)
        writer.name("legacy_slow_mode")
        nullableBooleanAdapter.toJson(writer, value_.legacySlowMode)
        writer.name("android7_slow_profile")
        nullableBooleanAdapter.toJson(writer, value_.android7SlowProfile)
        writer.name("slow_mode_reason")
        nullableStringAdapter.toJson(writer, value_.slowModeReason)
        writer.name("network_parallelism")
        nullableIntAdapter.toJson(writer, value_.networkParallelism)
        writer.name("cronet_thread_count")
        nullableIntAdapter.toJson(writer, value_.cronetThreadCount)
        writer.name("uptime_seconds")
        nullableLongAdapter.toJson(writer, value_.uptimeSeconds)
        writer.name("app_uptime_seconds")
        nullableLongAdapter.toJson(writer, value_.appUptimeSeconds)
        writer.name("device_boot_time_epoch")
        nullableLongAdapter.toJson(writer, value_.deviceBootTimeEpoch)
        writer.name("app_process_start_epoch")
        nullableLongAdapter.toJson(writer, value_.appProcessStartEpoch)
        writer.name("memory_usage_mb")
        nullableDoubleAdapter.toJson(writer, value_.memoryUsageMb)
        writer.name("memory_usage_percent")
        nullableDoubleAdapter.toJson(writer, value_.memoryUsagePercent)
        writer.name("cpu_usage_percent")
        nullableDoubleAdapter.toJson(writer, value_.cpuUsagePercent)
        writer.name("network_state")
        // Nested objects are written by the same kinds of adapters that fromJson uses, so their
        // shape matches on read-back.
        nullableNetworkStateAdapter.toJson(writer, value_.networkState)
        writer.name("timezone")
        nullableTimezoneInfoAdapter.toJson(writer, value_.timezone)
        writer.name("adult_pin_set")
        nullableBooleanAdapter.toJson(writer, value_.adultPinSet)
        writer.name("adult_show_content")
        nullableBooleanAdapter.toJson(writer, value_.adultShowContent)
        writer.name("adult_require_pin")
        nullableBooleanAdapter.toJson(writer, value_.adultRequirePin)
        writer.name("adult_hide_from_mytv")
        nullableBooleanAdapter.toJson(writer, value_.adultHideFromMyTv)
        // Closes the object opened by beginObject. Writing stops if any adapter above throws.
        writer.endObject()
    }

    /**
     * This label is what appears when the adapter is printed, for example in Moshi error messages
     * or logs.
     */
    override fun toString(): String = "GeneratedJsonAdapter(DeviceStatus)"
}
