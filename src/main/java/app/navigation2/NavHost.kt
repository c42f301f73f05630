@file:JvmName("NavHostKt")

package app.navigation2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import app.image.CronetImageLoader
import app.parental.ParentalPinPrompt
import app.player.ui.ProfileGate
import app.player.ui.SyncProgress
import app.update.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.drareza.DrareZaApp
import com.drareza.data.repository.CredentialRefreshManager
import dagger.hilt.android.EntryPointAccessors

/**
 * The app's navigation host: the graph of NavGraphSetup on [navController], starting at
 * [startDestination]. [needsPreparing] is true until the start-up countdown of this version has
 * run (prefs prepared_version_code); navigateAfterAuth then passes through the "preparing" route.
 */
@Composable
fun DrareZaNavHost(
    imageLoader: CronetImageLoader,
    modifier: Modifier,
    navController: NavHostController,
    startDestination: String,
    onLoginDone: () -> Unit,
    needsPreparing: Boolean,
    onSearch: () -> Unit,
    playerLauncher: ActivityResultLauncher<Intent>,
    initialQuery: String,
    onExit: () -> Unit,
) {
    val context = LocalContext.current
    val prefs = remember(context) { context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE) }
    // The "preparing" route's state: whether the countdown is running, and the route it leads to.
    val isPreparing = remember { mutableStateOf(false) }
    val startRoute = remember { mutableStateOf("home") }
    val graph = remember(navController, needsPreparing, imageLoader, playerLauncher, initialQuery) {
        NavGraphSetup(
            needsPreparing,
            navController,
            isPreparing,
            startRoute,
            prefs,
            imageLoader,
            onLoginDone,
            context,
            playerLauncher,
            initialQuery,
            onSearch,
        )
    }
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        builder = graph,
    )
    // The adult PIN prompt ProfileGate.requestPin waits for, over every screen.
    ParentalPinPrompt()
    SessionJobs(navController, context)
    UpdateJail(navController, context)

    // The parental PIN state, hydrated into ProfileGate on the start and on every route change
    // (a PIN set or removed in settings reaches the adult gates), with the hide-adult flag; the
    // component's one ParentalControls, so an unlock reset in settings is the gate's.
    val parental = remember(context) { ((context.applicationContext as DrareZaApp).generatedComponent() as app.core2.AppComponent).pinManager.get() }

    // A query from a search, media-play-from-search or assist intent (MainActivity) opens the
    // search route, whose screen takes it as its initial query and hands it back (onSearch). On
    // the start's gate routes it waits until the user is past them.
    val entry by navController.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    LaunchedEffect(route) {
        PinStateSyncJob(parental).run()
        ProfileGate.adultFlagState.value = parental.isAdultHidden()
    }
    // Home and My TV pull the playback saves other devices made (MainUiReadyGateJob).
    val savesSync = remember(context) {
        runCatching { ((context.applicationContext as DrareZaApp).generatedComponent() as app.core2.AppComponent).playbackSavesSyncCoordinator.get() }.getOrNull()
    }
    LaunchedEffect(route) {
        if (savesSync != null) MainUiReadyGateJob(savesSync, route).run()
    }
    // The profile sync's progress over every screen while it runs.
    if (savesSync != null) SyncProgress(savesSync.hydrationGate.collectAsState().value)
    LaunchedEffect(initialQuery, route) {
        if (initialQuery.isNotBlank() && route != null && route !in GATE_ROUTES && !route.startsWith("search")) {
            navController.navigate("search") { launchSingleTop = true }
        }
    }
}

/**
 * The forced-update jail: a pending update found by the start's check leads to the update screen
 * unless it is already shown (StartupUpdateCheck); mid-session, an update the periodic check
 * detects does the same, except over the update screen or the player, where the flag is only
 * cleared (UpdateDetectionJail). The periodic check runs while the host is composed.
 */
