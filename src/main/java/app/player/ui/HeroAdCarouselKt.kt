/*
 * Renders a full-size, focusable banner that shows one HeroAd at a time, with its image, a text
 * overlay, page dots and arrow hints. Its state is three remembered values: currentIndex,
 * userSelected and slideBackward. Focus changes set userSelected, which decides whether D-pad keys
 * are handled and restarts the timed advance loop. Left/right keys and the timer change
 * currentIndex and slideBackward together, so AnimatedContent slides the matching way. The
 * following ad's backdrop is preloaded whenever currentIndex moves, and Enter or center passes the
 * shown ad to onAdSelected.
 */
package app.player.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image.CronetImageLoader
import com.drareza.data.model.HeroAd
import kotlinx.coroutines.delay

/**
 * Shared by the panel background, the arrow-hint circles, the focus border, the call-to-action box
 * and the active page dot.
 */
private val backgroundColor = Color(0xFF161717)
private val accentColor = Color(0xFF00A8E1)
private val highlightColor = Color(0xFFFFD700)

@Composable
fun HeroAdCarousel(
    ads: List<HeroAd>,
    imageLoader: CronetImageLoader,
    delayMillis: Long,
    onAdSelected: (HeroAd) -> Unit,
    modifier: Modifier
) {
    // Returning on an empty list lets every later ads[currentIndex] lookup rely on at least one
    // element being present.
    if (ads.isEmpty()) return

    // Survives recomposition and is not keyed on ads, so a new list keeps the old position unless
    // it is now out of range.
    var currentIndex by remember { mutableIntStateOf(0) }
    // A shorter list brings a remembered index past its end back to the last ad.
    if (currentIndex > ads.lastIndex) currentIndex = ads.lastIndex
    // userSelected mirrors whether this Box has focus; slideBackward records the direction of the
    // last step for the transition.
    var userSelected by remember { mutableStateOf(false) }
    var slideBackward by remember { mutableStateOf(false) }

    // Advances to the next ad after each delay.
    LaunchedEffect(userSelected, ads.size) {
        // The loop runs only while the carousel is focused and holds two or more ads; since the
        // effect is keyed on userSelected and ads.size, losing focus cancels it mid-delay. With 3
        // ads, index 2 advances to (2 + 1) % 3 = 0.
        while (userSelected && ads.size > 1) {
            delay(delayMillis)
            // Forces a forward slide, so a timed step after a Left press does not animate
            // backward.
            slideBackward = false
            currentIndex = (currentIndex + 1) % ads.size
        }
    }

    var recentlyFocused by remember { mutableStateOf(false) }
    LaunchedEffect(recentlyFocused) {
        if (recentlyFocused) recentlyFocused = false
    }

    // Loads the image of the ad that is shown next.
    val nextIndex = if (ads.size > 1) (currentIndex + 1) % ads.size else 0
    LaunchedEffect(nextIndex) {
        // Keyed on nextIndex, so one preload is requested each time the upcoming ad changes.
        imageLoader.preloadImage(ads[nextIndex].backdropUrl, 960, 540)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .onFocusChanged {
                // This flag drives key handling, the border, the call-to-action shade, the arrow
                // hints and the advance loop.
                userSelected = it.isFocused
                if (it.isFocused) recentlyFocused = true
            }
            .onKeyEvent { event ->
                if (!userSelected || event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only KeyDown events while focused reach here; returning false for other keys
                // leaves them to other handlers.
                when (event.key) {
                    Key.DirectionLeft -> {
                        if (ads.size > 1) {
                            slideBackward = true
                            // Adding ads.size before the modulo keeps the index non-negative: with
                            // 3 ads at 0, (0 - 1 + 3) % 3 = 2.
                            currentIndex = (currentIndex - 1 + ads.size) % ads.size
                        }
                        // Consumed even with a single ad, so Left never passes to other handlers
                        // while the carousel is focused.
                        true
                    }
                    Key.DirectionRight -> {
                        if (ads.size > 1) {
                            slideBackward = false
                            currentIndex = (currentIndex + 1) % ads.size
                        }
                        true
                    }
                    Key.DirectionCenter, Key.Enter -> {
                        // Reports the ad at currentIndex, the one whose text overlay is shown.
                        onAdSelected(ads[currentIndex])
                        true
                    }
                    else -> false
                }
            }
            .then(
                if (userSelected) {
                    // The border appears only while focused and disappears on focus loss.
                    Modifier.border(2.dp, accentColor.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                } else {
                    Modifier
                }
            )
            .focusProperties { canFocus = true }
            .focusable()
    ) {
        // The overlay reads currentIndex directly, so its text switches at once while the image is
        // still animating.
        val ad = ads[currentIndex]
        // With direction 1 the new image enters from the right and the old one leaves to the left;
        // slideBackward reverses both.
        AnimatedContent(
            targetState = currentIndex,
            transitionSpec = {
                val direction = if (slideBackward) -1 else 1
                (slideInHorizontally { width -> width * direction } + fadeIn()) togetherWith
                    (slideOutHorizontally { width -> -width * direction } + fadeOut())
            },
            label = "hero_ad_transition"
        ) { index ->
            ads.getOrNull(index)?.let { HeroAdImage(ad = it, imageLoader = imageLoader) }
        }

        // Skips the whole text column when hasContent finds title, tagline and ctaText all blank
        // or absent.
        if (ad.hasContent()) {
            // Kept to the left 45% of the width, so the text stays to one side of the image.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .fillMaxWidth(0.45f)
                    .padding(start = 32.dp, top = 24.dp, end = 16.dp, bottom = 48.dp),
                verticalArrangement = Arrangement.Center
            ) {
                if (ad.title.isNotBlank()) {
                    Text(
                        text = ad.title,
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
                // The spacer is emitted inside the let, so no gap is left when the tagline is null
                // or blank.
                ad.tagline?.takeIf { it.isNotBlank() }?.let {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = it,
                        color = Color.LightGray,
                        fontSize = 15.sp,
                        lineHeight = 21.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }
                // Same pattern as the tagline: the spacer and button exist only for a non-blank
                // ctaText.
                ad.ctaText?.takeIf { it.isNotBlank() }?.let {
                    Spacer(modifier = Modifier.height(16.dp))
                    Box(
                        modifier = Modifier
                            .background(
                                if (userSelected) accentColor else accentColor.copy(alpha = 0.8f),
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 20.dp, vertical = 8.dp)
                    ) {
                        Text(
                            text = it,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // One dot per ad, hidden for a single ad; the current dot is larger and accent-colored.
        if (ads.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 24.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ads.forEachIndexed { index, _ ->
                    Box(
                        modifier = Modifier
                            .size(if (index == currentIndex) 10.dp else 7.dp)
                            .clip(CircleShape)
                            .background(
                                if (index == currentIndex) accentColor else Color.White.copy(alpha = 0.4f)
                            )
                    )
                }
            }
        }

        // Arrow hints show under the same conditions in which Left/Right actually change the
        // index.
        if (userSelected && ads.size > 1) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 8.dp)
                    .size(28.dp)
                    .background(backgroundColor.copy(alpha = 0.6f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "<", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 8.dp)
                    .size(28.dp)
                    .background(backgroundColor.copy(alpha = 0.6f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(text = ">", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Null tagline or ctaText counts as empty, and whitespace-only text also counts as empty.
 */
fun HeroAd.hasContent(): Boolean {
    if (title.isNotBlank()) return true
    if (tagline != null && tagline.isNotBlank()) return true
    return ctaText != null && ctaText.isNotBlank()
}
