/*
 * Renders the device activation view from the state collected from AuthViewModel's uiState flow,
 * with shared colour fields used by StepRow, LoginScreen and ActionMessage. LoginScreen first
 * hands an activation result to onLoginSuccess, then checks for a banned answer, then an expired
 * one, and only then draws the activation layout. That layout shows a QR bitmap built from the
 * device key and the remote-config activation address, plus a device code formatted by
 * formatDeviceKey. A status line sits at the bottom, and an optional error overlay calls
 * viewModel.restartLogin when its button is pressed.
 */
package app.login

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.qrcode.QrEncoder
import app.remoteconfig.RemoteConfigHolder
import com.drareza.network.DohVpnService
import java.util.Locale

/**
 * The device activation screens (route "login"): the device code and the QR code of the
 * activation link, polled until the server answers. Only the server's answer (AuthViewModel's
 * LoginUiState.isActivated) lets the screen go on.
 */
object LoginScreens {
    @JvmField
    val stableFlag: Int = 0

    // Gradient colours of the background, top and bottom.
    private val gradientTop = Color(0xFF1A1E2E)
    private val gradientBottom = Color(0xFF0F1318)

    /**
     * Background of the instruction card in LoginScreen; the colours below are shared by all three
     * composables.
     */
    val cardColor: Color = Color(0xFF252B42)

    val accentColor: Color = Color(0xFFFFD54F)

    val primaryTextColor: Color = Color(0xFFE0E0E0)

    val secondaryTextColor: Color = Color(0xFF9E9E9E)

    val mutedColor: Color = Color(0xFF616161)

    /**
     * Row with a numbered badge, a title and an optional highlighted value below it.
     */
    @Composable
    fun StepRow(number: Int, title: String, value: String? = null) {
        // The badge is a fixed 28dp circle, so numbers of two or more digits must fit inside it at
        // 14sp.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Numbered badge
            Box(
                modifier = Modifier.size(28.dp).clip(CircleShape).background(accentColor),
                contentAlignment = Alignment.Center,
            ) {
                Text(number.toString(), color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            // Title and optional value
            Column {
                Text(title, color = primaryTextColor, fontSize = 16.sp)
                // Only null hides the value line; an empty string still adds an empty Text below
                // the title.
                if (value != null) {
                    Text(value, color = accentColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    @Composable
    fun LoginScreen(onLoginSuccess: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
        // Each emission of uiState recomposes the screen, so every check below reads the latest
        // snapshot.
        val state by viewModel.uiState.collectAsState()
        // The server's answer alone opens the way on: once a status poll reports the device
        // active, onLoginSuccess runs (once per change of the answer).
        LaunchedEffect(state.isActivated) {
            // The effect also runs on first composition and whenever the flag turns false, so this
            // guard keeps onLoginSuccess to the true case only.
            if (state.isActivated) {
                onLoginSuccess()
            }
        }
        // A banned or expired answer shows its own screen instead of the activation view.
        if (state.isBanned) {
            // The LaunchedEffect above is declared before these early returns, so activation is
            // still watched while the banned or expired screen is shown.
            showAccessRestrictedScreen(state.banReason)
            return
        }
        if (state.isExpired) {
            val status = state.deviceData
            // Missing expiry date, email or account number become empty strings, and the fourth
            // argument is always empty.
            showTimeExpiredScreen(
                state.formattedExpiryDate ?: "",
                status?.email ?: "",
                status?.accountNumber ?: "",
                "",
                { viewModel.restartLogin() },
            )
            return
        }

        // QR code for the activation link, remembered per device key
        val deviceKey = state.deviceKey
        // Keyed on deviceKey, the 300x300 bitmap (90,000 setPixel calls) is built only when the
        // key changes, not on every recomposition.
        val qrBitmap: Bitmap? = remember(deviceKey) {
            // No key yet (or the placeholder) produces no QR code.
            if (deviceKey.isEmpty() || deviceKey == LoginUiState().deviceKey) {
                null
            } else {
                // For example, "ab12-cd34" becomes "AB12CD34" before it is appended to the URL.
                val key = deviceKey.uppercase(Locale.ROOT).replace("-", "")
                val activationUrl = RemoteConfigHolder.config.web.activation + "?device_key=" + key
                try {
                    // Each bitmap pixel below reads the matrix cell at the same x and y, for every
                    // coordinate from 0 to 299.
                    val matrix = QrEncoder.encode(activationUrl, 300, 300, null)
                    val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565)
                    for (px in 0 until 300) {
                        for (py in 0 until 300) {
                            // Each pixel gets one of exactly two colour values, chosen by whether
                            // the matrix cell is set.
                            bitmap.setPixel(px, py, if (matrix.get(px, py)) -16777216 else -1)
                        }
                    }
                    bitmap
                } catch (e: Exception) {
                    // Any encoding or bitmap failure leaves qrBitmap null, so the white card is
                    // drawn empty instead of crashing the screen.
                    null
                }
            }
        }
        // The device code: the first eight characters of the key, split 4-4 ("----" while none).
        val deviceCode = if (deviceKey == LoginUiState().deviceKey) "----" else formatDeviceKey(deviceKey.replace("-", "")).ifEmpty { "----" }

        // The children stack in order: the main row, then the bottom status line, then the
        // overlay, which is drawn last and therefore on top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(gradientTop, gradientBottom))),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(48.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both halves use weight 1f, so the QR column and the step card split the width
                // left after the 48dp spacer equally.
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Welcome to", color = secondaryTextColor, fontSize = 18.sp)
                    Text("Lumora", color = accentColor, fontSize = 42.sp, fontWeight = FontWeight.Bold)
                    Text("Let's get you signed in", color = secondaryTextColor, fontSize = 16.sp, fontStyle = FontStyle.Italic)
                    Spacer(Modifier.height(32.dp))
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                    ) {
                        // The 10dp padding sits inside the 220dp box, and the bitmap is scaled to
                        // fill the remaining 200dp.
                        Box(modifier = Modifier.size(220.dp).padding(10.dp), contentAlignment = Alignment.Center) {
                            if (qrBitmap != null) {
                                Image(bitmap = qrBitmap.asImageBitmap(), contentDescription = "Activation QR code", modifier = Modifier.fillMaxSize())
                            }
                        }
                    }
                }
                Spacer(Modifier.width(48.dp))
                Card(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardColor),
                ) {
                    Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        StepRow(1, "Scan the QR code with your phone")
                        StepRow(2, "Or open the activation page and enter your device code", deviceCode)
                        // The server's status message takes the place of a fixed title for the
                        // third step and has no highlighted value.
                        StepRow(3, state.statusMessage)
                        if (state.welcomeMessage.isNotEmpty()) {
                            Text(state.welcomeMessage, color = primaryTextColor, fontSize = 14.sp)
                        }
                    }
                }
            }

            // Status line: server status, VPN, device code and version.
            val vpnLabel = if (DohVpnService.isActive()) "VPN: ON" else ""
            // The first matching branch wins, so a status containing both "ok" and "error" in any
            // case is shown green.
            val statusColor = when {
                state.serverStatus.contains("OK", ignoreCase = true) -> Color.Green.copy(alpha = 0.7f)
                state.serverStatus.contains("FAILED", ignoreCase = true) || state.serverStatus.contains("ERROR", ignoreCase = true) -> Color.Red.copy(alpha = 0.8f)
                else -> Color.White.copy(alpha = 0.5f)
            }
            // An empty VPN label is turned into null and dropped, so with the VPN off and status
            // "Server OK" the line reads "Server OK | AB12-CD34 | v10.0.0280 Teal Drift".
            val statusLine = listOfNotNull(
                state.serverStatus,
                if (vpnLabel.isEmpty()) null else vpnLabel,
                deviceCode,
                "v10.0.0280 Teal Drift",
            ).joinToString(" | ")
            Text(
                statusLine,
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                color = statusColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
            // An error (or a time-out) shows above everything, with a retry.
            val error = state.error
            // When both an error and a time-out are present, the error text is shown rather than
            // the time-out text.
            if (error != null || state.isTimedOut) {
                ActionMessage(error ?: "Activation timed out", { viewModel.restartLogin() })
            }
        }
    }

