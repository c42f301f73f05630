package app.epg.view

import android.graphics.Bitmap

/**
 * Loads a channel logo for the guide grid: (url, width px, height px, onLoaded(url, bitmap or null)).
 */
typealias LogoLoader = (String, Int, Int, (String, Bitmap?) -> Unit) -> Unit
