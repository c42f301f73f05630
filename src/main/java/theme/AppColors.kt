package theme

import androidx.compose.ui.graphics.Color

/** Text and dialog colours of the settings and debug screens (dark TV theme). */
object AppColors {
    val Text: Color = Color.White
    val TextPrimary: Color = Color.White
    val TextSecondary: Color = Color(0xFF9FB2C3)
    val DialogBackground: Color = Color(0xFF1F2121)
}