@Composable
private fun UpdateJail(navController: NavHostController, context: Context) {
    val updateChecker = remember(context) { runCatching { UpdateChecker.getInstance(context.applicationContext) }.getOrNull() } ?: return
    LaunchedEffect(updateChecker) {
        val updatePending = withContext(Dispatchers.IO) {
            runCatching { updateChecker.checkForUpdateBlocking() || updateChecker.hasPendingUpdate() }.getOrDefault(false)
        }
        val route = navController.currentBackStackEntry?.destination?.route
        if (updatePending && (route == null || !route.contains("update"))) {
            android.util.Log.i("DrareZaNavHost", "Startup update pending \u2014 navigating to update screen")
            StartupNavigator.navigateToUpdate(navController)
        }
    }
    LaunchedEffect(updateChecker) {
        updateChecker.updateDetected.collect { found ->
            if (!found) return@collect
            val route = navController.currentBackStackEntry?.destination?.route
            updateChecker.updateDetected.value = false
            when {
                route != null && route.contains("update") -> Unit
                route != null && route.contains("player") ->
                    android.util.Log.e("DrareZaNavHost", "UPDATE DETECTED while watching! Will jail when playback ends.")
                else -> {
                    android.util.Log.e("DrareZaNavHost", "UPDATE DETECTED! STRAIGHT TO JAIL!")
                    StartupNavigator.navigateToUpdate(navController)
                }
            }
        }
    }
    DisposableEffect(updateChecker) {
        updateChecker.startPeriodicChecks()
        onDispose { updateChecker.stopPeriodicChecks() }
    }
}

/** The start's gate routes: nothing else is opened over them. */
private val GATE_ROUTES = setOf("welcome", "login", "preparing", "update", "renewing")

/**
 * The nav host's session jobs, run on the credential refresh's events:
 * - forced logout (CredentialRefreshManager.forcedLogout): ForcedLogoutJob (welcome -> login,
 *   any other screen but login: the logout modal);
 * - renewing jail (renewingJailState): the "renewing" route while the B2C token is null; its exit
 *   (credentialsRestored) runs ForcedLogoutRedirectJob (B2C re-init, then home);
 * - auto logout: AutoLogoutCheckJob when the B2C token held in this session has become null outside
 *   the jail (checked on each route change and jail change).
 * The logout modals lead to login, with nothing left behind it.
 */
