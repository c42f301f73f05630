package app.playback

import app.catalog.ContentIds as CatalogIdBuilder

/**
 * Normalises `content_id` values for `favourites_*` storage — catalog IDs,
 * never OSP stream UUIDs.
 */
object ContentIds {
    /**
     * A short id is 1 to 32 characters, starts with a letter or digit, and may then contain
     * underscores or dashes.
     */
    private val SHORT_ID_PATTERN = "^[A-Za-z0-9][A-Za-z0-9_-]{0,31}$".toRegex()
    private val DASHED_ID_PATTERN = "^\\d{4}-\\d{4}$".toRegex()
    private val NUMERIC_8_PATTERN = "^\\d{8}$".toRegex()
    private val NUMERIC_PATTERN = "^\\d+$".toRegex()
    private val EPISODE_PATTERN = "^\\d+_s\\d+_e\\d+$".toRegex(RegexOption.IGNORE_CASE)
    private val UUID_PATTERN =
        "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$".toRegex(RegexOption.IGNORE_CASE)

    /**
     * Normalises `channel`/`fast_tv`/`fast_sport` favourite ids.
     *
     * @param shortIdOrNumericId `short_id`, un id alfanumèric curt o un `numeric_id` de 8 dígits.
     * @return `short_id` estable (`AAAA-BBBB` per a 8 dígits).
     * @throws ContentIdException si l’identificador és OSP stream UUID, buit o no vàlid.
     */
    fun normalizeShortId(shortIdOrNumericId: String?): String {
        // Null and whitespace-only input both become empty and are rejected, so a blank id never
        // reaches the patterns.
        val raw = shortIdOrNumericId?.trim().orEmpty()
        if (raw.isEmpty()) {
            throw ContentIdException("channel requires v10 short_id")
        }
        // A 36-character UUID would fail the 32-character limit anyway. Checking it first gives
        // the specific stream-UUID message instead.
        rejectStreamUuid(raw, "channel")

        // An 8-digit numeric id is split after four digits, so "12345678" becomes "1234-5678". Any
        // other input passes through unchanged.
        val normalizedShortId = when {
            !DASHED_ID_PATTERN.matches(raw) &&
                NUMERIC_8_PATTERN.matches(raw) -> "${raw.substring(0, 4)}-${raw.substring(4)}"

            else -> raw
        }

        if (!SHORT_ID_PATTERN.matches(normalizedShortId)) {
            throw ContentIdException(
                "short_id must be 1-32 chars [A-Za-z0-9_-]; got $raw",
            )
        }
        return normalizedShortId
    }

    /**
     * Builds `content_id` for a favourite row.
     *
     * @param contentType Tipus de contingut a desar (pel·lícula, sèrie, live o esdeveniment).
     * @param catalogUid UID numèric de catàleg per a VOD.
     * @param focusedShortId En live, `short_id` curt; en esdeveniments, el `content_id`; pot ser `null`.
     * @return Valor per a la columna `content_id` dels favorits.
     * @throws IllegalArgumentException Si intentes desar un id de progrés d’episodi (`1399_s1_e1`) en favorits VOD.
     * @throws ContentIdException Si falta l’identificador, és OSP UUID o no és vàlid.
     */
    fun forContentId(
        contentType: ContentType,
        catalogUid: String? = null,
        focusedShortId: String? = null,
    ): String {
        // This is checked before the when, which makes the VOD_EPISODE branch below unreachable.
        // ContentIdException also extends IllegalArgumentException, so one catch handles both.
        if (contentType == ContentType.VOD_EPISODE) {
            throw IllegalArgumentException(
                "favourites cannot store episode progress ids (1399_s1_e1)",
            )
        }
        return when (contentType) {
            ContentType.VOD_MOVIE -> {
                val uid = catalogUid?.trim().orEmpty()
                if (uid.isEmpty()) {
                    throw ContentIdException("vod_movie requires catalog UID (CDN i)")
                }
                rejectStreamUuid(uid, "movie")
                requireNumericUid(uid, "movie")
                CatalogIdBuilder.buildCatalogId(uid)
            }
            ContentType.VOD_TV -> {
                val uid = catalogUid?.trim().orEmpty()
                if (uid.isEmpty()) {
                    throw ContentIdException("vod_tv favourite requires series catalog UID")
                }
                rejectStreamUuid(uid, "series")
                requireNumericUid(uid, "series")
                if (EPISODE_PATTERN.matches(uid)) {
                    throw ContentIdException("favourites use series UID only, not ep_id: $uid")
                }
                CatalogIdBuilder.buildCatalogId(uid)
            }
            ContentType.VOD_EPISODE -> throw IllegalStateException("unreachable")
            ContentType.LINEAR,
            ContentType.FAST_TV,
            ContentType.FAST_SPORT,
            -> normalizeShortId(focusedShortId)
            // Event ids are only trimmed. Unlike every other type, they get no UUID or pattern
            // check.
            ContentType.EVENT ->
                focusedShortId?.trim()?.takeIf { it.isNotEmpty() }
                    ?: throw ContentIdException("event content_id required")
        }
    }

    /**
     * @param shortId El `short_id` del canal viu. S’emmagatzemarà tal qual,
     *                excepte si és numèric de 8 dígits, que es formata com `AAAA-BBBB`.
     */
    fun forProgressLive(contentType: ContentType, shortId: String): String {
        // Any other type fails require with IllegalArgumentException before normalisation runs.
        require(
            contentType in listOf(ContentType.LINEAR, ContentType.FAST_TV, ContentType.FAST_SPORT),
        ) { "forProgressLive requires linear/fast content type" }
        return normalizeShortId(shortId)
    }

    /**
     * @throws ContentIdException
     */
    private fun rejectStreamUuid(value: String, context: String) {
        if (UUID_PATTERN.matches(value)) {
            throw ContentIdException(
                "$context content_id must not be OSP stream UUID: $value",
            )
        }
    }

    /**
     * @throws ContentIdException
     */
    private fun requireNumericUid(uid: String, context: String) {
        if (!NUMERIC_PATTERN.matches(uid)) {
            throw ContentIdException("$context must be numeric catalog UID; got $uid")
        }
    }
}
