package app.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.ProfileHydrationGateState
import com.drareza.network.DohVpnService

/**
 * The settings footer: "VPN: ON" while the DNS VPN runs, the device key's first eight characters as
 * XXXX-XXXX ("----" without one) and the version, joined by " | ". Without [deviceKey] the stored
 * key is read once.
 */
@Composable
fun BoxScope.SettingsOverlay(deviceKey: String? = null) {
    val context = LocalContext.current
    val resolvedKey = deviceKey ?: remember { runCatching { CredentialsManager(context).getDeviceKey() }.getOrNull() ?: "" }
    var formattedKey = resolvedKey.replace("-", "").uppercase().take(8)
    if (formattedKey.length >= 8) {
        formattedKey = formattedKey.substring(0, 4) + "-" + formattedKey.substring(4, 8)
    } else if (formattedKey.isEmpty()) {
        formattedKey = "----"
    }
    val text = listOfNotNull(if (DohVpnService.isActive()) "VPN: ON" else null, formattedKey, "v10.0.0280 Teal Drift").joinToString(" | ")
    Text(
        text,
        Modifier.align(Alignment.BottomEnd).padding(16.dp),
        color = Color.White.copy(alpha = 0.5f),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * The profile sync's progress over the screen while [state] is active: "Syncing your profile",
 * "Syncing N / M" (the synced count kept within the total) and the section being pulled.
 */
@Composable
fun SyncProgress(state: ProfileHydrationGateState) {
    if (!state.isActive) return
    val totalItems = state.totalItems.coerceAtLeast(1)
    val syncedItems = state.syncedItems.coerceIn(0, totalItems)
    val status = if (state.totalItems > 0) "Syncing $syncedItems / $totalItems" else "Syncing your profile\u2026"
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.92f)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(Modifier.size(48.dp), color = Color(0xFF00A8E1))
            Spacer(Modifier.height(24.dp))
            Text("Syncing your profile", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text(status, color = Color.White.copy(alpha = 0.85f), fontSize = 18.sp, textAlign = TextAlign.Center)
            val sectionLabel = state.sectionLabel?.takeIf { it.isNotBlank() }
            if (sectionLabel != null) {
                Spacer(Modifier.height(8.dp))
                Text(sectionLabel, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp, textAlign = TextAlign.Center)
            }
        }
    }
}
