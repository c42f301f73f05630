@file:JvmName("NavHostKt")

package app.navigation2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.image.CronetImageLoader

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
