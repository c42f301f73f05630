/*
 * Parses one series-detail JSON object into a CdnSeriesDetail with Moshi's streaming JsonReader,
 * accepting the short-key layout and the long layout in the same pass. fromJson walks the
 * top-level keys. The `sn` key is passed down readSeasons, readOneSeason, readEpisodes and
 * readOneEpisode. The `info` key goes to readLongFormatInfo, and `seasons` goes to the parallel
 * LongFormat chain. Every branch consumes exactly one JSON value per key, and unknown keys are
 * skipped, so the shared reader stays positioned on the next name. Numeric fields accept number or
 * string tokens and fall back to 0 or null.
 */
package com.drareza.network

import com.drareza.data.model.CdnEpisode
import com.drareza.data.model.CdnSeason
import com.drareza.data.model.CdnSeriesDetail
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Series details come in two shapes:
 * - short keys at the top level: `t`, `n`, `sn`, `c`, …
 * - a nested `info` object, then `seasons[].episodes[]` with `episode_number`, `title`, …
 * Field `i` can be a number or a string.
 */
object CdnSeriesDetailJsonAdapter : JsonAdapter<CdnSeriesDetail>() {

    /**
     * Values start at defaults and are overwritten as keys arrive, so the key read last wins: an
     * `info` object after `n` replaces the name and every other field it carries, r5 included.
     * `sn` and `seasons` replace each other's list, and `also_watched` and `aw` both feed awUrl.
     */
    override fun fromJson(reader: JsonReader): CdnSeriesDetail {
        var t = "series"
        var n = ""
        var p: String? = null
        var c: String? = null
        var d: String? = null
        var g: String? = null
        var r: String? = null
        var r5: Double? = null
        var rd: String? = null
        var bd: String? = null
        var cv: String? = null
        var crew: String? = null
        var awUrl: String? = null
        var i = 0
        var sn: List<CdnSeason> = emptyList()

        // beginObject throws unless the reader sits at the start of a JSON object, so callers must
        // pass a reader positioned there.
        reader.beginObject()
        while (reader.hasNext()) {
            // For the plain short keys, Moshi's nextString also returns a number token as its
            // text, but a JSON null makes it throw, so these keys must hold strings or numbers.
            when (reader.nextName()) {
                "t" -> t = reader.nextString()
                "n" -> n = reader.nextString()
                "p" -> p = reader.nextString()
                "c" -> c = reader.nextString()
                "d" -> d = reader.nextString()
                "g" -> g = reader.nextString()
                "r" -> r = reader.nextString()
                "i" -> i = when (reader.peek()) {
                    // A string such as "42" becomes 42 and a non-numeric string like "abc" becomes
                    // 0; a null, object or array is skipped so the reader stays aligned, and also
                    // gives 0.
                    JsonReader.Token.NUMBER -> reader.nextInt()
                    JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: 0
                    else -> {
                        reader.skipValue()
                        0
                    }
                }
                "r5" -> r5 = when (reader.peek()) {
                    // Unlike `i`, an unusable value here gives null rather than 0: "4.5" gives
                    // 4.5, while "n/a" or a null token gives null.
                    JsonReader.Token.NUMBER -> reader.nextDouble()
                    JsonReader.Token.STRING -> reader.nextString().toDoubleOrNull()
                    else -> {
                        reader.skipValue()
                        null
                    }
                }
                "rd" -> rd = reader.nextString()
                "sn" -> sn = readSeasons(reader)
                "crew" -> crew = reader.nextHttpUrlOrSkip()
                "bd" -> bd = reader.nextString()
                "cv" -> cv = reader.nextString()
                "also_watched" -> awUrl = reader.nextHttpUrlOrSkip()
                "aw" -> awUrl = reader.nextHttpUrlOrSkip()
                "info" -> {
                    // The tuple is unpacked by position: tenth holds the `poster` value and
                    // eleventh the `backdrop` value, so `poster` ends up as cover and `backdrop`
                    // as backdrop.
                    val im = readLongFormatInfo(reader)
                    i = im.first
                    n = im.second
                    p = im.third
                    c = im.fourth
                    d = im.fifth
                    g = im.sixth
                    r = im.seventh
                    r5 = im.eighth
                    rd = im.ninth
                    cv = im.tenth
                    bd = im.eleventh
                }
                "seasons" -> sn = readSeasonsLongFormat(reader)
                else -> reader.skipValue()
            }
        }
        // Consuming the closing brace leaves the reader after this object, which matters when it
        // sits inside a larger document.
        reader.endObject()
        // With keys missing, type stays "series", id 0, name at its empty default, and seasons an
        // empty list.
        return CdnSeriesDetail(
            type = t,
            id = i,
            name = n,
            plot = p,
            cast = c,
            director = d,
            genre = g,
            rating = r,
            rating5Based = r5,
            releaseDate = rd,
            cover = cv,
            backdrop = bd,
            seasons = sn,
            crewUrl = crew,
            alsoWatchedUrl = awUrl
        )
    }

