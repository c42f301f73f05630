/*
 * Reads and writes ItaliaPaymentResponse as a JSON object with Moshi. fromJson matches each key
 * against a fixed option table, decodes it with one of four shared delegate adapters and clears
 * one mask bit per defaulted key found. It then calls the primary constructor when every defaulted
 * key arrived, or a reflectively found default-argument constructor that takes the mask and fills
 * in the gaps. toJson names all eighteen keys in declaration order. The option order, the mask
 * bits and the constructor parameter list must stay aligned with the data class.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItaliaPaymentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ItaliaPaymentResponse>() {
    /**
     * selectName returns a key's position in this list, and that position is the case number in
     * fromJson's when; a key not listed yields -1. Inserting or reordering entries shifts every
     * later case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success", "payment_session_id", "order_id", "order_number",
        "invoice_id", "amount_btc", "amount_fiat", "currency", "status", "paid", "default_payment_method",
        "expires_at", "payment_methods", "qr_payload", "display_text", "message", "retryable", "reason"
    )

    /**
     * One instance serves success, paid and retryable; the last argument is the property name
     * handed to Moshi with the lookup.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    /**
     * Shared by all thirteen String? properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "paymentSessionId")

    /**
     * javaObjectType asks for boxed java.lang.Long, so a JSON null for order_id comes back as null
     * instead of failing as a primitive long would.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "orderId")

    /**
     * Builds the List<ItaliaPaymentMethod> type at runtime, because List::class.java alone carries
     * no element type; each element is decoded by whatever adapter Moshi holds for
     * ItaliaPaymentMethod.
     */
    private val listOfItaliaPaymentMethodAdapter: JsonAdapter<List<ItaliaPaymentMethod>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ItaliaPaymentMethod::class.java),
            emptySet(),
            "paymentMethods"
        )

    @Volatile
    private var constructorRef: Constructor<ItaliaPaymentResponse>? = null

    /**
     * Capacity 43 is the exact result length: 21 characters for the prefix with its opening
     * parenthesis, 21 for the class name, 1 for the closing one.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ItaliaPaymentResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ItaliaPaymentResponse {
        // success starts as null, not false, so an absent key can be told apart and reported by
        // missingProperty; paid and retryable start at the data class defaults.
        var success: Boolean? = null
        var paymentSessionId: String? = null
        var orderId: Long? = null
        var orderNumber: String? = null
        var invoiceId: String? = null
        var amountBtc: String? = null
        var amountFiat: String? = null
        var currency: String? = null
        var status: String? = null
        var paid: Boolean = false
        var defaultPaymentMethod: String? = null
        var expiresAt: String? = null
        var paymentMethods: List<ItaliaPaymentMethod>? = null
        var qrPayload: String? = null
        var displayText: String? = null
        var message: String? = null
        var retryable: Boolean = false
        var reason: String? = null
        // A cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        // Bit n of mask0 stands for constructor parameter n, from paymentSessionId at bit 1 (0x2)
        // to reason at bit 17 (0x20000); success, bit 0, has no default and is never cleared.
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one and its bit is
            // cleared again.
            when (reader.selectName(options)) {
                // A JSON null for success, paid, retryable or payment_methods throws at once
                // because those properties are non-nullable; null is accepted for every String and
                // Long field.
                0 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> {
                    paymentSessionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    orderId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    orderNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    invoiceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    amountBtc = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    amountFiat = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    paid = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("paid", "paid", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    defaultPaymentMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    paymentMethods = listOfItaliaPaymentMethodAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("paymentMethods", "payment_methods", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    qrPayload = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    displayText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    retryable = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("retryable", "retryable", reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                -1 -> {
                    // Both name and value are consumed so the reader lands on the next key;
                    // skipping only the name would leave a nested object or array to be misread as
                    // further entries.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the missing-property checks, so a missing success is reported only
        // after the whole object, unknown keys included, has been consumed.
        reader.endObject()
        // -262143 is -1 with bits 1 to 17 cleared, 0xFFFC0001, leaving only bit 0 set. If reason
        // alone is absent, 0x20000 stays set, the mask is -131071 and the reflective path runs
        // instead.
        if (mask0 == -262143) {
            // Every optional property was present.
            return ItaliaPaymentResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                paymentSessionId = paymentSessionId,
                orderId = orderId,
                orderNumber = orderNumber,
                invoiceId = invoiceId,
                amountBtc = amountBtc,
                amountFiat = amountFiat,
                currency = currency,
                status = status,
                paid = paid,
                defaultPaymentMethod = defaultPaymentMethod,
                expiresAt = expiresAt,
                paymentMethods = paymentMethods as List<ItaliaPaymentMethod>,
                qrPayload = qrPayload,
                displayText = displayText,
                message = message,
                retryable = retryable,
                reason = reason
            )
        }
        // Some properties were missing: let the synthetic constructor apply the defaults.
        val localConstructor: Constructor<ItaliaPaymentResponse> = this.constructorRef
            ?: ItaliaPaymentResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Parameter types in the lookup above must match the primary constructor exactly, followed
        // by Int for the mask and the marker class, or getDeclaredConstructor throws. Parameters
        // whose bit is still set take the class default rather than the passed local: with
        // expires_at absent, bit 11 (0x800) stays set and expiresAt gets its default null. The
        // trailing null fills the marker slot.
        return localConstructor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            paymentSessionId,
            orderId,
            orderNumber,
            invoiceId,
            amountBtc,
            amountFiat,
            currency,
            status,
            paid,
            defaultPaymentMethod,
            expiresAt,
            paymentMethods,
            qrPayload,
            displayText,
            message,
            retryable,
            reason,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ItaliaPaymentResponse?) {
        // Callers that may hold a null response must wrap this adapter with nullSafe(); this
        // method itself never writes a JSON null for the whole object.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each null String or Long value is handed to the writer as JSON null, and whether its key
        // is kept depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("payment_session_id")
        nullableStringAdapter.toJson(writer, value_.paymentSessionId)
        writer.name("order_id")
        nullableLongAdapter.toJson(writer, value_.orderId)
        writer.name("order_number")
        nullableStringAdapter.toJson(writer, value_.orderNumber)
        writer.name("invoice_id")
        nullableStringAdapter.toJson(writer, value_.invoiceId)
        writer.name("amount_btc")
        nullableStringAdapter.toJson(writer, value_.amountBtc)
        writer.name("amount_fiat")
        nullableStringAdapter.toJson(writer, value_.amountFiat)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("paid")
        booleanAdapter.toJson(writer, value_.paid)
        writer.name("default_payment_method")
        nullableStringAdapter.toJson(writer, value_.defaultPaymentMethod)
        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.name("payment_methods")
        // paymentMethods cannot be null, so an instance built without that key writes an empty
        // array here.
        listOfItaliaPaymentMethodAdapter.toJson(writer, value_.paymentMethods)
        writer.name("qr_payload")
        nullableStringAdapter.toJson(writer, value_.qrPayload)
        writer.name("display_text")
        nullableStringAdapter.toJson(writer, value_.displayText)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("retryable")
        booleanAdapter.toJson(writer, value_.retryable)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
