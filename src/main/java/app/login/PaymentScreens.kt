/*
 * Two full-screen Compose screens for blocked accounts. showAccessRestrictedScreen is fixed apart
 * from an optional reason line and a QR image built once from a remote config value.
 * showTimeExpiredScreen observes ItaliaViewModel's uiState and passes it, with view-model
 * callbacks, to PlanControls and PaymentContent. It calls onPaymentCompleted when paymentStatus
 * becomes "paid". Its effects share awaitThenRetry, which scrolls to the top and refocuses the
 * title both on first display and whenever the quote is missing.
 */
package app.login

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.common.DeviceCodeFooter
import app.remoteconfig.RemoteConfigHolder
import app.invoice.ItaliaViewModel
import app.invoice.PlanControls
import app.invoice.PaymentContent
import app.qrcode.QrEncoder
import kotlinx.coroutines.delay
import java.util.Locale

@Composable
fun showAccessRestrictedScreen(reason: String?) {
    // remember has no keys, so the QR bitmap is built once while this call stays in the
    // composition; a later change to the config value does not redraw it.
    val qrBitmap = remember {
        val reasonCode = RemoteConfigHolder.config.web.support
        // Any exception from encoding or bitmap creation yields null, and the image block below is
        // then skipped while the rest of the screen still renders.
        try {
            // Matrix and bitmap share this 250-pixel side, so each (x, y) in the loops maps one
            // cell to one pixel, 62,500 setPixel calls in all.
            val size = 250
            val bitMatrix = QrEncoder.encode(reasonCode, size, size, null)
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
            for (x in 0 until size) {
                for (y in 0 until size) {
                    // Set and clear matrix cells get two different packed colour ints; the bitmap
                    // is RGB_565, so no alpha channel is kept.
                    bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) -16777216 else -1)
                }
            }
            bitmap
        } catch (_: Exception) {
            null
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1A0A0A)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "\uD83D\uDEAB", fontSize = 56.sp)
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Your access has been manually restricted",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // A null, empty or whitespace-only reason hides both this spacer and the reason text.
            if (!reason.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "Reason: " + reason,
                    color = Color(0xFFFF6B6B),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "Please contact us on the link below to\nregain access to your account",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 16.sp,
                lineHeight = 24.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(32.dp))
            // The 250-pixel bitmap is scaled into 180dp, and the white rounded background with 8dp
            // inner padding leaves a light margin around the code.
            qrBitmap?.let { bmp ->
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = "Scan to contact support",
                    modifier = Modifier
                        .size(180.dp)
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .padding(8.dp),
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "support.example/help",
                color = Color(0xFF00D4FF),
                fontSize = 16.sp
            )
        }
        // As the Box's second child, the footer is laid over the centred column rather than
        // stacked below it.
        DeviceCodeFooter()
    }
}

@Composable
fun showTimeExpiredScreen(
    expiresAt: String,
    email: String,
    accountNumber: String,
    orderNumber: String,
    onPaymentCompleted: () -> Unit,
    paymentViewModel: ItaliaViewModel = hiltViewModel()
) {
    // collectAsState makes every uiState emission recompose this screen, and all reads below go
    // through paymentState.value.
    val paymentState = paymentViewModel.uiState.collectAsState()
    val scrollState = rememberScrollState()
    val titleFocusRequester = remember { FocusRequester() }

    // Keyed on the status, this effect relaunches only when the value changes, so it fires the
    // callback once each time the status turns into "paid".
    LaunchedEffect(paymentState.value.paymentStatus) {
        if (paymentState.value.paymentStatus == "paid") {
            onPaymentCompleted()
        }
    }
    // The Unit key runs this once on entry, scrolling to the top and focusing the title.
    LaunchedEffect(Unit) {
        awaitThenRetry(scrollState, titleFocusRequester)
    }
    // Reruns whenever quote or isLoading changes. While no quote is present, it scrolls back up
    // and refocuses the title, so a load that ends without a quote leaves focus on the heading. A
    // change that arrives with a quote does nothing.
    LaunchedEffect(paymentState.value.quote, paymentState.value.isLoading) {
        if (paymentState.value.quote == null) {
            awaitThenRetry(scrollState, titleFocusRequester)
        }
    }

    // Compact identity summary; blank fields are skipped.
    val identityLine = buildList {
        if (!email.isBlank()) add(email)
        if (!accountNumber.isBlank()) add(accountNumber)
        if (!orderNumber.isBlank()) {
            // Example: "ab12-cd34-ef" becomes "AB12CD34EF", then "AB12-CD34", and characters past
            // the eighth are dropped. Anything shorter than eight, such as "ab-12", shows as
            // "AB12" with no dash.
            val raw = orderNumber.replace("-", "").uppercase(Locale.ROOT)
            val grouped = if (raw.length >= 8) raw.substring(0, 4) + "-" + raw.substring(4, 8) else raw
            add(grouped)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0D0D1A))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "⏰", fontSize = 56.sp)
            Spacer(modifier = Modifier.height(20.dp))
            // The title is made focusable so the requester can give it focus; awaitThenRetry
            // targets it.
            Text(
                text = "Your TV time ran out",
                modifier = Modifier
                    .focusRequester(titleFocusRequester)
                    .focusable(),
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Only an empty string falls back to the placeholder, and a string of spaces is shown
            // as it is.
            Text(
                text = expiresAt.ifEmpty { "Unknown date" },
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "Add time below to start watching again.",
                color = Color.White.copy(alpha = 0.72f),
                fontSize = 18.sp,
                lineHeight = 24.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(28.dp))

            // Arguments are positional, so their order must match PlanControls' parameters.
            // createPayment fills two slots, and the second slot is null.
            PlanControls(
                paymentState.value,
                null,
                { paymentViewModel.decreaseDuration() },
                { paymentViewModel.increaseDuration() },
                { paymentViewModel.previousPlan() },
                { paymentViewModel.nextPlan() },
                paymentViewModel::createPayment,
                paymentViewModel::refresh,
                paymentViewModel::createPayment,
            )

            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "Need help?  support.example/help",
                color = Color(0xFF00D4FF).copy(alpha = 0.85f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // The identity line is rebuilt on every recomposition. It appears only when at least
            // one of the three fields is non-blank, with the parts joined by a spaced middle dot.
            if (identityLine.isNotEmpty()) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = identityLine.joinToString("  ·  "),
                    color = Color.White.copy(alpha = 0.55f),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(48.dp))
        }
        // As a later Box child, PaymentContent is drawn over the scrolling column, and the footer
        // after it is drawn over both.
        PaymentContent(
            paymentState.value,
            paymentViewModel::selectPaymentMethod,
            paymentViewModel::regenerateExpiredInvoice,
            paymentViewModel::closePayment,
        )
        DeviceCodeFooter(orderNumber)
    }
}

/**
 * Scrolls the content back to the top, waits briefly, then requests focus
 * on the given requester.
 */
suspend fun awaitThenRetry(
    scrollState: ScrollState,
    retryAction: FocusRequester,
) {
    // scrollTo suspends until the jump finishes, so the pause below starts from the top position.
    scrollState.scrollTo(0)
    // The 100 ms pause lets the layout settle before focus is requested.
    delay(100)
    try {
        retryAction.requestFocus()
    } catch (_: IllegalStateException) {
        // The requester may not be attached yet.
    }
}
