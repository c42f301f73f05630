/*
 * Draws one text label in a row, using one of two layouts chosen by mode, with icons shown
 * depending on selected. Mode 0 lets the label fill the remaining width over up to two lines, and
 * it adds an icon after an 8dp gap only when selected is true. Any other mode draws a compact
 * single-line row with a leading icon, plus a trailing icon only when selected is false.
 */
package app.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only mode 0 is tested; every other value gets the compact layout.
 */
class ChannelLabelContent(
    @JvmField val label: String,
    @JvmField val selected: Boolean,
    @JvmField val mode: Int,
) {

    @Composable
    operator fun invoke() {
        when (mode) {
            0 -> {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = W.b_2.p,
                ) {
                    // weight(1f) gives the text whatever width is left after the icon, so a long
                    // label wraps to two lines and then ends in an ellipsis instead of pushing the
                    // icon out of the row.
                    Text(
                        text = label,
                        modifier = Modifier.weight(1f),
                        color = d0.u_2.e,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // The spacer and icon appear together, so an unselected row has no trailing
                    // gap.
                    if (selected) {
                        Spacer(Modifier.width(8.dp))
                        Icon(
                            n0.c_2.v(),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = d0.u_2.e,
                        )
                    }
                }
            }
            else -> {
                // Padding here is 6dp vertically against 10dp in mode 0, and the 4dp spacing
                // separates the icons from the text.
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = W.b_2.p,
                ) {
                    Icon(
                        N3.H_2.P(),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = d0.u_2.e,
                    )
                    // The text has no weight here, so it takes only its own width within the row,
                    // cut to one line with an ellipsis.
                    Text(
                        text = label,
                        color = d0.u_2.e,
                        fontSize = 12.sp,
                        fontWeight = J0.k_2.j,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The trailing icon shows only for unselected labels, the reverse of mode 0's
                    // rule.
                    if (!selected) {
                        Icon(
                            a.a_2.A(),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = d0.u_2.e.copy(alpha = 0.85f),
                        )
                    }
                }
            }
        }
    }
}
