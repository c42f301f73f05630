/*
 * Stacks a card's layers in one Box: a cropped RemoteImage filling it, a ResumeProgressBar, an
 * optional subtitle badge at the top end, a bottom bar with the cleaned channel label and number,
 * and a FavoriteButton only while highlighted. Each child in the Box draws over the ones before
 * it, so the order of the calls is the order of the layers from bottom to top.
 */
package app.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.image.CronetImageLoader
import app.player.ui.FavoriteButton
import app.player.ui.ResumeProgressBar as ProgressIndicator
import app.player.ui.VodCardProgress
import image.RemoteImage

/** Card content: full-size image with progress, optional subtitle badge and a bottom title bar. */
@Composable
fun ColumnScope.WatchedItemCardContent(
  title: String,
  channelName: String,
  image: CronetImageLoader,
  progressColors: VodCardProgress,
  showProgress: Boolean,
  subtitle: String?,
  progress: Dp,
  highlighted: Boolean,
  loadingState: MutableState<Boolean>,
  channelNumber: String?
) {
  Box(modifier = Modifier.fillMaxSize()) {
    RemoteImage(title, channelName, Modifier.fillMaxSize(), image, ContentScale.Crop, null, null, 0L)
    // Reading loadingState.value during composition makes this card recompose whenever that state
    // changes.
    ProgressIndicator(loadingState.value, progressColors, showProgress)
    subtitle?.let {
      // When highlighted, the badge's top padding grows from 6dp to 28dp; a null subtitle omits
      // the badge entirely.
      Surface(
        modifier = Modifier.align(Alignment.TopEnd).padding(top = if (highlighted) 28.dp else 6.dp, end = 6.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color.Black.copy(alpha = 0.85f),
        content = { Text(text = it) }
      )
    }
    // A progress above 0dp lifts the bar to progress plus 4dp, so 3dp gives 7dp of bottom padding;
    // otherwise the bottom padding is 6dp.
    Surface(
      modifier = Modifier
        .align(Alignment.BottomStart)
        .padding(start = 6.dp, end = 6.dp, bottom = if (progress > 0.dp) progress + 4.dp else 6.dp)
        .fillMaxWidth(),
      shape = RoundedCornerShape(12.dp),
      color = Color.Black.copy(alpha = 0.85f),
      content = { ChannelInfoContent(channelName, channelNumber) }
    )
    // The FavoriteButton is the last child, so it draws above the image, the badge and the bar.
    if (highlighted) {
      FavoriteButton()
    }
  }
}
