/*
 * Emits the search screen's result sections into a lazy list, one header block per entry of
 * effectiveSections, in that list's order. Each header gets a title, a result count, its section's
 * loading flag and a searching message. Its content is a horizontal row built by the poster or
 * channel helpers, or by searchPeopleRow for people. Movies, series and people arrive as State and
 * are read through value, while the channel lists arrive as plain lists with only their loading
 * flags as State.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.State
import app.category.WatchScore
import app.image.CronetImageLoader
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SearchApiPerson
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import favorites.FavType

/**
 * Every section's loading flag is State, and each is read through value when that section's header
 * is built.
 */
internal fun LazyListScope.searchResultsContent(
    effectiveSections: List<SearchSection>,
    imageLoader: CronetImageLoader,
    viewModel: SearchViewModel,
    movies: State<List<VodMovie>>,
    moviesLoading: State<Boolean>,
    onMovieClick: (VodMovie) -> Unit,
    movieWatchScores: State<Map<String, WatchScore>>,
    watchedMovieIds: State<Set<String>>,
    series: State<List<SeriesItem>>,
    seriesLoading: State<Boolean>,
    onSeriesClick: (SeriesItem) -> Unit,
    seriesWatchScores: State<Map<String, WatchScore>>,
    watchedSeriesIds: State<Set<String>>,
    channels247: List<LiveChannel>,
    channels247Loading: State<Boolean>,
    onChannelClick: (LiveChannel) -> Unit,
    tvChannels: List<LiveChannel>,
    tvChannelsLoading: State<Boolean>,
    events: List<LiveChannel>,
    eventsLoading: State<Boolean>,
    people: State<List<SearchApiPerson>>,
    peopleLoading: State<Boolean>,
    onPersonClick: (SearchApiPerson, String) -> Unit,
    teamChannels: List<LiveChannel>,
    teamChannelsLoading: State<Boolean>,
    query: String,
) {
    // Sections missing from effectiveSections are not emitted at all. An empty list emits nothing,
    // and an entry listed twice is emitted twice.
    effectiveSections.forEach { section ->
        when (section) {
            SearchSection.MOVIES -> {
                // The count is the size of the list held at this moment, and the searching flag is
                // a separate state, so the header receives both as they stand when it is built.
                searchSectionHeader(
                    title = "Movies",
                    count = movies.value.size,
                    isSearching = moviesLoading.value,
                    searchingMessage = "Searching movies..."
                ) {
                    // Each section's items sit in their own LazyRow, giving one horizontal strip
                    // per section inside the outer list.
                    LazyRow {
                        // Movies use the movie score map and watched set; series pass their own
                        // maps below.
                        moviePosterItems(
                            movies = movies.value,
                            watchScores = movieWatchScores.value,
                            watchedIds = watchedMovieIds.value,
                            imageLoader = imageLoader,
                            viewModel = viewModel,
                            onClick = onMovieClick
                        )
                    }
                }
            }
            SearchSection.TV_SERIES -> {
                searchSectionHeader(
                    title = "TV Series",
                    count = series.value.size,
                    isSearching = seriesLoading.value,
                    searchingMessage = "Searching TV series..."
                ) {
                    LazyRow {
                        // Series items get the series score map and watched set, and their
                        // favorites are toggled through the same view model.
                        seriesPosterItems(
                            series = series.value,
                            watchScores = seriesWatchScores.value,
                            watchedIds = watchedSeriesIds.value,
                            imageLoader = imageLoader,
                            viewModel = viewModel,
                            onClick = onSeriesClick
                        )
                    }
                }
            }
            SearchSection.TV_CHANNELS -> {
                searchSectionHeader(
                    title = "TV Channels",
                    count = tvChannels.size,
                    isSearching = tvChannelsLoading.value,
                    searchingMessage = "Searching TV channels..."
                ) {
                    LazyRow {
                        // TV channels turn EPG display off; the other channel sections keep the
                        // default of true.
                        searchChannelRow(
                            channels = tvChannels,
                            query = query,
                            viewModel = viewModel,
                            contentType = FavType.LIVE,
                            showEpg = false,
                            onWatch = onChannelClick,
                            onInfo = onChannelClick
                        )
                    }
                }
            }
            SearchSection.EVENTS -> {
                searchSectionHeader(
                    title = "Events",
                    count = events.size,
                    isSearching = eventsLoading.value,
                    searchingMessage = "Searching events..."
                ) {
                    LazyRow {
                        // Events use FavType.LIVE like every other channel section, so a channel's
                        // favorite flag is looked up the same way whichever section lists it.
                        searchChannelRow(
                            channels = events,
                            query = query,
                            viewModel = viewModel,
                            contentType = FavType.LIVE,
                            onWatch = onChannelClick,
                            onInfo = onChannelClick
                        )
                    }
                }
            }
            SearchSection.TEAM_CHANNELS -> {
                searchSectionHeader(
                    title = "Team Channels",
                    count = teamChannels.size,
                    isSearching = teamChannelsLoading.value,
                    searchingMessage = "Searching team channels..."
                ) {
                    LazyRow {
                        // Team channels pass an empty string as query instead of the search text,
                        // unlike the other channel sections.
                        searchChannelRow(
                            channels = teamChannels,
                            query = "",
                            viewModel = viewModel,
                            contentType = FavType.LIVE,
                            onWatch = onChannelClick,
                            onInfo = onChannelClick
                        )
                    }
                }
            }
            SearchSection.CHANNELS_247 -> {
                searchSectionHeader(
                    title = "24/7 Channels",
                    count = channels247.size,
                    isSearching = channels247Loading.value,
                    searchingMessage = "Searching 24/7 channels..."
                ) {
                    LazyRow {
                        // 24/7 channels keep every display flag at its default: favorite, logo and
                        // EPG all on.
                        searchChannelRow(
                            channels = channels247,
                            query = query,
                            viewModel = viewModel,
                            contentType = FavType.LIVE,
                            onWatch = onChannelClick,
                            onInfo = onChannelClick
                        )
                    }
                }
            }
            SearchSection.PEOPLE -> {
                searchSectionHeader(
                    title = "People",
                    count = people.value.size,
                    isSearching = peopleLoading.value,
                    searchingMessage = "Searching people..."
                ) {
                    // People are handed straight to searchPeopleRow with no LazyRow here, and
                    // onPersonClick is forwarded unchanged.
                    searchPeopleRow(
                        people = people.value,
                        imageLoader = imageLoader,
                        onPersonClick = onPersonClick
                    )
                }
            }
        }
    }
}
