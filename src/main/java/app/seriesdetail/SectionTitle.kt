/*
 * Draws a section heading as light text on a full-width black box with rounded 8dp corners.
 */
package app.seriesdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SectionTitle {
    private val sectionTitleColor = Color(0xFFFFFFFF)
    private val sectionBackgroundColor = Color(0xFF000000)

    @Composable
    fun renderHeader(title: String) {
        // The Column holds only the Box, so it adds a full-width wrapper and no stacking.
        Column(modifier = Modifier.fillMaxWidth()) {
            // background comes before padding, so the black shape also covers the 8dp inset around
            // the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(sectionBackgroundColor, RoundedCornerShape(8.dp))
                    .padding(8.dp)
            ) {
                // Alpha 0.95 dims the white slightly; lineHeight 21sp is 1.5 times the 14sp font
                // size.
                Text(
                    title,
                    color = sectionTitleColor.copy(alpha = 0.95f),
                    fontSize = 14.sp,
                    lineHeight = 21.sp
                )
            }
        }
    }
}
