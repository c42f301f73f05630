/*
 * Converts RalraVikEventsSportGroup to and from JSON objects keyed j, k, l, h and m. fromJson
 * clears one bit of mask0 for each known key it reads. When all five keys are present, it builds
 * the object directly. Otherwise it calls the reflectively cached defaults constructor, so absent
 * keys take the data class defaults. Decoding the league list is delegated to the adapter Moshi
 * supplies for RalraVikEventsLeague. toJson always writes every key.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RalraVikEventsSportGroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RalraVikEventsSportGroup>() {
    /**
     * The position here is the case number in fromJson. Note that h is index 3 and m is index 4,
     * so the names are not in alphabetical order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("j", "k", "l", "h", "m")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "sport")

    /**
     * A single int adapter serves sportOrder, leagueCount and eventCount.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "sportOrder")

    /**
     * Requested as MutableList of RalraVikEventsLeague, matching the MutableList parameter type
     * used in the reflective constructor lookup below.
     */
    private val listOfRalraVikEventsLeagueAdapter:
            JsonAdapter<List<RalraVikEventsLeague>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            RalraVikEventsLeague::class.java), emptySet(), "leagues")

    @Volatile
    private var constructorRef: Constructor<RalraVikEventsSportGroup>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RalraVikEventsSportGroup)"

    override fun fromJson(reader: JsonReader): RalraVikEventsSportGroup {
        var sport: String? = null
        // The int locals start at 0, not null, because reflection cannot pass null into a
        // primitive int parameter; absent keys keep 0, which is then ignored through the mask.
        var sportOrder: Int? = 0
        var leagueCount: Int? = 0
        var eventCount: Int? = 0
        var leagues: List<RalraVikEventsLeague>? = null
        // Bits 0 to 4 match the option indices; each bit is cleared when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped so extra fields in the payload do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    sport = stringAdapter.fromJson(reader)
                    if (sport == null) {
                        throw Util.unexpectedNull("sport", "j", reader)
                    }
                    mask0 = mask0 and (0xfffffffe.toInt())
                }
                1 -> {
                    sportOrder = intAdapter.fromJson(reader)
                    // An explicit JSON null for a number throws, while an absent key falls back to
                    // the default 0.
                    if (sportOrder == null) {
                        throw Util.unexpectedNull("sportOrder", "k", reader)
                    }
                    mask0 = mask0 and (0xfffffffd.toInt())
                }
                2 -> {
                    leagueCount = intAdapter.fromJson(reader)
                    if (leagueCount == null) {
                        throw Util.unexpectedNull("leagueCount", "l", reader)
                    }
                    mask0 = mask0 and (0xfffffffb.toInt())
                }
                3 -> {
                    eventCount = intAdapter.fromJson(reader)
                    if (eventCount == null) {
                        throw Util.unexpectedNull("eventCount", "h", reader)
                    }
                    mask0 = mask0 and (0xfffffff7.toInt())
                }
                4 -> {
                    leagues = listOfRalraVikEventsLeagueAdapter.fromJson(reader)
                    // A JSON null list throws; an absent key leaves the default emptyList().
                    if (leagues == null) {
                        throw Util.unexpectedNull("leagues", "m", reader)
                    }
                    mask0 = mask0 and (0xffffffef.toInt())
                }
            }
        }
        reader.endObject()
        // Equal only when all five low bits are cleared. For {"j":"x","m":[]} the mask is
        // 0xffffffee, so the reflective path runs and the three counts default to 0.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return RalraVikEventsSportGroup(
                sport = sport!!,
                sportOrder = sportOrder!!,
                leagueCount = leagueCount!!,
                eventCount = eventCount!!,
                leagues = leagues!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef
            // The order is a String, three primitive ints, the list, the int mask and then the
            // marker. Adding or reordering fields requires this list and the newInstance arguments
            // to change together.
            val constructor: Constructor<RalraVikEventsSportGroup> =
                localConstructor ?: RalraVikEventsSportGroup::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, MutableList::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The trailing null fills the marker slot; mask0 tells the constructor which arguments
            // to replace with defaults.
            val instance = constructor.newInstance(
                sport, sportOrder, leagueCount, eventCount, leagues, mask0, null
            )
            return instance
        }
    }

    override fun toJson(writer: JsonWriter, value_: RalraVikEventsSportGroup?) {
        // Null is rejected outright; callers use nullSafe() when they need to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("j")
        stringAdapter.toJson(writer, value_.sport)
        writer.name("k")
        intAdapter.toJson(writer, value_.sportOrder)
        writer.name("l")
        intAdapter.toJson(writer, value_.leagueCount)
        writer.name("h")
        intAdapter.toJson(writer, value_.eventCount)
        writer.name("m")
        listOfRalraVikEventsLeagueAdapter.toJson(writer, value_.leagues)
        writer.endObject()
    }
}
