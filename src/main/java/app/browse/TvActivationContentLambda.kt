/*
 * Draws one of six composable bodies from one three-argument function object, choosing the body by
 * the integer kind fixed at construction. The object holds only two untyped values; each branch
 * casts primary and secondary to the types it needs. A creator must therefore pair each kind with
 * matching argument types, or the first draw throws a ClassCastException. The invoke method takes
 * the Composer as its second argument and the changed flags as its third, may skip all drawing,
 * and then branches. Branches share no state beyond the remember slots that the Composer keeps.
 */
package app.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import app.invoice.ItaliaUiState
import app.invoice.SectionHeader
import app.login.ActivationStep
import app.login.AuthViewModel
import app.login.AuthViewModelAction
import app.login.LoginSingletons
import app.login.LoginUiState
import app.login.PairingCodeBackground
import app.login.PairingCodeColor
import app.login.PairingHeadingColor
import app.login.formatPairingCode
import app.remoteconfig.RemoteConfigHolder
import app.search.PosterCard
import app.theme.AppColors
import app.ui.ActionButton
import com.drareza.data.api.ItaliaResponse
import com.drareza.data.model.SearchApiPerson

/**
 * Composable content for several screens; [kind] selects which body is drawn
 * and how [primary] and [secondary] are read.
 */
