/*
 * Reads and writes UserInfo as a JSON object with eleven snake_case keys, one per property.
 * fromJson reads each known key into a local, clears that key's bit in mask0 and skips unknown
 * keys. If all eleven keys appeared it calls the primary constructor; otherwise it uses a defaults
 * constructor found by reflection and cached in constructorRef to fill the absent properties.
 * toJson hands all eleven properties to their adapters in the same order as options.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
public class UserInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserInfo>() {
    /**
     * Position in this list is both the index selectName returns and the mask bit the matching
     * branch clears: "server_url" is bit 0 and "server_info" is bit 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("server_url", "message", "auth",
        "status", "exp_date", "is_trial", "active_cons", "created_at", "max_connections",
        "allowed_output_formats", "server_info")

    /**
     * One adapter serves all nine String properties; the "serverUrl" label does not limit it to
     * that key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "serverUrl")

    /**
     * Uses the boxed Integer type so that a JSON null under "auth" is read as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "auth")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "allowedOutputFormats")

    /**
     * Values under "server_info" are decoded with Moshi's adapter for Any, so nested objects
     * become maps, arrays become lists and numbers become Double.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Any::class.java), emptySet(), "serverInfo")

    @Volatile
    private var constructorRef: Constructor<UserInfo>? = null

    public override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UserInfo").append(')')
    }

    public override fun fromJson(reader: JsonReader): UserInfo {
        var serverUrl: String? = null
        var message: String? = null
        var auth: Int? = null
        var status: String? = null
        var expDate: String? = null
        var isTrial: String? = null
        var activeCons: String? = null
        var createdAt: String? = null
        var maxConnections: String? = null
        var allowedOutputFormats: List<String>? = null
        var serverInfo: Map<String, Any?>? = null
        // A set bit marks a parameter that was absent, so its default value applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    serverUrl = nullableStringAdapter.fromJson(reader)
                    // Each branch clears only its own bit, so mask0 ends as -1 with the bits of
                    // all present keys cleared. A duplicate key overwrites the local and leaves
                    // the mask unchanged.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    auth = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    expDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    isTrial = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    activeCons = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    maxConnections = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    allowedOutputFormats = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    serverInfo = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff800 is -1 with bits 0 to 10 cleared, meaning every key appeared, even if some
        // held JSON null. Example: input with only "server_url" and "auth" gives 0xfffffffa, so
        // the else path runs.
        if (mask0 == 0xfffff800.toInt()) {
            return UserInfo(
                serverUrl = serverUrl,
                message = message,
                auth = auth,
                status = status,
                expDate = expDate,
                isTrial = isTrial,
                activeCons = activeCons,
                createdAt = createdAt,
                maxConnections = maxConnections,
                allowedOutputFormats = allowedOutputFormats,
                serverInfo = serverInfo,
            )
        } else {
            // The parameter list is the eleven property types in declaration order, then an int
            // mask, then the marker class. It must match UserInfo's constructor, or
            // getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<UserInfo> = this.constructorRef
                ?: UserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, List::class.java,
                    Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Bits still set in mask0 tell the constructor which parameters take their default.
            // Because every UserInfo default is null, an absent key and an explicit JSON null end
            // up with the same value.
            return localConstructor.newInstance(
                serverUrl,
                message,
                auth,
                status,
                expDate,
                isTrial,
                activeCons,
                createdAt,
                maxConnections,
                allowedOutputFormats,
                serverInfo,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null; null properties are still handed
     * to their adapters under their key names.
     */
    public override fun toJson(writer: JsonWriter, value_: UserInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("server_url")
        nullableStringAdapter.toJson(writer, value_.serverUrl)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("auth")
        nullableIntAdapter.toJson(writer, value_.auth)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("exp_date")
        nullableStringAdapter.toJson(writer, value_.expDate)
        writer.name("is_trial")
        nullableStringAdapter.toJson(writer, value_.isTrial)
        writer.name("active_cons")
        nullableStringAdapter.toJson(writer, value_.activeCons)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("max_connections")
        nullableStringAdapter.toJson(writer, value_.maxConnections)
        writer.name("allowed_output_formats")
        nullableListOfStringAdapter.toJson(writer, value_.allowedOutputFormats)
        writer.name("server_info")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.serverInfo)
        writer.endObject()
    }
}
