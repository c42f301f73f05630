/*
 * Builds the bodies of two cards as ColumnScope composable lambdas that a caller places inside its
 * own card container. The PIN body only reads the state holders it is given, so whoever owns the
 * digits, focus, visibility and error text drives the card by writing to them. Reading .value
 * inside the lambda makes each write recompose the card. The add-time body forwards each stepper
 * press to one of its four callbacks. Each label falls back to the local selection when the
 * response, its selected entry or that label is null, so months 3 with no response shows "3 month"
 * and devices 2 shows "2 devices".
 */
package app.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.glyphs.TvIcon
import app.icons.DurationIcon
import app.icons.PinIcon
import app.italia.AddTimeSelection
import app.italia.StepperRow
import app.italia.TitleText
import app.theme.Accent
import app.theme.DividerColor
import app.theme.ErrorText
import app.theme.TextPrimary
import app.theme.TextSecondary
import com.drareza.data.api.ItaliaResponse

/** Content of the PIN card: title, one box per digit, an optional error and the key hints. */
internal fun pinCardContent(
    title: String,
    mode: PinMode,
    digits: MutableState<List<Int>>,
    focusedIndex: MutableIntState,
    showDigits: MutableState<Boolean>,
    errorText: MutableState<String>,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(imageVector = PinIcon, contentDescription = null, modifier = Modifier.size(48.dp), tint = Accent)
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = title, color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(28.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One PinDigit is drawn per list entry, so the number of boxes follows the length of
            // digits. Exactly one box is highlighted when focusedIndex is inside the list, and
            // none is highlighted when it is outside.
            digits.value.forEachIndexed { index, value ->
                PinDigit(value, index == focusedIndex.intValue, showDigits.value)
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        // An empty string hides the error together with its 10dp spacer. With no error the hints
        // sit 20dp below the digits; with an error they sit 30dp plus the message height below.
        if (errorText.value.isNotEmpty()) {
            Text(text = errorText.value, color = ErrorText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(10.dp))
        }
        Text(
            text = "Use  \u25b2 \u25bc  to change  \u2022  \u25c0 \u25b6  to move",
            color = TextSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // This line is dimmed to 70% alpha, so the confirm and cancel hint reads as weaker than
        // the navigation hint above it.
        Text(
            text = "Press  OK  to confirm  \u2022  BACK  to cancel",
            color = TextSecondary.copy(alpha = 0.7f),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        // The recovery hint appears only in VERIFY mode. In any other PinMode the card ends after
        // the key hints.
        if (mode == PinMode.VERIFY) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = buildAnnotatedString {
                    append("Forgotten PIN? Visit ")
                    // Only the middle span gets the accent colour and bold weight. The text around
                    // it keeps the TextSecondary colour set on the Text.
                    withStyle(SpanStyle(color = Accent, fontWeight = FontWeight.Bold)) {
                        append("members.example/parental-controls")
                    }
                    append(" to see it.")
                },
                color = TextSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Content of the "add time" card: duration and device count, each with its own stepper. */
internal fun addTimeCardContent(
    response: ItaliaResponse?,
    selection: AddTimeSelection,
    onDurationDecrease: () -> Unit,
    onDurationIncrease: () -> Unit,
    onDevicesDecrease: () -> Unit,
    onDevicesIncrease: () -> Unit,
): @Composable ColumnScope.() -> Unit = {
    TitleText("ADD TIME")
    Spacer(modifier = Modifier.height(16.dp))
    // The server label wins; otherwise the local selection is shown.
    val durationLabel = response?.selected?.durationLabel ?: "${selection.months} month"
    StepperRow(DurationIcon, "How long?", durationLabel, onDurationDecrease, onDurationIncrease)
    HorizontalDivider(modifier = Modifier.padding(vertical = 14.dp), color = DividerColor)
    val devicesLabel = response?.selected?.devicesLabel ?: "${selection.devices} devices"
    StepperRow(TvIcon, "How many TVs?", devicesLabel, onDevicesDecrease, onDevicesIncrease)
}
