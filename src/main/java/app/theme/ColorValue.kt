package app.theme

import androidx.compose.ui.graphics.Color

/** Colours of the profile screens. */
object ColorValue {
    val Background: Color = Color(0xFF0D0D1A)
    val CardBackground: Color = Color(0xFF252B42)
    val TextPrimary: Color = Color.White
}
