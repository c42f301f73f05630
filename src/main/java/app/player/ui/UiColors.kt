package app.player.ui

import androidx.compose.ui.graphics.Color

/** The settings row's icon while the row is not focused (TrackHeader). */
val UnfocusedIconColor: Color = Color(0xFF9FB2C3)

/** A chip's label (ImageTitleContent). */
val ChipLabelColor: Color = Color.White
