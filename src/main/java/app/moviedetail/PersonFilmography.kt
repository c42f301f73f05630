/*
 * Holds a person's identity, movie and series lists and three loading flags.
 * markFilmographyLoading sets only isLoading, while markFilmographyLoaded clears it and sets the
 * other two.
 */
package app.moviedetail

import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie

data class PersonFilmography(
    val tmdbId: Int, val name: String, val role: String, val isDirector: Boolean,
    val imageUrl: String? = null, val movies: List<VodMovie> = emptyList(),
    val series: List<SeriesItem> = emptyList(), val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val isFullyLoaded: Boolean = false,
    val fetchUrl: String? = null
)
