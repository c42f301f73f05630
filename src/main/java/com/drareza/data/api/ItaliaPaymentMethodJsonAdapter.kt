/*
 * Converts ItaliaPaymentMethod to and from JSON, with id, label and qr_payload required and amount
 * and display_text optional. While reading, mask0 starts as all ones and loses bit 2 or bit 4 when
 * amount or display_text appears. If both keys appeared, the plain constructor is called.
 * Otherwise a reflective constructor receives the mask so absent fields take their Kotlin
 * defaults. That constructor is looked up once and cached in constructorRef.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItaliaPaymentMethodJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ItaliaPaymentMethod>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "amount", "qr_payload", "display_text")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * A separate nullable adapter lets amount and display_text accept JSON null without throwing,
     * unlike the required string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "amount")

    /**
     * Volatile so a constructor cached by one thread is visible to others; two racing threads may
     * both look it up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ItaliaPaymentMethod>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): ItaliaPaymentMethod {
        var id: String? = null
        var label: String? = null
        var amount: String? = null
        var qrPayload: String? = null
        var displayText: String? = null
        // Bits are cleared for optional parameters that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
                2 -> {
                    amount = nullableStringAdapter.fromJson(reader)
                    // Bit 2 matches amount's parameter position (id 0, label 1, amount 2).
                    // Clearing it marks amount as supplied, even when its JSON value is null.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> qrPayload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("qrPayload", "qr_payload", reader)
                4 -> {
                    displayText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -21 is -1 with bits 2 and 4 cleared (-1 - 4 - 16), meaning both optional keys were
        // present, so every argument is known and no defaults are needed.
        if (mask0 == -21) {
            return ItaliaPaymentMethod(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                amount = amount,
                qrPayload = qrPayload ?: throw Util.missingProperty("qrPayload", "qr_payload", reader),
                displayText = displayText,
            )
        } else {
            // Use the synthetic defaults constructor so absent optional fields take their default values
            val localConstructor: Constructor<ItaliaPaymentMethod> =
                this.constructorRef ?: ItaliaPaymentMethod::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Arguments follow the declared order, then the mask, where a set bit makes that
            // parameter use its default, then a null marker. Example: JSON with display_text but
            // no amount gives mask0 = -1 with bit 4 cleared = -17, so amount defaults to null.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                amount,
                qrPayload ?: throw Util.missingProperty("qrPayload", "qr_payload", reader),
                displayText,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ItaliaPaymentMethod?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("amount")
        // Whether a null amount is emitted as null or dropped with its key depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.amount)
        writer.name("qr_payload")
        stringAdapter.toJson(writer, value_.qrPayload)
        writer.name("display_text")
        nullableStringAdapter.toJson(writer, value_.displayText)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(ItaliaPaymentMethod)") }
}
