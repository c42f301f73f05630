/*
 * Holds thirty small bodies in one Function2, and the selector fixed at construction picks which
 * one invoke runs. Some bodies are composable snippets that take (Composer, changed flags) and
 * emit a label, a row or a box. The others are key builders that take (index, item) and return a
 * string or id used to tell list items apart. invoke casts p1 and p2 to the types the selected
 * body expects, so a caller must pass arguments that match the selector or a ClassCastException is
 * thrown. Every composable body first runs the same skip check, and the node-emitting ones follow
 * the startNode / create-or-reuse / set values / children / end(true) order.
 */
package app.home

import app.compose.util.ComposeModifiers
import favorites.FavoriteItem
import app.graphics.ColorValue
import app.graphics.colorOf
import app.icons.supportIcon
import app.layout.Arrangement
import app.layout.Box
import app.layout.Spacer
import app.layout.boxMeasurePolicy
import app.layout.rowMeasurePolicy
import app.material.Icon
import app.material.Text
import app.node.UiNodeOps
import app.runtime.Composer
import app.runtime.DefaultComposer
import app.runtime.setNodeValue
import s3.Pair
import app.shape.RoundedCornerShape
import app.text.FontWeight
import app.theme.ThemeColors
import app.ui.Alignment
import app.ui.Modifier
import app.ui.materializeModifier
import app.units.TextUnits
import com.drareza.data.api.DrawHelpers
import com.drareza.data.model.Episode
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SearchApiPerson
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.profile.UserProfile

/**
 * Chooses the body once for the life of this instance; selectors 0 through 28 map to their own
 * case.
 */