class TvActivationContentLambda(
    @JvmField val primary: Any?,
    @JvmField val kind: Int,
    @JvmField val secondary: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds the renewal-failed body, which is kind 1. The argument order is swapped: onRetry
     * becomes primary and state becomes secondary, which matches how branch 1 casts them.
     */
    constructor(state: ItaliaUiState, onRetry: () -> Unit) : this(onRetry, 1, state)

    /**
     * The first argument is never read. The second argument must be a Composer and the third must
     * be an Int, or the casts below throw.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val composer = p2 as Composer
        val changed = p3 as Int
        // Skips drawing only when the masked flags equal 16 and the composer reports skipping. For
        // example, changed = 16 gives 16 and can skip, while changed = 17 gives 17 and always
        // draws.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return Unit
        }

        // Kinds 0 to 4 select their own bodies. Every other value, including a negative one, falls
        // through to the person poster.
        when (kind) {
            // "All" chip at the head of a lazy list
            0 -> {
                val onSelect = primary as () -> Unit
                // The click action is rebuilt only when onSelect changes. Between changes it keeps
                // the FocusRequester it captured when it was built.
                val onClick = remember(onSelect) {
                    ChipClickAction(secondary as FocusRequester, onSelect, 0)
                }
                CategoryChip("All", false, onClick)
            }

            // Renewal failed card
            1 -> {
                val textColor = AppColors.CardText
                Text(
                    "Can't load renewal right now.",
                    color = textColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                // A null error becomes an empty Text, so the 8 dp and 16 dp spacers around it
                // still keep the layout height.
                val error = (secondary as ItaliaUiState).error
                Text(
                    error ?: "",
                    color = textColor.copy(alpha = 0.7f),
                    fontSize = 15.sp
                )
                Spacer(Modifier.height(16.dp))
                // The cast only checks that primary is a zero-argument function. The retry
                // callback comes from the secondary constructor.
                ActionButton(onClick = primary as () -> Unit, text = "Try Again")
            }

            // Current TV package card
            2 -> {
                val textColor = AppColors.CardText
                // The primary value must be a non-null String. A null or any other type throws at
                // this cast.
                Text(
                    "Your TV Package \u00b7 " + (primary as String),
                    color = textColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // A null end date drops both the spacer and the "Ended" line, so the card shows
                // only the heading.
                val endedAt = secondary as String?
                if (endedAt != null) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Ended " + endedAt,
                        color = textColor.copy(alpha = 0.78f),
                        fontSize = 18.sp
                    )
                }
            }

            // Purchase summary card
            3 -> {
                SectionHeader("Once Purchased")
                Spacer(Modifier.height(12.dp))
                // A null quote is allowed here. It brings in the fallback sentence below and the
                // plan-matching path for the total.
                val quote = primary as ItaliaResponse?
                Text(
                    quote?.oncePurchasedText ?: "Choose how much time to add.",
                    color = AppColors.CardText,
                    fontSize = 17.sp,
                    lineHeight = 24.sp
                )
                Spacer(Modifier.height(16.dp))
                // If no label is found on either path, total stays empty and the row reads "Total
                // " with nothing after it.
                var total = ""
                val quoteTotal = quote?.totalLabel
                // The quote's own totalLabel always wins. The selected-plan lookup runs only when
                // that label is missing, and only then is secondary cast to ItaliaUiState.
                if (quoteTotal != null) {
                    total = quoteTotal
                } else {
                    val state = secondary as ItaliaUiState
                    // Fall back to the label of the choice matching the selected plan
                    val choice = state.quote?.choices?.firstOrNull {
                        // Both the duration and the device count must match. If several choices
                        // match, the first one in list order supplies the label; no quote or no
                        // match leaves the total empty.
                        it.durationMonths == state.durationMonths && it.devices == state.devices
                    }
                    val choiceTotal = choice?.totalLabel
                    if (choiceTotal != null) {
                        total = choiceTotal
                    }
                }
                Text(
                    "Total  " + total,
                    color = AppColors.CardText,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // TV activation instructions card
            4 -> {
                // The state is read through .value inside this body, so changes to code or error
                // redraw this content.
                val pairingState = primary as State<LoginUiState>
                Column(modifier = Modifier.padding(32.dp)) {
                    Text(
                        "To start watching:",
                        color = PairingHeadingColor,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(24.dp))
                    // The activation URL is read from the remote config holder on every
                    // composition of this branch, not cached here.
                    ActivationStep(1, "On your phone, go to:", RemoteConfigHolder.config.activation.url)
                    Spacer(Modifier.height(20.dp))
                    ActivationStep(2, "Enter this code:")
                    Spacer(Modifier.height(12.dp))
                    // The code box appears only once the code is non-empty. Before that, step 2 is
                    // followed directly by the 20 dp spacer.
                    if (pairingState.value.code.length > 0) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(PairingCodeBackground)
                                .padding(vertical = 16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                formatPairingCode(pairingState.value.code),
                                color = PairingCodeColor,
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 4.sp
                            )
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    ActivationStep(3, "This screen will change after you enter the code")
                    Spacer(Modifier.height(32.dp))
                    Spacer(Modifier.height(8.dp))
                    // Everything below, including the cast of secondary to AuthViewModel, runs
                    // only while an error is present. With no error, secondary is never touched.
                    val error = pairingState.value.error
                    if (error != null) {
                        Spacer(Modifier.height(16.dp))
                        Text(
                            error,
                            color = Color(0xFFFF6B6B),
                            fontSize = 13.sp
                        )
                        Spacer(Modifier.height(8.dp))
                        val viewModel = secondary as AuthViewModel
                        // Remembering by viewModel keeps one AuthViewModelAction instance across
                        // redraws until a different view model arrives.
                        val onClick = remember(viewModel) { AuthViewModelAction(viewModel, 0) }
                        Button(
                            onClick = onClick,
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(PairingCodeColor),
                            content = LoginSingletons.buttonContent
                        )
                    }
                }
            }

            // Person poster in search results
            else -> {
                // Person id and name feed both the thumbnail URL and the overlay caption, so the
                // same record drives the image and the text.
                val person = primary as SearchApiPerson
                Box(modifier = Modifier.fillMaxSize()) {
                    PosterCard(
                        ImageUrls.peopleThumbnailUrl(person.id),
                        person.name,
                        Modifier.fillMaxSize(),
                        secondary as CronetImageLoader,
                        ContentScale.Crop
                    )
                    // The gradient box is drawn after the poster, so it sits above it and darkens
                    // the lower area where the caption is placed.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))
                                )
                            )
                    )
                    Column(modifier = Modifier.align(Alignment.BottomStart).padding(8.dp)) {
                        Text(
                            person.name,
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        // A null or blank knownFor hides the second caption line. For example, "
                        // " becomes null, while "Actor" stays and is cut to one line.
                        val knownFor = person.knownFor?.takeUnless { it.isBlank() }
                        if (knownFor != null) {
                            Text(
                                knownFor,
                                color = Color.White.copy(alpha = 0.75f),
                                fontSize = 10.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
        // Every branch draws directly into the composer and returns nothing of its own. Unit is
        // returned to satisfy the Function3 signature.
        return Unit
    }
}
