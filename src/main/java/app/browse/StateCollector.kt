/*
 * Implements one FlowCollector whose reaction to each emitted value is picked by kind, casting
 * target to the object that kind drives. Several kinds ignore the value and use the emission only
 * as a trigger to refresh or reload. Others read it as a section set, one channel's guide data or
 * a number. Kind 3 merges one channel's guide data into a program grid, then rebuilds either the
 * whole program map or only that channel's blocks. Any kind outside 0 to 6 is treated as a series
 * detail view model.
 */
package app.browse

import android.view.View
import app.catalog2.SearchViewModel
import app.content.ContentSection
import app.epg.view.ProgramGridView
import app.input.Api34Input
import app.input.InputMethodSession
import app.ralravik.RalraVikViewModel
import app.livetv.EpgChannelData
import app.moviedetail.MovieDetailViewModel
import app.progress.ProgressSink
import app.seriesdetail.SeriesDetailViewModel

/**
 * Shared flow collector selected by [kind]; each kind forwards the emitted value to its [target].
 */
internal class StateCollector(
    private val kind: Int,
    private val target: Any
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            1 -> {
                val session = target as InputMethodSession
                // Handwriting is started only on API 34 and above; older devices do nothing.
                if (android.os.Build.VERSION.SDK_INT >= 34) {
                    Api34Input.startHandwriting(session.inputMethodManager(), session.view as View)
                }
            }
            0 -> {
                (target as BrowseViewModel).refresh()
            }
            2 -> {
                val types = value as kotlin.collections.Set<ContentSection>
                val viewModel = target as RalraVikViewModel
                // An empty set, or one with neither sport section, triggers no refresh.
                if (types.any { it == ContentSection.SPORT_MASTER || it == ContentSection.SPORT_SECTION }) {
                    viewModel.refresh(false)
                }
            }
            3 -> {
                val incoming = value as EpgChannelData
                val view = (target as androidx.compose.runtime.MutableState<*>).value as ProgramGridView?
                view?.let { g ->
                    val key = incoming.streamId
                    val existing = g.epgByStreamId[key]
                    // Listings are compared by reference
                    val changed = existing?.shortEpg !== incoming.shortEpg || existing?.shortEpgLoaded != incoming.shortEpgLoaded

                    // When both checks match, the grid is left untouched and is not redrawn.
                    if (changed) {
                        g.epgByStreamId = g.epgByStreamId + (key to incoming)
                        val dirtyIds = setOf(key)

                        // Runs only while both window bounds are still 0, before blocks below are
                        // built from windowStart and windowEnd.
                        if (g.windowStart == 0L && g.windowEnd == 0L) g.rebuildTimeSlots()

                        // With one dirty id, grids of up to 3 channels rebuild fully: 3 / 2 is 1
                        // and 1 >= 1. Four channels give 2, so they take the per-channel path.
                        val shouldFullRebuild = dirtyIds.size >= g.channels.size / 2
                        if (shouldFullRebuild) {
                            g.rebuildProgramMap()
                        } else {
                            val newMap = g.programsByChannel.toMutableMap()
                            dirtyIds.forEach { id ->
                                if (g.channels.any { it.streamId == id }) {
                                    newMap[id] = ProgramGridView.buildProgramBlocks(
                                        g.epgByStreamId[id]?.listings() ?: emptyList(),
                                        g.windowStart, g.windowEnd
                                    )
                                }
                            }
                            // Assigned as a new map rather than mutated in place, like the
                            // epgByStreamId replacement above.
                            g.programsByChannel = newMap
                        }

                        // The bounds check guards against an empty list or a stale index before
                        // the selected channel is read.
                        if (g.selectedChannelIndex in g.channels.indices && g.channels[g.selectedChannelIndex].streamId == key) {
                            g.notifyProgramSelected()
                        }
                        g.invalidate()
                    }
                }
            }
            4 -> {
                val movieData = (target as MovieDetailViewModel).movieData.value
                (target as MovieDetailViewModel).loadWatchProgress(movieData?.tmdbId, (target as MovieDetailViewModel).fallbackTmdbId)
            }
            5 -> {
                (target as SearchViewModel).watchedManager.clear()
                (target as SearchViewModel).refreshVodProgress()
            }
            6 -> {
                // Any Number is accepted; for example, an Int 1 becomes 1.0f.
                val value = value as Number
                (target as ProgressSink).progress.setValue(value.toFloat())
            }
            else -> {
                val info = (target as SeriesDetailViewModel).seriesInfoState.value
                // Applies the series info only when it is loaded and no episode is selected yet.
                info?.let { if ((target as SeriesDetailViewModel).selectedEpisodeId == null) (target as SeriesDetailViewModel).onSeriesInfoLoaded(it) }
            }
        }
    }
}
