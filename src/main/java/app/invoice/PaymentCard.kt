/*
 * Draws one of two card bodies inside a caller's Column, chosen by the integer variant: a
 * payment-failure message with a retry button, or a two-step activation panel that shows a code
 * and a cancel button. Both branches share the same two fields. In the failure branch, text is the
 * detail line and onAction backs Try Again. In the activation branch, text is the raw code and
 * onAction backs Cancel. invoke is an extension on ColumnScope, so it can only be called with a
 * Column scope as receiver.
 */
package app.invoice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.activation.ActivationAccent
import app.activation.ActivationCodeBackground
import app.activation.ActivationMuted
import app.activation.ActivationStep
import app.activation.formatCode
import app.config.ConfigStore
import app.player.ui.ActionButtons
import app.theme.CardTextColor

/**
 * Nothing is checked at construction. Since variant is compared only against 0, values such as 1,
 * -1 or 7 all select the activation branch.
 */
class PaymentCard(
    val text: String,
    val onAction: () -> Unit,
    val variant: Int,
) {

    // Variant 0 shows a payment error with a retry action; any other variant shows the activation code steps.
    @Composable
    fun ColumnScope.invoke() {
        when (variant) {
            0 -> {
                Text(
                    "Can't take payment right now.",
                    color = CardTextColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                // In this branch text is the detail under the fixed heading, drawn at 75% of the
                // card text color's opacity.
                Text(
                    text = text,
                    color = CardTextColor.copy(alpha = 0.75f),
                    fontSize = 15.sp,
                )
                Spacer(Modifier.height(14.dp))
                // The card takes no retry step itself; a tap just calls the caller's onAction.
                ActionButtons.ActionButton(
                    onClick = onAction,
                    label = "Try Again",
                )
            }
            else -> {
                // Unlike variant 0, this branch nests its own full-width Column with 32 dp padding
                // instead of placing items directly in the caller's scope.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                ) {
                    // The step 1 URL is read from ConfigStore.current each time this composes.
                    ActivationStep(1, "On your phone, go to:", ConfigStore.current.activation.url)
                    Spacer(Modifier.height(20.dp))
                    ActivationStep(2, "Enter this code:")
                    Spacer(Modifier.height(12.dp))

                    // With an empty code the box is skipped, but both step labels and the Cancel
                    // button still render.
                    if (text.isNotEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(ActivationCodeBackground)
                                .padding(vertical = 16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The raw text is passed through formatCode before display, with 4 sp
                            // letter spacing between the characters.
                            Text(
                                formatCode(text),
                                color = ActivationAccent,
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 4.sp,
                            )
                        }
                    }

                    Spacer(Modifier.height(24.dp))
                    // Cancel reuses onAction, so its effect is whatever callback the caller
                    // supplied.
                    Button(
                        onClick = onAction,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ActivationAccent),
                    ) {
                        Text("Cancel")
                    }
                    Spacer(Modifier.height(12.dp))
                    Text("", color = ActivationMuted, fontSize = 12.sp)
                }
            }
        }
    }
}
