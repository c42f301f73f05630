/*
 * Converts between JSON objects and HeroAd values, mapping snake_case keys such as backdrop_url to
 * the Kotlin properties. fromJson collects each known key into a local, records in mask0 which
 * optional fields appeared, then builds HeroAd directly when all appeared, or otherwise through
 * Kotlin's synthetic default-arguments constructor, found by reflection and cached. Required
 * fields id, title and backdropUrl throw when absent or null, and unknown keys are skipped. toJson
 * writes all eight keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [HeroAd].
 */
class HeroAdJsonAdapter(moshi: Moshi) : JsonAdapter<HeroAd>() {

    /**
     * selectName returns an index into this list, so the order here must match the when branches
     * in fromJson.
     */
    private val options = JsonReader.Options.of(
        "id", "title", "tagline", "backdrop_url",
        "cta_text", "action_type", "action_target", "priority"
    )

    private val longAdapter: JsonAdapter<Long>    = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String>  = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Results from this adapter are stored as they are, while stringAdapter results are
     * null-checked and throw on null.
     */
    private val nullStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "tagline")
    private val intAdapter: JsonAdapter<Int>     = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "priority")

    // Synthetic constructor that applies HeroAd's defaults, looked up on first use
    @Volatile
    private var constructorRef: Constructor<HeroAd>? = null

    override fun fromJson(reader: JsonReader): HeroAd {
        var id          : Long?    = null
        var title       : String?  = null
        var tagline     : String?  = null
        var backdropUrl : String?  = null
        var ctaText     : String?  = null
        var actionType  : String?  = null
        var actionTarget: String?  = null
        // 0 is only a placeholder: if priority is absent, bit 0x80 stays set and the constructor
        // substitutes HeroAd's own default.
        var priority    : Int?     = 0
        // A cleared bit marks an optional field that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with a JSON null throws unexpectedNull, which differs from the
                // missingProperty error thrown for an absent key.
                0 -> id           = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title        = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                // Each mask bit matches the parameter position in HeroAd's constructor: tagline is
                // parameter 2, so 0x4, and ctaText is 4, so 0x10.
                2 -> { tagline      = nullStringAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv() }
                3 -> backdropUrl  = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backdropUrl", "backdrop_url", reader)
                4 -> { ctaText      = nullStringAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { actionType   = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actionType", "action_type", reader); mask0 = mask0 and 0x20.inv() }
                6 -> { actionTarget = nullStringAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> { priority     = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority", "priority", reader); mask0 = mask0 and 0x80.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // All optional fields present: no defaults needed
        if (mask0 == -245) {
            // -245 is -1 with bits 0x4, 0x10, 0x20, 0x40 and 0x80 cleared (0xF4 = 244, and ~244 =
            // -245). A cleared 0x20 means actionType was assigned a non-null value, and a cleared
            // 0x80 does the same for priority, so both casts hold.
            return HeroAd(
                id          = id          ?: throw Util.missingProperty("id",           "id",           reader),
                title       = title       ?: throw Util.missingProperty("title",        "title",        reader),
                tagline     = tagline,
                backdropUrl = backdropUrl ?: throw Util.missingProperty("backdropUrl",  "backdrop_url", reader),
                ctaText     = ctaText,
                actionType  = actionType as String,
                actionTarget= actionTarget,
                priority    = priority as Int,
            )
        }

        // The lookup uses eight property types, then an Int for the mask and the marker type.
        // Concurrent first calls may each look it up; each stores an equivalent constructor.
        val localConstructor: Constructor<HeroAd> = this.constructorRef
            ?: HeroAd::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // For every parameter whose bit is still set, the constructor ignores the passed value and
        // uses the default. The trailing null fills the marker slot.
        return localConstructor.newInstance(
            id          ?: throw Util.missingProperty("id",           "id",           reader),
            title       ?: throw Util.missingProperty("title",        "title",        reader),
            tagline,
            backdropUrl ?: throw Util.missingProperty("backdropUrl",  "backdrop_url", reader),
            ctaText,
            actionType,
            actionTarget,
            priority,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: HeroAd?) {
        // Nullable values must be handled by wrapping this adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id");            longAdapter.toJson(writer,        value.id)
        writer.name("title");         stringAdapter.toJson(writer,      value.title)
        writer.name("tagline");       nullStringAdapter.toJson(writer,  value.tagline)
        writer.name("backdrop_url");  stringAdapter.toJson(writer,      value.backdropUrl)
        writer.name("cta_text");      nullStringAdapter.toJson(writer,  value.ctaText)
        writer.name("action_type");   stringAdapter.toJson(writer,      value.actionType)
        writer.name("action_target"); nullStringAdapter.toJson(writer,  value.actionTarget)
        writer.name("priority");      intAdapter.toJson(writer,         value.priority)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(HeroAd)"
}
