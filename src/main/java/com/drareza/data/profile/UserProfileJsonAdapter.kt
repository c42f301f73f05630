/*
 * Converts between a snake_case JSON object and UserProfile. fromJson walks the object once,
 * matching each key by its index in options and decoding it with a type-specific adapter taken
 * from Moshi, while a bitmask records which defaulted properties were seen. It then calls the
 * primary constructor when all were seen, or else the reflected defaults constructor cached in
 * constructorRef. toJson writes all nine keys in a fixed order.
 */
package com.drareza.data.profile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class UserProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfile?>() {

    /**
     * selectName returns the position in this list, so the when branches in fromJson depend on
     * this order. Reordering entries without renumbering the branches would assign values to the
     * wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "profile_id",
        "display_name",
        "avatar_type",
        "avatar_color",
        "avatar_character",
        "account_type",
        "is_default",
        "created_at",
        "last_used_at"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "profileId")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "avatarColor")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "avatarCharacter")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isDefault")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "createdAt")

    /**
     * Volatile so other threads see a completed reference. Two threads racing on first use both
     * look it up, which only repeats the reflection.
     */
    @Volatile
    private var constructorRef: Constructor<UserProfile>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserProfile)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UserProfile? {
        var profileId: String? = null
        var displayName: String? = null
        var avatarType: String? = null
        // Non-null placeholders because the defaults constructor takes primitive int and boolean
        // here and cannot receive null. When the key is absent, its mask bit stays set and the
        // constructor ignores this value.
        var avatarColor: Int? = 0
        var avatarCharacter: Int? = null
        var accountType: String? = null
        var isDefault: Boolean? = false
        var createdAt: String? = null
        var lastUsedAt: String? = null
        // A cleared bit marks a defaulted property that was present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means a key not in options, and both its name and whole value are skipped, so
            // unknown fields never fail parsing. A repeated key is decoded again and the later
            // value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    profileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "profileId", "profile_id", reader
                    )
                }
                1 -> {
                    displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "displayName", "display_name", reader
                    )
                }
                2 -> {
                    avatarType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "avatarType", "avatar_type", reader
                    )
                    // -5 is ~4, which clears bit 2, the parameter position of avatarType. Each
                    // later branch clears bit n with ~(1 shl n), e.g. -9 for bit 3.
                    mask = mask and -5
                }
                3 -> {
                    avatarColor = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "avatarColor", "avatar_color", reader
                    )
                    mask = mask and -9
                }
                4 -> {
                    // A JSON null is accepted here and still clears the bit, so an explicit null
                    // counts as present.
                    avatarCharacter = nullableIntAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    accountType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "accountType", "account_type", reader
                    )
                    mask = mask and -33
                }
                6 -> {
                    isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isDefault", "is_default", reader
                    )
                    mask = mask and -65
                }
                7 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and -129
                }
                8 -> {
                    lastUsedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and -257
                }
            }
        }
        reader.endObject()

        // All defaulted properties were present, so the primary constructor suffices
        if (mask == -509) {
            // -509 is ~508, and 508 = 4+8+16+32+64+128+256, so bits 2 to 8 are all clear. Each
            // defaulted var therefore holds a decoded value, which makes the !! assertions hold.
            return UserProfile(
                profileId = profileId ?: throw Util.missingProperty("profileId", "profile_id", reader),
                displayName = displayName ?: throw Util.missingProperty("displayName", "display_name", reader),
                avatarType = avatarType!!,
                avatarColor = avatarColor!!,
                avatarCharacter = avatarCharacter,
                accountType = accountType!!,
                isDefault = isDefault!!,
                createdAt = createdAt,
                lastUsedAt = lastUsedAt
            )
        }

        // The Kotlin defaults constructor takes the nine properties, then the int mask, then a
        // marker. These types must match UserProfile exactly, or getDeclaredConstructor throws
        // NoSuchMethodException.
        val ctor = constructorRef ?: run {
            UserProfile::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType!!,
                Int::class.javaObjectType,
                String::class.java,
                Boolean::class.javaPrimitiveType!!,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
        }

        // Arguments whose mask bit is set are replaced with declared defaults inside the
        // constructor, and the final null fills the marker slot. Example: JSON with only
        // profile_id and display_name leaves mask at -1, giving avatarType "initial" and
        // accountType "adult".
        return ctor.newInstance(
            profileId ?: throw Util.missingProperty("profileId", "profile_id", reader),
            displayName ?: throw Util.missingProperty("displayName", "display_name", reader),
            avatarType,
            avatarColor,
            avatarCharacter,
            accountType,
            isDefault,
            createdAt,
            lastUsedAt,
            mask,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: UserProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys follow the same order as options, and each nullable field goes through its
        // null-accepting adapter.
        writer.beginObject()
        writer.name("profile_id")
        stringAdapter.toJson(writer, value_.profileId)
        writer.name("display_name")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("avatar_type")
        stringAdapter.toJson(writer, value_.avatarType)
        writer.name("avatar_color")
        intAdapter.toJson(writer, value_.avatarColor)
        writer.name("avatar_character")
        nullableIntAdapter.toJson(writer, value_.avatarCharacter)
        writer.name("account_type")
        stringAdapter.toJson(writer, value_.accountType)
        writer.name("is_default")
        booleanAdapter.toJson(writer, value_.isDefault)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("last_used_at")
        nullableStringAdapter.toJson(writer, value_.lastUsedAt)
        writer.endObject()
    }
}
