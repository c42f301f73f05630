package app.theme

import androidx.compose.ui.graphics.Color

// Colours of the renewal / payment screens (app/invoice).

/** Titles and icons of the payment screen (the same blue as its progress spinners). */
val AccentColor: Color = Color(0xFF00A8E1)

/** Body text on the dark payment cards. */
val TextColor: Color = Color.White

/** The expired-invoice notice. */
val NoticeColor: Color = Color(0xFFFFB74D)

/** Text on the payment method cards. */
val CardTextColor: Color = Color.White

/** The accent of the notice screens (off-air). */
val Accent: Color = Color(0xFF00A8E1)

/** The success tint (off-air check mark). */
val Success: Color = Color(0xFF4CAF50)
