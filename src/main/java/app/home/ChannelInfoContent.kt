/*
 * Builds a channel label and lays it out two ways: a single white caption with the cleaned name
 * and an optional number, or a row of two equal-width InfoField entries with fallbacks for blank
 * values.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.InfoField
import java.util.regex.Pattern

/** Cleaned-up name with the optional channel number in parentheses. */
@Composable
fun ChannelInfoContent(channelName: String, channelNumber: String?) {
  val text =
    buildString {
      // Every seasonEpisodePattern match is removed from the name before the spacing is tidied.
      val cleaned = seasonEpisodePattern.replace(channelName, "")
      // Collapses the whitespace runs left by that removal into single spaces and trims the ends,
      // so "News  HD " becomes "News HD", and a number of "7" gives "News HD (7)"; a null number
      // adds nothing.
      append(Pattern.compile("\\s+").matcher(cleaned).replaceAll(" ").trim())
      channelNumber?.let { append(" ($it)") }
    }
  Text(
    text = text,
    modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
    color = Color.White,
    fontSize = 11.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 13.sp
  )
}

/** Channel name and channel number shown side by side. */
@Composable
fun ChannelDetailsRow(channelName: String, channelNumber: String) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Both fields take weight 1f, so they split evenly the width left after the 24dp spacer; a
    // blank name shows "Unknown" and a blank number "N/A".
    InfoField("Channel", if (channelName.isBlank()) "Unknown" else channelName, Modifier.weight(1f))
    Spacer(Modifier.width(24.dp))
    InfoField("Channel Number", if (channelNumber.isBlank()) "N/A" else channelNumber, Modifier.weight(1f), true)
  }
}
