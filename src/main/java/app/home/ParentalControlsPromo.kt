/*
 * Draws a full-screen modal promo for parental controls on a key-driven screen; on Continue it
 * hides the promo and opens PinSetupActivity. One class renders both layers. With id 0 it draws
 * the dimmed backdrop and the card, then calls a second instance with id 1 to fill the card with
 * text and the button. The caller's MutableStates are shared: Continue clears
 * showParentalControlsPromo, and the button's focus callback writes continueFocused, which is then
 * read to style the button.
 */
package app.home

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * id picks the layer that invoke draws; the other four arguments pass unchanged to the inner
 * layer.
 */
class ParentalControlsPromo(
    private val continueFocusRequester: FocusRequester,
    private val originalContext: Context,
    private val continueFocused: MutableState<Boolean>,
    private val showParentalControlsPromo: MutableState<Boolean>,
    private val id: Int
) {
    @Composable
    operator fun invoke() {
        // Only 0 is the outer layer; every other id, including the 1 passed below, falls to the
        // card-content branch.
        when (id) {

            0 -> {
                // The scrim fills the screen with black at 85% opacity and centres the card over
                // whatever lies beneath it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.85f), RectangleShape)
                        // Back is swallowed so the promo is only left through Continue
                        .onPreviewKeyEvent { event -> event.key == Key.Back },
                    contentAlignment = Alignment.Center
                ) {
                    // The card spans 55% of the available width and takes its content's height,
                    // with a faint accent outline at 30% alpha.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth(0.55f)
                            .wrapContentHeight(),
                        shape = RoundedCornerShape(20.dp),
                        color = PromoSurfaceColor,
                        shadowElevation = 12.dp,
                        border = BorderStroke(1.dp, AccentColor.copy(alpha = 0.3f))
                    ) {
                        // Calling again with id 1 places the content inside this Surface; passing
                        // 0 here would nest another scrim inside the card without end.
                        ParentalControlsPromo(
                            continueFocusRequester,
                            originalContext,
                            continueFocused,
                            showParentalControlsPromo,
                            1
                        )()
                    }
                }
            }

            else -> {
                // The click and key lambdas below capture these local aliases;
                // continueFocusRequester shadows the property but holds the same object.
                val context = originalContext
                val showParentalControlsPromoHolder = showParentalControlsPromo
                val continueFocusRequester = continueFocusRequester

                // The content sits in a centred column with 36 dp inner padding; the spacer
                // heights between blocks set the vertical gaps.
                Column(
                    modifier = Modifier.padding(36.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // This info icon is decorative; a null contentDescription keeps it out of
                    // accessibility announcements.
                    Icon(
                        imageVector = Icons.Filled.Info,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = AccentColor
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The header label uses AccentColor with wide letter spacing, set apart from
                    // the white title below it.
                    Text(
                        text = "NEW FEATURE",
                        color = AccentColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = "Better Parental Controls",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 26.sp
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    Text(
                        text = "We’ve improved parental controls in Live TV. You can now hide adult content right across the app — including Live TV and My TV — and lock it behind a PIN.",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The in-app route and the website route each put one bold white span inside
                    // slightly dimmer body text at 88% alpha.
                    Text(
                        text = buildAnnotatedString {
                            append("Manage it ")
                            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                append("in the app")
                            }
                            append(" — open Settings and choose Parental Controls.")
                        },
                        color = Color.White.copy(alpha = 0.88f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(6.dp))

                    Text(
                        text = buildAnnotatedString {
                            append("Or manage it ")
                            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                append("on the website")
                            }
                            append(" from your account, anytime.")
                        },
                        color = Color.White.copy(alpha = 0.88f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The PIN-retrieval address is the only body span tinted with AccentColor, so
                    // it stands out from the white highlights above.
                    Text(
                        text = buildAnnotatedString {
                            append("Forgot your PIN? Retrieve it at ")
                            withStyle(SpanStyle(color = AccentColor, fontWeight = FontWeight.Bold)) {
                                append("members.provider.example/parental-controls")
                            }
                        },
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // This closing prompt names the Continue button that follows it; at 85% alpha
                    // it is the dimmest text on the card.
                    Text(
                        text = buildAnnotatedString {
                            append("Tap ")
                            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                append("Continue")
                            }
                            append(" to get started.")
                        },
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(28.dp))

                    // Reading continueFocused here makes the button restyle whenever focus moves.
                    // When focused it is solid AccentColor with no border; when unfocused it is a
                    // 15% tint with a 1 dp accent outline.
                    val buttonBg = if (continueFocused.value)
                        AccentColor
                    else
                        AccentColor.copy(alpha = 0.15f)
                    val buttonBorder =
                        if (continueFocused.value) null else BorderStroke(1.dp, AccentColor)

                    // Clicks come in through onClick, and centre and Enter keys through
                    // onKeyEvent. Both run the same two steps, so a change to one must be made in
                    // the other.
                    Surface(
                        onClick = {
                            showParentalControlsPromoHolder.value = false
                            context.startActivity(Intent(context, PinSetupActivity::class.java))
                        },
                        modifier = Modifier
                            .focusRequester(continueFocusRequester)
                            .onFocusChanged {
                                // focusRequester and onFocusChanged sit before focusable() in the
                                // chain because focus modifiers observe the focus target that
                                // follows them. This write drives the button styling above.
                                continueFocused.value = it.isFocused
                            }
                            .focusable()
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown &&
                                    (event.key == Key.DirectionCenter ||
                                            event.key == Key.Enter ||
                                            event.key == Key.NumPadEnter)
                                ) {
                                    // The promo flag is cleared first so the overlay is dropped at
                                    // the next composition, and only then is the activity started
                                    // from the caller's context.
                                    showParentalControlsPromoHolder.value = false
                                    context.startActivity(Intent(context, PinSetupActivity::class.java))
                                    // Returning true consumes the key-down so it goes no further;
                                    // key-ups and all other keys return false and pass on.
                                    true
                                } else false
                            },
                        shape = RoundedCornerShape(10.dp),
                        color = buttonBg,
                        border = buttonBorder
                    ) {
                        // No colour is set on the label, so it takes the content colour that the
                        // enclosing Surface provides.
                        Text(
                            text = "Continue",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp)
                        )
                    }
                }
            }

        }
    }
}
