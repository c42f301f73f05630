/*
 * Loads series-screen ads into the owner's hero ad state.
 */
package app.series

class AdsLoadJob(
    private val owner: SeriesViewModel,
) {
    suspend fun run() {
        val adState = owner.heroAdState
        adState.value = owner.heroAdRepository.getAdsForScreen("series")
    }
}
