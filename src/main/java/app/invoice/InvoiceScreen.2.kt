package app.invoice

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.player.ui.ActionButtons
import app.theme.NoticeColor
import com.drareza.data.api.ItaliaPaymentMethod

/**
 * Holds every value the screen shows as plain constructor parameters. Selection lives with the
 * caller: the screen reads selectedIndex and reports taps through onMethodSelected, and never
 * changes its own state.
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

                // The Bitcoin row is always drawn, with an empty value when btcAmount is blank.
                // The USD row below is left out entirely when blank.
                SectionHeader("Total Bitcoin", if (btcAmount.isNotBlank()) "$btcAmount BTC" else "")
                if (usdAmount.isNotBlank()) {
                    SectionHeader("Total USD $", usdAmount)
                }

                // orderNumber is only null-checked, so a blank order number still shows its row.
                // Email and account rows are also hidden when blank.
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
                    // Chips keep the order of methods. If selectedIndex matches no index (for
                    // example -1), no chip is highlighted.
                    methods.forEachIndexed { index, method ->
                        val selected = index == selectedIndex
                        // The selected chip uses selectedColor for both border and fill.
                        // PaymentMethodItem turns its text white for that case.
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
                            // A new PaymentMethodItem is built on every recomposition and invoked
                            // at once with ().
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
                // The Box stacks the spinner centred over the QR image. The spinner is drawn
                // whether or not qrCode is present.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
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

                    // A 26dp corner radius on a 52dp square makes the spinner backdrop a circle.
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

                // A null selectedMethod or a blank label yields an empty string, which hides both
                // the label and its spacer.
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
                if (description.isNotBlank()) {
                    // Long descriptions are cut at two lines.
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

                // The regenerate action is offered only while expired. Close is always shown.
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
                    ActionButtons.ActionButton(onClick = onGenerateInvoice, label = "Generate New Invoice")
                }

                Spacer(Modifier.height(10.dp))
                ActionButtons.ActionButton(onClick = onClose, label = "Close")
            }
        }
    }
}
