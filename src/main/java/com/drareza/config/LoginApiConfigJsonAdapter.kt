/*
 * Reads and writes LoginApiConfig as a JSON object with backend, device_status and message_receipt
 * keys, all through one String adapter. fromJson clears one mask bit per key it sees, so a missing
 * key falls back to its empty-string default through the cached, reflectively found defaults
 * constructor. toJson writes all three keys.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginApiConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginApiConfig>() {

    /**
     * Position in this list is the selectName result: backend is 0, device_status is 1 and
     * message_receipt is 2.
     */
    private val options = JsonReader.Options.of("backend", "device_status", "message_receipt")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "backend")

    /**
     * Cached after the first lookup; volatile so the stored value is visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<LoginApiConfig>? = null

    override fun fromJson(reader: JsonReader): LoginApiConfig? {
        var backend: String? = null
        var deviceStatus: String? = null
        var messageReceipt: String? = null
        // All bits are set at the start, and reading a key clears its bit; a repeated key only
        // overwrites the value, since its bit is already clear.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws rather than using the empty-string default.
                    backend = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("backend", "backend", reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    deviceStatus = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceStatus", "device_status", reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    messageReceipt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("messageReceipt", "message_receipt", reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                else -> {
                    // Names outside the options table are skipped together with their value,
                    // whatever its type.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xfffffff8 means bits 0 to 2 were all cleared. Example: if only backend is present, the
        // mask is 0xfffffffe, so the other two fields get their defaults.
        if (mask == 0xfffffff8.toInt()) {
            // All parameters present, call the primary constructor directly.
            return LoginApiConfig(
                backend!!,
                deviceStatus!!,
                messageReceipt!!
            )
        }

        // Reflectively invoke the synthetic defaults constructor.
        val localConstructor: Constructor<LoginApiConfig> =
            this.constructorRef ?: LoginApiConfig::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Arguments follow the shape of the defaults constructor: the three fields, the mask, then
        // null for the marker.
        return localConstructor.newInstance(
            backend,
            deviceStatus,
            messageReceipt,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginApiConfig?) {

        // Only non-null values are written here; nullable output must go through nullSafe().
        if (value_ == null) {

            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        }



        writer.beginObject()

        writer.name("backend")

        stringAdapter.toJson(writer, value_.backend)

        writer.name("device_status")

        stringAdapter.toJson(writer, value_.deviceStatus)

        writer.name("message_receipt")

        stringAdapter.toJson(writer, value_.messageReceipt)

        writer.endObject()

    }



    override fun toString(): String {

        return "GeneratedJsonAdapter(LoginApiConfig)"

    }

}
