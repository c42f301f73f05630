/*
 * Waits 250 ms, starts the row preload alongside loading home content, waits another 750 ms, then
 * stores the "home" hero ads in _heroAds. StartupTracer begin/end pairs time each phase.
 */
package app.home

import androidx.lifecycle.viewModelScope
import app.catalog.StartupTracer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Defer non-first-frame Home work briefly, then load the home hero ads.
 */
internal suspend fun HomeViewModel.runHomeContentAfterFirstFrame() {
    delay(250L)
    val contentStart = StartupTracer.begin("HomeViewModel.startHomeContentAfterFirstFrame")
    try {
        // Launched separately so the preload does not hold up loadHomeContent.
        viewModelScope.launch { preloadHomeRows() }
        loadHomeContent()
        delay(750L)
        val adsStart = StartupTracer.begin("HomeViewModel.heroAds")
        try {
            _heroAds.value = heroAdRepository.getAdsForScreen("home")
        } finally {
            // Ends the trace even if the ad fetch throws.
            StartupTracer.end(adsStart, "HomeViewModel.heroAds")
        }
    } finally {
        StartupTracer.end(contentStart, "HomeViewModel.startHomeContentAfterFirstFrame")
    }
}
