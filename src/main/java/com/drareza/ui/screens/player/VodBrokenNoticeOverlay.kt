/*
 * Shows a full-screen notice that a title cannot be played. A dark backdrop carries a gold wash.
 * On top sits a rounded panel holding a fixed label, the title, a short gold divider, the caller's
 * message and a fixed returning line. The composable only renders: it takes no input and runs no
 * effects.
 */
package com.drareza.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val NoticeGold = Color(0xFFE8C98A)
private val NoticeGoldDim = Color(0xFFC9A46A)
private val NoticeBody = Color(0xFFD8C4A0)
private val NoticePanel = Color(0xEE141416)

/** Full-screen "cannot play this title" notice. */
@Composable
fun VodBrokenNoticeOverlay(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
) {
    // A blank or whitespace title falls back to "This title". The message is shown as given, so an
    // empty message leaves an empty text line between the spacers.
    val safeTitle = title.trim().ifEmpty { "This title" }
    // zIndex 120 draws this overlay above the preparing overlay's 100 when both are siblings in
    // the same parent.
    Box(
        modifier = modifier
            .fillMaxSize()
            .zIndex(120f)
            .background(Color(0xFF0B0B0C)),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x44C9A46A), Color(0x180B0B0C), Color.Transparent),
                    ),
                ),
        )
        // Modifier order matters. Clip before background gives the panel fill rounded corners, and
        // padding after background insets the content inside the filled panel rather than around
        // it.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.78f)
                .clip(RoundedCornerShape(16.dp))
                .background(NoticePanel)
                .padding(horizontal = 40.dp, vertical = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A fixed label; unlike the title, it never depends on caller input.
            Text(
                text = "Unavailable to play",
                color = NoticeGold,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 1.2.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = safeTitle,
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 38.sp,
            )
            Spacer(modifier = Modifier.height(18.dp))
            // The divider spans 35% of the panel's width inside its padding, and fades to
            // transparent at both ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.35f)
                    .height(2.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, NoticeGoldDim, Color.Transparent),
                        ),
                    ),
            )
            Spacer(modifier = Modifier.height(18.dp))
            Text(
                text = message,
                color = NoticeBody,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp,
            )
            Spacer(modifier = Modifier.height(22.dp))
            // Static wording only: nothing in this composable schedules or performs the return.
            Text(
                text = "Returning to the catalogue…",
                color = NoticeGoldDim.copy(alpha = 0.85f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}
