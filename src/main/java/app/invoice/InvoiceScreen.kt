/*
 * Renders a subscription payment flow in Compose. It has a plan screen, where the user adjusts
 * duration and device count and sees a total, and a modal invoice overlay that shows a QR code for
 * the chosen payment method. PaymentScreen collects the view model's UI state, passes it down to
 * PlanControls and PaymentContent, and wires each button to a view model call. Nothing else is
 * held locally except scroll positions and the remembered QR bitmap. PaymentContent appears only
 * while a payment is open. PaymentInvoice derives the method list, amounts, expiry flag and QR
 * bitmap, then hands them to an InvoiceScreen whose invoke() draws the two-column invoice.
 */
package app.invoice

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.hilt.navigation.compose.hiltViewModel
import app.components.ActionButton
import app.common.DeviceCodeFooter
import app.theme.AccentColor
import app.theme.TextColor
import app.theme.NoticeColor
import com.drareza.data.api.ItaliaPaymentMethod
import com.drareza.data.api.ItaliaPaymentResponse
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Locale
import java.util.regex.Pattern

internal const val DEFAULT_STYLE = 0
internal const val DEFAULT_MODE = 0

/**
 * Turns a payment response into display values and renders them through InvoiceScreen. The
 * selection index comes from the caller, and every tap on a method is reported back through
 * onSelectMethod rather than stored here.
 */
@Composable
fun PaymentInvoice(
    payment: ItaliaPaymentResponse,
    accountNumber: String?,
    email: String?,
    selectedIndex: Int,
    status: String?,
    onSelectMethod: (Int) -> Unit,
    onRegenerate: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
) {
    // Without explicit methods, fall back to a single Bitcoin method built from the invoice payload.
    val methods =
        payment.paymentMethods
            .ifEmpty {
                // The fallback exists only when the payload is non-blank, so a response with no
                // methods and no payload yields an empty list, a null selected method and no QR
                // code.
                payment.qrPayload
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        listOf(
                            ItaliaPaymentMethod(
                                id = "BTCPay",
                                label = "Bitcoin",
                                amount = payment.amountBtc,
                                qrPayload = it,
                                displayText = payment.displayText,
                            ),
                        )
                    }
                    .orEmpty()
            }
    // An out-of-range index falls back to the first method. For example, index 3 with two methods
    // shows the first method's QR, but no chip is drawn as selected, because InvoiceScreen
    // compares chip indices with selectedIndex directly.
    val selectedMethod = methods.getOrNull(selectedIndex) ?: methods.firstOrNull()
    val payload = selectedMethod?.qrPayload.orEmpty()
    // Keyed on the payload, so the 448x448 bitmap is rebuilt only when the selected method's
    // payload text changes, not on every recomposition.
    val qrCode =
        remember(payload) {
            if (payload.isBlank()) {
                null
            } else {
                try {
                    // Error correction level H keeps the code readable with its centre covered by
                    // the spinner, and a margin of 0 makes the code fill the bitmap edge to edge.
                    val hints =
                        hashMapOf(
                            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                            EncodeHintType.CHARACTER_SET to "UTF-8",
                            EncodeHintType.MARGIN to 0,
                        )
                    // With margin 0 the encoder scales the modules up to the requested 448 pixels
                    // when the code is smaller. The loops below read only the first 448 columns
                    // and rows of the matrix.
                    val matrix =
                        QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 448, 448, hints)
                    Bitmap.createBitmap(448, 448, Bitmap.Config.RGB_565).apply {
                        for (x in 0 until 448) {
                            for (y in 0 until 448) {
                                // BitMatrix is indexed by column then row, which matches
                                // setPixel(x, y). Set modules become black and unset ones white.
                                setPixel(x, y, if (matrix[x, y]) AndroidColor.BLACK else AndroidColor.WHITE)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any encoding failure, such as a payload too long for a QR code at level H,
                    // leaves qrCode null, and the invoice then shows no image.
                    null
                }
            }
        }
    // Either the live status passed in or the status stored on the payment response can mark the
    // invoice as expired. Both "expired" and "invalid" count, and either one shows the regenerate
    // button.
    val invoiceExpired = status == "expired" || status == "invalid" || payment.status == "expired" || payment.status == "invalid"
    // Prefers the selected method's own amount and falls back to the invoice-level BTC amount. An
    // empty result makes the title read "BTC Invoice" and hides the Total Bitcoin row.
    val selectedAmount = selectedMethod?.amount?.takeIf { it.isNotBlank() } ?: payment.amountBtc.orEmpty()
    // The template puts a literal dollar sign in front of the value, so amountFiat "12.50" becomes
    // "$12.50". A null value gives an empty string, which hides the USD row.
    val selectedFiat = payment.amountFiat?.let { "${'$'}$it" }.orEmpty()
    val orderNumberLabel = normalizeOrderNumber(payment.orderNumber)
    // When a method has no display text, the raw QR payload is shown under the code instead.
    val displayText =
        selectedMethod
            ?.displayText
            ?.takeIf { it.isNotBlank() }
            ?: payload
    val accentColor = Color(0xFF51B13F)
    val mutedColor = Color(0xFF9FB2C3)
    val borderColor = Color(0xFF33404C)
    val bitcoinColor = Color(0xFFF7931A)

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFF0B1117),
    ) {
        // A new InvoiceScreen holder is built on each recomposition. The trailing () calls its
        // composable invoke operator, which emits the layout here.
        InvoiceScreen(
            title = if (selectedAmount.isNotBlank()) "$selectedAmount BTC" else "BTC Invoice",
            btcAmount = selectedAmount,
            usdAmount = selectedFiat,
            orderNumber = orderNumberLabel,
            email = email,
            accountNumber = accountNumber,
            status = status,
            methods = methods,
            selectedIndex = selectedIndex,
            selectedColor = accentColor,
            borderColor = borderColor,
            onMethodSelected = onSelectMethod,
            statusColor = mutedColor,
            selectedMethod = selectedMethod,
            description = displayText,
            expired = invoiceExpired,
            onGenerateInvoice = onRegenerate,
            onClose = onClose,
            qrCode = qrCode,
            progressColor = bitcoinColor,
        )()
    }
}

