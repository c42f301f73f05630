/*
 * Loads three sport feeds (events, sport TV channels and team channels) from ContentRepository and
 * turns each into a list of SportEventSection, grouped by sport and then by league, which the UI
 * reads as StateFlows. refresh runs the three fetches one after another in one coroutine. Each
 * fetch stores its raw feed, recomputes the shared sport filter and league name lists from
 * whichever feeds are present, and rebuilds only its own section list. All three rebuilds read the
 * same sport and league queries, and a forced fetch resets both to null. Play requests clear the
 * last outcome before starting a lookup. Hero ads load once at creation, and every catalog
 * invalidation starts a forced refresh.
 */
package app.ralravik

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.model.RalraVikEventsFeed
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.HeroAdRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ralravik.CatalogInvalidationBus
import ralravik.SportEventItem
import ralravik.SportEventRail
import ralravik.SportEventSection
import app.catalog.XmltvDateParser
import app.player.ui.SportEventMessageDialogState

// Logcat tag.
private const val LIVE_SPORT_VM_TAG = "RalraVikViewModel"

class RalraVikViewModel(
    internal val contentRepository: ContentRepository,
    credentialsManager: CredentialsManager,
    streamErrorReporter: StreamErrorReporter,
    private val heroAdRepository: HeroAdRepository,
    private val catalogInvalidationBus: CatalogInvalidationBus
) : ViewModel() {

    // Raw feed data
    private var sportEventsFeed: RalraVikEventsFeed? = null
    /**
     * Raw feeds are kept so the rebuild methods can re-derive the sections without a new network
     * call; each is null until its fetch succeeds and is set back to null when that fetch fails.
     */
    private var tvChannelsFeed:  RalraVikEventsFeed? = null
    private var teamChannelsFeed: RalraVikEventsFeed? = null

    // Output states
    private val _sportsState       = MutableStateFlow<List<SportEventSection>>(emptyList())
    /**
     * Each list holds only sports that still have at least one league with at least one event
     * after filtering, so an empty list means either no feed or nothing matched.
     */
    val sportsFlow                 = _sportsState.asStateFlow()

    private val _tvChannelsState   = MutableStateFlow<List<SportEventSection>>(emptyList())
    val tvChannelsFlow             = _tvChannelsState.asStateFlow()

    private val _teamChannelsState = MutableStateFlow<List<SportEventSection>>(emptyList())
    val teamChannelsFlow           = _teamChannelsState.asStateFlow()

    /**
     * Union of the three feeds' declared sport filters and their sport names, in first-seen order
     * rather than sorted.
     */
    private val _sportFiltersState = MutableStateFlow<List<String>>(emptyList())
    val sportFiltersFlow           = _sportFiltersState.asStateFlow()

    private val _channelNamesState = MutableStateFlow<List<String>>(emptyList())
    val channelNamesFlow           = _channelNamesState.asStateFlow()

    /**
     * When null or blank, no sport filtering is applied; otherwise a sport is kept only if its
     * name contains this text, matched case-sensitively.
     */
    private val _sportFilterQueryState = MutableStateFlow<String?>(null)
    val sportFilterQueryFlow = _sportFilterQueryState.asStateFlow()

    private val _leagueFilterQueryState = MutableStateFlow<String?>(null)
    val leagueFilterQueryFlow = _leagueFilterQueryState.asStateFlow()

    /**
     * Total events across every rail of the sport events list, recomputed on each
     * rebuildSportEvents.
     */
    private val _eventCountState         = MutableStateFlow(0)
    val eventCountFlow                   = _eventCountState.asStateFlow()

    private val _loadingSportEventsState   = MutableStateFlow(false)
    val loadingSportEventsFlow             = _loadingSportEventsState.asStateFlow()

    private val _loadingTvChannelsState    = MutableStateFlow(false)
    val loadingTvChannelsFlow              = _loadingTvChannelsState.asStateFlow()

    private val _loadingTeamChannelsState  = MutableStateFlow(false)
    val loadingTeamChannelsFlow            = _loadingTeamChannelsState.asStateFlow()

    private val _errorMessageState = MutableStateFlow<String?>(null)

    // Outcome of a play request that did not start playback: an off-air text, or the service's
    // three-line message (PlaySportEvent / PlaySportTeam / PlaySportTvChannel).
    val offAirStore = MutableStateFlow<String?>(null)
    /**
     * Both stores are reset to null by play before each new lookup, so a value here always belongs
     * to the latest request.
     */
    val playMessageStore = MutableStateFlow<SportEventMessageDialogState?>(null)

    // ── Hero Ad ───────────────────────────────────────────────────────────────
    private val _heroAdState = MutableStateFlow(HeroAdResponse())
    /**
     * Only the ads list of the latest HeroAdResponse is exposed; Eagerly starts collecting at
     * creation, so the value is ready before any UI subscribes.
     */
    val heroAdFlow = _heroAdState.map { it.ads }.stateIn(
        viewModelScope, SharingStarted.Eagerly, emptyList()
    )
    /**
     * The response's interval in seconds is turned into milliseconds, so 5 becomes 5000; 7000 is
     * only the value before the mapping first emits.
     */
    val heroAdRotationFlow = _heroAdState.map { it.rotationIntervalSec * 1000L }.stateIn(
        viewModelScope, SharingStarted.Eagerly, 7000L
    )

    private val _selectedSportState  = MutableStateFlow<String?>(null)
    val selectedSportFlow            = _selectedSportState.asStateFlow()

    private val _selectedLeagueState = MutableStateFlow<String?>(null)
    val selectedLeagueFlow           = _selectedLeagueState.asStateFlow()

    /**
     * Tri-state: null means no fetch has finished yet, true means the last fetch succeeded and
     * false means it failed, so the UI can tell "not loaded" from "failed".
     */
    private val _sportEventsLoadedState   = MutableStateFlow<Boolean?>(null)
    val sportEventsLoadedFlow             = _sportEventsLoadedState.asStateFlow()

    private val _tvChannelsLoadedState    = MutableStateFlow<Boolean?>(null)
    val tvChannelsLoadedFlow              = _tvChannelsLoadedState.asStateFlow()

    private val _teamChannelsLoadedState  = MutableStateFlow<Boolean?>(null)
    val teamChannelsLoadedFlow            = _teamChannelsLoadedState.asStateFlow()

    init {
        viewModelScope.launch {
            // Every invalidation starts a forced refresh, which also clears the sport and league
            // queries once each feed arrives.
            catalogInvalidationBus.invalidations.collect {
                refresh(forceRefresh = true)
            }
        }
        viewModelScope.launch {
            // The callback replaces the whole hero ad state, and both derived ad flows update from
            // that single value.
            LoadAdsJob(
                heroAdRepository = heroAdRepository,
                onLoaded = { ads -> _heroAdState.value = ads }
            )
        }
    }

private suspend fun fetchSportEvents(forceRefresh: Boolean) {
        // The loading flag stays true across the repository call and is cleared after either
        // branch runs, so a failure also ends the spinner.
        _loadingSportEventsState.value = true
        _errorMessageState.value = null
        contentRepository.getRalraVikEventsFeed()
            .onSuccess { feed ->
                sportEventsFeed = feed
                _sportEventsLoadedState.value = true
                // A forced refresh drops the queries before the filter lists and sections are
                // rebuilt, so the new data is shown unfiltered.
                if (forceRefresh) {
                    _sportFilterQueryState.value = null
                    _leagueFilterQueryState.value = null
                }
                // Filter and league name lists are rebuilt before the sections so they reflect the
                // new feed together with the feeds already held.
                updateSportFilters()
                updateChannelNames()
                rebuildSportEvents()
            }
            .onFailure { e ->
                Log.e(LIVE_SPORT_VM_TAG, "Sport events feed fetch failed", e)
                // On failure the feed is cleared and the count is set to 0, so the sport events
                // list, the count and the loaded flag all show an empty state.
                sportEventsFeed = null
                _sportEventsLoadedState.value = false
                _sportsState.value = emptyList()
                _eventCountState.value = 0
                _errorMessageState.value = e.message ?: "Sport events unavailable"
            }
        _loadingSportEventsState.value = false
    }

    /**
     * Same flow as fetchSportEvents, but a failure sets no error message and has no count to
     * reset.
     */
    private suspend fun fetchTvChannels(forceRefresh: Boolean) {
        _loadingTvChannelsState.value = true
        contentRepository.getRalraVikTvChannelsFeed()
            .onSuccess { feed ->
                tvChannelsFeed = feed
                _tvChannelsLoadedState.value = true
                if (forceRefresh) {
                    _sportFilterQueryState.value = null
                    _leagueFilterQueryState.value = null
                }
                updateSportFilters()
                updateChannelNames()
                rebuildTvChannels()
            }
            .onFailure { e ->
                Log.e(LIVE_SPORT_VM_TAG, "Sport TV channels feed fetch failed", e)
                tvChannelsFeed = null
                _tvChannelsLoadedState.value = false
                _tvChannelsState.value = emptyList()
            }
        _loadingTvChannelsState.value = false
    }

    private suspend fun fetchTeamChannels(forceRefresh: Boolean) {
        _loadingTeamChannelsState.value = true
        // Team channels come from a separate repository call but share the feed type and the sport
        // and league filters with the other two lists.
        contentRepository.getLiveTeamChannelsFeed()
            .onSuccess { feed ->
                teamChannelsFeed = feed
                _teamChannelsLoadedState.value = true
                if (forceRefresh) {
                    _sportFilterQueryState.value = null
                    _leagueFilterQueryState.value = null
                }
                updateSportFilters()
                updateChannelNames()
                rebuildTeamChannels()
            }
            .onFailure { e ->
                Log.e(LIVE_SPORT_VM_TAG, "Team channels feed fetch failed", e)
                teamChannelsFeed = null
                _teamChannelsLoadedState.value = false
                _teamChannelsState.value = emptyList()
            }
        _loadingTeamChannelsState.value = false
    }

    /**
     * Drops the held feeds and empties the section lists when the ViewModel is discarded.
     */
    override fun onCleared() {
        sportEventsFeed = null
        tvChannelsFeed = null
        teamChannelsFeed = null
        _sportsState.value = emptyList()
        _tvChannelsState.value = emptyList()
        _teamChannelsState.value = emptyList()
    }

    // ── Derive output lists from feeds + filters ──────────────────────────────

    fun rebuildSportEvents() {
        // Nothing is rebuilt until a feed exists; a failed fetch has already emptied the list
        // itself.
        val feed         = sportEventsFeed ?: return
        val sportQuery   = _sportFilterQueryState.value
        val leagueQuery  = _leagueFilterQueryState.value

        // Filtering runs at three levels. A sport is dropped if it fails the sport query. A league
        // is dropped if it fails the league query. An event is dropped if it has no publish
        // metadata or a blank name. Empty leagues and sports are then removed, so with the query
        // "Foot", a sport named "Football" is kept while "Rugby" is dropped.
        val sections = feed.sports
            .filter  { sportQuery.isNullOrBlank() || it.sport.contains(sportQuery) }
            .mapNotNull { sport ->
                val leagues = sport.leagues.mapNotNull { l ->
                    if (!leagueQuery.isNullOrBlank() && !l.league.contains(leagueQuery)) return@mapNotNull null
                    // Unlike the channel rebuilds, an event here needs publish metadata and a
                    // non-blank name, because the title comes only from that name.
                    val items = l.events.mapNotNull { event ->
                        val pub = event.publishMeta ?: return@mapNotNull null
                        val name = pub.name.trim()
                        if (name.isBlank()) return@mapNotNull null
                        SportEventItem(
                            apiId            = event.apiId,
                            title            = name,
                            sportLine1       = pub.sportLine1.trim(),
                            sportLine2       = pub.sportLine2?.trim()?.takeIf { it.isNotBlank() },
                            broadcaster      = pub.broadcastChannelBrand.trim(),
                            leagueName       = l.league,
                            sportName        = sport.sport,
                            startXmlTv       = event.start,
                            stopXmlTv        = event.stop,
                            kickoffLabel     = XmltvDateParser.parseXmltvTime(event.start)
                                ?.let { epochSeconds ->
                                    val date = Date(epochSeconds * 1000L)
                                    // Formatting uses the device's default locale and time zone,
                                    // read anew for each event.
                                    val locale = Locale.getDefault()
                                    val zone = TimeZone.getDefault()
                                    val dayLabelFormat = SimpleDateFormat("EEE d MMMM", locale).apply {
                                        timeZone = zone
                                    }
                                    val timeLabelFormat = SimpleDateFormat("h:mm a", locale).apply {
                                        timeZone = zone
                                    }
                                    // Produces the time zone's short name, such as a standard or
                                    // daylight abbreviation, which is appended in brackets at the
                                    // end of the label.
                                    val zoneLabel = SimpleDateFormat("z", locale).apply {
                                        timeZone = zone
                                    }.format(date)
                                    val dayLabel  = dayLabelFormat.format(date)
                                    // Lowercased so that, with an English locale, 19:30 local time
                                    // reads as "7:30 pm" rather than "7:30 PM".
                                    val timeLabel = timeLabelFormat.format(date).lowercase(locale)
                                    // Yesterday, today and tomorrow are each found by comparing
                                    // year and day-of-year with the current time shifted by -1, 0
                                    // or +1 day; Calendar.add rolls across year ends, so a match
                                    // early in January can still count as yesterday relative to a
                                    // date in late December.
                                    val isYesterday = Calendar.getInstance().apply {
                                        add(Calendar.DAY_OF_YEAR, -1)
                                    }.let { yesterday ->
                                        val matchDate = Calendar.getInstance().apply { this.time = date }
                                        yesterday.get(Calendar.YEAR) == matchDate.get(Calendar.YEAR) &&
                                            yesterday.get(Calendar.DAY_OF_YEAR) == matchDate.get(Calendar.DAY_OF_YEAR)
                                    }
                                    val isToday = Calendar.getInstance().let { today ->
                                        val matchDate = Calendar.getInstance().apply { this.time = date }
                                        today.get(Calendar.YEAR) == matchDate.get(Calendar.YEAR) &&
                                            today.get(Calendar.DAY_OF_YEAR) == matchDate.get(Calendar.DAY_OF_YEAR)
                                    }
                                    val isTomorrow = Calendar.getInstance().apply {
                                        add(Calendar.DAY_OF_YEAR, 1)
                                    }.let { tomorrow ->
                                        val matchDate = Calendar.getInstance().apply { this.time = date }
                                        tomorrow.get(Calendar.YEAR) == matchDate.get(Calendar.YEAR) &&
                                            tomorrow.get(Calendar.DAY_OF_YEAR) == matchDate.get(Calendar.DAY_OF_YEAR)
                                    }
                                    // For an event at 19:30 today the result is "Today - "
                                    // followed by the day label and "7:30 pm", then the zone in
                                    // brackets; an unparseable start gives an empty label, and
                                    // start and stop epochs fall back to 0.
                                    val readableDayLabel = when {
                                        isYesterday -> "Yesterday - $dayLabel $timeLabel"
                                        isToday -> "Today - $dayLabel $timeLabel"
                                        isTomorrow -> "Tomorrow - $dayLabel $timeLabel"
                                        else -> "$dayLabel $timeLabel"
                                    }
                                    "$readableDayLabel ($zoneLabel)"
                                } ?: "",
                            startEpochSec    = XmltvDateParser.parseXmltvTime(event.start) ?: 0L,
                            stopEpochSec     = XmltvDateParser.parseXmltvTime(event.stop) ?: 0L
                        )
                    }.dedupById()
                    // dedupById keeps only the first event for each apiId, so a rail built from
                    // repeated entries shows each event once.
                    if (items.isEmpty()) null else SportEventRail(l.league, sport.sport, items)
                }
                if (leagues.isEmpty()) null else SportEventSection(sport.sport, leagues)
            }

        _sportsState.value    = sections
        // Sums rail sizes across all sections, so two rails holding 3 and 2 events give a count of
        // 5.
        _eventCountState.value = sections.sumOf { it.leagues.sumOf { rail -> rail.events.size } }
    }

    /**
     * Channel rebuild: only a non-blank trimmed apiId is required, and missing metadata falls back
     * to empty text with the apiId as the title.
     */
    fun rebuildTeamChannels() {
        val feed        = teamChannelsFeed ?: return
        val sportQuery  = _sportFilterQueryState.value
        val leagueQuery = _leagueFilterQueryState.value

        val sections = feed.sports
            .filter  { sportQuery.isNullOrBlank() || it.sport.contains(sportQuery) }
            .mapNotNull { sport ->
                val leagues = sport.leagues.mapNotNull { l ->
                    if (!leagueQuery.isNullOrBlank() && !l.league.contains(leagueQuery)) return@mapNotNull null
                    val items = l.events.mapNotNull { event ->
                        val apiId = event.apiId.trim()
                        // The apiId is trimmed before deduplication, so " abc" and "abc" collapse
                        // into one item.
                        if (apiId.isBlank()) return@mapNotNull null
                        val pub = event.publishMeta
                        // Channel items have no schedule, so the kickoff label is empty and both
                        // epochs are 0 regardless of the start and stop strings.
                        SportEventItem(
                            apiId        = apiId,
                            title        = pub?.name?.trim()?.ifBlank { apiId } ?: apiId,
                            sportLine1   = pub?.sportLine1?.trim().orEmpty(),
                            sportLine2   = pub?.sportLine2?.trim()?.takeIf { it.isNotBlank() },
                            broadcaster  = pub?.broadcastChannelBrand?.trim().orEmpty(),
                            leagueName   = l.league,
                            sportName    = sport.sport,
                            startXmlTv   = event.start,
                            stopXmlTv    = event.stop,
                            kickoffLabel = "",
                            startEpochSec = 0L,
                            stopEpochSec = 0L
                        )
                    }.dedupById()
                    if (items.isEmpty()) null else SportEventRail(l.league, sport.sport, items)
                }
                if (leagues.isEmpty()) null else SportEventSection(sport.sport, leagues)
            }

        _teamChannelsState.value = sections
    }

    /**
     * Same rules as rebuildTeamChannels, applied to the sport TV channel feed and written to its
     * own list.
     */
    fun rebuildTvChannels() {
        val feed        = tvChannelsFeed ?: return
        val sportQuery  = _sportFilterQueryState.value
        val leagueQuery = _leagueFilterQueryState.value

        val sections = feed.sports
            .filter  { sportQuery.isNullOrBlank() || it.sport.contains(sportQuery) }
            .mapNotNull { sport ->
                val leagues = sport.leagues.mapNotNull { l ->
                    if (!leagueQuery.isNullOrBlank() && !l.league.contains(leagueQuery)) return@mapNotNull null
                    val items = l.events.mapNotNull { event ->
                        val apiId = event.apiId.trim()
                        if (apiId.isBlank()) return@mapNotNull null
                        val pub = event.publishMeta
                        SportEventItem(
                            apiId        = apiId,
                            title        = pub?.name?.trim()?.ifBlank { apiId } ?: apiId,
                            sportLine1   = pub?.sportLine1?.trim().orEmpty(),
                            sportLine2   = pub?.sportLine2?.trim()?.takeIf { it.isNotBlank() },
                            broadcaster  = pub?.broadcastChannelBrand?.trim().orEmpty(),
                            leagueName   = l.league,
                            sportName    = sport.sport,
                            startXmlTv   = event.start,
                            stopXmlTv    = event.stop,
                            kickoffLabel = "",
                            startEpochSec = 0L,
                            stopEpochSec = 0L
                        )
                    }.dedupById()
                    if (items.isEmpty()) null else SportEventRail(l.league, sport.sport, items)
                }
                if (leagues.isEmpty()) null else SportEventSection(sport.sport, leagues)
            }

        _tvChannelsState.value = sections
    }

    /**
     * Declared as a member extension so it can read the sport query; a null feed gives an empty
     * list. Only the sport query is applied here, so every league of a matching sport is listed
     * even when a league query is set.
     */
    fun RalraVikEventsFeed?.leagueNamesOf(): List<String> {
        if (this == null) return emptyList()
        val query = _sportFilterQueryState.value
        return sports
            .filter { query.isNullOrBlank() || it.sport.contains(query) }
            .flatMap { s -> s.leagues.map { l -> l.league } }
            .dedupStrings()
            .sorted()
    }

    /** EventClickHandler's plays: a sport TV channel, a team channel and an event; each clears the last outcome. */
    fun playLiveEvent(event: SportEventItem, onStream: (String) -> Unit) = play { playSportTvChannelByObject(event, onStream) }
    fun playEventWithHeaders(event: SportEventItem, onStream: (String) -> Unit) = play { playSportTeamByObject(event, onStream) }
    fun playEvent(event: SportEventItem, onStream: (String) -> Unit) = play { playSportEventByObject(event, onStream) }

    /** The lookup resumes on the main thread, where the route is navigated. */
    private fun play(lookup: suspend () -> Unit) {
        offAirStore.value = null
        playMessageStore.value = null
        viewModelScope.launch { lookup() }
    }

    /**
     * The fetches run one after another inside one coroutine, so the TV channel fetch starts only
     * after the sport events fetch has finished, whether it succeeded or failed.
     */
    fun refresh(forceRefresh: Boolean) {
        viewModelScope.launch {
            fetchSportEvents(forceRefresh)
            fetchTvChannels(forceRefresh)
            fetchTeamChannels(forceRefresh)
        }
    }

    /**
     * Merges league names from all three feeds, then drops blanks, removes duplicates and sorts,
     * so a league present in two feeds appears once.
     */
    fun updateChannelNames() {
        _channelNamesState.value = (
            sportEventsFeed.leagueNamesOf() +
            tvChannelsFeed.leagueNamesOf() +
            teamChannelsFeed.leagueNamesOf()
        ).dedupStrings().sorted()
    }

    /**
     * The six sources are flattened in this order. Null feeds add nothing, blank names are
     * dropped, and only the first occurrence of each name is kept.
     */
    fun updateSportFilters() {
        _sportFiltersState.value = listOf(
            sportEventsFeed?.sportFilters,
            tvChannelsFeed?.sportFilters,
            teamChannelsFeed?.sportFilters,
            sportEventsFeed?.sports?.map { it.sport },
            tvChannelsFeed?.sports?.map { it.sport },
            teamChannelsFeed?.sports?.map { it.sport }
        ).flatMap { it.orEmpty() }.dedupStrings()
    }

}

/**
 * distinctBy keeps the first item seen for each apiId and preserves the original order.
 */
private fun List<SportEventItem>.dedupById(): List<SportEventItem> =
    distinctBy { it.apiId }

/**
 * Blank strings are removed before duplicates, so blank entries never reach a filter or name list.
 */
private fun List<String>.dedupStrings(): List<String> =
    filter { it.isNotBlank() }.distinct()
