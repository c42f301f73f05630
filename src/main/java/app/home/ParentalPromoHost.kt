@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

// The home's parental-controls promo ("NEW FEATURE"): shown once over the home (its flag in prefs
// "drareza_welcome", beside the welcome overlay's); its Continue hides it and opens PinSetupActivity
// (ParentalControlsPromo). Its text speaks to PIN holders too ("Forgot your PIN?"): a PIN does not hide it.

/** The promo's state: shown, and the Continue button's focus. */
class ParentalPromoState(
    @JvmField val show: MutableState<Boolean>,
    @JvmField val continueFocus: FocusRequester,
    @JvmField val continueFocused: MutableState<Boolean>,
)

/** True while the promo has not been shown. */
fun shouldShowParentalPromo(context: Context): Boolean =
    !context.getSharedPreferences("drareza_welcome", Context.MODE_PRIVATE).getBoolean("parental_controls_promo_shown", false)

@Composable
fun rememberParentalPromo(context: Context): ParentalPromoState =
    remember { ParentalPromoState(mutableStateOf(shouldShowParentalPromo(context)), FocusRequester(), mutableStateOf(false)) }

/** Draws the promo (dimmed overlay and card) while [promo] is shown; it takes the focus. */
@Composable
fun ParentalPromoOverlay(context: Context, promo: ParentalPromoState) {
    if (!promo.show.value) return
    ParentalControlsPromo(promo.continueFocus, context, promo.continueFocused, promo.show, 0)()
    LaunchedEffect(Unit) {
        context.getSharedPreferences("drareza_welcome", Context.MODE_PRIVATE).edit()
            .putBoolean("parental_controls_promo_shown", true).apply()
        runCatching { promo.continueFocus.requestFocus() }
    }
}
