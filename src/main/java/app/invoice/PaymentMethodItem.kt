/*
 * Holds a payment-method label in one of two shapes and draws it when invoked. Which constructor
 * builds the item decides the shape. Each constructor sets variant, and invoke casts payload back
 * to the type that constructor stored. Because both fields are vals assigned only there, variant 0
 * always pairs with an ItaliaPaymentMethod and variant 1 with a String.
 */
package app.invoice

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareza.data.api.ItaliaPaymentMethod

class PaymentMethodItem {
    val variant: Int
    /**
     * The field is typed Any so both constructors can share it. Its real type follows variant.
     */
    val payload: Any
    val selected: Boolean
    val textColor: Color

    constructor(payload: ItaliaPaymentMethod, selected: Boolean, textColor: Color) {
        variant = 0
        this.payload = payload
        this.selected = selected
        this.textColor = textColor
    }

    /**
     * textColor comes first here, unlike in the other constructor.
     */
    constructor(textColor: Color, payload: String, selected: Boolean) {
        variant = 1
        this.payload = payload
        this.selected = selected
        this.textColor = textColor
    }

    // Variant 0 renders a payment method chip label; variant 1 a single-line label.
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                // The cast holds because only the first constructor sets variant to 0.
                val method = payload as ItaliaPaymentMethod
                // When selected, the label turns white and textColor is ignored.
                Text(
                    method.label,
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                    color = if (selected) Color.White else textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            else -> Box(
                modifier = Modifier.padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Selection changes only the font weight here, not the color. A long label is cut
                // to one line with an ellipsis.
                Text(
                    payload as String,
                    color = textColor,
                    fontSize = 12.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
