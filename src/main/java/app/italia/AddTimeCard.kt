package app.italia

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import app.invoice.QuantityRow
import app.invoice.TitleText as InvoiceTitleText

/** The plan chosen on the add-time card: its length in months and its number of TVs. */
data class AddTimeSelection(val months: Int, val devices: Int)

/** A card heading, as the payment screen's. */
@Composable
fun TitleText(text: String) = InvoiceTitleText(text)

/** A row with a label and its value between minus and plus buttons, as the payment screen's plan rows. */
@Composable
fun StepperRow(icon: ImageVector, label: String, value: String, onDecrease: () -> Unit, onIncrease: () -> Unit) =
    QuantityRow(icon, label, value, onDecrease, onIncrease)