/**
 * Draws a rounded card at full width and stacks the caller's content in a Column, so callers can
 * use ColumnScope modifiers inside it.
 */
@Composable
private fun ScreenContentLambda(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color(0xFF1F2121),
    ) {
        Column {
            content()
        }
    }
}

/**
 * Draws the invoice as a dimmed full-screen overlay. It emits nothing unless a payment is open and
 * a payment response is present.
 */
@Composable
fun PaymentContent(
    state: ItaliaUiState,
    onSelectPaymentMethod: (Int) -> Unit,
    onRegenerateInvoice: () -> Unit,
    onClosePayment: () -> Unit,
) {
    if (!state.isPaymentOpen) return
    val payment = state.payment ?: return
    // The handler is registered only after both early returns, so the back key closes the invoice
    // only while the overlay is actually shown.
    BackHandler(onBack = onClosePayment)
    val orderNumberLabel = normalizeOrderNumber(payment.orderNumber)
    val scrollState = rememberScrollState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 74% of the width, capped at 980dp, and at most 620dp of height. Taller
        // content scrolls within the inner Column.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.74f)
                .widthIn(max = 980.dp)
                .heightIn(max = 620.dp)
                .background(Color(0xFF121922), RoundedCornerShape(16.dp))
                .padding(horizontal = 8.dp, vertical = 8.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
                    .padding(vertical = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The heading shows the order number only when normalizeOrderNumber accepted it.
                // Otherwise a larger bare brand title is shown.
                Text(
                    text = if (orderNumberLabel == null) "Acme" else "Acme Order Number: $orderNumberLabel",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = if (orderNumberLabel == null) 23.sp else 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(22.dp))
                PaymentInvoice(
                    payment = payment,
                    accountNumber = state.accountNumber,
                    email = state.email,
                    selectedIndex = state.selectedPaymentMethodIndex,
                    status = state.paymentStatus,
                    onSelectMethod = onSelectPaymentMethod,
                    onRegenerate = onRegenerateInvoice,
                    onClose = onClosePayment,
                    modifier = Modifier.fillMaxWidth(0.9f),
                )
                Spacer(Modifier.height(14.dp))
                // Drag-handle style bar under the invoice
                Box(
                    modifier = Modifier
                        .width(44.dp)
                        .height(5.dp)
                        .background(Color.White.copy(alpha = 0.35f), RoundedCornerShape(3.dp)),
                )
            }
        }
    }
}

