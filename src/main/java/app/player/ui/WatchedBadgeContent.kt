/*
 * Builds the inner content of the card badges drawn by ResumeProgressBar. An instance stores the
 * font size, mode and optional label, and calling it as a composable emits the content. Short mode
 * shows the label as plain white text, such as the percent-and-minutes pill. Long mode shows a
 * check icon followed by bold "Watched" text, with the label appended when given. Both use the
 * same padding, so the two badge shapes match in size.
 */
package app.player.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Built and invoked in one step inside a Surface, so it holds no state between compositions.
 */
internal class WatchedBadgeContent(
  private val fontSize: TextUnit,
  private val mode: WatchedBadgeMode,
  private val label: String?
) {
  @Composable
  operator fun invoke() {
    when (mode) {
        WatchedBadgeMode.Short ->
          Text(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            text = label ?: "",
            color = Color.White,
            fontSize = fontSize
          )
        WatchedBadgeMode.Long ->
          Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
          ) {
            // The icon is decorative, so it has no content description; the text beside it carries
            // the meaning.
            Icon(
              imageVector = Icons.Filled.Check,
              contentDescription = null,
              modifier = Modifier.size(10.dp),
              tint = Color.White
            )
            Spacer(Modifier.width(3.dp))
            Text(
              text = if (label != null) "Watched $label" else "Watched",
              color = Color.White,
              fontSize = fontSize,
              fontWeight = FontWeight.Bold,
              maxLines = 1
            )
          }
      
    }
  }
}

/**
 * Short pairs with the in-progress pill and Long with the finished badge.
 */
internal enum class WatchedBadgeMode {
  Short,
  Long
}
