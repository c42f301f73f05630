/*
 * Converts CdnPersonDetail to and from JSON objects whose keys are the short codes listed in
 * options. fromJson accepts the keys in any order and records which ones appeared in a bitmask.
 * When all eleven are present it calls the primary constructor. Otherwise it uses a cached
 * reflective constructor and passes it the mask, so the class supplies defaults for the missing
 * properties. toJson writes all eleven keys under the same codes, so its output reads back through
 * fromJson.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CdnPersonDetailJsonAdapter(moshi: Moshi) : JsonAdapter<CdnPersonDetail>() {

    /**
     * Each key's position here is the branch number in fromJson's when, so reordering this list
     * changes which property a key fills; for example "kfd" at index 8 sets knownForDepartment.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "t", "i", "n", "p", "pp", "bd", "dd", "pb", "kfd", "mv", "sr",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Reads id as a primitive int, so fromJson treats a JSON null for "i" as an error rather than
     * storing it.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableListOfVodRailItemAdapter: JsonAdapter<List<VodRailItem>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, VodRailItem::class.java),
            emptySet(),
            "movies",
        )

    // Cached synthetic constructor that applies the class defaults for absent properties.
    @Volatile
    private var constructorRef: Constructor<CdnPersonDetail>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CdnPersonDetail)"

    override fun fromJson(reader: JsonReader): CdnPersonDetail {
        var type: String? = null
        // Zero is only a placeholder; if "i" never appears, bit 0x2 stays set and the
        // constructor's default handling decides id.
        var id: Int = 0
        var name: String? = null
        var biography: String? = null
        var profileImageUrl: String? = null
        var birthday: String? = null
        var deathday: String? = null
        var placeOfBirth: String? = null
        var knownForDepartment: String? = null
        var movies: List<VodRailItem>? = null
        var series: List<VodRailItem>? = null
        // A cleared bit marks a property read from the JSON; set bits take the class default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { type = nullableStringAdapter.fromJson(reader); mask = mask and 0x1.inv() }
                1 -> {
                    // An explicit null for "i" or "n" throws, while an explicit null for any other
                    // key is stored and still clears its bit, overriding that property's default.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "i", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "n", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> { biography = nullableStringAdapter.fromJson(reader); mask = mask and 0x8.inv() }
                4 -> { profileImageUrl = nullableStringAdapter.fromJson(reader); mask = mask and 0x10.inv() }
                5 -> { birthday = nullableStringAdapter.fromJson(reader); mask = mask and 0x20.inv() }
                6 -> { deathday = nullableStringAdapter.fromJson(reader); mask = mask and 0x40.inv() }
                7 -> { placeOfBirth = nullableStringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                8 -> { knownForDepartment = nullableStringAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                9 -> { movies = nullableListOfVodRailItemAdapter.fromJson(reader); mask = mask and 0x200.inv() }
                10 -> { series = nullableListOfVodRailItemAdapter.fromJson(reader); mask = mask and 0x400.inv() }
            }
        }
        reader.endObject()
        // -2048 has exactly the low eleven bits cleared, meaning every key was read. If only "mv"
        // is missing, the mask is -2048 + 0x200 = -1536, so parsing takes the reflective path
        // instead.
        if (mask == -2048) {
            return CdnPersonDetail(
                type = type, id = id, name = name!!, biography = biography,
                profileImageUrl = profileImageUrl, birthday = birthday, deathday = deathday,
                placeOfBirth = placeOfBirth, knownForDepartment = knownForDepartment,
                movies = movies, series = series,
            )
        }
        // The lookup runs only until constructorRef is set. Its parameters are the eleven
        // properties, an int mask and the marker type. Two threads racing here each find the same
        // constructor, so the second write is harmless.
        val localConstructor: Constructor<CdnPersonDetail> = this.constructorRef
            ?: CdnPersonDetail::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The mask tells the constructor which arguments to ignore in favour of defaults; the
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(
            type, id, name, biography, profileImageUrl, birthday, deathday,
            placeOfBirth, knownForDepartment, movies, series, mask, null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CdnPersonDetail?) {
        if (value_ == null) {
            // Only non-null values are handled here; null has to go through a nullSafe wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written on each call, including null ones, in the same order as
        // options.
        writer.name("t"); nullableStringAdapter.toJson(writer, value_.type)
        writer.name("i"); intAdapter.toJson(writer, value_.id)
        writer.name("n"); stringAdapter.toJson(writer, value_.name)
        writer.name("p"); nullableStringAdapter.toJson(writer, value_.biography)
        writer.name("pp"); nullableStringAdapter.toJson(writer, value_.profileImageUrl)
        writer.name("bd"); nullableStringAdapter.toJson(writer, value_.birthday)
        writer.name("dd"); nullableStringAdapter.toJson(writer, value_.deathday)
        writer.name("pb"); nullableStringAdapter.toJson(writer, value_.placeOfBirth)
        writer.name("kfd"); nullableStringAdapter.toJson(writer, value_.knownForDepartment)
        writer.name("mv"); nullableListOfVodRailItemAdapter.toJson(writer, value_.movies)
        writer.name("sr"); nullableListOfVodRailItemAdapter.toJson(writer, value_.series)
        writer.endObject()
    }
}
