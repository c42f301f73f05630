package app.player.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * Voice input of the search field: the returned function starts the system speech recogniser; the
 * first result, trimmed and non-blank, goes to [onResult] (a cancelled or failed recognition does
 * nothing, as in the browse screen's launcher); [onError] runs when no recogniser can be started.
 */
@Composable
fun rememberSpeechLauncher(onResult: (String) -> Unit, onError: () -> Unit): () -> Unit {
    val currentOnResult by rememberUpdatedState(onResult)
    val currentOnError by rememberUpdatedState(onError)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                ?.trim().orEmpty()
            if (spoken.isNotBlank()) currentOnResult(spoken)
        }
    }
    return remember(launcher) {
        {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            try {
                launcher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                currentOnError()
            }
        }
    }
}
