package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** The app's Material theme around [content]; the TV app draws on a dark scheme unless [light] is set. */
@Composable
fun AppTheme(light: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (light) lightColorScheme() else darkColorScheme(), content = content)
}