class ScreenContentLambda(@JvmField val selector: Int) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        // Any selector outside 0..28, including 29, falls to the else branch and runs
        // logout_screen30. The cases for selectors 7, 8, 9 and 17 ignore p1 entirely.
        return when (selector) {
            0 -> logout_screen1(p1 as Composer, p2 as Int)
            1 -> logout_screen2(p1 as Composer, p2 as Int)
            2 -> logout_screen3(p1 as Composer, p2 as Int)
            3 -> logout_screen4(p1 as Composer, p2 as Int)
            4 -> logout_screen5(p1 as Composer, p2 as Int)
            5 -> logout_screen6(p1 as Composer, p2 as Int)
            // For the key-builder cases, p1 is the item's position in its list and p2 is the item
            // itself.
            6 -> logout_screen7(p1 as Int, p2 as MessageItem)
            7 -> logout_screen8(p2 as FavoriteItem)
            8 -> logout_screen9(p2 as LastWatchedItem)
            9 -> logout_screen10(p2 as ContinueWatchingItem)
            10 -> logout_screen11(p1 as Composer, p2 as Int)
            11 -> logout_screen12(p1 as Composer, p2 as Int)
            12 -> logout_screen13(p1 as Composer, p2 as Int)
            13 -> logout_screen14(p1 as Composer, p2 as Int)
            14 -> logout_screen15(p1 as Composer, p2 as Int)
            15 -> logout_screen16(p1 as Composer, p2 as Int)
            16 -> logout_screen17(p1 as Int, p2 as Pair<*, *>)
            17 -> logout_screen18(p2 as LiveChannel)
            18 -> logout_screen19(p1 as Int, p2 as SeriesItem)
            19 -> logout_screen20(p1 as Int, p2 as VodMovie)
            20 -> logout_screen21(p1 as Int, p2 as SeriesItem)
            21 -> logout_screen22(p1 as Int, p2 as VodMovie)
            22 -> logout_screen23(p1 as Composer, p2 as Int)
            23 -> logout_screen24(p1 as Composer, p2 as Int)
            24 -> logout_screen25(p1 as Int, p2 as UserProfile)
            25 -> logout_screen26(p1 as Int, p2 as SearchApiPerson)
            26 -> logout_screen27(p1 as Int, p2 as SeriesItem)
            27 -> logout_screen28(p1 as Int, p2 as VodMovie)
            28 -> logout_screen29(p1 as Int, p2 as Episode)
            else -> logout_screen30(p1 as Composer, p2 as Int)
        }
    }

    private fun logout_screen1(composer: Composer, changed: Int): Any {
        // nothing changed: skip recomposition of this group
        if ((changed and 3) == 2) {
            // With changed = 2, changed and 3 is 2, so the group is skipped if the composer allows
            // it. With changed = 3 or 0, the text is drawn. This mask differs from the 0x11 test
            // in ChannelCardContent.
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(12)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        // Draws a fixed label in the error color with 16 horizontal and 7 vertical padding passed
        // to the padding helper; the next three bodies differ only in their text.
        Text("Delete", androidx.compose.foundation.layout.a_2.j(Modifier, 16f, 7f), color, fontSize, null, weight, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    private fun logout_screen2(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(12)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        Text("Back to Inbox", androidx.compose.foundation.layout.a_2.j(Modifier, 16f, 7f), color, fontSize, null, weight,
            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    private fun logout_screen3(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(12)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        Text("Close Messages", androidx.compose.foundation.layout.a_2.j(Modifier, 16f, 7f), color, fontSize, null, weight,
            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    private fun logout_screen4(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(12)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        Text("Next Unread", androidx.compose.foundation.layout.a_2.j(Modifier, 16f, 7f), color, fontSize, null, weight, null,
            0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    private fun logout_screen5(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val padded = androidx.compose.foundation.layout.a_2.j(Modifier, 16f, 10f)
        val vertical = Alignment.CenterVertically
        // Lays out the row from the start and centers its children vertically, giving the order
        // icon, spacer, text.
        val rowPolicy = rowMeasurePolicy(Arrangement.start, vertical, composer, 48)
        val impl = composer as DefaultComposer
        val key = impl.compoundKey
        val locals = impl.currentLocals()
        val materialized = materializeModifier(composer, padded)
        val factory = UiNodeOps.factory
        // emit the row layout node
        impl.startNode()
        if (impl.inserting) {
            impl.createNode(factory)
        } else {
            impl.useNode()
        }
        // The row node's values must be set before its children are emitted, because the children
        // attach to the node that is currently open.
        setNodeValue(UiNodeOps.setMeasurePolicy, composer, rowPolicy)
        setNodeValue(UiNodeOps.setLocals, composer, locals)
        val setKey = UiNodeOps.setCompoundKey
        if (impl.inserting || impl.rememberedValue() != key) {
            DrawHelpers.updateCompoundKey(key, impl, key, setKey)
        }
        setNodeValue(UiNodeOps.setModifier, composer, materialized)
        val icon = supportIcon()
        val color = ColorValue.error
        // A null content description is passed because the label text beside the icon already
        // names the action.
        Icon(icon, null, androidx.compose.foundation.layout.c_2.k(Modifier, 18f), color, composer, 3504, 0)
        Spacer(composer, androidx.compose.foundation.layout.c_2.n(Modifier, 8f))
        Text("Contact Support", null, color, TextUnits.sp(13), null, FontWeight.Medium, null, 0L, null, null, 0L, 0,
            false, 0, 0, null, null, composer, 200070, 0, 131026)
        // end(true) closes the row node opened above; the icon, spacer and text emitted in between
        // become its children.
        impl.end(true)
        return Unit
    }

    private fun logout_screen6(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        // Passes 0L for font size and no weight, so the size comes from the Text defaults, and the
        // color is the error color at 80% alpha.
        Text("Do you want to close Orvana?", null, ColorValue.withAlpha(ColorValue.error, 0.8f), 0L, null, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066)
        return Unit
    }

    /**
     * When the message id is empty, the key is built from the index with the "msg_" prefix.
     * Otherwise the id is used as is, so two messages with the same non-empty id share a key.
     */
    private fun logout_screen7(index: Int, item: MessageItem): Any = if (item.id.isEmpty()) DrawHelpers.concatIntSuffix(index, "msg_") else item.id
    /**
     * The prefixes keep keys from different lists apart: id 42 gives "fav_42" here, "lw_42" for
     * last watched and "cw_42" for continue watching.
     */
    private fun logout_screen8(item: FavoriteItem): Any = "fav_" + item.id
    private fun logout_screen9(item: LastWatchedItem): Any = "lw_" + item.id
    private fun logout_screen10(item: ContinueWatchingItem): Any = "cw_" + item.id

    private fun logout_screen11(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        // Centers the single letter inside a box that gets the plain Modifier with no size of its
        // own.
        val boxPolicy = boxMeasurePolicy(Alignment.Center, false)
        val impl = composer as DefaultComposer
        val key = impl.compoundKey
        val locals = impl.currentLocals()
        val materialized = materializeModifier(composer, Modifier)
        val factory = UiNodeOps.factory
        // emit the box layout node
        impl.startNode()
        if (impl.inserting) {
            impl.createNode(factory)
        } else {
            impl.useNode()
        }
        setNodeValue(UiNodeOps.setMeasurePolicy, composer, boxPolicy)
        setNodeValue(UiNodeOps.setLocals, composer, locals)
        val setKey = UiNodeOps.setCompoundKey
        if (impl.inserting || impl.rememberedValue() != key) {
            DrawHelpers.updateCompoundKey(key, impl, key, setKey)
        }
        setNodeValue(UiNodeOps.setModifier, composer, materialized)
        Text("B", null, ColorValue.error, TextUnits.sp(30), null, FontWeight.Medium, null, 0L, null, null, 0L, 0, false, 0,
            0, null, null, composer, 200070, 0, 131026)
        impl.end(true)
        return Unit
    }

    private fun logout_screen12(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(10)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        Text("LIVE", androidx.compose.foundation.layout.a_2.j(Modifier, 6f, 2f), color, fontSize, null, weight, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    private fun logout_screen13(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val dotSize = 6f
        val corner = 3f
        // dotSize and corner serve two purposes here: they are the row's padding values, and they
        // are also the size and corner radius of the live dot below.
        val padded = androidx.compose.foundation.layout.a_2.j(Modifier, dotSize, corner)
        val start = Arrangement.start
        // Uses 4 units of spacing between the dot and the label, with both centered vertically.
        val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(4f), Alignment.CenterVertically, composer, 54)
        val impl = composer as DefaultComposer
        val key = impl.compoundKey
        val locals = impl.currentLocals()
        val materialized = materializeModifier(composer, padded)
        val factory = UiNodeOps.factory
        // emit the row layout node
        impl.startNode()
        if (impl.inserting) {
            impl.createNode(factory)
        } else {
            impl.useNode()
        }
        setNodeValue(UiNodeOps.setMeasurePolicy, composer, rowPolicy)
        setNodeValue(UiNodeOps.setLocals, composer, locals)
        val setKey = UiNodeOps.setCompoundKey
        if (impl.inserting || impl.rememberedValue() != key) {
            DrawHelpers.updateCompoundKey(key, impl, key, setKey)
        }
        setNodeValue(UiNodeOps.setModifier, composer, materialized)
        // Draws a square dot of dotSize with the live theme color as its background and corners
        // rounded by corner.
        Box(androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.k(Modifier, dotSize),
            ThemeColors.live, RoundedCornerShape(corner)), composer, 0)
        val fontSize = TextUnits.sp(9)
        val weight = FontWeight.Medium
        Text("LIVE NOW", null, ColorValue.error, fontSize, null, weight, null, 0L, null, null, 0L, 0, false, 1, 0, null,
            null, composer, 200070, 3072, 122834)
        impl.end(true)
        return Unit
    }

    private fun logout_screen14(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val padded = androidx.compose.foundation.layout.a_2.j(Modifier, 6f, 3f)
        val fontSize = TextUnits.sp(9)
        val weight = FontWeight.Medium
        // Unlike the other labels, this one uses a fixed color literal instead of the error color.
        Text("Past", padded, colorOf(4293440692L), fontSize, null, weight, null, 0L, null, null, 0L, 0, false, 1, 0,
            null, null, composer, 200118, 3072, 122832)
        return Unit
    }

    private fun logout_screen15(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(12)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        Text("Adult (18+)", androidx.compose.foundation.layout.a_2.j(Modifier, 8f, 4f), color, fontSize, null, weight, null,
            0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    private fun logout_screen16(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        val fontSize = TextUnits.sp(10)
        val weight = FontWeight.Medium
        val color = ColorValue.error
        Text("HD", androidx.compose.foundation.layout.a_2.j(Modifier, 6f, 2f), color, fontSize, null, weight, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return Unit
    }

    /**
     * The key is the text of the pair's first value, an underscore and the index; for example,
     * first "Action" at index 3 gives "Action_3". A null first becomes "null_3".
     */
    private fun logout_screen17(index: Int, item: Pair<*, *>): Any = item.first.toString() + "_" + index
    /**
     * The key is the stream id alone with no index appended, so its uniqueness rests on the stream
     * ids alone.
     */
    private fun logout_screen18(item: LiveChannel): Any = item.streamId
    /**
     * For example, seriesId 12 at index 0 gives "aws_12_0". The "aws_" and "sr_" prefixes below
     * keep the two series lists apart.
     */
    private fun logout_screen19(index: Int, item: SeriesItem): Any = "aws_" + item.seriesId + "_" + index
    /**
     * For example, streamId 7 at index 5 gives "mv_7_5".
     */
    private fun logout_screen20(index: Int, item: VodMovie): Any = "mv_" + item.streamId + "_" + index
    private fun logout_screen21(index: Int, item: SeriesItem): Any = "sr_" + item.seriesId + "_" + index
    /**
     * The same id-and-index form as above, but with no prefix.
     */
    private fun logout_screen22(index: Int, item: VodMovie): Any = item.streamId.toString() + "_" + index

    private fun logout_screen23(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        // Every style argument is left at its default (0L color and size, null weight), so the
        // label takes the surrounding text style.
        Text("Display Name", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            null, composer, 6, 0, 131070)
        return Unit
    }

    private fun logout_screen24(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        Text("Delete Profile?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
            null, null, composer, 6, 0, 131070)
        return Unit
    }

    private fun logout_screen25(index: Int, item: UserProfile): Any {
        val profileId = item.profileId
        // An empty profile id falls back to a key built from the index with the "profile_" prefix;
        // otherwise the id alone is the key.
        return if (profileId.isEmpty()) DrawHelpers.concatIntSuffix(index, "profile_") else profileId
    }
    /**
     * The key is built by ComposeModifiers.concatWithInt from the person id, the index and the two
     * literal strings.
     */
    private fun logout_screen26(index: Int, item: SearchApiPerson): Any = ComposeModifiers.concatWithInt(item.id, index, "person_", "_")
    private fun logout_screen27(index: Int, item: SeriesItem): Any = item.seriesId.toString() + "_" + index
    private fun logout_screen28(index: Int, item: VodMovie): Any = item.streamId.toString() + "_" + index
    /**
     * The index comes before the id here, and "x" stands in for a missing id. For example, index 2
     * with a null id gives "ep_2_x".
     */
    private fun logout_screen29(index: Int, item: Episode): Any = "ep_" + index + "_" + (item.id ?: "x")

    /**
     * Runs for selector 29 and for any selector not matched above, drawing a label with default
     * styling.
     */
    private fun logout_screen30(composer: Composer, changed: Int): Any {
        if ((changed and 3) == 2) {
            val impl = composer as DefaultComposer
            if (impl.canSkip()) {
                impl.skipGroup()
                return Unit
            }
        }
        Text("Log Out", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070)
        return Unit
    }
}
