package app.theme

import androidx.compose.ui.graphics.Color

// Colours of the search screen (app.catalog2.SearchScreen).

/** Top of the screen's background gradient (it runs down to 0xFF0A0F1C). */
val BackgroundTop: Color = Color(0xFF16202F)

/** The bar holding Back, the search field, Voice and Search. */
val TopBarColor: Color = Color(0xFF101826)