/**
 * Chooses one of three layouts from the state: a spinner while loading, an error card with retry
 * when no quote was fetched, or the full plan controls. An error alongside an existing quote falls
 * through to the controls.
 */
@Composable
fun PlanControls(
    state: ItaliaUiState,
    focusRequester: FocusRequester? = null,
    onMinusDuration: () -> Unit,
    onPlusDuration: () -> Unit,
    onMinusDevices: () -> Unit,
    onPlusDevices: () -> Unit,
    onPayNow: () -> Unit,
    onRetryQuote: () -> Unit,
    onRetryPayment: () -> Unit,
) {
    if (state.isLoading) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 48.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = Color(0xFF00A8E1))
        }
    } else if (state.error != null && state.quote == null) {
        ScreenContentLambda(modifier = Modifier.padding(bottom = 16.dp)) {
            Text(text = state.error.orEmpty(), color = Color.White)
            ActionButton(onClick = onRetryQuote, text = "Retry")
        }
    } else {
        val quote = state.quote
        // The server's label wins; otherwise the label is built from the local device count, for
        // example 3 gives "3 devices".
        val devicesLabel = quote?.selected?.devicesLabel ?: "${state.devices} devices"
        // Keep only the date part of the expiry label
        val expiryLabel =
            quote?.currentExpiryLabel
                ?.let { it.substringBefore(" at ", it).trim() }
                ?.takeIf { it.isNotEmpty() }
        ScreenContentLambda(modifier = Modifier.padding(bottom = 16.dp)) {
            SectionHeader(
                title = devicesLabel,
                subtitle = expiryLabel.orEmpty(),
            )
        }
        Spacer(Modifier.height(16.dp))
        ScreenContentLambda {
            QuantityRow(
                icon = Icons.Filled.DateRange,
                title = if (state.durationDays == 30) "1 month" else "${state.durationDays} days",
                subtitle = quote?.currentExpiryLabel.orEmpty(),
                onMinus = onMinusDuration,
                onPlus = onPlusDuration,
            )
            QuantityRow(
                icon = Icons.Filled.Person,
                title = if (state.devices == 1) "1 Account" else "${state.devices} Accounts",
                subtitle = quote?.selected?.devicesLabel ?: "${state.devices} devices",
                onMinus = onMinusDevices,
                onPlus = onPlusDevices,
            )
        }
        Spacer(Modifier.height(16.dp))
        ScreenContentLambda {
            SectionHeader(
                title = "Total",
                subtitle = "$%.2f".format(state.totalPrice),
            )
        }
        Spacer(Modifier.height(16.dp))
        // Creating a payment takes precedence over updating when both flags are set. The click
        // handler stays attached whichever label is shown.
        ActionButton(
            onClick = onPayNow,
            text = when {
                state.isCreatingPayment -> "One moment..."
                state.isUpdating -> "Updating..."
                else -> "Renew Now"
            },
            icon = Icons.Filled.Refresh,
            focusRequester = focusRequester,
        )
        // A payment error appears under the button with its own retry, which calls createPayment
        // again.
        state.paymentError?.let {
            Spacer(Modifier.height(16.dp))
            ScreenContentLambda {
                Text(text = it, color = Color.White)
                ActionButton(onClick = onRetryPayment, text = "Retry")
            }
        }
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Screen entry point. It collects the view model state only while the lifecycle is at least
 * started and stacks the plan column, the invoice overlay and the footer in one Box.
 */
@Composable
fun PaymentScreen(
    onBack: () -> Unit,
    viewModel: ItaliaViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF161717)),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF161717),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                    TitleText(title = "Payment")
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // This spinner covers the first load before any quote exists. A reload with a
                // quote goes to PlanControls, which shows its own spinner while isLoading is set.
                if (state.isLoading && state.quote == null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 48.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = Color(0xFF00A8E1))
                    }
                } else {
                    PlanControls(
                        state = state,
                        onMinusDuration = { viewModel.minusDuration() },
                        onPlusDuration = { viewModel.plusDuration() },
                        onMinusDevices = { viewModel.minusDevices() },
                        onPlusDevices = { viewModel.plusDevices() },
                        onPayNow = viewModel::createPayment,
                        onRetryQuote = viewModel::refresh,
                        onRetryPayment = viewModel::createPayment,
                    )
                }
            }
        }
        // Declared after the Column, so the overlay draws above the plan controls. The footer
        // comes last and draws above both.
        PaymentContent(
            state = state,
            onSelectPaymentMethod = viewModel::selectPaymentMethod,
            onRegenerateInvoice = viewModel::regenerateExpiredInvoice,
            onClosePayment = viewModel::closePayment,
        )
        DeviceCodeFooter()
    }
}

