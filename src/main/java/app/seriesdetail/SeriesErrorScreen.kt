/*
 * Shows a centred, full-screen error state for a series that could not be loaded. It stacks a
 * warning icon, a bold title, the given message or a default one, and a back button that calls
 * onBack, with fixed gaps of 16, 8 and 24 dp between them.
 */
package app.seriesdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import app.components.ActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Muted colour for the detail message line; the icon uses WarningColor.
 */
private val TextColor = Color(0xFF8197A4)
private val WarningColor = Color(0xFFFFD700)

@Composable
fun SeriesErrorScreen(
    message: String?,
    onBack: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The icon is decorative, so it has no content description; the title text carries the
            // meaning.
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = WarningColor
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Unable to load series",
                color = WhiteColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // A null message shows a generic line instead.
            Text(
                text = message ?: "Series data not available",
                color = TextColor,
                fontSize = 14.sp
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Passes autoFocus = true to ActionButton; this button is the only action the screen
            // offers.
            ActionButton(
                onClick = onBack,
                text = "Go Back",
                icon = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Go Back",
                autoFocus = true
            )
        }
    }
}
