/*
 * Marks a filmography row fully loaded, with the result's movies and series. The row keeps its own
 * image URL, or if that is null, takes the person's non-blank profile image.
 */
package app.moviedetail

import com.drareza.data.model.CdnPersonDetail
import filmography.FilmographyResult

// Both kinds map the row the same way.
internal class RowMapper(private val state: FilmographyResult, private val detail: CdnPersonDetail, private val kind: Int) : (PersonFilmography) -> PersonFilmography {

    override fun invoke(row: PersonFilmography): PersonFilmography { val movies = state.movies; return row.copy(imageUrl = row.imageUrl ?: detail.profileImageUrl?.takeIf { !it.isBlank() }, movies = movies, series = state.series, isLoading = false, isLoaded = true, isFullyLoaded = true) }
}
