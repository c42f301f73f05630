/*
 * Converts ChannelSettingsResponse to and from a JSON object by hand. fromJson starts every local
 * at the data class default and matches each key against options by index. It then overwrites that
 * local using one of three shared delegate adapters, and builds the object once the closing brace
 * is read. toJson writes all twelve keys in options order through the same delegates. The when
 * branch numbers must stay in step with the options list.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Adaptador Moshi para [ChannelSettingsResponse].
 */
class ChannelSettingsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChannelSettingsResponse>() {

    /**
     * Position in this list is the number selectName returns, so inserting a key shifts every
     * later branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "found",
        "action",
        "account_number",
        "adult_pin",
        "adult_pin_set",
        "show_adult_content",
        "require_pin_for_adult",
        "hide_adult_from_mytv",
        "lock_category_settings",
        "hidden_category_ids",
        "updated_at"
    )

    /**
     * Shared by all seven Boolean properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    /**
     * Shared by the four String? properties, so a JSON null is stored as null rather than
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "action")

    /**
     * The element type is passed as a parameterized type because List<String> erases to List at
     * runtime.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ),
            emptySet(),
            "hiddenCategoryIds"
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(ChannelSettingsResponse)"

    /**
     * Missing keys keep the initial values below, an explicit null on a Boolean or list key
     * throws, and a repeated key leaves its last value.
     */
    override fun fromJson(reader: JsonReader): ChannelSettingsResponse {
        // Each start value equals the data class default, so an empty object yields success =
        // false and showAdultContent = true.
        var success = false
        var found = false
        var action: String? = null
        var accountNumber: String? = null
        var adultPin: String? = null
        var adultPinSet = false
        var showAdultContent = true
        var requirePinForAdult = true
        var hideAdultFromMytv = true
        var lockCategorySettings = false
        var hiddenCategoryIds: List<String> = emptyList()
        var updatedAt: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // For {"success":true,"extra":1}, success matches index 0 and sets true, extra returns
            // -1 and is skipped, and every other field keeps its default.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here ends parsing with an exception instead of keeping false.
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "success",
                            "success",
                            reader
                        )
                }

                1 -> {
                    found = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "found",
                            "found",
                            reader
                        )
                }

                2 -> {
                    // A JSON null here is accepted and stored as null.
                    action = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    accountNumber = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    adultPin = nullableStringAdapter.fromJson(reader)
                }

                5 -> {
                    adultPinSet = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "adultPinSet_",
                            "adult_pin_set",
                            reader
                        )
                }

                6 -> {
                    showAdultContent = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "showAdultContent",
                            "show_adult_content",
                            reader
                        )
                }

                7 -> {
                    requirePinForAdult = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "requirePinForAdult",
                            "require_pin_for_adult",
                            reader
                        )
                }

                8 -> {
                    hideAdultFromMytv = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "hideAdultFromMytv",
                            "hide_adult_from_mytv",
                            reader
                        )
                }

                9 -> {
                    lockCategorySettings = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "lockCategorySettings",
                            "lock_category_settings",
                            reader
                        )
                }

                10 -> {
                    // A null array is rejected; only an absent key keeps the empty list.
                    hiddenCategoryIds = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "hiddenCategoryIds",
                            "hidden_category_ids",
                            reader
                        )
                }

                11 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Both the name and its value are skipped so the reader lands on the next key,
                    // whatever shape the unknown value has.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Consumes the closing brace so a caller reading an enclosing document continues after
        // this object.
        reader.endObject()

        // Built only after the whole object is read, so no partial object exists if a value fails.
        return ChannelSettingsResponse(
            success = success,
            found = found,
            action = action,
            accountNumber = accountNumber,
            adultPin = adultPin,
            adultPinSet = adultPinSet,
            showAdultContent = showAdultContent,
            requirePinForAdult = requirePinForAdult,
            hideAdultFromMytv = hideAdultFromMytv,
            lockCategorySettings = lockCategorySettings,
            hiddenCategoryIds = hiddenCategoryIds,
            updatedAt = updatedAt
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ChannelSettingsResponse?
    ) {
        // A null value is refused; writing a nullable value of this type needs the adapter wrapped
        // with nullSafe().
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        // Every key is written on each call, even when its value equals the default.
        writer.beginObject()

        writer.name("success")
        booleanAdapter.toJson(writer, value.success)

        writer.name("found")
        booleanAdapter.toJson(writer, value.found)

        writer.name("action")
        nullableStringAdapter.toJson(writer, value.action)

        writer.name("account_number")
        nullableStringAdapter.toJson(writer, value.accountNumber)

        writer.name("adult_pin")
        nullableStringAdapter.toJson(writer, value.adultPin)

        writer.name("adult_pin_set")
        booleanAdapter.toJson(writer, value.adultPinSet)

        writer.name("show_adult_content")
        booleanAdapter.toJson(writer, value.showAdultContent)

        writer.name("require_pin_for_adult")
        booleanAdapter.toJson(writer, value.requirePinForAdult)

        writer.name("hide_adult_from_mytv")
        booleanAdapter.toJson(writer, value.hideAdultFromMytv)

        writer.name("lock_category_settings")
        booleanAdapter.toJson(writer, value.lockCategorySettings)

        writer.name("hidden_category_ids")
        // An empty list is written as [], not omitted.
        listOfStringAdapter.toJson(writer, value.hiddenCategoryIds)

        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value.updatedAt)

        writer.endObject()
    }
}