/**
 * Shows a label and its value at opposite ends of a row. A blank subtitle hides the whole row,
 * title included, which callers rely on to drop empty fields.
 */
@Composable
private fun SectionHeader(
    title: String,
    subtitle: String,
) {
    if (subtitle.isBlank()) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = title,
            color = Color(0xFF9FB2C3),
            fontSize = 13.sp,
        )
        Text(
            text = subtitle,
            color = Color.White,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
internal fun TitleText(title: String) {
    Text(
        text = title,
        color = AccentColor,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Weight on the middle column pushes the minus and plus buttons to the right edge. Both buttons
 * only forward their clicks.
 */
@Composable
internal fun QuantityRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onMinus: () -> Unit,
    onPlus: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            tint = AccentColor,
        )
        Spacer(Modifier.size(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = TextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = subtitle,
                color = TextColor.copy(alpha = 0.75f),
                fontSize = 15.sp,
            )
        }
        ActionButton(onClick = onMinus, text = "-")
        Spacer(Modifier.width(8.dp))
        ActionButton(onClick = onPlus, text = "+")
    }
}

// Accepts "BP-123456-ABCD" as is and rewrites "BP123456abcd" into that form; anything else yields null.
private fun normalizeOrderNumber(raw: String?): String? {
    // Whitespace around the value is trimmed before matching. A null or blank input returns null,
    // and the order number is then left out of the headings.
    val trimmed = raw?.trim().orEmpty()
    if (trimmed.isEmpty()) {
        return null
    }
    // Already in the canonical form with an uppercase suffix. A lowercase dashed form such as
    // "BP-123456-abcd" matches neither pattern and yields null.
    if (Pattern.compile("^BP-\\d{6}-[A-Z]{4}\$").matcher(trimmed).matches()) {
        return trimmed
    }
    val matcher = Pattern.compile("^BP(\\d{6})([A-Za-z]{4})\$").matcher(trimmed)
    if (!matcher.matches()) {
        return null
    }
    // Traced example: " BP123456abcd " is trimmed, then groups "123456" and "abcd" become
    // "BP-123456-ABCD". Locale.ROOT keeps the uppercasing the same on every device locale.
    return "BP-${matcher.group(1)}-${matcher.group(2).uppercase(Locale.ROOT)}"
}

/**
 * Immutable holder of every value the invoice needs. Its invoke operator draws them, so
 * PaymentInvoice can compute all derived values first and then render in one call.
 */
