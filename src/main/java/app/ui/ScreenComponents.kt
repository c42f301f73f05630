/*
 * Compose UI for a full-screen notice that a channel is off air. NotAvailableScreen reads the
 * stored email once through CredentialsManager. It then lays out an icon, fixed messages, a
 * Continue button and a MessageCard holding the caller's title and message, and overlays
 * DeviceCodeFooter. A LaunchedEffect runs NotAvailableEffect once, which waits 100 ms and then
 * moves focus to the Continue button. The check-circle icon is built on first use and kept in a
 * file-level variable for later calls.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.DeviceCodeFooter
import app.theme.Accent
import app.theme.Success
import com.drareza.data.repository.CredentialsManager

/**
 * A two-line label block with a small dim title above a brighter message. The message is cut to
 * two lines with an ellipsis, and monospace changes only the message font.
 */
@Composable
fun MessageCard(title: String, message: String, modifier: Modifier = Modifier, monospace: Boolean = false) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = title,
            color = Color.White.copy(alpha = 0.45f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = message,
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * The caller's title and message appear only in the bottom card, and the headline and body text
 * are fixed. onContinue is passed straight to the button.
 */
@Composable
fun NotAvailableScreen(title: String, message: String, onContinue: () -> Unit) {
    val context = LocalContext.current
    val focusRequester = remember { FocusRequester() }
    // remember limits the lookup to the first composition. A null or blank email, or any exception
    // from CredentialsManager, gives null, so the text falls back to a generic phrase.
    val email = remember {
        try {
            val mgr = CredentialsManager(context)
            val e = mgr.getEmail()
            if (e == null || e.isBlank()) null else e
        } catch (_: Exception) { null }
    }
    // Keyed on Unit, so the focus request runs once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { NotAvailableEffect(focusRequester).run() }
    // Box draws its children in order, so DeviceCodeFooter is drawn over the centred column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.horizontalGradient(
                    listOf(Color(0xFF1A1A2E), Color(0xFF16213E), Color(0xFF0F0F23))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // widthIn caps the column at 800 dp on wide screens, with 32 dp of padding around it.
        Column(
            modifier = Modifier
                .padding(32.dp)
                .widthIn(max = 800.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                CheckCircleIcon(),
                null,
                tint = Success,
                modifier = Modifier.size(72.dp)
            )
            Spacer(Modifier.height(24.dp))
            Text(
                "Channel off air",
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(20.dp))
            Text(
                "There's nothing for you to do here.",
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 26.sp
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "This has been reported to technical support.",
                color = Color.White.copy(alpha = 0.65f),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )
            Spacer(Modifier.height(16.dp))
            Text(
                buildAnnotatedString {
                    append("We will email you at ")
                    withStyle(SpanStyle(color = Accent, fontWeight = FontWeight.SemiBold)) {
                        // Only the email or its fallback takes the accent colour. With no stored
                        // email, the line reads "We will email you at your account email when it
                        // is back online."
                        append(email ?: "your account email")
                    }
                    append(" when it is back online.")
                },
                color = Color.White.copy(alpha = 0.65f),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )
            Spacer(Modifier.height(36.dp))
            // The focusRequester is attached here, which is where NotAvailableEffect sends focus.
            Button(
                onClick = onContinue,
                modifier = Modifier
                    .width(220.dp)
                    .height(52.dp)
                    .focusRequester(focusRequester),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Accent)
            ) {
                Text("Continue")
            }
            Spacer(Modifier.height(36.dp))
            // Puts the caller's title and message on a rounded panel of 5% white, with 16 dp of
            // inner padding.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color.White.copy(alpha = 0.05f)
            ) {
                MessageCard(title, message, Modifier.padding(16.dp))
            }
        }
        DeviceCodeFooter()
    }
}

/**
 * Holds the built icon between calls. It is a plain file-level var, not Compose state, so setting
 * it causes no recomposition.
 */
private var cachedCheckCircle: ImageVector? = null
@Composable
private fun CheckCircleIcon(): ImageVector {
    cachedCheckCircle?.let { return it }
    // No stroke brush is passed, so the stroke settings have no visible effect and only the black
    // fill is drawn; Icon's tint then recolours that fill.
    val icon = ImageVector.Builder(name = "Filled.CheckCircle", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = false).addPath(pathData = PathData {
        // The first subpath is a circle of radius 10 centred at (12,12), drawn as four curves
        // through (2,12), (12,22), (22,12) and back to (12,2).
        moveTo(12.0f, 2.0f)
        curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
        reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
        reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
        reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
        close()
        // The tick is traced from its bottom point: (10,17) to (5,12), (6.41,10.59), (10,14.17),
        // (17.59,6.58), (19,8), then back to (10,17).
        moveTo(10.0f, 17.0f)
        lineToRelative(-5.0f, -5.0f)
        lineToRelative(1.41f, -1.41f)
        lineTo(10.0f, 14.17f)
        lineToRelative(7.59f, -7.59f)
        lineTo(19.0f, 8.0f)
        lineToRelative(-9.0f, 9.0f)
        close()
    }, fill = SolidColor(Color.Black), strokeLineWidth = 1.0f, strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f).build()
    cachedCheckCircle = icon
    return icon
}

/** Moves focus to the Continue button once the screen has laid out (NotAvailableScreen's effect). */
class NotAvailableEffect(private val focusRequester: FocusRequester) {
    /**
     * Only IllegalStateException is caught, so any other exception from requestFocus still
     * propagates out of the LaunchedEffect.
     */
    suspend fun run() {
        kotlinx.coroutines.delay(100)
        try {
            focusRequester.requestFocus()
        } catch (_: IllegalStateException) {
            // Not attached yet.
        }
    }
}
