package app.home

import androidx.compose.ui.graphics.Color

// Colours the home panels name; values taken from the app's palette (accent red 0xFFE50914 as in
// ResumeOverlays/SeriesDetailsKt, dark panel 0xFF1A1A2E as in app/ui/ScreenComponents).

/** Live/accent colour: the QR card's address and close button. */
internal val liveColor = Color(0xFFE50914)

/** Background of the QR support overlay. */
internal val overlayBackgroundColor = Color(0xFF1A1A2E)

/** Panel colour behind the paragraph list's fades. */
internal val PanelBackground = Color(0xFF1A1A2E)
