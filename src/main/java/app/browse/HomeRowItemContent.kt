/*
 * Renders one of four text-only pieces of row content for the given string, chosen by an integer
 * variant: an inset label, a ChannelChip, a centred three-line empty-state card or a section
 * title. The Any argument passed to invoke is never read, so one instance can serve any scope.
 */
package app.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ralravik.ChannelChip
import app.ralravik.SportTitle as SectionTitle

/**
 * Text-only row and card content; [translucentTeamLogoBubble] picks the variant.
 */
class HomeRowItemContent(private val contentDescriptionText: String, private val translucentTeamLogoBubble: Int) : @Composable (Any) -> Unit {
    @Composable
    override fun invoke(LazyRow: Any) {
        when (translucentTeamLogoBubble) {
            // The label is inset 24 dp from the start and 16 dp from the top, in colorBadge at 14
            // sp.
            0 -> Text(contentDescriptionText, Modifier.padding(start = 24.dp, top = 16.dp), colorBadge, 14.sp)
            1 -> ChannelChip(contentDescriptionText)
            // The card fills its parent and centres its text both vertically and horizontally,
            // keeping 14 dp free on either side.
            2 -> Column(Modifier.fillMaxHeight().fillMaxWidth().padding(horizontal = 14.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No more", Modifier.fillMaxWidth(), Color.White.copy(alpha = 0.65f), 12.sp, textAlign = TextAlign.Center, maxLines = 1)
                // The given text sits between the two dimmer fixed lines in bold white and may
                // wrap to two lines before it is ellipsized, while the fixed lines stay on one
                // line each.
                Text(contentDescriptionText, Modifier.fillMaxWidth(), Color.White, 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 16.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                Text("events right now", Modifier.fillMaxWidth(), Color.White.copy(alpha = 0.65f), 12.sp, textAlign = TextAlign.Center, maxLines = 1)
            }
            else -> SectionTitle(contentDescriptionText)
        }
    }
}
