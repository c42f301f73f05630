/*
 * Draws the content of a channel card inside a column scope. If the composer reports nothing
 * changed, it skips the whole group. While loading is true, it passes the entry's title and EPG
 * now/next fields to ChannelUi.renderChannelCard. Otherwise it emits a box node that holds the
 * poster image, a resume overlay, a centered play icon and a bottom caption column. Each node is
 * emitted in the same order: startNode, create or reuse, set the measure policy, locals, compound
 * key and modifier, then its children.
 */
package app.home

import androidx.compose.foundation.layout.FillElement
import app.collections.arrayToList
import app.compose.endScopes
import app.functions.CardContent
import app.graphics.ColorValue
import app.image.CronetImageLoader
import app.layout.Arrangement
import app.layout.ColumnScope
import app.layout.boxMeasurePolicy
import app.layout.columnMeasurePolicy
import app.material.Icon
import app.material.Text
import app.measure.ContentScales
import app.media.playIcon
import app.node.UiNodeOps
import app.player.ui.ChannelUi
import app.player.ui.ResumeOverlays
import app.player.ui.VodCardProgress
import app.runtime.Composer
import app.runtime.DefaultComposer
import app.runtime.MutableState
import app.runtime.setNodeValue
import app.strings.isBlank
import app.text.FontWeight
import app.ui.Alignment
import app.ui.Modifier
import app.ui.materializeModifier
import app.units.TextUnits
import app.util.StringUtils
import collect.ButtonText
import com.drareza.data.api.DrawHelpers

/**
 * Values captured when the card is built and read on every invoke; favoriteState is read during
 * composition, so each invoke uses its current value.
 */