class InvoiceScreen(
    val title: String,
    val btcAmount: String,
    val usdAmount: String,
    val orderNumber: String?,
    val email: String?,
    val accountNumber: String?,
    val status: String?,
    val methods: List<ItaliaPaymentMethod>,
    val selectedIndex: Int,
    val selectedColor: Color,
    val borderColor: Color,
    val onMethodSelected: (Int) -> Unit,
    val statusColor: Color,
    val selectedMethod: ItaliaPaymentMethod?,
    val description: String,
    val expired: Boolean,
    val onGenerateInvoice: () -> Unit,
    val onClose: () -> Unit,
    val qrCode: Bitmap?,
    val progressColor: Color,
) {

    /**
     * Lays out two equally weighted columns: details and method chips on the left, and the QR
     * code, labels and actions on the right.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Left column: invoice details and payment method selection
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))

                // Passing an empty string for a blank amount relies on SectionHeader's early
                // return to hide the row.
                SectionHeader("Total Bitcoin", if (btcAmount.isNotBlank()) "$btcAmount BTC" else "")
                if (usdAmount.isNotBlank()) {
                    SectionHeader("Total USD $", usdAmount)
                }

                // The order number is already normalized, so null here means missing or rejected.
                // Email and account rows also need non-blank text.
                if (orderNumber != null) SectionHeader("Order Number", orderNumber)
                if (!email.isNullOrBlank()) SectionHeader("Email", email)
                if (!accountNumber.isNullOrBlank()) SectionHeader("Account Number", accountNumber)

                Spacer(Modifier.height(18.dp))

                Text("Pay with", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each chip reports only its position. The parent decides what selection
                    // results, and the chip is drawn as selected only when its position equals
                    // selectedIndex.
                    methods.forEachIndexed { index, method ->
                        val selected = index == selectedIndex
                        Surface(
                            onClick = { onMethodSelected(index) },
                            modifier = Modifier.border(
                                1.dp,
                                if (selected) selectedColor else borderColor,
                                RoundedCornerShape(22.dp),
                            ),
                            shape = RoundedCornerShape(22.dp),
                            color = if (selected) selectedColor else Color.Transparent,
                        ) {
                            PaymentMethodItem(method, selected, selectedColor)()
                        }
                    }
                }

                if (!status.isNullOrBlank()) {
                    Spacer(Modifier.height(14.dp))
                    Text("Status: $status", color = statusColor, fontSize = 13.sp)
                }
            }

            // Right column: QR code, selected method and actions
            Column(modifier = Modifier.weight(1f)) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The QR code is drawn only when encoding succeeded. The spinner below is
                    // always stacked in the Box centre, over the QR code when there is one.
                    if (qrCode != null) {
                        Image(
                            bitmap = qrCode.asImageBitmap(),
                            contentDescription = "BTCPay QR",
                            modifier = Modifier
                                .size(300.dp)
                                .background(Color.White, RoundedCornerShape(4.dp))
                                .padding(8.dp),
                        )
                    }

                    Surface(
                        modifier = Modifier.size(52.dp),
                        shape = RoundedCornerShape(26.dp),
                        color = progressColor,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(14.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    }
                }

                Spacer(Modifier.height(10.dp))

                // An empty label hides the method name and its spacer.
                val methodLabel = selectedMethod?.label?.uppercase().orEmpty()
                if (methodLabel.isNotBlank()) {
                    Text(
                        methodLabel,
                        modifier = Modifier.fillMaxWidth(),
                        color = statusColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(6.dp))
                }
                // At most two lines are shown, so a long payload used as the description is cut
                // off.
                if (description.isNotBlank()) {
                    Text(
                        description,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp,
                        maxLines = 2,
                    )
                }

                // When the invoice has expired, a notice and a regenerate button appear above
                // Close.
                if (expired) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "This invoice has expired. Generate a new invoice to continue.",
                        modifier = Modifier.fillMaxWidth(),
                        color = NoticeColor.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(10.dp))
                    ActionButton(onClick = onGenerateInvoice, label = "Generate New Invoice")
                }

                Spacer(Modifier.height(10.dp))
                ActionButton(onClick = onClose, label = "Close")
            }
        }
    }
}
