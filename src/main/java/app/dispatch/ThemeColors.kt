package app.dispatch

import androidx.compose.ui.graphics.Color

/** Text colours of the settings rows (app.player.ui TrackHeader). */
object ThemeColors {
    /** A row's title. */
    val primary: Color = Color.White

    /** A row's subtitle. */
    val muted: Color = Color(0xFF9FB2C3)
}
