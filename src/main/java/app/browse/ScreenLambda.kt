/*
 * Each function captures its arguments and returns either a @Composable () -> Unit for a caller to
 * place in its layout or a plain callback to invoke later. The composable ones render a card
 * caption, a chip's text, a QR bitmap, a padded column and a header with a back button, and
 * nothing runs until the returned lambda is called. The two library actions launch
 * saveMovieToLibrary in the view model's viewModelScope and hand it onResolved. The call therefore
 * returns at once, and the save is cancelled if that scope ends first.
 */
package app.browse

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import app.components.ActionButton
import app.content.InfoChipData
import app.details.whiteColor
import app.favorites.FavoriteKind
import app.moviedetail.MovieDetailViewModel
import app.seriesdetail.SeriesDetailViewModel
import app.theme.headerTextColor
import collect.ButtonText
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.VodMovie
import kotlinx.coroutines.launch

// Card caption: cleaned title with optional year in parentheses, then the kind on one line.
internal fun cardLabelContent(item: CardItem): @Composable () -> Unit = {
  Column(Modifier.padding(horizontal = 6.dp, vertical = 3.dp)) {
    val label = buildString {
      // Runs of whitespace left after cleaning collapse to single spaces and the ends are trimmed,
      // so "A  \n B " gives "A B"; with year 1999 the label is "A B (1999)".
      append(TitleFormatter.clean(item.title, "").replace(Regex("\\s+"), " ").trim())
      val year = item.year
      if (year != null) {
        append(" (" + year + ")")
      }
    }
    Text(text = label, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Normal, lineHeight = 12.sp)
    val kindLabel = item.kind
    // The kind line appears only when kind is non-null and is cut to one line with an ellipsis,
    // while the title line above has no line limit.
    if (kindLabel != null) {
      Text(text = kindLabel, color = Color.White, fontSize = 9.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
  }
}

internal fun buttonTextContent(modifier: Modifier): @Composable () -> Unit = {
  ButtonText(modifier)
}

/**
 * Accent chips are drawn bold, all others in normal weight.
 */
internal fun infoChipContent(chip: InfoChipData): @Composable () -> Unit = {
  Text(
    text = chip.text,
    modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
    color = whiteColor,
    fontSize = 12.sp,
    fontWeight = if (chip.accent) FontWeight.Bold else FontWeight.Normal,
  )
}

/**
 * Padding is applied after the 180dp size, so the bitmap is drawn inside 164dp.
 */
internal fun supportQrContent(bitmap: Bitmap): @Composable () -> Unit = {
  Image(
    bitmap = bitmap.asImageBitmap(),
    contentDescription = "QR Code for support",
    modifier = Modifier.size(180.dp).padding(8.dp),
  )
}

/**
 * The content runs with ColumnScope as receiver, so it can use column-only modifiers such as
 * weight.
 */
internal fun paddedColumnContent(content: @Composable ColumnScope.() -> Unit): @Composable () -> Unit = {
  Column(Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
    content()
  }
}

internal fun renewHeaderContent(onBack: () -> Unit): @Composable () -> Unit = {
  Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
    ActionButton(
      onClick = onBack,
      label = "Back",
      icon = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
      iconOnly = true,
    )
    Spacer(Modifier.width(8.dp))
    Text(text = "Renew", color = headerTextColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
  }
}

/**
 * launch returns at once; any outcome reaches the caller only through what saveMovieToLibrary does
 * with onResolved.
 */
internal fun movieLibraryAction(viewModel: MovieDetailViewModel): (VodMovie, (Boolean) -> Unit) -> Unit =
  { movie, onResolved ->
    viewModel.viewModelScope.launch { viewModel.saveMovieToLibrary(movie, onResolved) }
  }

// List item key built from the favorite kind, the channel's stream id and its position.
internal fun channelItemKey(kind: FavoriteKind): (Int, LiveChannel) -> Any = { index, channel ->
  kind.name + "_" + channel.streamId + "_" + index
}

/**
 * This works the same way as the movie action but targets SeriesDetailViewModel, and it still
 * takes a VodMovie.
 */
internal fun seriesLibraryAction(viewModel: SeriesDetailViewModel): (VodMovie, (Boolean) -> Unit) -> Unit =
  { movie, onResolved ->
    viewModel.viewModelScope.launch { viewModel.saveMovieToLibrary(movie, onResolved) }
  }
