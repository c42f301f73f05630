/*
 * Builds the movie rails from manifest entries and holds the loading flag while doing so. Each
 * rail starts with only its first-chunk URL, and the list is published before any rail content is
 * requested.
 */
package app.category

import android.util.Log

internal suspend fun MoviesViewModel.loadRailManifestsCoroutine() {
        _loadingState.value = true
        try {
            val entries = contentRepository.loadVodRailManifestEntries("DVlVj6OS19", "movies_rails_manifest")
            
            val list = entries.map { entry ->
                CategoryRail(
                    chunk1Url = entry.chunk1Url
                )
            }
            _rails.value = list
            // An empty list is still published, so the screen shows no rails.
            if (list.isEmpty()) {
                Log.w("MoviesViewModel", "No VOD rails loaded (movies) — all manifest requests may have failed")
            }

            // Load only the first visible rail immediately; everything else is lazy.
            for (i in 0 until minOf(1, list.size)) {
                // With an empty list the loop runs zero times.
                requestRail(i)
            }
        } catch (e: Exception) {
            Log.e("MoviesViewModel", "Error loading VOD rail manifests", e)
        } finally {
            // Clears the loading flag even when the manifest load throws.
            _loadingState.value = false
        }
    }
