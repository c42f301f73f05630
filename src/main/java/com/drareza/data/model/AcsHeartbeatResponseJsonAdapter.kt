/*
 * Converts AcsHeartbeatResponse to and from JSON with Moshi: reading builds the object in one
 * pass, and writing emits all ten keys. A bitmask records which keys appeared, so absent ones fall
 * back to the data class defaults. The reflective constructor that applies those defaults is
 * looked up on first need and cached for later calls.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AcsHeartbeatResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AcsHeartbeatResponse>() {

    @Volatile
    private var constructorRef: Constructor<AcsHeartbeatResponse>? = null

    /**
     * The index order is the contract with the when in fromJson: selectName returns 0 for "status"
     * up to 9 for "logout" and -1 for any other key, so reordering names means renumbering the
     * branches and mask bits.
     */
    private val options = JsonReader.Options.of(
        "status",
        "session",
        "server_time",
        "config_update",
        "wifi_test",
        "run_diagnostics",
        "upload_logs",
        "clear_cache",
        "restart_app",
        "logout",
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")
    /**
     * Uses the boxed Long type so a JSON null for server_time decodes to null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "serverTime")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "configUpdate")
    /**
     * One adapter serves all six optional command strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "wifiTest")


    override fun toString(): String {
        // The capacity 42 is exactly the length of the appended label.
        return buildString(42) { append("GeneratedJsonAdapter(AcsHeartbeatResponse)") }
    }

    /**
     * Each recognised key sets its local and clears its bit in mask0, unknown keys are skipped,
     * and a repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): AcsHeartbeatResponse {
        var status: String? = null
        var session: String? = null
        var serverTime: Long? = null
        // Starts as false rather than null so the reflective call below never passes null for the
        // primitive boolean; if the key is absent its bit stays set and the default is used.
        var configUpdate: Boolean? = false
        var wifiTest: String? = null
        var runDiagnostics: String? = null
        var uploadLogs: String? = null
        var clearCache: String? = null
        var restartApp: String? = null
        var logout: String? = null
        // All bits set means every field is missing; bit n, from 0 for status to 9 for logout, is
        // cleared once key n is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A present but null status is an error; only an absent key gets the "OK"
                    // default, and session follows the same rule.
                    status = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    session = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("session", "session", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    serverTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }

                3 -> {
                    configUpdate = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("configUpdate", "config_update", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }

                4 -> {
                    // An explicit null and an absent key both end as null here, but only a present
                    // key clears the bit.
                    wifiTest = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }

                5 -> {
                    runDiagnostics = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }

                6 -> {
                    uploadLogs = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }

                7 -> {
                    clearCache = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }

                8 -> {
                    restartApp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }

                9 -> {
                    logout = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
            }
        }
        reader.endObject()
        // Đủ cả 10 field thì gọi constructor chính, thiếu field nào thì dùng constructor có giá trị mặc định.
        if (mask0 == -1024) {
            // Taking -1 and clearing its low ten bits gives -1024, so every local was decoded and
            // the casts on status and session hold.
            return AcsHeartbeatResponse(
                status as String,
                session as String,
                serverTime,
                configUpdate as Boolean,
                wifiTest,
                runDiagnostics,
                uploadLogs,
                clearCache,
                restartApp,
                logout
            )
        } else {
            // This is the synthetic Kotlin defaults constructor: the ten properties, then an Int
            // mask whose set bits select defaults, then a marker parameter.
            val localConstructor = constructorRef
                ?: AcsHeartbeatResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { constructorRef = it }
            // For {"status":"OK","logout":"x"}, bits 0 and 9 are cleared: -1 & ~1 & ~512 = -514,
            // so session becomes "standard", configUpdate false and the other strings null.
            return localConstructor.newInstance(
                status,
                session,
                serverTime,
                configUpdate,
                wifiTest,
                runDiagnostics,
                uploadLogs,
                clearCache,
                restartApp,
                logout,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all ten keys in declaration order, handing null fields to the nullable adapters
     * instead of omitting them here.
     */
    override fun toJson(writer: JsonWriter, value_: AcsHeartbeatResponse?) {
         if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("session")
        stringAdapter.toJson(writer, value_.session)
        writer.name("server_time")
        nullableLongAdapter.toJson(writer, value_.serverTime)
        writer.name("config_update")
        booleanAdapter.toJson(writer, value_.configUpdate)
        writer.name("wifi_test")
        nullableStringAdapter.toJson(writer, value_.wifiTest)
        writer.name("run_diagnostics")
        nullableStringAdapter.toJson(writer, value_.runDiagnostics)
        writer.name("upload_logs")
        nullableStringAdapter.toJson(writer, value_.uploadLogs)
        writer.name("clear_cache")
        nullableStringAdapter.toJson(writer, value_.clearCache)
        writer.name("restart_app")
        nullableStringAdapter.toJson(writer, value_.restartApp)
        writer.name("logout")
        nullableStringAdapter.toJson(writer, value_.logout)
        writer.endObject()
    }
}
