/*
 * Holds one cast member's name, optional role, tmdbId, and optional image and fetch URLs.
 */
package app.moviedetail

data class MovieCastMember(
    val name: String, val role: String?, val tmdbId: Int,
    val imageUrl: String? = null, val fetchUrl: String? = null
)
