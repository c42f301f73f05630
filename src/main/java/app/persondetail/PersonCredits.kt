package app.persondetail

import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie

/**
 * A person's titles from the CDN person JSON (buildPersonCredits): movies and series, the detail
 * screen's own title left out.
 */
data class PersonCredits(val movies: List<VodMovie>, val series: List<SeriesItem>)
