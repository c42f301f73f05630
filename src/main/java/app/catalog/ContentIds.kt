/*
 * Normalizes content identifiers into the seriesUid_sN_eM episode form or a trimmed catalog UID.
 * resolveContentId picks a form by content type: it keeps full episode keys as they are, rewrites
 * three-number short keys, or builds a key from separate series, season and episode values.
 * resolveEpisodeId does the same for a known season and episode and falls back to the built id.
 */
package app.catalog

import java.util.Locale
import java.util.regex.Pattern

internal object ContentIds {
    /**
     * The groups are series UID, season and episode. The s and e markers match in either case,
     * e.g. 12_S1_E3.
     */
    val episodePattern = Regex("^(\\d+)_s(\\d+)_e(\\d+)\$", RegexOption.IGNORE_CASE)
    /**
     * Three runs of digits joined by underscores with no markers, e.g. 12_1_3.
     */
    val shortEpisodePattern = Regex("^\\d+_\\d+_\\d+\$")

    /**
     * Only the series UID is trimmed, e.g. (1, 3, " 12 ") gives 12_s1_e3.
     */
    fun buildEpisodeId(season: Int, episode: Int, seriesUid: String): String =
        "${seriesUid.trim()}_s${season}_e${episode}"

    fun buildCatalogId(catalogUid: String): String =
        catalogUid.trim()

    /**
     * Returns null for null, blank or non-matching input. A season or episode too large for Int
     * also gives null because toIntOrNull fails.
     */
    fun parseEpisodeKey(raw: String?): EpisodeKey? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) {
            return null
        }
        val match = episodePattern.matchEntire(value) ?: return null
        val seasonValue = match.groupValues[2].toIntOrNull() ?: return null
        val episodeValue = match.groupValues[3].toIntOrNull() ?: return null
        return EpisodeKey(
            seriesUid = match.groupValues[1],
            season = seasonValue,
            episode = episodeValue
        )
    }

    fun resolveContentId(
        contentType: String,
        contentId: String?,
        seriesUid: String?,
        season: Int?,
        episode: Int?
    ): String? {
        val typeLower = contentType.lowercase(Locale.ROOT)
        val series = seriesUid?.trim().orEmpty()
        if (typeLower == "episode") {
            val raw = contentId?.trim().orEmpty()
            if (raw.isNotEmpty()) {
                // A full key is returned unchanged and keeps its original letter case.
                val directPattern = Pattern.compile("^\\d+_s\\d+_e\\d+\$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                if (directPattern.matcher(raw).matches()) {
                    return raw
                }
            }
            if (raw.isNotEmpty()) {
                // A short key such as 12_1_3 becomes 12_s1_e3. If a number overflows Int, the raw
                // short key is returned as it is.
                val shortEpisodePattern = Pattern.compile("^\\d+_\\d+_\\d+\$")
                if (shortEpisodePattern.matcher(raw).matches()) {
                    val parts = raw.split("_")
                    if (parts.size == 3) {
                        val parsedSeason = parts[1].toIntOrNull()
                        val parsedEpisode = parts[2].toIntOrNull()
                        if (parsedSeason != null && parsedEpisode != null) {
                            return buildEpisodeId(parsedSeason, parsedEpisode, parts[0])
                        }
                    }
                    return raw
                }
            }
            // The separate fields are used only when the raw id is in neither form. A raw id that
            // fits neither form, with incomplete fields, is still returned trimmed.
            if (series.isNotEmpty() && season != null && episode != null) {
                return buildEpisodeId(season, episode, series)
            }
            return raw.takeIf { it.isNotEmpty() }
        }
        if (typeLower == "series" || typeLower == "vod" || typeLower == "movie") {
            // For these types a non-blank series UID wins over contentId.
            if (series.isNotEmpty()) {
                return buildCatalogId(series)
            }
            val raw = contentId?.trim().orEmpty()
            if (raw.isNotEmpty()) {
                // contentId must be all digits, e.g. 482 passes and 48a gives null. Char.isDigit
                // also accepts non-ASCII Unicode digits.
                for (index in raw.indices) {
                    if (!raw[index].isDigit()) {
                        return null
                    }
                }
                return buildCatalogId(raw)
            }
            return null
        }
        // Any other content type passes contentId through trimmed, or null when it is blank.
        return contentId?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun resolveEpisodeId(
        season: Int,
        episode: Int,
        seriesCatalogUid: String,
        contentUid: String?
    ): String {
        val normalized = buildEpisodeId(season, episode, seriesCatalogUid)
        val raw = contentUid?.trim().orEmpty()
        if (raw.isEmpty()) {
            return normalized
        }
        // A full key in contentUid is kept verbatim even when its numbers differ from season and
        // episode.
        if (parseEpisodeKey(raw) != null) {
            return raw
        }
        if (shortEpisodePattern.matches(raw)) {
            val parts = raw.split("_")
            if (parts.size == 3) {
                // A part that overflows Int falls back to the given value, e.g. 12_1_99999999999
                // with episode 4 gives 12_s1_e4.
                val resolvedSeason = parts[1].toIntOrNull() ?: season
                val resolvedEpisode = parts[2].toIntOrNull() ?: episode
                return buildEpisodeId(resolvedSeason, resolvedEpisode, parts[0])
            }
        }
        // Any other non-blank contentUid is ignored in favour of the built id.
        return normalized
    }
}
