package app.common

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * A labelled value of a details row (ChannelDetailsRow): the label small and dimmed, the value
 * below it; [emphasised] shows the value bold.
 */
@Composable
fun InfoField(label: String, value: String, modifier: Modifier = Modifier, emphasised: Boolean = false) {
    Column(modifier) {
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        Text(value, color = Color.White, fontSize = 16.sp, fontWeight = if (emphasised) FontWeight.Bold else FontWeight.Normal)
    }
}
