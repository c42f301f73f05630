/*
 * Carries one episode, its label, a saved position and two routes.
 */
package app.seriesdetail

import com.drareza.data.model.Episode

data class ResumeDialogState(
    val episode: Episode,
    val episodeLabel: String,
    val positionMs: Long,
    val routeWithPosition: String,
    val routeFromStart: String
)