@Composable
private fun SessionJobs(navController: NavHostController, context: Context) {
    val refresh = remember { CredentialRefreshManager.getInstance() }
    val credentials = remember(context) {
        runCatching {
            EntryPointAccessors.fromApplication(context.applicationContext, DrareZaApp.AppEntryPoint::class.java).credentialsManager()
        }.getOrNull()
    }

    val forcedLogoutEvent = remember { mutableStateOf(0L) }
    val lastForcedLogoutEvent = remember { mutableStateOf(0L) }
    val logoutModalVisible = remember { mutableStateOf(false) }
    LaunchedEffect(navController) {
        refresh.forcedLogout.collect { event ->
            forcedLogoutEvent.value = event
            ForcedLogoutJob(navController, forcedLogoutEvent, lastForcedLogoutEvent, logoutModalVisible).run()
        }
    }

    val inJail = remember { mutableStateOf(false) }
    LaunchedEffect(navController) {
        refresh.renewingJailState.collect { jailed ->
            inJail.value = jailed
            val route = navController.currentDestination?.route
            if (jailed && route != "renewing" && route != "login" && route != "welcome") {
                navController.navigate("renewing") { launchSingleTop = true }
            }
        }
    }
    val restoredEvent = remember { mutableStateOf(0L) }
    // A restore from before this host was composed is not handled again.
    val lastRestoredEvent = remember { mutableStateOf(refresh.credentialsRestored.value) }
    LaunchedEffect(navController) {
        refresh.credentialsRestored.collect { event ->
            restoredEvent.value = event
            ForcedLogoutRedirectJob(context, navController, restoredEvent, lastRestoredEvent).run()
        }
    }

    val entry by navController.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    val hadToken = remember { mutableStateOf(false) }
    val tokenLost = remember { mutableStateOf(false) }
    val autoLogoutShown = remember { mutableStateOf(false) }
    val autoLogoutModalVisible = remember { mutableStateOf(false) }
    // Keyed on the entry: a screen opened again with other arguments is a move too.
    LaunchedEffect(entry, inJail.value) {
        if (route == null || credentials == null) return@LaunchedEffect
        val token = credentials.getB2CToken()
        if (token != null) hadToken.value = true
        tokenLost.value = hadToken.value && token == null && !inJail.value
        AutoLogoutCheckJob(navController, tokenLost, autoLogoutShown, autoLogoutModalVisible).run()
    }

    if (logoutModalVisible.value || autoLogoutModalVisible.value) {
        val toLogin = {
            logoutModalVisible.value = false
            autoLogoutModalVisible.value = false
            navController.navigate("login") {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
        AlertDialog(
            onDismissRequest = toLogin,
            title = { Text("Important") },
            text = {
                Column {
                    Text("You've been logged out", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    Text("Don't worry — this is normal, not an error.", fontSize = 14.sp)
                    Text("It happens automatically from time to time.", fontSize = 14.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("Log in again to continue.", fontSize = 14.sp)
                }
            },
            confirmButton = { TextButton(onClick = toLogin) { Text("OK") } },
        )
    }
}

/**
 * Leaves the welcome or login screen [from] for [destination] (home or profile_selector). Before
 * the start-up countdown of this version has run, the way leads through "preparing", which then
 * navigates to the destination kept in [startRoute].
 */
fun navigateAfterAuth(
    needsPreparing: Boolean,
    navController: NavController,
    isPreparing: MutableState<Boolean>,
    startRoute: MutableState<String>,
    destination: String,
    from: String,
) {
    if (needsPreparing) {
        startRoute.value = destination
        isPreparing.value = true
        navController.navigate("preparing") {
            popUpTo(from) { inclusive = true }
            launchSingleTop = true
        }
    } else {
        navController.navigate(destination) {
            popUpTo(from) { inclusive = true }
            launchSingleTop = true
        }
    }
}

/**
 * The player's return (RestoreBreadcrumb, run on MainActivity's player result): an update found
 * while watching sends to the update screen; otherwise the player route is left for [pendingBreadcrumb]
 * (FocusMemory.navigateBreadcrumb), unless the stack is already there. Without one nothing moves.
 */
fun restoreBreadcrumb(navController: NavController, pendingBreadcrumb: String?, updateChecker: UpdateChecker) {
    if (pendingBreadcrumb == null) return
    if (updateChecker.hasPendingUpdate()) {
        StartupNavigator.navigateToUpdate(navController)
        return
    }
    if (FocusMemory.isAtBreadcrumb(navController, pendingBreadcrumb)) {
        android.util.Log.i("MyTvBreadcrumb", "restore skipped \u2014 stack already at $pendingBreadcrumb")
        return
    }
    // A current player route is popped first, so the breadcrumb is not stacked above the player.
    if (navController.currentDestination?.route?.contains("player") == true) navController.popBackStack()
    FocusMemory.navigateBreadcrumb(navController, pendingBreadcrumb)
    android.util.Log.i("MyTvBreadcrumb", "restore done \u2192 current=${navController.currentDestination?.route}")
}

/** Back to the start of the signed-in graph (home), with nothing left behind it. */
fun resetToStart(navController: NavController) {
    navController.navigate("home") {
        popUpTo(0) { inclusive = true }
        launchSingleTop = true
    }
}

/** Back to the previous entry of the back stack. */
fun returnToPrevious(navController: NavController) {
    navController.popBackStack()
}
