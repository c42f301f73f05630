package app.player.ui

import androidx.compose.ui.graphics.Color
import com.drareza.data.model.HeroAd

/** Colour of the hero ad page's left and bottom shading (RouteContentBuilder kind 0). */
val heroScrimColor: Color = Color(0xFF0B0B0B)

/**
 * The left shading is drawn under the text the page shows over the backdrop: title, tagline or
 * call to action.
 */
fun needsScrim(ad: HeroAd): Boolean =
    ad.title.isNotBlank() || !ad.tagline.isNullOrBlank() || !ad.ctaText.isNullOrBlank()
