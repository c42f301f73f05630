package app.player.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The badge PlayStream shows over its video: "LIVE" in small bold white type (the compiled content
 * lambda of this badge is kind 4 of app/browse/ParentalComposables.kt).
 */
@Composable
internal fun StreamBadge() {
    Text("LIVE", Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
