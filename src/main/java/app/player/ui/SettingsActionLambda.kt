/*
 * Factories that each return a () -> Unit to wire to a button or key press; nothing runs until the
 * returned lambda is invoked. Each lambda captures its state holders and services when it is
 * created, so a caller holding an old lambda keeps using the old references. Both movie actions
 * build a vod player URL with PlayerUrlBuilder and pass a closure calling onPlay, together with
 * movie.isAdult, to launchWithAdultCheck. The settings actions write MutableState directly, so the
 * UI shows the change on the next recomposition.
 */
package app.player.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.moviedetail.MovieDetailViewModel
import app.moviedetail.formatDuration
import app.navigation2.PlayerUrlBuilder
import app.profile2.ProfileEditViewModel
import com.drareza.data.model.MovieData
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.DohVpnService
import kotlinx.coroutines.launch

/** Closes the dialog and moves focus back to the matching field. */
internal fun closeAndRefocusAction(
    digitsRequester: FocusRequester,
    pinRequester: FocusRequester,
    dialogState: MutableState<Boolean>,
    digitsFocused: MutableState<Boolean>,
): () -> Unit = {
    closeDialog(dialogState)
    if (digitsFocused.value) {
        // digitsFocused picks the target: true sends focus back to the digits field and false to
        // the PIN field, in both cases after the dialog is closed.
        digitsRequester.requestFocus()
    } else {
        pinRequester.requestFocus()
    }
}

/** Starts voice search, asking for the microphone permission first when needed. */
internal fun voiceSearchAction(
    context: Context,
    onUnavailable: () -> Unit,
    speechLauncher: ActivityResultLauncher<Intent>,
    audioPermissionLauncher: ActivityResultLauncher<String>,
): () -> Unit = {
    val intent = Intent("android.speech.action.RECOGNIZE_SPEECH")
    val name = intent.resolveActivity(context.packageManager)
    if (name != null) {
        // 0 is PackageManager.PERMISSION_GRANTED. When the permission is granted, the search
        // starts at once. Otherwise this call only launches the permission request.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) {
            startVoiceSearch(context, speechLauncher, onUnavailable)
        } else {
            audioPermissionLauncher.launch("android.permission.RECORD_AUDIO")
        }
    } else {
        // No activity can handle the speech intent, so the caller's fallback runs and no
        // permission is requested.
        onUnavailable()
    }
}

/** Plays the movie from the saved watch position. */
internal fun resumeMovieAction(
    movie: MovieData,
    fallbackStreamId: String,
    historyItem: WatchProgressRepository.WatchHistoryItem,
    onPlay: (String) -> Unit,
): () -> Unit = {
    val url = PlayerUrlBuilder.buildPlayerUrl(
        type = "vod",
        streamId = movie.streamId ?: fallbackStreamId,
        title = movie.name ?: "Movie",
        url = movie.playUrl,
        cover = movie.cover,
        containerExtension = movie.containerExtension,
        position = historyItem.position,
        year = movie.releaseDate?.take(4),
        duration = formatDuration(movie.duration),
        rating = movie.rating,
        tmdbId = movie.tmdbId,
    )
    launchWithAdultCheck(null, { onPlay(url) }, movie.isAdult)
}

/** Clears the saved progress and plays the movie from the start. */
internal fun restartMovieAction(
    movie: MovieData,
    fallbackStreamId: String,
    viewModel: MovieDetailViewModel,
    onPlay: (String) -> Unit,
): () -> Unit = {
    val streamId = movie.streamId ?: fallbackStreamId
    val tmdbId = viewModel.movie.value?.tmdbId?.takeUnless { it.isBlank() }
    viewModel.watchProgressRepository.clearProgress("vod", streamId, tmdbId)
    if (viewModel.currentStreamId == streamId) {
        // The cached resume entry is cleared only when the view model is showing this same stream.
        // Restarting any other stream leaves the displayed resume state as it is.
        viewModel.resumeItem.value = null
    }
    val url = PlayerUrlBuilder.buildPlayerUrl(
        type = "vod",
        streamId = streamId,
        title = movie.name ?: "Movie",
        url = movie.playUrl,
        cover = movie.cover,
        containerExtension = movie.containerExtension,
        position = 0L,
        year = movie.releaseDate?.take(4),
        duration = formatDuration(movie.duration),
        rating = movie.rating,
        tmdbId = movie.tmdbId,
    )
    launchWithAdultCheck(null, { onPlay(url) }, movie.isAdult)
}

/** Saves the edited profile and hides the dialog. */
internal fun saveProfileAction(
    viewModel: ProfileEditViewModel,
    profileState: MutableState<UserProfile?>,
    navController: NavController,
    dialogVisible: MutableState<Boolean>,
): () -> Unit = {
    val profile = profileState.value!!
    val onSaved: () -> Unit = { navController.popBackStack() }
    viewModel.viewModelScope.launch {
        // The save runs on the view model's scope. The dialog is hidden without waiting for it,
        // and onSaved pops the back stack only if saveProfile calls it.
        viewModel.saveProfile(profile, onSaved)
    }
    dialogVisible.value = false
}

/** Toggles the DNS-over-HTTPS VPN, asking for VPN consent the first time. */
internal fun toggleDohVpnAction(
    prefs: SharedPreferences,
    context: Context,
    activity: Activity?,
    vpnEnabled: MutableState<Boolean>,
): () -> Unit = toggle@{
    val wasEnabled = vpnEnabled.value
    val enabled = !wasEnabled
    // The stored flag and the UI state are flipped before any service call. Both therefore hold
    // the new value even if starting or stopping the service fails below.
    prefs.edit().putBoolean("doh_vpn_enabled", enabled).apply()
    vpnEnabled.value = enabled
    if (!wasEnabled) {
        try {
            // VpnService.prepare returns null when this app already holds VPN consent. Otherwise
            // it returns an Intent for the system consent screen.
            val intent = VpnService.prepare(context)
            // No consent dialog needed: the service can start right away.
            if (intent == null) {
                context.startService(Intent(context, DohVpnService::class.java))
                return@toggle
            }
            // Without an Activity the consent screen cannot be launched, and the service is left
            // unstarted.
            if (activity == null) {
                return@toggle
            }
            // The consent outcome is delivered to the activity's result callback with request code
            // 9999. Nothing in this lambda starts the service after consent.
            activity.startActivityForResult(intent, 9999)
        } catch (e: Exception) {
            // Failures are only logged, so the saved flag and vpnEnabled still read true.
            Log.e("Settings", "VPN start failed: " + e.message)
        }
    } else {
        try {
            val intent = Intent(context, DohVpnService::class.java)
            // Stopping goes through startService with the STOP action, so the running service
            // receives it as a start command rather than being stopped by the system.
            intent.action = "STOP"
            context.startService(intent)
        } catch (e: Exception) {
            // Stopping is best-effort.
        }
    }
}
