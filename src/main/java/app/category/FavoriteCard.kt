/*
 * Draws the inside of a poster card as one full-size box. The poster fills the box, and a resume
 * progress bar, an optional favorite marker and a bottom caption are stacked as later children of
 * the same box. Both kinds draw the same parts but in a different order, which changes what sits
 * on top. Each box node is emitted by hand: open a reusable node, create or reuse it, then set its
 * measure policy, composition locals, key hash and modifier. After that its children are emitted
 * and the node is closed with endNode.
 */
package app.category

import app.icons.ActionIcons
import app.image.CronetImageLoader
import app.player.ui.FavoriteButton
import app.player.ui.ResumeProgressBar
import app.player.ui.VodCardProgress
import app.posters.PosterImage
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card content: poster image, resume progress, favorite badge and a caption at the bottom.
 * Kind 0 draws its own favorite badge, kind 1 uses [FavoriteButton].
 */
class FavoriteCard private constructor(
    val kind: Int,
    val title: String?,
    val subtitle: String?,
    val imageLoader: CronetImageLoader,
    val bottomPadding: Dp,
    val progressInfo: VodCardProgress?,
    val showBadge: Boolean,
    val isFavorite: Boolean,
    val favoriteState: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Kind 1 constructor, taking bottomPadding fourth and progressInfo fifth. The kind 0
     * constructor below takes them in another order, and calls are resolved by the type in the
     * fourth position: Dp here, VodCardProgress? there.
     */
    constructor(
        title: String?,
        subtitle: String?,
        imageLoader: CronetImageLoader,
        bottomPadding: Dp,
        progressInfo: VodCardProgress?,
        showBadge: Boolean,
        isFavorite: Boolean,
        favoriteState: MutableState<Boolean>,
    ) : this(1, title, subtitle, imageLoader, bottomPadding, progressInfo, showBadge, isFavorite, favoriteState)

    /**
     * Kind 0 constructor, where bottomPadding comes seventh.
     */
    constructor(
        title: String?,
        subtitle: String?,
        imageLoader: CronetImageLoader,
        progressInfo: VodCardProgress?,
        showBadge: Boolean,
        isFavorite: Boolean,
        bottomPadding: Dp,
        favoriteState: MutableState<Boolean>,
    ) : this(0, title, subtitle, imageLoader, bottomPadding, progressInfo, showBadge, isFavorite, favoriteState)

    override fun invoke(card: ColumnScope, composer: Composer, flags: Int) {
        // Returns early only when bits 0x11 of flags equal 16 and the composer is skipping;
        // otherwise the whole card is re-emitted.
        if ((flags and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Outer box filling the card
        val fillModifier = Modifier.fillMaxSize()
        val outerPolicy = maybeCachedBoxMeasurePolicy(W.b_2.f, false)
        val outerKeyHash = composer.compoundKeyHash
        val outerLocals = composer.currentCompositionLocalMap
        val outerModifier = composer.materializeModifier(fillModifier)
        val nodeFactory = ComposeUiNode.Constructor
        // These node steps must stay in this order, and each startReusableNode needs a matching
        // endNode. The outer box is closed only at the very end, so every later element becomes
        // its child.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(outerPolicy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(outerLocals, ComposeUiNode.SetResolvedCompositionLocals)
        // The key hash is remembered so that SetCompositeKeyHash is applied only on first
        // insertion or when the hash differs from the stored one.
        if (composer.inserting || composer.rememberedValue() != outerKeyHash) {
            composer.updateRememberedValue(outerKeyHash)
            composer.apply(outerKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(outerModifier, ComposeUiNode.SetModifier)
        // The poster receives both title and subtitle; only subtitle appears again in the caption.
        PosterImage(
            title, subtitle, fillModifier, imageLoader, t0.h_2.a, null, null, 0L, false, null, null,
            composer, 12607872, 0, 1888,
        )
        if (kind == 0) {
            // Reading favoriteState.value during composition makes this card recompose whenever
            // that state changes.
            ResumeProgressBar(favoriteState.value, progressInfo, showBadge, null, 0L, 0f, composer, 6, 56)
            if (isFavorite) {
                // Both branches open a replace group with different keys and share the single
                // endReplaceGroup below. The badge node therefore lives in its own group, and
                // adding or removing it does not shift later slots.
                composer.startReplaceGroup(221871255)
                // Favorite badge in the corner
                val badgeModifier = with(BoxScopeInstance) { Modifier.align(W.b_2.h) }
                    .padding(6.dp)
                    .size(20.dp)
                    .clip(y.e_2.a(10))
                    .background(FavoriteBadgeBackground, d0.M_2.a)
                    .padding(3.dp)
                // The badge box is a 20dp square set in by 6dp of outer padding. Its 3dp of inner
                // padding leaves a 14dp area for the icon (20 − 2×3).
                val badgePolicy = maybeCachedBoxMeasurePolicy(W.b_2.f, false)
                val badgeKeyHash = composer.compoundKeyHash
                val badgeLocals = composer.currentCompositionLocalMap
                val badgeMaterialized = composer.materializeModifier(badgeModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeFactory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(badgePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(badgeLocals, ComposeUiNode.SetResolvedCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != badgeKeyHash) {
                    composer.updateRememberedValue(badgeKeyHash)
                    composer.apply(badgeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(badgeMaterialized, ComposeUiNode.SetModifier)
                // The icon uses fillModifier, so it fills the 14dp inner area.
                H.a0_2.a(ActionIcons.favorite, "Favorite", fillModifier, d0.u_2.e, composer, 3504, 0)
                // Closes only the badge box; the outer box stays open.
                composer.endNode()
            } else {
                composer.startReplaceGroup(180900260)
            }
            composer.endReplaceGroup()
            // Caption over a gradient at the bottom
            val captionModifier = with(BoxScopeInstance) { Modifier.fillMaxWidth().align(W.b_2.m) }
                .padding(bottom = bottomPadding)
                .background(androidx.lifecycle.X_2.l(listOf(d0.u_2(d0.u_2.i), d0.u_2(d0.u_2.c(d0.u_2.b, 0.9f)))))
                .padding(8.dp)
            // Caption box spanning the full width, lifted by bottomPadding, with 8dp of padding
            // around the text inside its background.
            val captionPolicy = maybeCachedBoxMeasurePolicy(W.b_2.f, false)
            val captionKeyHash = composer.compoundKeyHash
            val captionLocals = composer.currentCompositionLocalMap
            val captionMaterialized = composer.materializeModifier(captionModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(captionPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(captionLocals, ComposeUiNode.SetResolvedCompositionLocals)
            if (composer.inserting || composer.rememberedValue() != captionKeyHash) {
                composer.updateRememberedValue(captionKeyHash)
                composer.apply(captionKeyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(captionMaterialized, ComposeUiNode.SetModifier)
            // Caption text is subtitle at 11.sp.
            H.a1_2.b(
                subtitle, null, d0.u_2.e, 11.sp, null, J0.k_2.i, null, 0L, null, null, 0L, 2, false, 1, 0, null, null,
                composer, 200064, 3120, 120786,
            )
            composer.endNode()
        } else {
            // Caption over a gradient at the bottom
            val captionModifier = with(BoxScopeInstance) { Modifier.fillMaxWidth().align(W.b_2.m) }
                .padding(bottom = bottomPadding)
                .background(androidx.lifecycle.X_2.l(listOf(d0.u_2(d0.u_2.i), d0.u_2(d0.u_2.c(d0.u_2.b, 0.9f)))))
                .padding(8.dp)
            val captionPolicy = maybeCachedBoxMeasurePolicy(W.b_2.f, false)
            val captionKeyHash = composer.compoundKeyHash
            val captionLocals = composer.currentCompositionLocalMap
            val captionMaterialized = composer.materializeModifier(captionModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(captionPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(captionLocals, ComposeUiNode.SetResolvedCompositionLocals)
            if (composer.inserting || composer.rememberedValue() != captionKeyHash) {
                composer.updateRememberedValue(captionKeyHash)
                composer.apply(captionKeyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(captionMaterialized, ComposeUiNode.SetModifier)
            H.a1_2.b(
                subtitle, null, d0.u_2.e, 11.sp, null, J0.k_2.i, null, 0L, null, null, 0L, 2, false, 1, 0, null, null,
                composer, 200064, 3120, 120786,
            )
            composer.endNode()
            // In kind 1 the progress bar and favorite button are emitted after the caption, so
            // they are drawn above it. In kind 0 the caption comes last and covers them where they
            // overlap.
            ResumeProgressBar(favoriteState.value, progressInfo, showBadge, null, 0L, 0f, composer, 6, 56)
            if (isFavorite) {
                // Same shared-endReplaceGroup pattern as the kind 0 badge, with FavoriteButton in
                // place of the hand-built badge.
                composer.startReplaceGroup(-828043583)
                FavoriteButton(composer, 6)
            } else {
                composer.startReplaceGroup(-863971405)
            }
            composer.endReplaceGroup()
        }
        // Closes the outer box opened at the top, so it must come after both kind branches.
        composer.endNode()
    }
}
