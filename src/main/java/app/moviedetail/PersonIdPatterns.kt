package app.moviedetail

/**
 * Where a person's TMDB id is read from when the data has none (resolveTmdbId): the people JSON
 * URL ".../people/<id>.json" and the thumbnail name "<id>_people_thumbnail_".
 */
object PersonIdPatterns {
    val FETCH_URL_ID = Regex("""/people/(\d+)\.json""")
    val IMAGE_URL_ID = Regex("""/(\d+)_people_thumbnail_""")
}
