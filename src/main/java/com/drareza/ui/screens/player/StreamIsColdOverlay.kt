/*
 * Draws the full-screen overlay shown while a stream prepares. defaultPrepareIgniteSub turns a
 * stream type into a subtitle. StreamIsColdOverlay fills a blank name, headline or subtitle with a
 * fallback, shows elapsed seconds as m:ss, and drains a progress bar from full to empty over the
 * first 60 seconds, animating each change over 350 ms. The layers draw in this order: a dark
 * backdrop, a gradient wash, a centred gold rule, then the text column with the bar.
 */
package com.drareza.ui.screens.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

const val PREPARE_STILL_RENDERING_SUB: String = "Still rendering — hang tight"
private val PreparingGold = Color(0xFFC9A46A)
private val PreparingGoldBright = Color(0xFFE8C98A)
private val PreparingSubtext = Color(0xFFB89A6E)

/**
 * Trims and lowercases before matching, so " Sport " gives the live line. Any unmatched or empty
 * type falls to the generic playback line.
 */
fun defaultPrepareIgniteSub(streamType: String): String = when (streamType.trim().lowercase()) {
    "live", "sport" -> "Igniting the live pipeline"
    "movie", "vod" -> "Igniting the movie pipeline"
    "episode" -> "Igniting the series pipeline"
    "247" -> "Igniting the 24/7 pipeline"
    else -> "Igniting the playback pipeline"
}

/** Full-screen preparation overlay: headline, ignite line, elapsed timer and a draining progress bar. */
@Composable
fun StreamIsColdOverlay(
    elapsedSeconds: Int = 0,
    name: String = "",
    headline: String = "",
    sub: String = "",
    streamType: String = "",
    modifier: Modifier = Modifier,
) {
    // Filled fraction of the bar is 1 minus elapsed/60, clamped to 0..1. At 15 s this is 1 - 0.25
    // = 0.75, and at 60 s or more it is 0. Negative input counts as 0, so the bar stays full.
    val prepareProgress by animateFloatAsState(
        targetValue = 1f - (elapsedSeconds.coerceAtLeast(0).toFloat() / 60f).coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 350),
        label = "preparingProgress",
    )
    // Minutes and zero-padded seconds: 125 s gives 2:05. Past an hour the minutes keep counting,
    // so 3725 s gives 62:05.
    val elapsedLabel = run {
        val total = elapsedSeconds.coerceAtLeast(0)
        "%d:%02d".format(total / 60, total % 60)
    }
    val safeName = name.trim().ifEmpty { "this" }
    // The fallback uses safeName, so a blank name and a blank headline together give "Rendering
    // this".
    val safeHeadline = headline.trim().ifEmpty { "Rendering $safeName" }
    val defaultSub = defaultPrepareIgniteSub(streamType)
    // A non-blank caller sub always wins. Otherwise zero or negative elapsed time shows the
    // still-rendering line, and from one second on the type-based ignite line shows.
    val safeSub = sub.trim().ifEmpty {
        if (elapsedSeconds <= 0) PREPARE_STILL_RENDERING_SUB else defaultSub
    }
    val prepareHeadlineTextSize = 28.sp
    val prepareBodyTextSize = 18.sp
    // Size for the elapsed timer text.
    val prepareTextSize = 28.sp
    val progressBarWidth = 280.dp

    // The outer box fills its parent, and zIndex 100 draws it above sibling content with a lower
    // z. Its children stack in declaration order, so later ones paint over earlier ones.
    Box(
        modifier = modifier
            .fillMaxSize()
            .zIndex(100f)
            .background(Color(0xFF0B0B0C)),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x55C9A46A), Color(0x228A6230), Color(0x120B0B0C), Color.Transparent),
                    ),
                ),
        )
        // This rule is positioned by the box, not by the Column. It sits at the vertical centre
        // and draws behind the centred text column declared after it.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(0.72f)
                .height(2.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, PreparingGoldBright.copy(alpha = 0.85f), Color.Transparent),
                    ),
                ),
        )
        // The Column is centred by the box's contentAlignment. Arrangement.Top only packs its
        // children from the Column's own top.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.86f)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = safeHeadline,
                color = Color.White,
                fontSize = prepareHeadlineTextSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 36.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = safeSub,
                color = PreparingSubtext,
                fontSize = prepareBodyTextSize,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 26.sp,
            )
            // The timer follows the subtitle directly, with no spacer between them.
            Text(
                text = elapsedLabel,
                color = PreparingGoldBright,
                fontSize = prepareTextSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(22.dp))
            // The background track is 280 dp wide, 3 dp tall, and clipped to rounded ends before
            // it is filled.
            Box(
                modifier = Modifier
                    .width(progressBarWidth)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(PreparingGold.copy(alpha = 0.28f)),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The fill width is prepareProgress times the 280 dp track, so 0.75 gives 210 dp.
                // The clamp keeps the fraction handed to fillMaxWidth within 0..1.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(prepareProgress.coerceIn(0f, 1f))
                        .background(
                            Brush.horizontalGradient(
                                listOf(PreparingGold.copy(alpha = 0.35f), PreparingGoldBright),
                            ),
                        ),
                )
            }
        }
    }
}