    /**
     * Dimmed full-screen overlay with a card showing [message] and an action.
     */
    @Composable
    fun ActionMessage(message: String, onAction: () -> Unit) {
        // The 0.7-alpha black fill dims the screen beneath it, and the full-screen box also covers
        // the whole layout behind the card.
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
            contentAlignment = Alignment.Center,
        ) {
            // The card's width is capped at 400dp first, and the 32dp padding is then applied
            // inside that limit.
            Card(
                modifier = Modifier.sizeIn(maxWidth = 400.dp).padding(32.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2A2A3E)),
            ) {
                Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(message, color = primaryTextColor, fontSize = 16.sp)
                    Spacer(Modifier.height(16.dp))
                    // The label is always "Retry", whatever onAction does.
                    Button(onClick = onAction) { Text("Retry") }
                }
            }
        }
    }

    /**
     * Upper-cases the key and formats its first eight characters as "XXXX-XXXX".
     */
    @JvmStatic
    fun formatDeviceKey(deviceKey: String): String {
        // The key is upper-cased with Locale.ROOT, so the result does not depend on the device
        // language.
        val upperKey = deviceKey.uppercase(Locale.ROOT)
        var shortKey = upperKey.take(8)
        // A dash is inserted only when all eight characters exist, so "abc" gives "ABC" and ""
        // gives "". Dashes in the input are kept, so "ab12-cd3" gives "AB12--CD3".
        if (shortKey.length >= 8) {
            val head = shortKey.substring(0, 4)
            val tail = shortKey.substring(4, 8)
            shortKey = "$head-$tail"
        }
        return shortKey
    }
}
