package app.components

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The one shared slot for an outside voice trigger: the search screen installs its launcher here
 * while it is shown and clears it when it leaves.
 */
object VoiceSearchTrigger {
    @Volatile
    var handler: (() -> Unit)? = null
}

/**
 * An event's start (epoch seconds) as day and time, e.g. "Sat 20:45" (the live TV screen's
 * programme format); null for a missing or zero start.
 */
fun formatEventTime(epochSeconds: Long?): String? {
    if (epochSeconds == null || epochSeconds <= 0L) return null
    return SimpleDateFormat("EEE HH:mm", Locale.UK).format(Date(epochSeconds * 1000L))
}

/**
 * Voice search of the search screen, as the settings' voice search does it
 * (app/player/ui/SettingsComposables.rememberVoiceSearch and SettingsActionLambda.voiceSearchAction):
 * the returned function checks that a speech recogniser is installed (a toast and [onUseKeyboard] when none is),
 * asks for the RECORD_AUDIO permission when it is not granted yet and sends the RECOGNIZE_SPEECH
 * intent once it is (at once when it already was). The first recognised text, trimmed and
 * non-blank, goes to [onResult]; a cancelled recognition does nothing.
 */
@Composable
fun rememberVoiceSearchLauncher(onResult: (String) -> Unit, onUseKeyboard: () -> Unit): () -> Unit {
    val context = LocalContext.current
    val latestOnResult by rememberUpdatedState(onResult)
    val latestOnUseKeyboard by rememberUpdatedState(onUseKeyboard)
    // Without a recogniser (SettingsComposables' KeyboardFallback over a context): the toast of
    // app/dispatch/TaskDispatcher kind 9, then the keyboard.
    val useKeyboard: () -> Unit = remember(context) {
        {
            Toast.makeText(context, "Voice search unavailable on this device", Toast.LENGTH_SHORT).show()
            latestOnUseKeyboard()
        }
    }
    val speechLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                ?.trim().orEmpty()
            if (spoken.isNotBlank()) latestOnResult(spoken)
        }
    }
    // The permission answer starts recognition only when granted; a refusal does nothing.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startSpeechRecognition(context, speechLauncher) {}
    }
    return remember(context, useKeyboard, speechLauncher, permissionLauncher) {
        {
            val probe = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            if (probe.resolveActivity(context.packageManager) == null) {
                // No installed activity handles the speech-recognition intent.
                useKeyboard()
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startSpeechRecognition(context, speechLauncher, useKeyboard)
            } else {
                // This branch only asks for the permission; its answer starts the recognition.
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }
}

/** Asks for a single free-form result; without a recogniser (or when launching throws) [onUseKeyboard] runs. */
private fun startSpeechRecognition(context: Context, launcher: ActivityResultLauncher<Intent>, onUseKeyboard: () -> Unit) {
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search DrareZa")
    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
    if (intent.resolveActivity(context.packageManager) == null) {
        onUseKeyboard()
        return
    }
    try {
        launcher.launch(intent)
    } catch (exception: Exception) {
        onUseKeyboard()
    }
}
