@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import app.image.CronetImageLoader
import app.player.ui.navigationBar

/**
 * The home screen (route "my_tv"): HomeViewModel's rails, continue watching, last watched,
 * favourites and hero ads shown by HomeContent. OK on a card plays it (onPlay with a player
 * route) or opens a movie (onOpenMovie with its id) or a series (onOpenSeries). The twelve callbacks before them are
 * the tabs of the navigation bar over the content, in MyTvScreen's order (NavigationAction 14, 17, My TV's none, the
 * adult route, 19, 20, 21, 22, 23, the livetv route, 15, 16, as the other screens' bars open them); DOWN from the My TV tab, where
 * focus starts, enters the content (the hero ads, then the rails). The HomeScreenLambda restart class passes the arguments in this order.
 * Without a view model the screen takes the DI component's one (hiltViewModel).
 * On entry HomeMessagesUpdater opens the newest unread message in the message centre (MessageCenter;
 * its Back to Inbox lists the others). The parental-controls promo is shown once over the home
 * (ParentalControlsPromo; its Continue opens PinSetupActivity).
 */
@Composable
fun renderHomeScreen(
    onNavigateToMovies: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToAdult: () -> Unit,
    onNavigateToItalia: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateHomeRoot: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfileSelector: () -> Unit,
    onNavigateToLiveTv: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToLiveSports: () -> Unit,
    onPlay: (String) -> Unit,
    onOpenMovie: (String) -> Unit,
    onOpenSeries: (String) -> Unit,
    onPlayHero: () -> Unit,
    isTablet: Boolean,
    isCompact: Boolean,
    tag: String,
    showHeader: Boolean,
    showFooter: Boolean,
    imageLoader: CronetImageLoader,
    viewModel: HomeViewModel? = null,
) {
    val vm = viewModel ?: hiltViewModel<HomeViewModel>()
    val hero by vm.heroAds.collectAsState()
    val error by vm.selectedRailState.collectAsState()
    val loading by vm.loadingState.collectAsState()
    val context = LocalContext.current
    // Message centre: read/deleted ids of prefs "message_center_v2", the open message.
    val messageDetail = remember { mutableStateOf<MessageDetail?>(null) }
    val showMessages = remember { mutableStateOf(false) }
    val messagesVersion = remember { mutableStateOf<Any?>(null) }
    val readIds = remember { mutableStateOf<Any?>(emptySet<String>()) }
    val deletedIds = remember { mutableStateOf<Any?>(emptySet<String>()) }
    val messagesLoaded = remember { mutableStateOf<Any?>(false) }
    val messageItems = remember(messagesVersion.value, showMessages.value) { loadMessageItems(context) }
    val messagesView = remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(showMessages.value) {
        LoadMessageStateAction(context, messagesVersion, readIds, deletedIds, messagesView, messagesLoaded, 0).invoke()
    }
    val updaterEnabled = remember { mutableStateOf(true) }
    val updaterLoaded = remember { mutableStateOf(false) }
    val updaterDone = remember { mutableStateOf(false) }
    LaunchedEffect(messagesLoaded.value) {
        // Once the ids are read: the newest unread message opens (once per composition).
        HomeMessagesUpdater(
            context, messageItems, updaterEnabled, updaterLoaded, messagesLoaded, messagesVersion, readIds,
            deletedIds, messageDetail, updaterDone, null,
        ).invokeSuspend(Unit)
    }
    LaunchedEffect(messageDetail.value) { if (messageDetail.value != null) showMessages.value = true }
    val promo = rememberParentalPromo(context)
    val tabFocus = remember { FocusRequester() }
    val railsFocus = remember { FocusRequester() }
    // The promo and the message centre take the focus while they are shown.
    LaunchedEffect(promo.show.value, showMessages.value) { if (!promo.show.value && !showMessages.value) tabFocus.requestFocus() }
    Box {
    Column {
    navigationBar(
        onNavigateToHome = onNavigateHomeRoot,
        onNavigateToMyTv = onNavigateToMyTv,
        onNavigateToLive = onNavigateToLiveTv,
        onNavigateToMovies = onNavigateToMovies,
        onNavigateToSeries = onNavigateToSeries,
        onNavigateToRalraVik = onNavigateToLiveSports,
        onNavigateToStreams247 = onNavigateToStreams247,
        onNavigateToAds = onNavigateToAdult,
        onNavigateToMessages = onNavigateToItalia,
        onNavigateToSearch = onNavigateToSearch,
        onNavigateToSettings = onNavigateToSettings,
        onNavigateToRenew = onNavigateToProfileSelector,
        selectedTab = tag,
        focusRequesterHome = tabFocus,
        onAdultFocus = { railsFocus.requestFocus() },
    )
    HomeContent(
        viewModel = vm,
        title = tag,
        heroAds = hero?.ads.orEmpty(),
        error = error,
        loading = loading,
        onPlay = onPlay,
        onOpenMovie = onOpenMovie,
        onOpenSeries = onOpenSeries,
        imageLoader = imageLoader,
        modifier = Modifier.focusRequester(railsFocus),
        heroIntervalMs = (hero?.rotationIntervalSec ?: 7) * 1000L,
    )
    }
    // The promo comes first: the message centre (and its focus) waits until it is dismissed.
    if (showMessages.value && !promo.show.value) {
        MessageCenter(messageDetail, onClose = {
            showMessages.value = false
            messageDetail.value = null
        })
    }
    ParentalPromoOverlay(context, promo)
    }
}
