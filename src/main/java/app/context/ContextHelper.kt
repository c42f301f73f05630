package app.context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Content of the "renewing" destination (RouteComposableLambda's other kind): while the
 * credential refresh holds the app in the renewing jail, a progress indicator on black, as the
 * connecting screen; the jail's exit (JailExitReinitJob) navigates away.
 */
object ContextHelper {
    @Composable
    fun content() {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color(0xFF00A8E1))
        }
    }
}
