/*
 * Shared function values: graphics-layer and text no-ops, PersonFilmography state transitions,
 * cursor readers, and sort and label selectors for seasons, category groups and categories.
 */
package app.moviedetail

import app.ipc.IpcConfig
import app.settings2.CategoryRegionGroup
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.drareza.data.model.MappedCategory
import com.drareza.data.model.SearchApiMovie
import com.drareza.data.model.Season
import app.db.Cursor2

/**
 * Sets clip to false, so the layer's content is not clipped to its shape.
 */
val disableClip: GraphicsLayerScope.() -> Unit = { clip = false }

val ignoreText: (String) -> Unit = { }

/**
 * Clears isLoading and sets both loaded flags in a single copy, keeping the lists and other fields
 * as they are.
 */
val markFilmographyLoaded: (PersonFilmography) -> PersonFilmography = {
    it.copy(isLoading = false, isLoaded = true, isFullyLoaded = true)
}

/**
 * Only isLoading changes, so isLoaded and isFullyLoaded keep whatever values the input had.
 */
val markFilmographyLoading: (PersonFilmography) -> PersonFilmography = { it.copy(isLoading = true) }

val describeSearchMovie: (SearchApiMovie) -> String = { "${it.title}(${it.confidence})" }

val unsupportedConfig: (IpcConfig) -> Nothing = { config -> throw NotImplementedError() }

val hasNextRow: (Cursor2) -> Boolean = { it.step() }

// Collects the first column of every row as Int
val readIntColumn: (Cursor2) -> List<Int> = { statement ->
    buildList {
        // Reading stops at the first false from step, so a cursor with no rows gives an empty
        // list.
        while (statement.step()) {
            // Long.toInt keeps only the low 32 bits, for example 4294967297 becomes 1.
            add(statement.getLong(0).toInt())
        }
    }
}

val seasonNumberOf: (Season) -> Int = { it.seasonNumber }

// "GENERAL" groups sort before all others
val generalGroupFirst: (CategoryRegionGroup) -> Int = { if (it.region == "GENERAL") 0 else 1 }

val groupName: (CategoryRegionGroup) -> String = { it.name }

val categoryNameOf: (MappedCategory) -> String = { it.categoryName }