class ChannelCardContent(
    @JvmField val loading: Boolean,
    @JvmField val entry: LastWatchedItem,
    @JvmField val useAltTitle: Boolean,
    @JvmField val titleKey: String,
    @JvmField val shape: CronetImageLoader,
    @JvmField val colors: VodCardProgress,
    @JvmField val enabled: Boolean,
    @JvmField val padding: Float,
    @JvmField val favoriteState: MutableState<Boolean>
) : CardContent {
    override fun invoke(scopeArg: Any, composerArg: Any, flagsArg: Any): Any {
        scopeArg as ColumnScope
        val composer = composerArg as Composer
        val modifier = flagsArg as Int
        // Skips only when bit 0x10 is set and bit 0x01 is clear. For example, flags 16 gives 16
        // and 0x11 = 16, so the group can be skipped; flags 17 gives 17, so the card is drawn.
        if ((modifier and 0x11) == 16 && (composer as DefaultComposer).canSkip()) {
            composer.skipGroup()
        } else if (loading) {
            val impl = composer as DefaultComposer
            // Each branch uses its own group key, so the composer never treats the loading card
            // and the full card as the same group. This group is closed by the end(false) below.
            impl.startGroup(665721923)
            ChannelUi.renderChannelCard(entry.title, entry.epgNow, entry.epgNext, entry.epgNowStartEpoch, entry.epgNextStartEpoch, null, impl, 0)
            impl.end(false)
        } else {
            val impl = composer as DefaultComposer
            impl.startGroup(666118382)
            val base = Modifier
            val fill: FillElement = androidx.compose.foundation.layout.c_2.c
            val boxPolicy = boxMeasurePolicy(Alignment.TopStart, false)
            val boxKey = impl.compoundKey
            val boxLocals = impl.currentLocals()
            val boxModifier = materializeModifier(impl, fill)
            val factory = UiNodeOps.factory
            // emit the card's box layout node
            impl.startNode()
            // On first composition a new node is created from the factory; on later passes the
            // node already in this slot is reused and only its values are updated.
            if (impl.inserting) {
                impl.createNode(factory)
            } else {
                impl.useNode()
            }
            val setPolicy = UiNodeOps.setMeasurePolicy
            setNodeValue(setPolicy, impl, boxPolicy)
            val setLocals = UiNodeOps.setLocals
            setNodeValue(setLocals, impl, boxLocals)
            val setKey = UiNodeOps.setCompoundKey
            // The compound key is written only when the node is new or the remembered key differs,
            // which avoids a write on every recomposition.
            if (impl.inserting || impl.rememberedValue() != boxKey) {
                DrawHelpers.updateCompoundKey(boxKey, impl, boxKey, setKey)
            }
            val setModifier = UiNodeOps.setModifier
            setNodeValue(setModifier, impl, boxModifier)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            // Uses the alternate or default title lookup for titleKey, chosen by useAltTitle, and
            // falls back to entry.imageUrl when the lookup returns null.
            val imageUrl = if (useAltTitle) StringUtils.DEFAULT_TITLE_ALT(titleKey) ?: entry.imageUrl else StringUtils.DEFAULT_TITLE(titleKey) ?: entry.imageUrl
            val title = entry.title
            val scale = ContentScales.crop
            val width: Int? = StringUtils.imageWidth()
            val height: Int? = StringUtils.imageHeight()
            ButtonText(imageUrl, title, fill, shape, scale, width, height, 0L, false, null, null, impl, 12607872, 0, 1792)
            ResumeOverlays.render(favoriteState.value, colors, enabled, null, 0L, 0.0f, impl, 6, 56)
            val icon = playIcon()
            val white = ColorValue.white
            val tint = ColorValue.withAlpha(white, 0.9f)
            // The play icon is 40 units in size, placed in the center of the box and tinted white
            // at 90% alpha.
            Icon(icon, "Play", boxScope.a(androidx.compose.foundation.layout.c_2.k(base, 40f), Alignment.Center), tint, impl, 3120, 0)
            // The caption bar is aligned to the bottom center of the box, and the padding field is
            // passed as its last spacing value.
            val bottomBar = androidx.compose.foundation.layout.a_2.m(boxScope.a(androidx.compose.foundation.layout.c_2.d(base,
                1.0f), Alignment.BottomCenter), 0.0f, 0.0f, 0.0f, padding, 7)
            // The bar background is a gradient from transparent to black at 85% alpha, so the
            // caption stays readable over the image.
            val fadeStart = ColorValue(ColorValue.transparent)
            val fadeEnd = ColorValue.withAlpha(ColorValue.black, 0.85f)
            val barModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(bottomBar,
                androidx.lifecycle.X_2.l(arrayToList(arrayOf(fadeStart, ColorValue(fadeEnd))))), 8f, 3f)
            val columnPolicy = columnMeasurePolicy(Arrangement.top, Alignment.Start, impl, 0)
            val columnKey = impl.compoundKey
            val columnLocals = impl.currentLocals()
            val columnModifier = materializeModifier(impl, barModifier)
            // emit the bottom caption column node
            impl.startNode()
            if (impl.inserting) {
                impl.createNode(factory)
            } else {
                impl.useNode()
            }
            setNodeValue(setPolicy, impl, columnPolicy)
            setNodeValue(setLocals, impl, columnLocals)
            if (impl.inserting || impl.rememberedValue() != columnKey) {
                DrawHelpers.updateCompoundKey(columnKey, impl, columnKey, setKey)
            }
            setNodeValue(setModifier, impl, columnModifier)
            Text(entry.title, null, white, TextUnits.sp(10), null, FontWeight.SemiBold, null, 0L, null, null, 0L, 2, false, 1,
                0, null, null, impl, 200064, 3120, 120786)
            val subtitle = entry.subtitle
            // The subtitle is drawn only when it is non-null and not blank. Both branches start a
            // group with a different key, so the single end(false) below closes whichever group
            // was opened.
            if (subtitle != null && !isBlank(subtitle)) {
                impl.startGroup(-1956299748)
                val subtitleSize = TextUnits.sp(9)
                val subtitleWeight = FontWeight.Light
                val subtitleColor = ColorValue.withAlpha(white, 0.85f)
                Text(subtitle, null, subtitleColor, subtitleSize, null, subtitleWeight, null, 0L, null, null, 0L, 2, false, 1,
                    0, null, null, impl, 200064, 3120, 120786)
            } else {
                impl.startGroup(-2135198485)
            }
            impl.end(false)
            // Closes the structure that stays open after the subtitle group, namely the column and
            // box emitted in this branch. The loading branch needs only its own end(false).
            endScopes(impl, true, true, false)
        }
        return Unit
    }
}
