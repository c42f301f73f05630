/*
 * Draws a message's body as a scrolling column of paragraphs inside a BoxWithConstraints. In the
 * wide layout it also draws fades at the edges, a custom scrollbar and a scroll hint on top of the
 * text. The constructor flags pick the overlays. Wide adds end padding and the scrollbar.
 * requestFocus adds the top fade, and sidebarExpanded adds the bottom fade and the hint. One
 * ScrollState drives both verticalScroll and the thumb position, so the thumb follows the text.
 * invoke must be called with the BoxWithConstraintsScope of its parent, because maxHeight and
 * align come from that scope.
 */
package app.home

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ParagraphListContent(
    private val wide: Boolean,
    private val scrollState: ScrollState,
    private val requestFocus: Boolean,
    private val sidebarExpanded: Boolean,
    private val historyVm: MessageItem
) {
@Composable
operator fun invoke(BoxWithConstraintsScope: BoxWithConstraintsScope) {
    with(BoxWithConstraintsScope) {
    // In the wide layout the 18dp end padding keeps the text clear of the 4dp scrollbar drawn at
    // the end edge.
    val contentModifier = Modifier
        .fillMaxSize()
        .padding(end = if (wide) 18.dp else 0.dp)
        .verticalScroll(scrollState)
    Column(contentModifier) {
        val bodyFontSize = 15.sp
        // The gap is half the font size, turned into dp through the current density. At 15sp with
        // a font scale of 1.0 that gives 7.5dp, and the gap grows with the user's font scale.
        val paragraphGap = with(LocalDensity.current) { (bodyFontSize.value * 0.5f).sp.toDp() }
        // The split only runs again when the body changes. Blocks are split on a blank line, which
        // may hold whitespace, and empty blocks are dropped. For example, "A\n \nB\n\n\n" becomes
        // ["A", "B"].
        val bodyParagraphs = remember(historyVm.body) {
            historyVm.body
                .split(Regex("""\n\s*\n"""))
                .mapNotNull { block -> block.trim().takeIf(String::isNotEmpty) }
        }
        bodyParagraphs.forEachIndexed { index, paragraph ->
            Text(
                paragraph,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = bodyFontSize,
                lineHeight = 25.sp,
            )
            // Spacers go only between paragraphs, so there is no gap after the last one. An empty
            // body draws nothing.
            if (index != bodyParagraphs.lastIndex) {
                Spacer(Modifier.height(paragraphGap))
            }
        }
    }
    // Everything below is drawn after the Column, so it paints over the text as Box children.
    // muted tints both the hint text and its icon.
    val muted = Color.White.copy(alpha = 0.6f)
    if (wide && requestFocus) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .align(Alignment.TopCenter)
                .background(Brush.verticalGradient(listOf(PanelBackground.copy(alpha = 0.95f), Color.Transparent)))
        )
    }
    // This bottom fade sits under the scroll hint row drawn at the end.
    if (wide && sidebarExpanded) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(56.dp)
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, PanelBackground.copy(alpha = 0.95f))))
        )
    }
    // This first Box is the faint track, full height, and the thumb is drawn on top of it.
    if (wide) {
        val barWidth = 4.dp
        val barCorner = 2.dp
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(barWidth)
                .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(barCorner))
        )
        // Thumb is a quarter of the viewport height, kept between 56dp and 140dp.
        val thumbHeight = (maxHeight * 0.25f).coerceIn(56.dp, 140.dp)
        // trackSpace is how far the thumb can travel. For a maxHeight of 400dp the thumb is 100dp
        // and trackSpace is 300dp. It is held at 0 when the viewport is shorter than the 56dp
        // minimum thumb.
        val trackSpace = (maxHeight - thumbHeight).coerceAtLeast(0.dp)
        // The fraction is 0 when the content does not scroll (maxValue 0), which avoids dividing
        // by zero. For a value of 250 out of 1000, the fraction is 0.25 and a 300dp track puts the
        // thumb 75dp down.
        val scrollFraction =
            if (scrollState.maxValue == 0) 0f else scrollState.value.toFloat() / scrollState.maxValue
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset(0.dp, trackSpace * scrollFraction)
                .width(barWidth)
                .height(thumbHeight)
                .background(Color.White.copy(alpha = 0.55f), RoundedCornerShape(barCorner))
        )
    }
    // The hint uses the same flags as the bottom fade, so it always sits over that fade.
    if (wide && sidebarExpanded) {
        Row(
            Modifier
                .align(Alignment.BottomStart)
                .padding(bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Use ▲▼ to scroll",
                color = muted,
                fontSize = 11.sp,
            )
            Spacer(Modifier.width(6.dp))
            // The icon is only decoration, so a null contentDescription keeps accessibility
            // services from reading it.
            Icon(
                imageVector = Icons.Default.ExpandMore,
                contentDescription = null,
                tint = muted,
            )
        }
    }
    }
}
}
