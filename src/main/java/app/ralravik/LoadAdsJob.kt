package app.ralravik

import com.drareza.data.model.HeroAdResponse
import com.drareza.data.repository.HeroAdRepository

/**
 * If getAdsForScreen throws, the error propagates and heroAdState is unchanged.
 */
suspend fun LoadAdsJob(heroAdRepository: HeroAdRepository, onLoaded: (HeroAdResponse) -> Unit) {
    // Loads the ads for the live sport screen into the hero ad state.
    onLoaded(heroAdRepository.getAdsForScreen("ralravik"))
}
