/*
 * Draws watch-progress and favorite cues as overlays inside a card's BoxScope. ResumeProgressBar
 * sorts progress into three cases: none, in progress, or finished at 93% or more, or when marked
 * completed. It draws a bottom bar and a top-start badge for the in-progress and finished cases.
 * progressBarHeight repeats the same sorting to pick an animated bar height, so the two thresholds
 * must stay in step. FavoriteButton is an independent top-end badge.
 */
package app.player.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fill color of the progress bar.
 */
private val progressTintColor = Color(0xFFE50914)

/**
 * Background of the finished badge.
 */
private val watchedBadgeColor = Color(0xFF4CAF50)

/**
 * Background of the favorite badge.
 */
private val favoriteRowColor = Color(0xFFE91E63)

/**
 * Resume progress cue for a card:
 * - In progress (below 93%): bar along the bottom edge filled to the watched fraction, plus a
 * "NN% · T min left" pill in the top-start corner.
 * - Finished (completed or at least 93%): full bar plus a "Watched" badge in the top-start corner.
 * - No progress: nothing is drawn.
 */
@Composable
internal fun BoxScope.ResumeProgressBar(
  focused: Boolean,
  progress: VodCardProgress?,
  isCompleted: Boolean,
  watchedLabel: String? = null,
  badgeFontSize: TextUnit = 9.sp,
  badgePadding: Dp = 6.dp,
) {
  // A null progress counts as 0, so with isCompleted false nothing is drawn.
  val fraction = progress?.fraction() ?: 0f
  // Examples: fraction 0.5 means in progress; 0.95 means finished; 0 with isCompleted false means
  // neither case, so nothing renders.
  val isFinished = isCompleted || (fraction >= 0.93f)
  val hasProgress = !isFinished && fraction > 0f && fraction < 0.93f

  // The height is animated separately, so the bar eases between 0, 6 and 10 dp as focus or
  // progress changes.
  val barHeight = progressBarHeight(focused, progress, isCompleted)
  // Finished cards always show a full bar even if the stored fraction is lower.
  val effectiveFraction =
    when {
        isFinished -> 1f
        fraction <= 0f -> 0f
        fraction >= 0.93f -> 1f
        else -> fraction
      }

  // Helper labels
  val percentAndTime =
    if (hasProgress && progress != null) {
      // The percent is clamped to 1..92 so the pill never reads 0% or a finished-looking value,
      // e.g. 0.004 → 0 → 1, 0.929 → 92.
      val pct = (fraction * 100f).toInt().coerceIn(1, 92)
      // Integer division floors, e.g. duration 3,600,000 ms and position 1,000,000 ms leave
      // 2,600,000 / 60,000 = 43 min.
      val remainingMinutes = ((progress.durationMs - progress.positionMs) / 60_000L).toInt()

      // Any remainder below 1, negative included, prints as 1 min.
      val minutesForText = if (remainingMinutes < 1) 1 else remainingMinutes
      val str = buildString {
        append(pct)
        append("% \u00b7 ")
        append(minutesForText)
        append(" min left")
      }
      str
    } else {
      null
    }

  // A translucent white track spans the full width, and the red fill inside it is sized by
  // effectiveFraction.
  if (hasProgress || isFinished) {
    Box(
      modifier =
        Modifier.align(Alignment.BottomStart)
          .fillMaxWidth()
          .height(barHeight)
          .background(Color.White.copy(alpha = 0.3f))
    ) {
      Box(
        modifier =
          Modifier.fillMaxHeight()
            .fillMaxWidth(effectiveFraction)
            .background(progressTintColor)
      )
    }
  }

  // The in-progress pill takes priority; the two badges never show together.
  if (hasProgress && percentAndTime != null) {
    Surface(
      modifier = Modifier.align(Alignment.TopStart).padding(badgePadding),
      shape = RoundedCornerShape(12.dp),
      color = Color.Black.copy(alpha = 0.85f),
    ) {
      WatchedBadgeContent(badgeFontSize, WatchedBadgeMode.Short, percentAndTime).invoke()
    }
  } else if (isFinished) {
    Surface(
      modifier = Modifier.align(Alignment.TopStart).padding(badgePadding),
      shape = RoundedCornerShape(12.dp),
      color = watchedBadgeColor,
    ) {
      // watchedLabel may be null, in which case the badge reads just "Watched".
      WatchedBadgeContent(badgeFontSize, WatchedBadgeMode.Long, watchedLabel).invoke()
    }
  }
}

/** Animated bar height: taller while focused, collapsed when there is no progress. */
@Composable
internal fun progressBarHeight(
  focused: Boolean,
  progress: VodCardProgress?,
  isCompleted: Boolean
): Dp {
  // Same thresholds as ResumeProgressBar; changing one without the other would size a bar that is
  // not drawn, or draw one at 0 dp.
  val fraction = progress?.fraction() ?: 0f
  val isFinished = isCompleted || fraction >= 0.93f
  val hasProgress = !isFinished && fraction > 0f && fraction < 0.93f
  return animateDpAsState(
    targetValue =
      when {
        // Focused cards with a bar get 10 dp, unfocused ones 6 dp, and no progress collapses to 0
        // dp, each over 150 ms.
        focused && (isFinished || hasProgress) -> 10.dp
        !isFinished && !hasProgress -> 0.dp
        else -> 6.dp
      },
    animationSpec = tween(150),
    label = "vodProgressBarHeight"
  ).value
}

/**
 * Small favorite badge in the top-end corner of a card.
 */
@Composable
internal fun BoxScope.FavoriteButton() {
  // A 20 dp box clipped with a 10 dp corner radius forms a circle; the inner 3 dp padding leaves a
  // 14 dp icon.
  Box(
    modifier =
      Modifier.align(Alignment.TopEnd)
        .padding(6.dp)
        .size(20.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(favoriteRowColor)
        .padding(3.dp)
  ) {
    Icon(
      imageVector =
        Icons.Filled.Favorite,
      contentDescription = "Favorite",
      modifier = Modifier.fillMaxSize(),
      tint = Color.White
    )
  }
}
