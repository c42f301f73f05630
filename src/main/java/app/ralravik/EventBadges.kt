package app.ralravik

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Colours and badge labels of the live sports event cards (EventCard).

/** Kickoff line of a card that is neither live nor highlighted. */
val KickoffLabelColor = Color(0xFFB3B3B3)

/** Background of the badge of an event on air now. */
val LiveBadgeColor = Color(0xFFD32F2F)

/** Background of the badge of a highlighted (featured) event. */
val HighlightBadgeColor = Color(0xFF5C3434)

@Composable
fun LiveBadgeLabel() {
    Text(
        text = "LIVE",
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

@Composable
fun HighlightBadgeLabel() {
    Text(
        text = "HIGHLIGHT",
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
