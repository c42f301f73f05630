/*
 * Draws one channel tile inside a card column. Live items go to ChannelCard, and anything else
 * gets a custom panel with an optional label, a title and a status line. The panel's colours come
 * from showLiveLabel and isEnded, with showLiveLabel taking priority, and its type sizes come from
 * isWide. A focus header is layered over either path.
 */
package app.catalog2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.player.ui.ChannelCard

class LiveChannelCard(
    private val isLive: Boolean,
    private val title: String,
    private val subtitle: String,
    private val status: String,
    private val startTime: Long?,
    private val endTime: Long?,
    private val showLiveLabel: Boolean,
    private val isEnded: Boolean,
    private val accentColor: Color,
    private val isFocused: Boolean,
    private val label: String?,
    private val isWide: Boolean,
    private val fallbackText: String,
) : CardContent {

    @Composable
    override fun ColumnScope.Content() {
        Box(Modifier.fillMaxSize()) {
            // On the live path only the title, subtitle, status and the two times are passed on;
            // the label, the colours and isWide play no part.
            if (isLive) {
                ChannelCard(title, subtitle, status, startTime, endTime, null)
            } else {
                // Two stops that both equal accentColor give a flat fill for live-labelled or
                // ended items; other items get a two-colour vertical gradient starting at
                // ColorSurfaceDark.
                val gradientColors = if (showLiveLabel || isEnded) {
                    listOf(accentColor, accentColor)
                } else {
                    listOf(ColorSurfaceDark, Color(0xFF101111))
                }
                Box(
                    modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(gradientColors)),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The label and its 6dp gap appear only when label is non-null. Its colour
                        // is white for showLiveLabel, else a fixed colour when ended, else
                        // ColorHighlight, so an item that is both live-labelled and ended shows
                        // white.
                        if (label != null) {
                            Text(
                                text = label,
                                color = if (showLiveLabel) Color.White else if (isEnded) Color(0xFFCF8A8A) else ColorHighlight,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        // isBlank also catches whitespace-only titles, so a title of two spaces
                        // shows fallbackText. Wide tiles use 14sp with 18sp lines and unlimited
                        // wrapping clipped at the box; narrow ones use 20sp and cut to two lines
                        // with an ellipsis.
                        Text(
                            text = if (title.isBlank()) fallbackText else title,
                            color = Color.White,
                            fontSize = if (isWide) {
                                14.sp
                            } else {
                                20.sp
                            },
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            lineHeight = if (isWide) 18.sp else TextUnit.Unspecified,
                            overflow = if (isWide) TextOverflow.Clip else TextOverflow.Ellipsis,
                            softWrap = true,
                            maxLines = if (isWide) Int.MAX_VALUE else 2
                        )
                        Spacer(Modifier.height(8.dp))
                        // With showLiveLabel the status string is replaced by the fixed text LIVE,
                        // coloured by the same rule as the label.
                        Text(
                            text = if (showLiveLabel) "LIVE" else status,
                            color = if (showLiveLabel) Color.White else if (isEnded) Color(0xFFCF8A8A) else ColorHighlight,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
            }
            // Drawn last in the Box, so it lies above whichever branch's content was drawn.
            if (isFocused) FavoriteHeader()
        }
    }
}