    /**
     * The adapter only reads; writing a CdnSeriesDetail through it throws.
     */
    override fun toJson(writer: JsonWriter, value: CdnSeriesDetail?) {
        throw UnsupportedOperationException("CdnSeriesDetail serialization not used")
    }

    private fun JsonReader.nextHttpUrlOrSkip(): String? {
        return when (peek()) {
            JsonReader.Token.STRING -> {
                val s = nextString()
                if (s.startsWith("http", ignoreCase = true)) s else null
            }
            JsonReader.Token.NULL -> {
                nextNull<Unit>()
                null
            }
            else -> {
                skipValue()
                null
            }
        }
    }

    /**
     * Consumes a JSON null and returns null instead of letting nextString throw; any other token
     * goes to nextString, which also turns a number into its text.
     */
    private fun JsonReader.nextStringOrNull(): String? {
        return if (peek() == JsonReader.Token.NULL) {
            nextNull<Unit>()
            null
        } else {
            nextString()
        }
    }

    /**
     * Reads the nested `info` object and returns its values in the fixed order fromJson unpacks.
     * The order is id, name, plot, cast, director from `creator`, genre, rating, rating5Based,
     * release date from `first_air_date`, then the `poster` and `backdrop` values. A null `name`
     * becomes empty. No key here sets the eighth slot, so it is always null.
     */
    private fun readLongFormatInfo(
        reader: JsonReader
    ): Tuple11<
        Int,
        String,
        String?,
        String?,
        String?,
        String?,
        String?,
        Double?,
        String?,
        String?,
        String?
    > {
        var i = 0
        var n = ""
        var p: String? = null
        var c: String? = null
        var d: String? = null
        var g: String? = null
        var r: String? = null
        var r5: Double? = null
        var rd: String? = null
        var cv: String? = null
        var bd: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "id" -> {
                    // Same id rule as the short `i` key: a number or numeric string is used, and
                    // anything else gives 0.
                    i = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: 0
                        else -> { reader.skipValue(); 0 }
                    }
                }
                "name" -> n = reader.nextStringOrNull().orEmpty()
                "plot" -> p = reader.nextStringOrNull()
                "cast" -> c = reader.nextStringOrNull()
                "creator" -> d = reader.nextStringOrNull()
                "genre" -> g = reader.nextStringOrNull()
                "rating" -> r = reader.nextStringOrNull()
                "first_air_date" -> rd = reader.nextStringOrNull()
                "poster" -> bd = reader.nextStringOrNull()
                "backdrop" -> cv = reader.nextStringOrNull()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return Tuple11(i, n, p, c, d, g, r, r5, rd, bd, cv)
    }

    /**
     * Positional holder for the eleven info values; swapping two same-typed arguments in the
     * constructor call or two reads in fromJson would silently move data between fields.
     */
    data class Tuple11<A, B, C, D, E, F, G, H, I, J, K>(
        val first: A,
        val second: B,
        val third: C,
        val fourth: D,
        val fifth: E,
        val sixth: F,
        val seventh: G,
        val eighth: H,
        val ninth: I,
        val tenth: J,
        val eleventh: K
    )

    /**
     * Reads the `seasons` array element by element in order; an empty array gives an empty list.
     */
    private fun readSeasonsLongFormat(reader: JsonReader): List<CdnSeason> {
        val list = mutableListOf<CdnSeason>()
        reader.beginArray()
        while (reader.hasNext()) {
            list.add(readOneSeasonLongFormat(reader))
        }
        reader.endArray()
        return list
    }

    /**
     * The season number accepts a number or numeric string and falls back to 0; a season without
     * `episodes` keeps an empty episode list.
     */
    private fun readOneSeasonLongFormat(reader: JsonReader): CdnSeason {
        var s = 0
        var nm: String? = null
        var ep: List<CdnEpisode> = emptyList()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "season_number" -> {
                    s = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: 0
                        else -> { reader.skipValue(); 0 }
                    }
                }
                "name" -> nm = reader.nextStringOrNull()
                "episodes" -> ep = readEpisodesLongFormat(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return CdnSeason(seasonNumber = s, name = nm, episodes = ep)
    }

    private fun readEpisodesLongFormat(reader: JsonReader): List<CdnEpisode> {
        val list = mutableListOf<CdnEpisode>()
        reader.beginArray()
        while (reader.hasNext()) {
            list.add(readOneEpisodeLongFormat(reader))
        }
        reader.endArray()
        return list
    }

    /**
     * Builds one long-layout episode. suffix starts as "mp4" and returns to "mp4" when `suffix` is
     * null; episodeNum falls back to 0. Unlike the short layout, airDate is read here.
     */
    private fun readOneEpisodeLongFormat(reader: JsonReader): CdnEpisode {
        var id = ""
        var su = "mp4"
        var title: String? = null
        var plot: String? = null
        var dur: Int? = null
        var img: String? = null
        var airDate: String? = null
        var pu1: String? = null
        var pu2: String? = null
        var e = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "stream_id" -> {
                    // A null or blank `stream_id` leaves the id untouched, whereas `ep_id`
                    // replaces it whenever non-null. With both present, the one read later
                    // decides, subject to this blank check.
                    val v = reader.nextStringOrNull()
                    if (!v.isNullOrBlank()) id = v
                }
                "ep_id" -> id = reader.nextStringOrNull() ?: id
                "episode_number" -> {
                    e = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: 0
                        else -> { reader.skipValue(); 0 }
                    }
                }
                "title" -> title = reader.nextStringOrNull()
                "plot" -> plot = reader.nextStringOrNull()
                "duration" -> {
                    val raw = reader.nextStringOrNull()
                    if (!raw.isNullOrBlank()) {
                        // A leading "<n>m" value is taken as minutes and multiplied by 60
                        val m = Regex("^(\\d+)\\s*m").find(raw)
                        // Without a leading minutes match the whole text must be an integer, taken
                        // as is: "2700" gives 2700, while "1h 30m" matches neither pattern and
                        // gives null. A null or blank value leaves dur null.
                        dur = if (m != null) {
                            (m.groupValues[1].toIntOrNull() ?: 0) * 60
                        } else {
                            raw.toIntOrNull()
                        }
                    }
                }
                "air_date" -> airDate = reader.nextStringOrNull()
                "suffix" -> su = reader.nextStringOrNull() ?: "mp4"
                "cover" -> {
                    // `cover`, `img`, `still` and `image` share one rule: the first non-blank
                    // value in document order becomes the image and later candidates are ignored.
                    val v = reader.nextStringOrNull()
                    if (!v.isNullOrBlank() && img.isNullOrBlank()) img = v
                }
                "pu1" -> pu1 = reader.nextStringOrNull()
                "pu2" -> pu2 = reader.nextStringOrNull()
                "img", "still", "image" -> {
                    val v = reader.nextStringOrNull()
                    if (!v.isNullOrBlank() && img.isNullOrBlank()) img = v
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return CdnEpisode(
            streamId = id,
            suffix = su,
            episodeNum = e,
            title = title,
            plot = plot,
            durationSecs = dur,
            image = img,
            airDate = airDate,
            playUrlOsp1 = pu1,
            playUrlOsp2 = pu2
        )
    }

    /**
     * Short-layout counterpart of readSeasonsLongFormat for the `sn` array, whose seasons use the
     * keys `s`, `nm` and `ep`.
     */
    private fun readSeasons(reader: JsonReader): List<CdnSeason> {
        val list = mutableListOf<CdnSeason>()
        reader.beginArray()
        while (reader.hasNext()) {
            list.add(readOneSeason(reader))
        }
        reader.endArray()
        return list
    }

    /**
     * Mirrors readOneSeasonLongFormat, but `nm` goes through nextString, so a null season name
     * throws here instead of giving null.
     */
    private fun readOneSeason(reader: JsonReader): CdnSeason {
        var s = 0
        var name: String? = null
        var ep: List<CdnEpisode> = emptyList()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "s" -> {
                    s = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: 0
                        else -> {
                            reader.skipValue()
                            0
                        }
                    }
                }
                "nm" -> name = reader.nextString()
                "ep" -> ep = readEpisodes(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return CdnSeason(seasonNumber = s, name = name, episodes = ep)
    }

    private fun readEpisodes(reader: JsonReader): List<CdnEpisode> {
        val list = mutableListOf<CdnEpisode>()
        reader.beginArray()
        while (reader.hasNext()) {
            list.add(readOneEpisode(reader))
        }
        reader.endArray()
        return list
    }

    /**
     * Short-layout episode: `si`, `n`, `p`, `su` and `img` use nextString, so a JSON null in any
     * of them throws; only `pu1` and `pu2` accept null.
     */
    private fun readOneEpisode(reader: JsonReader): CdnEpisode {
        var id = ""
        var su = "mp4"
        var n: String? = null
        var p: String? = null
        var du: Int? = null
        var img: String? = null
        var pu1: String? = null
        var pu2: String? = null
        var e = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "si" -> id = reader.nextString()
                "e" -> {
                    e = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: 0
                        else -> {
                            reader.skipValue()
                            0
                        }
                    }
                }
                "n" -> n = reader.nextString()
                "p" -> p = reader.nextString()
                "du" -> {
                    // Duration is taken as a plain integer with no minutes parsing: 2700 or "2700"
                    // gives 2700, while "45m" gives null, unlike the long layout.
                    du = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull()
                        else -> {
                            reader.skipValue()
                            null
                        }
                    }
                }
                "su" -> su = reader.nextString()
                "pu1" -> pu1 = reader.nextStringOrNull()
                "pu2" -> pu2 = reader.nextStringOrNull()
                "img" -> img = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // airDate is always null because this layout has no key for it; id keeps its empty default
        // when `si` is missing.
        return CdnEpisode(streamId = id, suffix = su, episodeNum = e, title = n, plot = p, durationSecs = du, image = img, airDate = null, playUrlOsp1 = pu1, playUrlOsp2 = pu2)
    }
}
