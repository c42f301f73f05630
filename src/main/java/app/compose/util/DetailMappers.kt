// Helpers of the detail screens moved out of ComposeUtilsKt.kt (that file is R8-merged library code, left out).
package app.compose.util

import android.util.Base64
import app.catalog.ImageUrls
import app.moviedetail.MovieCastMember
import app.moviedetail.PersonFilmography
import app.moviedetail.PersonIdPatterns
import app.persondetail.PersonCredits
import com.drareza.data.model.CdnMovieCrew
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import java.nio.charset.StandardCharsets

fun ArrayList<MovieCastMember>.toCastList(): ArrayList<PersonFilmography> {
    return ArrayList<PersonFilmography>(this.size).also { list ->
        for (member in this) {
            // A null or blank role becomes "Actor". Director is detected case-insensitively, so
            // "director" also counts.
            val role = member.role?.takeIf { it.isNotBlank() } ?: "Actor"
            val isDirector = role.equals("Director", ignoreCase = true)
            // The profile image falls back to a thumbnail derived from tmdbId only when the id is
            // positive, and otherwise stays null.
            val profile = member.imageUrl?.takeIf { it.isNotBlank() }
                ?: member.tmdbId.takeIf { it > 0 }?.let { ImageUrls.peopleThumbnailUrl(it) }
            list.add(
                PersonFilmography(
                    member.tmdbId,
                    member.name,
                    role,
                    isDirector,
                    profile,
                    emptyList(),
                    emptyList(),
                    false,
                    false,
                    false,
                    member.fetchUrl
                )
            )
        }
    }
}

fun CdnMovieCrew.toCrewList(): ArrayList<MovieCastMember> {
    val seen = LinkedHashSet<String>()
    val list = arrayListOf<MovieCastMember>()

    // Directors are added before cast. Someone listed in both appears once, with the role
    // "Director".
    directors.forEach { director ->
        addCrewMember(seen, list, director.name, "Director", director.fetchUrl, director.tmdbId, director.imageUrl)
    }
    cast.forEach { castMember ->
        addCrewMember(seen, list, castMember.name, castMember.character, castMember.fetchUrl, castMember.tmdbId, castMember.imageUrl)
    }
    return list
}

fun addCrewMember(
    seen: LinkedHashSet<String>,
    list: ArrayList<MovieCastMember>,
    name: String?,
    role: String?,
    fetchUrl: String?,
    tmdbId: Int?,
    imageUrl: String?
) {
    // Names are trimmed, and blank or null names are dropped.
    val cleanName = name.orEmpty().trim()
    if (cleanName.isEmpty()) return
    // Duplicates are matched on the lower-cased trimmed name, so " Name " and "name" are one
    // entry. The first one added wins, including its role.
    val key = cleanName.lowercase()
    if (!seen.add(key)) return

    val resolvedId = resolveTmdbId(tmdbId ?: 0, fetchUrl, imageUrl)
    val profile = imageUrl?.takeIf { it.isNotBlank() }
        ?: resolvedId.takeIf { it > 0 }?.let { ImageUrls.peopleThumbnailUrl(it) }
    // The fetch URL falls back to a per-person URL built from the resolved id. When no id is found
    // it stays null.
    val fetch = fetchUrl?.takeIf { it.isNotBlank() }
        ?: resolvedId.takeIf { it > 0 }?.let { "https://cdn.example/v10/people/${it}.json" }

    list.add(
        MovieCastMember(
            tmdbId = resolvedId,
            name = cleanName,
            role = role,
            imageUrl = profile,
            fetchUrl = fetch
        )
    )
}


fun VodRailItem.toSeriesItem(): SeriesItem {
    // Without a details URL, one is built from id, but only when id parses as an Int. A
    // non-numeric id leaves the fetch URL and the encoded id null.
    val resolvedFetchUrl = details?.takeIf { it.isNotBlank() } ?: id.toIntOrNull()?.let {
        "https://cdn.example/v11/77/11/c1/a5/00/e2/9b/41/d4/v1/7PqX2sNwKd/${it}.json"
    }
    val tmdb = buildTmdbUrl(resolvedFetchUrl)
    // id falls back to the raw id when no fetch URL could be resolved. seriesId always keeps the
    // raw id.
    return SeriesItem(
        tmdbId = tmdb ?: id,
        seriesId = id,
        name = title,
        detailsUrl = resolvedFetchUrl
    )
}

fun VodRailItem.toVodMovie(): VodMovie {
    // Unlike series, movies get no fallback URL. Without details, id is the raw id.
    val tmdb = buildTmdbUrl(details)
    return VodMovie(
        tmdbId = tmdb ?: id,
        name = title,
        streamId = id,
        duration = duration,
        releaseDate = releaseDate
    )
}


/**
 * Returns the first positive id in this order: primary, the first capture group of the fetch URL
 * pattern, then the image URL pattern. Blank URLs, no match, a non-numeric group or an int
 * overflow all fall through, and 0 means none found.
 */
fun resolveTmdbId(primary: Int?, fetch: String?, placeholder: String?): Int {
    // primary is not null here, because a null primary was treated as 0 and failed the check.
    if ((primary ?: 0) > 0) return primary!!
    val fromFetch = fetch?.takeIf { it.isNotBlank() }?.let {
        PersonIdPatterns.FETCH_URL_ID.find(it)?.groupValues?.getOrNull(1)?.toIntOrNull()
    } ?: 0
    if (fromFetch > 0) return fromFetch
    return placeholder?.takeIf { it.isNotBlank() }?.let {
        PersonIdPatterns.IMAGE_URL_ID.find(it)?.groupValues?.getOrNull(1)?.toIntOrNull()
    } ?: 0
}


fun buildPersonCredits(detail: CdnPersonDetail, tmdbId: String?): PersonCredits {
    // The id is trimmed, and a blank one disables the exclusion filters below.
    val id = tmdbId?.trim()?.takeIf { it.isNotBlank() }
    val movies = detail.movies.orEmpty()
        .filter { it.type.equals("movie", ignoreCase = true) }
        .map { it.toVodMovie() }
        .filterNot { id != null && ((it.tmdbId == id) || (it.streamId == id)) }

    val series = detail.series.orEmpty()
        .map { it.toSeriesItem() }
        .filterNot { id != null && ((it.tmdbId == id) || (it.seriesId == id)) }

    return PersonCredits(movies, series)
}


/**
 * Null or blank input gives null. Otherwise the result is "url:" plus URL-safe Base64 of the UTF-8
 * bytes, with no line breaks and with padding kept. For example, "ab" gives "url:YWI=". The same
 * input always gives the same id.
 */
fun buildTmdbUrl(fetch: String?): String? = fetch?.takeIf { it.isNotBlank() }?.let {
    "url:" + Base64.encodeToString(it.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP or Base64.URL_SAFE)
}
