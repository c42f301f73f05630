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

/** Filled button of the message detail (Next, or Delete when no Next). */
internal val PrimaryButtonColor = Color(0xFFE50914)

/** Accent of the parental-controls promo (icon, headline, Continue button): the app's blue. */
internal val AccentColor = Color(0xFF00A8E1)

/** Card surface of the parental-controls promo. */
internal val PromoSurfaceColor = Color(0xFF1A1A2E)
