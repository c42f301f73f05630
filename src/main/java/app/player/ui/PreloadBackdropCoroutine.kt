/*
 * Preloads, at 960×540, the backdrop image of the ad at the given index. Nothing is loaded when
 * there is one ad or none, and any exception is swallowed, including one from an index outside the
 * list.
 */
package app.player.ui

import com.drareza.data.model.HeroAd
import app.image.CronetImageLoader

suspend fun preloadBackdropCoroutine(
    ads: List<HeroAd>,
    imageLoader: CronetImageLoader,
    index: Int
) {
    if (ads.size <= 1) return
    try {
        imageLoader.preloadImage(ads[index].backdropUrl, 960, 540)
    } catch (_: Exception) {
    }
}
