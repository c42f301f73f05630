/*
 * Loads one person's detail record for the actor screen and publishes it through the view model's
 * state holders: profile fields go to _uiState, movie credits to _movies and series credits to
 * _series. The three loading flags are raised before the fetch and lowered after whichever branch
 * runs. When the fetch yields null, the state keeps only personId and fallbackName and movies are
 * emptied. When the fetch yields null, or the record has no series, the series list comes from a
 * search by fallbackName.
 */
package app.content

import kotlinx.coroutines.CoroutineScope
import android.util.Log
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import java.util.Locale

/**
 * personId is used in the fetch URL and wherever the record's own id is not positive; fallbackName
 * stands in for a blank record name and is the query for every series search.
 */
class PersonDetailLoader(
    private val viewModel: ActorDetailViewModel,
    private val personId: Int,
    private val fallbackName: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val _series = viewModel._series
        val _loadingDetails = viewModel._loadingDetails
        val _loadingSeries = viewModel._loadingSeries
        val _loadingMovies = viewModel._loadingMovies
        val _movies = viewModel._movies

        _loadingMovies.value = (true)
        _loadingSeries.value = (true)
        _loadingDetails.value = (true)

        val url = "https://cdn.example/v10/people/$personId.json"
        val cdn = viewModel.fetchPersonDetail(url, personId)
        val _uiState = viewModel._uiState

        if (cdn == null) {
            Log.e("ActorDetailVM", "Failed CDN person detail for id=$personId")
            _uiState.value = (PersonUiState(id = personId, name = fallbackName))
            _movies.value = (emptyList<VodMovie>())
            _series.value = viewModel.searchSeries(fallbackName)
        } else {
            // A record id of 0 or below falls back to personId; for example, id 0 with personId
            // 287 gives 287.
            val safeId = cdn.id.takeIf { it > 0 } ?: personId
            val safeName = cdn.name.takeIf { it.isNotBlank() } ?: fallbackName
            val biography = cdn.biography
            // Blank birthday, deathday and place of birth become null rather than empty strings,
            // so the state holds either a value or nothing.
            val birthday = cdn.birthday?.takeIf { it.isNotBlank() }
            val deathday = cdn.deathday?.takeIf { it.isNotBlank() }
            // The country step below reads the raw cdn.placeOfBirth. For "Leeds, England, " it
            // trims the parts to Leeds, England and an empty string, keeps England, and looks up
            // "england" in the alias map, keeping England when there is no entry. A blank place
            // gives a null country.
            val placeOfBirth = cdn.placeOfBirth?.takeIf { it.isNotBlank() }

            // Last non-blank part of the place of birth, mapped to a country name when known.
            val country = cdn.placeOfBirth
                ?.split(",")
                ?.map { it.trim() }
                ?.lastOrNull { it.isNotBlank() }
                ?.let { last -> (CountryNameMap.countryAliases as Map<*, *>)[last.lowercase(Locale.ROOT)] as String? ?: last }

            val occupation = cdn.knownForDepartment?.takeIf { it.isNotBlank() }

            _uiState.value = (PersonUiState(
                    id = safeId,
                    name = safeName,
                    biography = biography,
                    birthday = birthday,
                    deathday = deathday,
                    placeOfBirth = placeOfBirth,
                    nationality = country,
                    profilePath = cdn.profileImageUrl,
                    knownForDepartment = occupation,
                )
            )

            val moviesList = cdn.movies ?: emptyList()
            // Each credit keeps item.id as streamId and uses it as the display name when
            // titleFromDetails gives null.
            val movies = moviesList.map { item ->
                VodMovie(
                    name = viewModel.titleFromDetails(item) ?: item.id,
                    streamIcon = viewModel.coverUrl(item),
                    streamId = item.id,
                    releaseDate = item.releaseDate,
                    duration = item.duration,
                )
            }
            _movies.value = (movies)

            val seriesList = cdn.series ?: emptyList()
            val series = seriesList.map { item ->
                val details = item.details
                // A null or blank details link is replaced by a URL built from the id only when
                // the id parses as an Int; an id such as "tv-12" leaves detailsUrl null.
                val fallbackDetails = if (details.isNullOrBlank()) {
                    item.id.toIntOrNull()?.let { tmdbId ->
                        "https://cdn.example/v11/77/11/c1/a5/00/e2/9b/41/d4/v1/7PqX2sNwKd/${tmdbId}.json"
                    }
                } else details

                SeriesItem(
                    name = viewModel.titleFromDetails(item) ?: item.id,
                    cover = viewModel.coverUrl(item),
                    seriesId = item.id,
                    detailsUrl = fallbackDetails,
                )
            }
            // An empty series list, including a missing one, falls back to the name search by
            // fallbackName rather than safeName.
            val finalSeries = if (series.isEmpty()) viewModel.searchSeries(fallbackName) else series
            _series.value = finalSeries

            // The movie count reads _movies.value, which was set from this same record above.
            Log.i(
                "ActorDetailVM",
                "Loaded person CDN $url: ${(_movies.value as List<*>).size} movies, ${finalSeries.size} series"
            )
        }
        // Reached after both branches, so the flags drop only once the state, movies and series
        // have all been written.
        _loadingMovies.value = (false)
        _loadingSeries.value = (false)
        _loadingDetails.value = (false)
    }
}
