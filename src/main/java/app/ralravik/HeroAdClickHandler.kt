/*
 * Four factories turn a HeroAd tap into a callback suited to one screen. Each dispatches on
 * actionType and calls onScreen for "screen". It passes actionTarget to its own handler only for
 * its own action kind, and only when the target is non-null. Every other action type does nothing.
 */
package app.ralravik

import com.drareza.data.model.HeroAd

/**
 * Behaves the same as liveChannelHeroAdClick, since action types without a branch fall through
 * silently just like the explicit Unit branches there.
 */
fun heroAdClick(
    onLiveChannel: (String) -> Unit,
    onScreen: () -> Unit
): (HeroAd) -> Unit = { ad ->
    when (ad.actionType) {
        "live_channel" -> ad.actionTarget?.let(onLiveChannel)
        "screen" -> onScreen()
    }
}

fun liveChannelHeroAdClick(
    onLiveChannel: (String) -> Unit,
    onScreen: () -> Unit
): (HeroAd) -> Unit = { ad ->
    when (ad.actionType) {
        "movie_detail" -> Unit
        "screen" -> onScreen()
        "live_channel" -> ad.actionTarget?.let(onLiveChannel)
        "series_detail" -> Unit
    }
}

fun movieHeroAdClick(
    onMovie: (String) -> Unit,
    onScreen: () -> Unit
): (HeroAd) -> Unit = { ad ->
    when (ad.actionType) {
        "movie_detail" -> ad.actionTarget?.let(onMovie)
        "screen" -> onScreen()
        "live_channel" -> Unit
        "series_detail" -> Unit
    }
}

fun seriesHeroAdClick(
    onSeries: (String) -> Unit,
    onScreen: () -> Unit
): (HeroAd) -> Unit = { ad ->
    when (ad.actionType) {
        "movie_detail" -> Unit
        "screen" -> onScreen()
        "live_channel" -> Unit
        "series_detail" -> ad.actionTarget?.let(onSeries)
    }
}
