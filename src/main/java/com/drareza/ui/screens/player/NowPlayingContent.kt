/*
 * Draws a fixed bold white "NOW PLAYING" label at 8 sp with small padding; it takes no parameters.
 */
package com.drareza.ui.screens.player

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun NowPlayingContent() {
    // White is fixed rather than themed, so contrast depends on the surface drawn behind this
    // text.
    Text(
        text = "NOW PLAYING",
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        color = Color.White,
        fontSize = 8.sp,
        fontWeight = FontWeight.Bold
    )
}
