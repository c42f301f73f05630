package app.theme

import androidx.compose.ui.graphics.Color

// Colours of the PIN and add-time cards (app.player.ui CardLambda) and the PIN digit boxes.

/** Titles and digits on the dark cards. */
val TextPrimary: Color = Color.White

/** Key hints and secondary lines. */
val TextSecondary: Color = Color(0xFF9FB2C3)

/** "Incorrect PIN" and the error border of the digit boxes. */
val ErrorText: Color = Color(0xFFFF6B6B)

/** Dividers between card rows and the outline of an unselected digit box. */
val DividerColor: Color = Color(0xFF30363D)
