/*
 * Draws the cards and rows of a movie detail screen. There are three focus-sized poster cards
 * (also-watched series, also-watched movie, filmography movie), a fixed PlaceholderCard, a "See N
 * more" card, one cast member's filmography row, and CastAndFilmographySection, which lays out the
 * "People Also Watched" block and every ready cast row. CastAndFilmographySection filters the cast
 * list and gives each row an up and a down focus requester. CastFilmographyRow then either draws
 * four PlaceholderCard calls or hands its movies and series to a lambda built by i_2. Each card
 * keeps a stored focus flag and derives its width, height, border and font weight from it. All
 * functions but PlaceholderCard build a dirty bitmask from changed, and every function ends by
 * handing composerImpl.u()'s scope a lambda built from its own arguments.
 */
@file:Suppress("UNCHECKED_CAST")

package app.moviedetail

import A2.e0_2
import H.A0_2
import H.a0_2
import H.a1_2
import K.d0_2
import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.player.ui.f0_2
import app.player.ui.q0_2
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import images.TmdbImageUrls
import app.home.CardKeyHandler
import n.t0_2

/**
 * Each color is computed once, when the file loads, by passing a raw Long to d0.M_2.d, and is then
 * shared by every function below. CardGradientColor is the end stop of each card's title gradient
 * (with 0.9f) and the base of the "View All" strip (with 0.8f).
 */
val CardGradientColor: Long = d0.M_2.d(4279637783L)
/**
 * Used for every focused border (4 units on cards, 2 on the profile box) and for both loading
 * indicators.
 */
val AccentColor: Long = d0.M_2.d(4278233313L)
val TextPrimaryColor: Long = d0.M_2.d(4294967295L)
/**
 * Used for dimmed borders, with 0.3f on cards, 0.25f on PlaceholderCard and 0.35f on SeeMoreCard.
 * It is also the color of the loading labels and of the unfocused "See N more" label.
 */
val TextSecondaryColor: Long = d0.M_2.d(4286683044L)
/**
 * Fills PlaceholderCard and the profile box behind a cast member's picture.
 */
val PlaceholderColor: Long = d0.M_2.d(4279769112L)

/**
 * Draws one focusable series card: a backdrop image with the name on a gradient strip, wrapped in
 * a column whose width and image height follow the focus flag. The onClick callback is reached
 * both through the click lambda and through the key lambda, and upRequester/downRequester are
 * always attached as the card's vertical neighbours. Bit 8 of defaults marks modifier as omitted.
 */
fun AlsoWatchedSeriesCard(
    item: SeriesItem,
    imageLoader: Z1.r_2,
    onClick: H3.a_2<*>,
    modifier: W.o_2,
    upRequester: b0.o_2,
    downRequester: b0.o_2,
    composer: K.m_2,
    changed: Int,
    defaults: Int,
) {
    val composerImpl = composer as K.q
    composerImpl.X(1365563300)
    // Each parameter owns a three-bit group in dirty, starting at bit 1 and stepping by three:
    // item 0xe, imageLoader 0x70, onClick 0x380, modifier 0x1c00, upRequester 0xe000,
    // downRequester 0x70000. If the caller left a group's two upper bits clear, the group gets the
    // larger value (4, 32, 256, ...) when composerImpl.h or composerImpl.f returns true, else the
    // smaller one (2, 16, 128, ...). Otherwise the caller's bits stay as they are.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.h(item)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(imageLoader)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onClick)) 256 else 128)
    }
    // When bit 8 of defaults is set, modifier's group is filled with 0xc00 without asking
    // composerImpl, and the body later replaces the argument with W.l_2.a.
    val modifierDefaulted = defaults and 8
    var cardModifier = modifier
    if (modifierDefaulted != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.f(upRequester)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.f(downRequester)) 131072 else 65536)
    }
    // The body is skipped only when composerImpl.C() holds and the masked value equals 74898
    // (0x12492), which means bit 0 is clear and the lower bit of each group is set. Example: if
    // onClick was reported as 256, bit 7 (0x80) is missing, the masked value falls below 74898,
    // and the body runs. A defaulted modifier (0xc00) still carries bit 10, so by itself it does
    // not force the body.
    if ((dirty and 0x12493) == 74898 && composerImpl.C()) {
        composerImpl.P()
    } else {
        val emptyModifier = W.l_2.a
        // The swap happens only inside the body. So the restart lambda at the end captures W.l_2.a
        // when the body ran, but captures the caller's modifier argument when the body was
        // skipped.
        if (modifierDefaulted != 0) {
            cardModifier = emptyModifier
        }
        // The focus flag is made by K.d_2.Q(false, K.W_2.k) only when composerImpl.L() returns the
        // K.l_2.a sentinel, and it is then stored with f0. Every size, border and weight choice
        // below reads isFocused.value, so one focus change switches all of them together.
        var focusedState = composerImpl.L()
        val empty = K.l_2.a
        if (focusedState === empty) {
            focusedState = K.d_2.Q(false, K.W_2.k)
            composerImpl.f0(focusedState)
        }
        val isFocused = focusedState as d0_2<Boolean>
        // Card grows while focused
        val width = m.h_2.a(if (isFocused.value) 220f else 176f, m.e_2.n(150, 0, null, 6),
            "seriesAwW", composerImpl, 432, 8)
        // Both target sizes keep a 16:9 shape. 176 × 9 / 16 = 99 and 220 × 9 / 16 = 123.75, so
        // focus scales each side by 1.25. The "seriesAwW" and "seriesAwH" labels keep the two
        // values apart.
        val height = m.h_2.a(if (isFocused.value) 123.75f else 99f,
            m.e_2.n(150, 0, null, 6), "seriesAwH", composerImpl, 432, 8)
        // Only the width value sizes the outer column. The height value is applied further down to
        // the image box.
        val sizedModifier = androidx.compose.foundation.layout.c_2.n(cardModifier, (width.value as Q0.e_2).f)
        // This is built only in the sentinel case, because its one input is the stored isFocused
        // object itself, which stays the same object from pass to pass.
        var focusChangedHandler = composerImpl.L()
        if (focusChangedHandler === empty) {
            focusChangedHandler = k2.n_2(24, isFocused)
            composerImpl.f0(focusChangedHandler)
        }
        val focusableModifier = androidx.compose.foundation.f_2.b(
            androidx.compose.ui.focus.a_2.c(sizedModifier, focusChangedHandler as H3.k_2<*, *>), true, null)
        // This is true when either requester's group reads its larger value: upRequester masked
        // with 0xe000 equals 16384, or downRequester masked with 0x70000 equals 131072. Only then
        // is f2.i_2(5, ...) rebuilt with the new pair. Otherwise the stored one is reused.
        val requestersChanged = ((dirty and 0xe000) == 16384) or ((dirty and 0x70000) == 131072)
        var focusProperties = composerImpl.L()
        if (requestersChanged || focusProperties === empty) {
            focusProperties = f2.i_2(5, upRequester, downRequester)
            composerImpl.f0(focusProperties)
        }
        val neighbourModifier = androidx.compose.ui.focus.a_2.a(focusableModifier, focusProperties as H3.k_2<*, *>)
        // onClick's group is 0x380, and 256 is its larger value. The click lambda K1.q(11, ...)
        // and the key lambda e0_2(17, ...) both capture only onClick, so both are rebuilt on this
        // one test.
        val onClickBits = dirty and 0x380
        val clickChanged = onClickBits == 256
        var clickHandler = composerImpl.L()
        if (clickChanged || clickHandler === empty) {
            clickHandler = K1.q(11, onClick)
            composerImpl.f0(clickHandler)
        }
        val clickableModifier = androidx.compose.foundation.a_2.f(neighbourModifier, false, null,
            clickHandler as H3.a_2<*>, 7)
        val keyChanged = onClickBits == 256
        var keyHandler = composerImpl.L()
        if (keyChanged || keyHandler === empty) {
            keyHandler = e0_2(17, onClick)
            composerImpl.f0(keyHandler)
        }
        // Wrapping order, from the caller's modifier outward: width, focus-change handler,
        // focusable, up/down properties, click lambda, key lambda. The resulting keyModifier is
        // what the column receives.
        val keyModifier = androidx.compose.ui.input.key.a_2.a(clickableModifier, keyHandler as H3.k_2<*, *>)
        val columnAlignment = W.b_2.r
        val columnPolicy = s.s_2.a(s.h_2.c, columnAlignment, composerImpl, 48)
        // Emit the column node
        val columnHash = composerImpl.P
        val columnLocals = composerImpl.m()
        // The modifier is read from composerImpl before composerImpl.Z(), together with the hash
        // and the local map. The same sequence appears for every row, box and column in this file:
        // read the three values, call Z, take the O branch or i0, then apply the policy, locals,
        // hash and modifier setters in that order.
        val columnMaterialized = W.a_2.d(composerImpl, keyModifier)
        val nodeFactory = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
        val setLocalMap = v0.g_2.e
        K.d_2.Y(setLocalMap, composerImpl, columnLocals)
        val setCompositeKeyHash = v0.g_2.g
        // The hash setter is called on the composerImpl.O branch, or when the value read back
        // differs from columnHash. Otherwise it is left out.
        if (composerImpl.O || composerImpl.L() != columnHash) {
            com.drareza.data.api.b_2.C(columnHash, composerImpl, columnHash, setCompositeKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, composerImpl, columnMaterialized)
        // The image box takes the column's full width and the animated height. The clip and the
        // border are then laid over it with the same 8-unit corner value.
        val imageModifier = androidx.compose.foundation.layout.c_2.f(
            androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), (height.value as Q0.e_2).f)
        val cornerRadius = 8f
        val clippedModifier = M3.e_2.j(imageModifier, y.e_2.a(cornerRadius))
        val borderModifier: W.o_2
        // Focused: a 4-unit AccentColor border. Unfocused: a 1-unit border from TextSecondaryColor
        // with 0.3f. Both shapes come from cornerRadius, so the border follows the clipped
        // corners.
        if (isFocused.value) {
            val shape = y.e_2.a(cornerRadius)
            borderModifier = h.d_2.p(emptyModifier, 4f, AccentColor, shape)
        } else {
            borderModifier = h.d_2.p(emptyModifier, 1f, d0.u_2.c(TextSecondaryColor, 0.3f), y.e_2.a(cornerRadius))
        }
        val boxModifier = clippedModifier.c(borderModifier)
        val boxAlignment = W.b_2.f
        val boxPolicy = s.m_2.e(boxAlignment, false)
        val boxHash = composerImpl.P
        val boxLocals = composerImpl.m()
        val boxMaterialized = W.a_2.d(composerImpl, boxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, boxPolicy)
        K.d_2.Y(setLocalMap, composerImpl, boxLocals)
        if (composerImpl.O || composerImpl.L() != boxHash) {
            com.drareza.data.api.b_2.C(boxHash, composerImpl, boxHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, boxMaterialized)
        val boxScope = androidx.compose.foundation.layout.b_2.a
        // The image address depends only on item.tmdbId. item.name is passed as the second
        // argument here and reused as the title text below.
        val imageUrl = TmdbImageUrls.seriesBackdropUrl(item.tmdbId)
        val name = item.name
        val contentScale = t0.h_2.a
        val fillModifier = androidx.compose.foundation.layout.c_2.c
        // The flags forward imageLoader's state. Its group (0x70, bits 4–6) shifted left by 6
        // lands on 0x1c00, the group of M.e_2.d's fourth argument, which is imageLoader. Example:
        // a reported 32 becomes 2048. The constant 0x6180 fills the other groups.
        M.e_2.d(imageUrl, name, fillModifier, imageLoader, contentScale, null, null, 0L, false, null, null,
            composerImpl, ((dirty shl 6) and 0x1c00) or 0x6180, 0, 2016)
        val titleModifier = boxScope.a(androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), W.b_2.m)
        val transparent = d0.u_2.i
        val transparentColor = d0.u_2(transparent)
        // This is the gradient's end stop. It starts from d0.u_2.i and ends at CardGradientColor
        // with 0.9f, so text at the bottom of the image sits on the darker part.
        val gradientEnd = d0.u_2.c(CardGradientColor, 0.9f)
        // Title sits on a gradient at the bottom of the image
        val titleBoxModifier = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.a_2.a(titleModifier,
            androidx.lifecycle.X_2.l(listOf(transparentColor, d0.u_2(gradientEnd)))), cornerRadius)
        val titlePolicy = s.m_2.e(boxAlignment, false)
        val titleHash = composerImpl.P
        val titleLocals = composerImpl.m()
        val titleMaterialized = W.a_2.d(composerImpl, titleBoxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, titlePolicy)
        K.d_2.Y(setLocalMap, composerImpl, titleLocals)
        if (composerImpl.O || composerImpl.L() != titleHash) {
            com.drareza.data.api.b_2.C(titleHash, composerImpl, titleHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, titleMaterialized)
        val title = item.name
        val fontSize = L2.u_2.m0(12)
        // Title weight follows focus: J0.k_2.k when focused, J0.k_2.i otherwise. The color
        // (TextPrimaryColor) and size (12) do not change.
        val fontWeight = if (isFocused.value) J0.k_2.k else J0.k_2.i
        a1_2.b(title, null, TextPrimaryColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 2, false, 1, 0,
            null, null, composerImpl, 3456, 3120, 120786)
        C.j_2.s(composerImpl, true, true, true)
    }
    // This runs whether the body ran or was skipped. The lambda captures the caller's original
    // changed and defaults, not dirty, along with the possibly swapped cardModifier.
    val scope = composerImpl.u()
    if (scope != null) {
        scope.d = f2.c_2(item, imageLoader, onClick, cardModifier, upRequester, downRequester, changed, defaults)
    }
}

/**
 * Draws a fixed 176 by 99 box, the unfocused card size, filled with PlaceholderColor and drawn
 * with a faint 1-unit border. It has no focus, click or key handling, so it only holds space while
 * data loads.
 */
fun PlaceholderCard(composer: K.m_2, changed: Int) {
    val composerImpl = composer as K.q
    composerImpl.X(-638796751)
    // The only caller shown passes 0. In that case skipping depends on composerImpl.C() alone, and
    // any nonzero changed forces the body.
    if (changed == 0 && composerImpl.C()) {
        composerImpl.P()
    } else {
        val sizedModifier = androidx.compose.foundation.layout.c_2.f(
            androidx.compose.foundation.layout.c_2.n(W.l_2.a, 176f), 99f)
        val cornerRadius = 8f
        // The clip uses the 8-unit corners of the real cards. The background is then drawn with
        // d0.M_2.a, and the border again uses y.e_2.a(8f).
        val clippedModifier = M3.e_2.j(sizedModifier, y.e_2.a(cornerRadius))
        val rectangleShape = d0.M_2.a
        s.m_2.a(h.d_2.p(androidx.compose.foundation.a_2.b(clippedModifier, PlaceholderColor, rectangleShape), 1f,
            d0.u_2.c(TextSecondaryColor, 0.25f), y.e_2.a(cornerRadius)), composerImpl, 0)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The lambda gets the original changed and the constant 3.
        scope.d = f0_2(changed, 3)
    }
}

/**
 * Draws a focusable movie card with the same sizes, border and gradient title as the series card.
 * In addition it takes onLongPress and keeps a second stored flag, longPressHandled, for its key
 * lambda. It has no modifier parameter: sizing starts from W.l_2.a. The image comes from
 * movieBackdropUrl and the title is size 11.
 */
fun AlsoWatchedMovieCard(
    movie: VodMovie,
    imageLoader: Z1.r_2,
    onClick: H3.a_2<*>,
    onLongPress: H3.a_2<*>,
    upRequester: b0.o_2,
    downRequester: b0.o_2,
    composer: K.m_2,
    changed: Int,
) {
    val composerImpl = composer as K.q
    composerImpl.X(1210900681)
    // The group layout matches the series card, except that the 0x1c00 group holds onLongPress,
    // compared with composerImpl.h, instead of a modifier.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.h(movie)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(imageLoader)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onClick)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.h(onLongPress)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.f(upRequester)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.f(downRequester)) 131072 else 65536)
    }
    // Same test as the series card: mask 0x12493 against 74898. Here onLongPress sits in the
    // fourth group, so a changed onLongPress (2048) also forces the body.
    if ((dirty and 0x12493) == 74898 && composerImpl.C()) {
        composerImpl.P()
    } else {
        var focusedState = composerImpl.L()
        val empty = K.l_2.a
        // The one policy value serves both stored flags below.
        val policy = K.W_2.k
        if (focusedState === empty) {
            focusedState = K.d_2.Q(false, policy)
            composerImpl.f0(focusedState)
        }
        val isFocused = focusedState as d0_2<Boolean>
        val width = m.h_2.a(if (isFocused.value) 220f else 176f, m.e_2.n(150, 0, null, 6),
            "posterWidth", composerImpl, 432, 8)
        val height = m.h_2.a(if (isFocused.value) 123.75f else 99f,
            m.e_2.n(150, 0, null, 6), "posterHeight", composerImpl, 432, 8)
        // The second flag is made once, starts false and is stored next to the focus flag. Only
        // the key lambda below receives it.
        var longPressState = composerImpl.L()
        if (longPressState === empty) {
            longPressState = K.d_2.Q(false, policy)
            composerImpl.f0(longPressState)
        }
        val longPressHandled = longPressState as d0_2<Boolean>
        val emptyModifier = W.l_2.a
        // Starts from W.l_2.a, because the card takes no modifier. Callers cannot add their own,
        // unlike FilmographyMovieCard.
        val sizedModifier = androidx.compose.foundation.layout.c_2.n(emptyModifier, (width.value as Q0.e_2).f)
        var focusChangedHandler = composerImpl.L()
        if (focusChangedHandler === empty) {
            focusChangedHandler = k2.n_2(26, isFocused)
            composerImpl.f0(focusChangedHandler)
        }
        val focusableModifier = androidx.compose.foundation.f_2.b(
            androidx.compose.ui.focus.a_2.c(sizedModifier, focusChangedHandler as H3.k_2<*, *>), true, null)
        // Same requester test as the series card, with the two groups checked in the other order.
        // f2.i_2 is called with 7 here.
        val requestersChanged = ((dirty and 0x70000) == 131072) or ((dirty and 0xe000) == 16384)
        var focusProperties = composerImpl.L()
        if (requestersChanged || focusProperties === empty) {
            focusProperties = f2.i_2(7, upRequester, downRequester)
            composerImpl.f0(focusProperties)
        }
        val neighbourModifier = androidx.compose.ui.focus.a_2.a(focusableModifier, focusProperties as H3.k_2<*, *>)
        val onClickBits = dirty and 0x380
        val clickChanged = onClickBits == 256
        var clickHandler = composerImpl.L()
        if (clickChanged || clickHandler === empty) {
            clickHandler = K1.q(13, onClick)
            composerImpl.f0(clickHandler)
        }
        val clickableModifier = androidx.compose.foundation.a_2.f(neighbourModifier, false, null,
            clickHandler as H3.a_2<*>, 7)
        // The key lambda captures both callbacks and the long-press flag. So it is rebuilt when
        // onLongPress's group equals 2048 or onClick's equals 256. The click lambda depends on
        // onClick only.
        val keyChanged = ((dirty and 0x1c00) == 2048) or (onClickBits == 256)
        var keyHandler = composerImpl.L()
        if (keyChanged || keyHandler === empty) {
            // The last argument, 0, differs from the 1 that FilmographyMovieCard passes to the
            // same l_2.
            keyHandler = l_2(onLongPress, onClick, longPressHandled, 0)
            composerImpl.f0(keyHandler)
        }
        val keyModifier = androidx.compose.ui.input.key.a_2.a(clickableModifier, keyHandler as H3.k_2<*, *>)
        // This column uses s.h_2.d and flag 54, while the series card used s.h_2.c and 48.
        val columnPolicy = s.s_2.a(s.h_2.d, W.b_2.r, composerImpl, 54)
        // Emit the column node
        val columnHash = composerImpl.P
        val columnLocals = composerImpl.m()
        val columnMaterialized = W.a_2.d(composerImpl, keyModifier)
        val nodeFactory = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
        val setLocalMap = v0.g_2.e
        K.d_2.Y(setLocalMap, composerImpl, columnLocals)
        val setCompositeKeyHash = v0.g_2.g
        if (composerImpl.O || composerImpl.L() != columnHash) {
            com.drareza.data.api.b_2.C(columnHash, composerImpl, columnHash, setCompositeKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, composerImpl, columnMaterialized)
        val imageModifier = androidx.compose.foundation.layout.c_2.f(
            androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), (height.value as Q0.e_2).f)
        val cornerRadius = 8f
        val clippedModifier = M3.e_2.j(imageModifier, y.e_2.a(cornerRadius))
        val borderModifier: W.o_2
        if (isFocused.value) {
            val shape = y.e_2.a(cornerRadius)
            borderModifier = h.d_2.p(emptyModifier, 4f, AccentColor, shape)
        } else {
            borderModifier = h.d_2.p(emptyModifier, 1f, d0.u_2.c(TextSecondaryColor, 0.3f), y.e_2.a(cornerRadius))
        }
        val boxModifier = clippedModifier.c(borderModifier)
        val boxAlignment = W.b_2.f
        val boxPolicy = s.m_2.e(boxAlignment, false)
        val boxHash = composerImpl.P
        val boxLocals = composerImpl.m()
        val boxMaterialized = W.a_2.d(composerImpl, boxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, boxPolicy)
        K.d_2.Y(setLocalMap, composerImpl, boxLocals)
        if (composerImpl.O || composerImpl.L() != boxHash) {
            com.drareza.data.api.b_2.C(boxHash, composerImpl, boxHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, boxMaterialized)
        val boxScope = androidx.compose.foundation.layout.b_2.a
        // The address comes from movie.tmdbId alone. The name is passed alongside it and shown
        // again as the title.
        val imageUrl = TmdbImageUrls.movieBackdropUrl(movie.tmdbId)
        val name = movie.name
        val contentScale = t0.h_2.a
        val fillModifier = androidx.compose.foundation.layout.c_2.c
        M.e_2.d(imageUrl, name, fillModifier, imageLoader, contentScale, null, null, 0L, false, null, null,
            composerImpl, ((dirty shl 6) and 0x1c00) or 0x6180, 0, 2016)
        val titleModifier = boxScope.a(androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), W.b_2.m)
        val transparent = d0.u_2.i
        val transparentColor = d0.u_2(transparent)
        val gradientEnd = d0.u_2.c(CardGradientColor, 0.9f)
        // This padding call is a_2.j with an extra 6. The series and filmography cards call a_2.i
        // with cornerRadius only.
        val titleBoxModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.a(titleModifier,
            androidx.lifecycle.X_2.l(listOf(transparentColor, d0.u_2(gradientEnd)))), cornerRadius, 6)
        val titlePolicy = s.m_2.e(boxAlignment, false)
        val titleHash = composerImpl.P
        val titleLocals = composerImpl.m()
        val titleMaterialized = W.a_2.d(composerImpl, titleBoxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, titlePolicy)
        K.d_2.Y(setLocalMap, composerImpl, titleLocals)
        if (composerImpl.O || composerImpl.L() != titleHash) {
            com.drareza.data.api.b_2.C(titleHash, composerImpl, titleHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, titleMaterialized)
        val title = movie.name
        // Size 11, one step smaller than the 12 used by the other two poster cards.
        val fontSize = L2.u_2.m0(11)
        val fontWeight = if (isFocused.value) J0.k_2.k else J0.k_2.i
        a1_2.b(title, null, TextPrimaryColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 2, false, 1, 0,
            null, null, composerImpl, 3456, 3120, 120786)
        C.j_2.s(composerImpl, true, true, true)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The lambda receives all six arguments and the original changed. There is no defaults
        // argument, because nothing here can be omitted.
        scope.d = q0_2(movie, imageLoader, onClick, onLongPress, upRequester, downRequester, changed)
    }
}

/**
 * Draws one cast member's row. A header line of the name and role comes first. Below it, a row
 * holds the focusable profile box (picture or icon, with "View All" while focused), a 16-unit gap,
 * and a 150-tall area with either four PlaceholderCard calls or a lambda that gets at most four
 * titles. Focus on the profile box drives its scale and border. focusRequester, upRequester and
 * downRequester are optional.
 */
fun CastFilmographyRow(
    cast: CastFilmography,
    imageLoader: Z1.r_2,
    onMovieClick: H3.k_2<*, *>,
    onSeriesClick: H3.k_2<*, *>,
    onToggleFavorite: H3.k_2<*, *>,
    onActorClick: H3.n_2<*, *, *>,
    focusRequester: b0.o_2?,
    upRequester: b0.o_2?,
    downRequester: b0.o_2?,
    composer: K.m_2,
    changed: Int,
) {
    val composerImpl = composer as K.q
    composerImpl.X(-45874865)
    // There are nine groups, three bits apart. They are cast 0xe, imageLoader 0x70, onMovieClick
    // 0x380, onSeriesClick 0x1c00, onToggleFavorite 0xe000, onActorClick 0x70000, focusRequester
    // 0x380000, upRequester 0x1c00000 and downRequester 0xe000000. The requesters are compared
    // with composerImpl.f, the rest with composerImpl.h.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.h(cast)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(imageLoader)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onMovieClick)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.h(onSeriesClick)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.h(onToggleFavorite)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.h(onActorClick)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composerImpl.f(focusRequester)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composerImpl.f(upRequester)) 8388608 else 4194304)
    }
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (composerImpl.f(downRequester)) 67108864 else 33554432)
    }
    // The body is skipped only when composerImpl.C() holds and the masked value equals 38347922
    // (0x2492492), the lower bit of all nine groups set and bit 0 clear. Example: a downRequester
    // reported as 67108864 lacks bit 25 (0x2000000), so the body runs.
    if ((dirty and 0x2492493) == 38347922 && composerImpl.C()) {
        composerImpl.P()
    } else {
        val emptyModifier = W.l_2.a
        val fullWidth = androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f)
        val spacing = 8f
        val columnModifier = androidx.compose.foundation.layout.a_2.m(fullWidth, 0.0f, 0.0f, 0.0f, spacing, 7)
        val columnPolicy = s.s_2.a(s.h_2.c, W.b_2.q, composerImpl, 0)
        // Emit the column node
        val columnHash = composerImpl.P
        val columnLocals = composerImpl.m()
        val columnMaterialized = W.a_2.d(composerImpl, columnModifier)
        val nodeFactory = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
        val setLocalMap = v0.g_2.e
        K.d_2.Y(setLocalMap, composerImpl, columnLocals)
        val setCompositeKeyHash = v0.g_2.g
        if (composerImpl.O || composerImpl.L() != columnHash) {
            com.drareza.data.api.b_2.C(columnHash, composerImpl, columnHash, setCompositeKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, composerImpl, columnMaterialized)
        // Directors get the word "director" in place of a character. For example, a director named
        // "Ann" gives the header "Ann as director".
        val role = if (cast.isDirector) "director" else cast.character
        val header = "${cast.name} as $role"
        val headerSize = L2.u_2.m0(15)
        val headerWeight = J0.k_2.k
        // This value indents both the header and the profile box, so the picture lines up under
        // the name.
        val rowIndent = 48f
        val headerModifier = androidx.compose.foundation.layout.a_2.m(emptyModifier, rowIndent, 0.0f, 0.0f, spacing, 6)
        val textColor = TextPrimaryColor
        a1_2.b(header, headerModifier, textColor, headerSize, null, headerWeight, null, 0L, null, null, 0L, 0, false, 0,
            0, null, null, composerImpl, 200112, 0, 131024)
        val rowModifier = androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f)
        val rowAlignment = W.b_2.o
        val rowPolicy = s.W_2.b(s.h_2.a, rowAlignment, composerImpl, 48)
        val rowHash = composerImpl.P
        val rowLocals = composerImpl.m()
        val rowMaterialized = W.a_2.d(composerImpl, rowModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, rowPolicy)
        K.d_2.Y(setLocalMap, composerImpl, rowLocals)
        if (composerImpl.O || composerImpl.L() != rowHash) {
            com.drareza.data.api.b_2.C(rowHash, composerImpl, rowHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, rowMaterialized)
        // This focus flag belongs to the profile box only. The movie and series cards passed on to
        // i_2 manage their own focus.
        var focusedState = composerImpl.L()
        val empty = K.l_2.a
        if (focusedState === empty) {
            focusedState = K.d_2.Q(false, K.W_2.k)
            composerImpl.f0(focusedState)
        }
        val isFocused = focusedState as d0_2<Boolean>
        // The scale goes from 1.0 to 1.15 on focus. Unlike the cards' width and height, this goes
        // through m.h_2.b, which is given no label flags.
        val scale = m.h_2.b(if (isFocused.value) 1.15f else 1.0f, m.e_2.n(150, 0, null, 6),
            "profileScale", composerImpl)
        // One requester object is stored here. It is attached to the profile box through
        // androidx.compose.foundation.relocation.a_2.a and also handed to the focus handler, so
        // both refer to the same instance.
        var bringIntoView = composerImpl.L()
        if (bringIntoView === empty) {
            bringIntoView = w.c_2()
            composerImpl.f0(bringIntoView)
        }
        val bringIntoViewRequester = bringIntoView as w.c_2
        // K.d_2.D(composerImpl) is called once and kept wrapped in a K.y_2. Later passes read the
        // same holder's f field, so the focus handler keeps getting one coroutineScope.
        var scopeHolder = composerImpl.L()
        if (scopeHolder === empty) {
            val newScope = K.d_2.D(composerImpl)
            val holder = K.y_2(newScope)
            composerImpl.f0(holder)
            scopeHolder = holder
        }
        val coroutineScope = (scopeHolder as K.y_2).f
        // Profile picture is larger on xhdpi screens
        val profileWidth = ((if (TmdbImageUrls.densityBucket() == "xhdpi") 210 else 140) / 2).toFloat()
        // Integer division happens before toFloat. On xhdpi that gives 210 / 2 = 105 wide and 315
        // / 2 = 157 high (not 157.5). Otherwise it gives 140 / 2 = 70 by 210 / 2 = 105.
        val profileHeight = ((if (TmdbImageUrls.densityBucket() == "xhdpi") 315 else 210) / 2).toFloat()
        val profileModifier = androidx.compose.foundation.layout.a_2.m(emptyModifier, rowIndent, 0.0f, 0.0f, 0.0f, 14)
        // The layer lambda f2.e_2(scale, 1) captures the scale value object. It is rebuilt
        // whenever composerImpl.f reports that object as changed.
        val scaleChanged = composerImpl.f(scale)
        var scaleLayer = composerImpl.L()
        if (scaleChanged || scaleLayer === empty) {
            scaleLayer = f2.e_2(scale, 1)
            composerImpl.f0(scaleLayer)
        }
        // The layer goes on before the size. So the scale acts on the already padded 70 by 105 (or
        // 105 by 157) box, and the layout size does not grow.
        val sizedModifier = androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.n(
            androidx.compose.ui.graphics.a_2.a(profileModifier, scaleLayer as H3.k_2<*, *>), profileWidth), profileHeight)
        val profileCorner = 6f
        val clippedModifier = M3.e_2.j(sizedModifier, y.e_2.a(profileCorner))
        val rectangleShape = d0.M_2.a
        val backgroundModifier = androidx.compose.foundation.a_2.b(clippedModifier, PlaceholderColor, rectangleShape)
        val focused = isFocused.value
        val secondaryColor = TextSecondaryColor
        val borderModifier: W.o_2
        if (focused) {
            val shape = y.e_2.a(profileCorner)
            borderModifier = h.d_2.p(emptyModifier, 2f, AccentColor, shape)
        } else {
            // The profile box's border is thinner than a card's: 2 units in AccentColor when
            // focused, 1 unit from TextSecondaryColor with 0.3f otherwise. The corners are 6 units
            // instead of 8.
            borderModifier = h.d_2.p(emptyModifier, 1f, d0.u_2.c(secondaryColor, 0.3f), y.e_2.a(profileCorner))
        }
        val relocatableModifier = androidx.compose.foundation.relocation.a_2.a(backgroundModifier.c(borderModifier),
            bringIntoViewRequester)
        // The focus handler g2.g_2 captures coroutineScope, isFocused and the relocation
        // requester. It is rebuilt when composerImpl.h reports either of the first and last as
        // changed. isFocused is a stored object and needs no check.
        val focusHandlerChanged = composerImpl.h(coroutineScope) or composerImpl.h(bringIntoViewRequester)
        var focusChangedHandler = composerImpl.L()
        if (focusHandlerChanged || focusChangedHandler === empty) {
            focusChangedHandler = g2.g_2(coroutineScope, isFocused, bringIntoViewRequester, 2)
            composerImpl.f0(focusChangedHandler)
        }
        // The focusRequester is attached only when one was given. With null it adds W.l_2.a
        // instead, so a row without a requester can still be focused but cannot be targeted by a
        // neighbour.
        val focusModifier = androidx.compose.ui.focus.a_2.c(relocatableModifier, focusChangedHandler as H3.k_2<*, *>)
            .c(if (focusRequester != null) androidx.compose.ui.focus.a_2.b(emptyModifier, focusRequester) else emptyModifier)
        val neighbourModifier: W.o_2
        // With no neighbours at all, the focus-properties lambda is never built. Both branches
        // open a marker with composerImpl.V and close it with composerImpl.p(false), so they stay
        // in balance.
        if (upRequester == null && downRequester == null) {
            composerImpl.V(-266973959)
            composerImpl.p(false)
            neighbourModifier = emptyModifier
        } else {
            composerImpl.V(-267283649)
            // Groups 0x1c00000 (upRequester) and 0xe000000 (downRequester) are checked against
            // their larger values, 8388608 and 67108864. If either matches, f2.i_2(9, ...) is
            // rebuilt.
            val requestersChanged = ((dirty and 0x1c00000) == 8388608) or ((dirty and 0xe000000) == 67108864)
            var focusProperties = composerImpl.L()
            if (requestersChanged || focusProperties === empty) {
                focusProperties = f2.i_2(9, upRequester, downRequester)
                composerImpl.f0(focusProperties)
            }
            neighbourModifier = androidx.compose.ui.focus.a_2.a(emptyModifier, focusProperties as H3.k_2<*, *>)
            composerImpl.p(false)
        }
        val focusableModifier = androidx.compose.foundation.f_2.b(focusModifier.c(neighbourModifier), true, null)
        val actorClickBits = dirty and 0x70000
        // cast is not read from dirty here. It is asked of composerImpl.h again, so the click
        // lambda f_2(onActorClick, cast, 1) changes when either onActorClick's group reads 131072
        // or cast is reported as changed.
        val clickChanged = (actorClickBits == 131072) or composerImpl.h(cast)
        var clickHandler = composerImpl.L()
        if (clickChanged || clickHandler === empty) {
            clickHandler = f_2(onActorClick, cast, 1)
            composerImpl.f0(clickHandler)
        }
        val clickableModifier = androidx.compose.foundation.a_2.f(focusableModifier, false, null,
            clickHandler as H3.a_2<*>, 7)
        val keyChanged = (actorClickBits == 131072) or composerImpl.h(cast)
        var keyHandler = composerImpl.L()
        if (keyChanged || keyHandler === empty) {
            // The key path reaches the same onActorClick and cast through CardKeyHandler with the
            // argument 2. It uses the same rebuild test as the click lambda.
            keyHandler = CardKeyHandler(onActorClick, 2, cast)
            composerImpl.f0(keyHandler)
        }
        val keyModifier = androidx.compose.ui.input.key.a_2.a(clickableModifier, keyHandler as H3.k_2<*, *>)
        val boxAlignment = W.b_2.j
        val profileBoxPolicy = s.m_2.e(boxAlignment, false)
        val profileHash = composerImpl.P
        val profileLocals = composerImpl.m()
        val profileMaterialized = W.a_2.d(composerImpl, keyModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, profileBoxPolicy)
        K.d_2.Y(setLocalMap, composerImpl, profileLocals)
        if (composerImpl.O || composerImpl.L() != profileHash) {
            com.drareza.data.api.b_2.C(profileHash, composerImpl, profileHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, profileMaterialized)
        val boxScope = androidx.compose.foundation.layout.b_2.a
        // Use the given profile image, else build one from the person id
        var profileImageUrl: String? = cast.profileUrl
        // This is traced in order. A blank profileUrl counts as missing. A missing one is then
        // built with TmdbImageUrls.profileUrl when personId > 0. Example: profileUrl "  " with
        // personId 0 ends as null, and the icon branch below is taken.
        if (profileImageUrl != null && profileImageUrl.isBlank()) {
            profileImageUrl = null
        }
        if (profileImageUrl == null) {
            val personId = cast.personId
            profileImageUrl = if (personId > 0) TmdbImageUrls.profileUrl(personId) else null
        }
        // The image branch gets the same imageLoader flag shift as the poster cards. The fallback
        // draws n0.c_2.F() at 40 units, with TextSecondaryColor and 0.5f, and with no click or
        // focus of its own.
        if (profileImageUrl != null && !profileImageUrl.isBlank()) {
            composerImpl.V(1833648819)
            val contentScale = t0.h_2.a
            val fillModifier = androidx.compose.foundation.layout.c_2.c
            M.e_2.d(profileImageUrl, cast.name, fillModifier, imageLoader, contentScale, null, null, 0L, false, null,
                null, composerImpl, ((dirty shl 6) and 0x1c00) or 0x6180, 0, 2016)
            composerImpl.p(false)
        } else {
            composerImpl.V(1834002219)
            val icon = n0.c_2.F()
            val iconTint = d0.u_2.c(secondaryColor, 0.5f)
            a0_2.a(icon, null, androidx.compose.foundation.layout.c_2.k(emptyModifier, 40f), iconTint, composerImpl,
                3504, 0)
            composerImpl.p(false)
        }
        // Shown only while the profile box is focused. It is a full-width strip aligned by
        // W.b_2.m, drawn with CardGradientColor at 0.8f, carrying "View All" at size 11. The
        // unfocused branch only opens its marker, and the composerImpl.p(false) after the if
        // closes whichever marker is open.
        if (isFocused.value) {
            composerImpl.V(1834344490)
            val overlayModifier = androidx.compose.foundation.layout.a_2.k(androidx.compose.foundation.a_2.b(
                androidx.compose.foundation.layout.c_2.d(boxScope.a(emptyModifier, W.b_2.m), 1.0f),
                d0.u_2.c(CardGradientColor, 0.8f), rectangleShape), 0.0f, 3f, 1)
            val overlayPolicy = s.m_2.e(boxAlignment, false)
            val overlayHash = composerImpl.P
            val overlayLocals = composerImpl.m()
            val overlayMaterialized = W.a_2.d(composerImpl, overlayModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(nodeFactory)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(setMeasurePolicy, composerImpl, overlayPolicy)
            K.d_2.Y(setLocalMap, composerImpl, overlayLocals)
            if (composerImpl.O || composerImpl.L() != overlayHash) {
                com.drareza.data.api.b_2.C(overlayHash, composerImpl, overlayHash, setCompositeKeyHash)
            }
            K.d_2.Y(setModifier, composerImpl, overlayMaterialized)
            a1_2.b("View All", null, textColor, L2.u_2.m0(11), null, J0.k_2.i, null, 0L, null, null, 0L, 0, false, 0,
                0, null, null, composerImpl, 200070, 0, 131026)
            composerImpl.p(true)
        } else {
            composerImpl.V(1810668147)
        }
        composerImpl.p(false)
        composerImpl.p(true)
        // A 16-unit gap separates the profile box from the card area.
        s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.n(emptyModifier, 16f))
        // At most four cards: movies first, series fill the rest
        val movies = cast.movies
        val shownMovies = movies.take(4)
        val freeSlots = 4 - shownMovies.size
        // take(4) never returns more than 4, so freeSlots is between 0 and 4 and the clamp keeps
        // seriesSlots at or above 0. Example: 1 movie leaves 3 series slots, and 4 or more movies
        // leave none.
        val seriesSlots = if (freeSlots < 0) 0 else freeSlots
        val series = cast.series
        val shownSeries = series.take(seriesSlots)
        val movieCount = movies.size
        val totalCount = series.size + movieCount
        val shownMovieCount = shownMovies.size
        // This counts titles not shown. Example: 6 movies and 3 series give 4 shown movies, 0
        // shown series, a total of 9 and 5 hidden. With 2 movies and 5 series, 2 series are shown
        // next to the 2 movies and 3 are hidden.
        var hiddenCount = totalCount - (shownSeries.size + shownMovieCount)
        if (hiddenCount < 0) {
            hiddenCount = 0
        }
        // Both conditions are needed. cast.hasMore alone does not show the extra card when every
        // known title fits, and hidden titles without hasMore do not show it either.
        val showSeeMore = cast.hasMore && hiddenCount > 0
        // The card area is fixed at 150 high, so switching from placeholders to cards does not
        // change the row height.
        val cardsModifier = androidx.compose.foundation.layout.c_2.f(t0_2.E(1.0f), 150f)
        val cardsPolicy = s.m_2.e(W.b_2.i, false)
        val cardsHash = composerImpl.P
        val cardsLocals = composerImpl.m()
        val cardsMaterialized = W.a_2.d(composerImpl, cardsModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, cardsPolicy)
        K.d_2.Y(setLocalMap, composerImpl, cardsLocals)
        if (composerImpl.O || composerImpl.L() != cardsHash) {
            com.drareza.data.api.b_2.C(cardsHash, composerImpl, cardsHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, cardsMaterialized)
        // Before loading, the row shows four PlaceholderCard calls spaced by 4, whatever the lists
        // hold. The loaded branch never draws placeholders.
        if (!cast.isLoaded) {
            composerImpl.V(-1633046521)
            val placeholderArrangement = s.h_2.g(4f)
            val placeholderAlignment = W.b_2.p
            val placeholderModifier = androidx.compose.foundation.layout.a_2.m(emptyModifier, 0.0f, spacing, 0.0f,
                spacing, 5)
            val placeholderPolicy = s.W_2.b(placeholderArrangement, placeholderAlignment, composerImpl, 54)
            val placeholderHash = composerImpl.P
            val placeholderLocals = composerImpl.m()
            val placeholderMaterialized = W.a_2.d(composerImpl, placeholderModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(nodeFactory)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(setMeasurePolicy, composerImpl, placeholderPolicy)
            K.d_2.Y(setLocalMap, composerImpl, placeholderLocals)
            if (composerImpl.O || composerImpl.L() != placeholderHash) {
                com.drareza.data.api.b_2.C(placeholderHash, composerImpl, placeholderHash, setCompositeKeyHash)
            }
            K.d_2.Y(setModifier, composerImpl, placeholderMaterialized)
            composerImpl.V(1451640067)
            // The count is fixed at 4, matching the four-card limit above. Each call passes
            // changed 0.
            for (index in 0 until 4) {
                PlaceholderCard(composerImpl, 0)
            }
            C.j_2.s(composerImpl, false, true, false)
        } else {
            composerImpl.V(-1632537873)
            // The loaded cards come from the lambda built by i_2. It captures the trimmed lists,
            // hiddenCount, showSeeMore, all four callbacks and the three requesters, and is
            // wrapped by S.b_2.c under the key 1532439069.
            b2.m_2.d(0.0f, 0.0f,
                S.b_2.c(1532439069, i_2(hiddenCount, onMovieClick, onToggleFavorite, onSeriesClick, onActorClick,
                    imageLoader, focusRequester, upRequester, downRequester, shownMovies, shownSeries, cast,
                    showSeeMore), composerImpl),
                composerImpl, 384)
            composerImpl.p(false)
        }
        C.j_2.s(composerImpl, true, true, true)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The lambda gets the nine arguments and the original changed. Nullable requesters are
        // passed on as they are.
        scope.d = j_2(cast, imageLoader, onMovieClick, onSeriesClick, onToggleFavorite, onActorClick, focusRequester,
            upRequester, downRequester, changed)
    }
}

/**
 * Lays out the lower part of a detail screen. First the "People Also Watched" block, then a
 * loading row while cast data is still coming, then one CastFilmographyRow per ready cast member.
 * It filters filmographies down to ready entries, matches each one back to its own focus requester
 * by name, and chains each row's up and down focus to its neighbours. It ends by storing an
 * empty-set state and passing a p_2 lambda keyed with filmographies to K.d_2.g.
 */
fun CastAndFilmographySection(
    imageLoader: Z1.r_2,
    peopleAlsoWatched: List<*>,
    peopleAlsoWatchedSeries: List<*>,
    isPeopleAlsoWatchedLoading: Boolean,
    filmographies: List<CastFilmography>,
    isCastLoading: Boolean,
    peopleAlsoWatchedFocusRequester: b0.o_2,
    playButtonFocusRequester: b0.o_2,
    filmographyFocusRequesters: List<b0.o_2>,
    onNavigateToMovieDetail: H3.k_2<*, *>,
    onNavigateToSeriesDetail: H3.k_2<*, *>,
    onNavigateToActorDetail: H3.n_2<*, *, *>,
    onNavigateToSearchWithQuery: H3.k_2<*, *>,
    onToggleMovieFavorite: H3.n_2<*, *, *>,
    composer: K.m_2,
    changed: Int,
    changed1: Int,
    defaults: Int,
) {
    val composerImpl = composer as K.q
    composerImpl.X(-296915577)
    // The first word, dirty, holds nine groups: imageLoader, peopleAlsoWatched,
    // peopleAlsoWatchedSeries, isPeopleAlsoWatchedLoading, filmographies, isCastLoading, the two
    // single requesters, filmographyFocusRequesters and onNavigateToMovieDetail. Booleans are
    // compared with composerImpl.g, requesters with composerImpl.f, and the rest with
    // composerImpl.h.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.h(imageLoader)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(peopleAlsoWatched)) 32 else 16)
    }
    val seriesDefaulted = defaults and 4
    var alsoWatchedSeries = peopleAlsoWatchedSeries
    if (seriesDefaulted != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(peopleAlsoWatchedSeries)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.g(isPeopleAlsoWatchedLoading)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.h(filmographies)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.g(isCastLoading)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composerImpl.f(peopleAlsoWatchedFocusRequester)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composerImpl.f(playButtonFocusRequester)) 8388608 else 4194304)
    }
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (composerImpl.h(filmographyFocusRequesters)) 67108864 else 33554432)
    }
    if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (composerImpl.h(onNavigateToMovieDetail)) 536870912 else 268435456)
    }
    // The second word, dirty1, holds onNavigateToSeriesDetail (group 0xe), onNavigateToActorDetail
    // (0x70), onNavigateToSearchWithQuery (0x380) and onToggleMovieFavorite (0x1c00). Bit 0x400 of
    // defaults marks the series callback as omitted, and its group is then set to 6 directly.
    val seriesDetailDefaulted = defaults and 0x400
    var dirty1 = if (seriesDetailDefaulted != 0) {
        changed1 or 6
    } else if ((changed1 and 6) == 0) {
        changed1 or (if (composerImpl.h(onNavigateToSeriesDetail)) 4 else 2)
    } else {
        changed1
    }
    if ((changed1 and 0x30) == 0) {
        dirty1 = dirty1 or (if (composerImpl.h(onNavigateToActorDetail)) 32 else 16)
    }
    if ((changed1 and 0x180) == 0) {
        dirty1 = dirty1 or (if (composerImpl.h(onNavigateToSearchWithQuery)) 256 else 128)
    }
    if ((changed1 and 0xc00) == 0) {
        dirty1 = dirty1 or (if (composerImpl.h(onToggleMovieFavorite)) 2048 else 1024)
    }
    var onSeriesDetail = onNavigateToSeriesDetail
    // Skipping needs both words to pass and composerImpl.C() to hold. dirty must mask to 306783378
    // (0x12492492) and dirty1 must mask to 1170 (0x492). A single changed callback in either word
    // forces the body.
    if ((dirty and 0x12492493) == 306783378 && (dirty1 and 0x493) == 1170 && composerImpl.C()) {
        composerImpl.P()
    } else {
        if (seriesDefaulted != 0) {
            // An omitted series list becomes an empty list. It then counts as empty in every test
            // below, which can hide the whole "People Also Watched" block.
            alsoWatchedSeries = emptyList<Any?>()
        }
        val empty = K.l_2.a
        if (seriesDetailDefaulted != 0) {
            // An omitted series callback is replaced by b_2(2). That value is made once in the
            // sentinel case and reused afterwards.
            var noOpHandler = composerImpl.L()
            if (noOpHandler === empty) {
                noOpHandler = b_2(2)
                composerImpl.f0(noOpHandler)
            }
            onSeriesDetail = noOpHandler as H3.k_2<*, *>
        }
        // The context read here is captured by the toggle-favorite lambdas and by the "People Also
        // Watched" content. A change in it rebuilds the per-row favorite lambda.
        val context = composerImpl.k(AndroidCompositionLocals_androidKt.b) as Context
        // Cast members that have an image and at least one loaded title
        val readyFilmographies = ArrayList<CastFilmography>()
        for (filmography in filmographies) {
            val profileUrl = filmography.profileUrl
            // && binds tighter than ||. So an entry needs either a non-blank profileUrl or
            // personId > 0, and it must also be loaded and hold at least one movie or series.
            // Example: a loaded entry with a blank URL, personId 12 and one series is kept, and
            // the same entry with personId 0 is dropped.
            if ((profileUrl != null && !profileUrl.isBlank() || filmography.personId > 0) && filmography.isLoaded &&
                (!filmography.movies.isEmpty() || !filmography.series.isEmpty())) {
                readyFilmographies.add(filmography)
            }
        }
        val firstFilmographyRequester: b0.o_2?
        if (!readyFilmographies.isEmpty()) {
            val firstName = readyFilmographies.first().name
            firstFilmographyRequester = filmographyFocusRequesters.getOrNull(
                filmographies.indexOfFirst { it.name == firstName })
        } else {
            firstFilmographyRequester = null
        }
        val noAlsoWatched = peopleAlsoWatched.isEmpty()
        val emptyModifier = W.l_2.a
        val rowAlignment = W.b_2.p
        // The block is left out only when both lists are empty and nothing is loading. While
        // loading with empty lists, the title still shows, with the loading row under it.
        if (noAlsoWatched && alsoWatchedSeries.isEmpty() && !isPeopleAlsoWatchedLoading) {
            composerImpl.V(-2077030853)
            composerImpl.p(false)
        } else {
            composerImpl.V(-2072483804)
            val spacing = 8f
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(emptyModifier, spacing))
            // A 48-unit start pad lines up the block with the 48-unit indent of the cast rows
            // below.
            val sectionModifier = androidx.compose.foundation.layout.a_2.m(emptyModifier, 48f, 0.0f, 0.0f, 0.0f, 14)
            val columnPolicy = s.s_2.a(s.h_2.c, W.b_2.q, composerImpl, 0)
            // Emit the column node
            val columnHash = composerImpl.P
            val columnLocals = composerImpl.m()
            val columnMaterialized = W.a_2.d(composerImpl, sectionModifier)
            val nodeFactory = v0.g_2.b
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(nodeFactory)
            } else {
                composerImpl.i0()
            }
            val setMeasurePolicy = v0.g_2.f
            K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
            val setLocalMap = v0.g_2.e
            K.d_2.Y(setLocalMap, composerImpl, columnLocals)
            val setCompositeKeyHash = v0.g_2.g
            if (composerImpl.O || composerImpl.L() != columnHash) {
                com.drareza.data.api.b_2.C(columnHash, composerImpl, columnHash, setCompositeKeyHash)
            }
            val setModifier = v0.g_2.d
            K.d_2.Y(setModifier, composerImpl, columnMaterialized)
            val titleSize = L2.u_2.m0(20)
            val titleWeight = J0.k_2.k
            a1_2.b("People Also Watched", null, TextPrimaryColor, titleSize, null, titleWeight, null, 0L, null, null,
                0L, 0, false, 0, 0, null, null, composerImpl, 200070, 0, 131026)
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(emptyModifier, spacing))
            // The spinner row shows only while loading and before either list has items. As soon
            // as one item arrives, the content lambda takes over, even if loading continues.
            if (isPeopleAlsoWatchedLoading && peopleAlsoWatched.isEmpty() && alsoWatchedSeries.isEmpty()) {
                composerImpl.V(1916276085)
                val loadingModifier = androidx.compose.foundation.layout.a_2.k(emptyModifier, 0.0f, spacing, 1)
                val loadingPolicy = s.W_2.b(s.h_2.a, rowAlignment, composerImpl, 48)
                val loadingHash = composerImpl.P
                val loadingLocals = composerImpl.m()
                val loadingMaterialized = W.a_2.d(composerImpl, loadingModifier)
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                K.d_2.Y(setMeasurePolicy, composerImpl, loadingPolicy)
                K.d_2.Y(setLocalMap, composerImpl, loadingLocals)
                if (composerImpl.O || composerImpl.L() != loadingHash) {
                    com.drareza.data.api.b_2.C(loadingHash, composerImpl, loadingHash, setCompositeKeyHash)
                }
                K.d_2.Y(setModifier, composerImpl, loadingMaterialized)
                A0_2.a(androidx.compose.foundation.layout.c_2.k(emptyModifier, 20f), AccentColor, 2f, 0L, 0,
                    composerImpl, 438, 24)
                s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.n(emptyModifier, 12f))
                val loadingSize = L2.u_2.m0(13)
                a1_2.b("Loading...", null, TextSecondaryColor, loadingSize, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composerImpl, 3462, 0, 131058)
                composerImpl.p(true)
                composerImpl.p(false)
            } else {
                composerImpl.V(1916912143)
                // The content comes from the g_2 lambda, wrapped by S.b_2.c under the key
                // -313464369. It receives both focus requesters, the first ready row's requester,
                // context and both item lists, so it can link its own focus up and down.
                b2.m_2.d(0.0f, 0.0f,
                    S.b_2.c(-313464369, g_2(onNavigateToMovieDetail, onSeriesDetail, onToggleMovieFavorite,
                        imageLoader, context, peopleAlsoWatchedFocusRequester, playButtonFocusRequester,
                        firstFilmographyRequester, peopleAlsoWatched, alsoWatchedSeries), composerImpl),
                    composerImpl, 384)
                composerImpl.p(false)
            }
            composerImpl.p(true)
            composerImpl.p(false)
        }
        // True while any entry, ready or not, is still unloaded.
        val hasUnloadedCast = filmographies.any { !it.isLoaded }
        // This loading row shows only until the first ready entry exists. Example: with
        // isCastLoading false but one entry unloaded and no entry ready, it still shows. As soon
        // as one entry is ready, the row disappears, even while others load.
        if ((isCastLoading || hasUnloadedCast) && readyFilmographies.isEmpty()) {
            composerImpl.V(-2068608959)
            val spacing = 8f
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(emptyModifier, spacing))
            val loadingModifier = androidx.compose.foundation.layout.a_2.m(emptyModifier, 48f, spacing, 0.0f,
                spacing, 4)
            val loadingPolicy = s.W_2.b(s.h_2.a, rowAlignment, composerImpl, 48)
            val loadingHash = composerImpl.P
            val loadingLocals = composerImpl.m()
            val loadingMaterialized = W.a_2.d(composerImpl, loadingModifier)
            val nodeFactory = v0.g_2.b
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(nodeFactory)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(v0.g_2.f, composerImpl, loadingPolicy)
            K.d_2.Y(v0.g_2.e, composerImpl, loadingLocals)
            val setCompositeKeyHash = v0.g_2.g
            if (composerImpl.O || composerImpl.L() != loadingHash) {
                com.drareza.data.api.b_2.C(loadingHash, composerImpl, loadingHash, setCompositeKeyHash)
            }
            K.d_2.Y(v0.g_2.d, composerImpl, loadingMaterialized)
            A0_2.a(androidx.compose.foundation.layout.c_2.k(emptyModifier, 20f), AccentColor, 2f, 0L, 0,
                composerImpl, 438, 24)
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.n(emptyModifier, 12f))
            val loadingSize = L2.u_2.m0(13)
            a1_2.b("Loading cast\u2026", null, TextSecondaryColor, loadingSize, null, null, null, 0L, null, null, 0L,
                0, false, 0, 0, null, null, composerImpl, 3462, 0, 131058)
            composerImpl.p(true)
        } else {
            composerImpl.V(-2077030853)
        }
        composerImpl.p(false)
        // Rows are drawn only for ready entries, in their list order. Unready entries get no row,
        // and the focus chain skips over them.
        if (!readyFilmographies.isEmpty()) {
            composerImpl.V(-2067982976)
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(emptyModifier, 8f))
            readyFilmographies.forEachIndexed { index, filmography ->
                val castIndex = filmographies.indexOfFirst { it.name == filmography.name }
                val previous = readyFilmographies.getOrNull(index - 1)
                val previousIndex: Int? = if (previous != null) {
                    filmographies.indexOfFirst { it.name == previous.name }
                } else {
                    null
                }
                val next = readyFilmographies.getOrNull(index + 1)
                val nextIndex: Int? = if (next != null) {
                    filmographies.indexOfFirst { it.name == next.name }
                } else {
                    null
                }
                // The per-row callbacks are wrapped once in stored lambdas, A2.j_2(..., 6) for
                // movies and A2.j_2(..., 7) for series. A wrapper is rebuilt only when its source
                // callback's group reads the larger value: 536870912 in dirty, or 4 in dirty1.
                val movieClickChanged = (dirty and 0x70000000) == 536870912
                var movieClick = composerImpl.L()
                if (movieClickChanged || movieClick === empty) {
                    movieClick = A2.j_2(onNavigateToMovieDetail, 6)
                    composerImpl.f0(movieClick)
                }
                val seriesClickChanged = (dirty1 and 0xe) == 4
                var seriesClick = composerImpl.L()
                if (seriesClickChanged || seriesClick === empty) {
                    seriesClick = A2.j_2(onSeriesDetail, 7)
                    composerImpl.f0(seriesClick)
                }
                // The favorite lambda captures onToggleMovieFavorite and context. It is rebuilt
                // when the callback's group in dirty1 equals 2048 or when context is reported as
                // changed.
                val favoriteChanged = ((dirty1 and 0x1c00) == 2048) or composerImpl.h(context)
                var toggleFavorite = composerImpl.L()
                if (favoriteChanged || toggleFavorite === empty) {
                    toggleFavorite = A2.g_2(onToggleMovieFavorite, 20, context)
                    composerImpl.f0(toggleFavorite)
                }
                // One actor lambda combines onNavigateToActorDetail and
                // onNavigateToSearchWithQuery. It is rebuilt when either group, 32 in 0x70 or 256
                // in 0x380, reads changed.
                val actorClickChanged = ((dirty1 and 0x70) == 32) or ((dirty1 and 0x380) == 256)
                var actorClick = composerImpl.L()
                if (actorClickChanged || actorClick === empty) {
                    actorClick = A2.K_2(onNavigateToActorDetail, 6, onNavigateToSearchWithQuery)
                    composerImpl.f0(actorClick)
                }
                // The first row moves focus up to the section above it
                CastFilmographyRow(filmography, imageLoader, movieClick as H3.k_2<*, *>, seriesClick as H3.k_2<*, *>,
                    toggleFavorite as H3.k_2<*, *>, actorClick as H3.n_2<*, *, *>,
                    filmographyFocusRequesters.getOrNull(castIndex),
                    if (index == 0) {
                        // The first row points up to the play button when both also-watched lists
                        // are empty, and to the also-watched block otherwise. So when that block
                        // is hidden, focus jumps from the first cast row straight to the play
                        // button.
                        if (peopleAlsoWatched.isEmpty() && alsoWatchedSeries.isEmpty()) playButtonFocusRequester
                        else peopleAlsoWatchedFocusRequester
                    } else {
                        // Later rows point up to the previous ready entry's requester, and every
                        // row but the last points down to the next ready entry's. The last row
                        // gets null. The flags, (dirty shl 3) and 0x70, move imageLoader's group
                        // (0xe) into CastFilmographyRow's imageLoader group: a reported 4 arrives
                        // as 32.
                        filmographyFocusRequesters.getOrNull(previousIndex ?: -1)
                    },
                    if (nextIndex != null) filmographyFocusRequesters.getOrNull(nextIndex) else null,
                    composerImpl, (dirty shl 3) and 0x70)
            }
        } else {
            composerImpl.V(-2077030853)
        }
        composerImpl.p(false)
        // An empty-set state is made once and stored. It is passed to p_2 together with
        // filmographies and imageLoader.
        var processed = composerImpl.L()
        if (processed === empty) {
            processed = K.d_2.Q(emptySet<Any?>(), K.W_2.k)
            composerImpl.f0(processed)
        }
        val processedState = processed as d0_2<*>
        // The p_2 lambda is rebuilt when composerImpl.h reports filmographies or imageLoader as
        // changed. It is then handed to K.d_2.g with filmographies as the last argument.
        val effectChanged = composerImpl.h(filmographies) or composerImpl.h(imageLoader)
        var effect = composerImpl.L()
        if (effectChanged || effect === empty) {
            effect = p_2(filmographies, imageLoader, processedState, null)
            composerImpl.f0(effect)
        }
        K.d_2.g(effect as H3.n_2<*, *, *>, composerImpl, filmographies)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The lambda captures the resolved alsoWatchedSeries and onSeriesDetail, together with the
        // original changed, changed1 and defaults, so the defaults bits travel with the swapped
        // values.
        scope.d = h_2(imageLoader, peopleAlsoWatched, alsoWatchedSeries, isPeopleAlsoWatchedLoading, filmographies,
            isCastLoading, peopleAlsoWatchedFocusRequester, playButtonFocusRequester, filmographyFocusRequesters,
            onNavigateToMovieDetail, onSeriesDetail, onNavigateToActorDetail, onNavigateToSearchWithQuery,
            onToggleMovieFavorite, changed, changed1, defaults)
    }
}

/**
 * Draws a movie card like AlsoWatchedMovieCard, with its own animation labels and l_2 flag. Here,
 * though, the caller's modifier is the base of the chain, and the requesters may be null. When
 * both requesters are null, no focus properties are attached. The key lambda is placed inside the
 * click lambda, not outside it.
 */
fun FilmographyMovieCard(
    movie: VodMovie,
    imageLoader: Z1.r_2,
    onClick: H3.a_2<*>,
    onLongPress: H3.a_2<*>,
    modifier: W.o_2,
    upRequester: b0.o_2?,
    downRequester: b0.o_2?,
    composer: K.m_2,
    changed: Int,
) {
    val composerImpl = composer as K.q
    composerImpl.X(1283946263)
    // There are seven groups: movie 0xe, imageLoader 0x70, onClick 0x380, onLongPress 0x1c00,
    // modifier 0xe000, upRequester 0x70000, downRequester 0x380000. The last three are compared
    // with composerImpl.f.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.h(movie)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(imageLoader)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onClick)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.h(onLongPress)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.f(upRequester)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composerImpl.f(downRequester)) 1048576 else 524288)
    }
    // The body is skipped when composerImpl.C() holds and the masked value equals 599186
    // (0x92492). Example: a modifier reported as 16384 lacks bit 13 (0x2000), so the body runs.
    if ((dirty and 0x92493) == 599186 && composerImpl.C()) {
        composerImpl.P()
    } else {
        val emptyModifier = W.l_2.a
        var focusedState = composerImpl.L()
        val empty = K.l_2.a
        val policy = K.W_2.k
        if (focusedState === empty) {
            focusedState = K.d_2.Q(false, policy)
            composerImpl.f0(focusedState)
        }
        val isFocused = focusedState as d0_2<Boolean>
        val width = m.h_2.a(if (isFocused.value) 220f else 176f, m.e_2.n(150, 0, null, 6),
            "cardWidth", composerImpl, 432, 8)
        val height = m.h_2.a(if (isFocused.value) 123.75f else 99f,
            m.e_2.n(150, 0, null, 6), "cardHeight", composerImpl, 432, 8)
        var longPressState = composerImpl.L()
        if (longPressState === empty) {
            longPressState = K.d_2.Q(false, policy)
            composerImpl.f0(longPressState)
        }
        val longPressHandled = longPressState as d0_2<Boolean>
        // The caller's modifier comes first in the chain, so anything it adds wraps outside the
        // animated width and all focus and input handling.
        val sizedModifier = androidx.compose.foundation.layout.c_2.n(modifier, (width.value as Q0.e_2).f)
        var focusChangedHandler = composerImpl.L()
        if (focusChangedHandler === empty) {
            focusChangedHandler = k2.n_2(25, isFocused)
            composerImpl.f0(focusChangedHandler)
        }
        val focusableModifier = androidx.compose.foundation.f_2.b(
            androidx.compose.ui.focus.a_2.c(sizedModifier, focusChangedHandler as H3.k_2<*, *>), true, null)
        val neighbourModifier: W.o_2
        // A row end can pass null for both neighbours. Then no f2.i_2 lambda is built, and W.l_2.a
        // stands in its place. Each branch opens its own V marker and closes it with p(false).
        if (upRequester == null && downRequester == null) {
            composerImpl.V(-934304229)
            composerImpl.p(false)
            neighbourModifier = emptyModifier
        } else {
            composerImpl.V(-934548075)
            // The up group is now 0x70000 (changed at 131072) and the down group 0x380000 (changed
            // at 1048576). These are one group higher than in AlsoWatchedMovieCard, because
            // modifier takes the slot before them.
            val requestersChanged = ((dirty and 0x70000) == 131072) or ((dirty and 0x380000) == 1048576)
            var focusProperties = composerImpl.L()
            if (requestersChanged || focusProperties === empty) {
                focusProperties = f2.i_2(6, upRequester, downRequester)
                composerImpl.f0(focusProperties)
            }
            neighbourModifier = androidx.compose.ui.focus.a_2.a(emptyModifier, focusProperties as H3.k_2<*, *>)
            composerImpl.p(false)
        }
        val combinedModifier = focusableModifier.c(neighbourModifier)
        val onClickBits = dirty and 0x380
        // Same rebuild test as AlsoWatchedMovieCard: onLongPress at 2048 or onClick at 256. Here
        // the last argument to l_2 is 1.
        val keyChanged = ((dirty and 0x1c00) == 2048) or (onClickBits == 256)
        var keyHandler = composerImpl.L()
        if (keyChanged || keyHandler === empty) {
            keyHandler = l_2(onLongPress, onClick, longPressHandled, 1)
            composerImpl.f0(keyHandler)
        }
        // The key lambda wraps the combined focus chain first, and the click lambda K1.q(12, ...)
        // wraps it after that. That is the reverse of the order in AlsoWatchedMovieCard.
        val keyModifier = androidx.compose.ui.input.key.a_2.a(combinedModifier, keyHandler as H3.k_2<*, *>)
        val clickChanged = onClickBits == 256
        var clickHandler = composerImpl.L()
        if (clickChanged || clickHandler === empty) {
            clickHandler = K1.q(12, onClick)
            composerImpl.f0(clickHandler)
        }
        val clickableModifier = androidx.compose.foundation.a_2.f(keyModifier, false, null,
            clickHandler as H3.a_2<*>, 7)
        val columnPolicy = s.s_2.a(s.h_2.d, W.b_2.r, composerImpl, 54)
        // Emit the column node
        val columnHash = composerImpl.P
        val columnLocals = composerImpl.m()
        val columnMaterialized = W.a_2.d(composerImpl, clickableModifier)
        val nodeFactory = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
        val setLocalMap = v0.g_2.e
        K.d_2.Y(setLocalMap, composerImpl, columnLocals)
        val setCompositeKeyHash = v0.g_2.g
        if (composerImpl.O || composerImpl.L() != columnHash) {
            com.drareza.data.api.b_2.C(columnHash, composerImpl, columnHash, setCompositeKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, composerImpl, columnMaterialized)
        val imageModifier = androidx.compose.foundation.layout.c_2.f(
            androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), (height.value as Q0.e_2).f)
        val cornerRadius = 8f
        val clippedModifier = M3.e_2.j(imageModifier, y.e_2.a(cornerRadius))
        val borderModifier: W.o_2
        if (isFocused.value) {
            val shape = y.e_2.a(cornerRadius)
            borderModifier = h.d_2.p(emptyModifier, 4f, AccentColor, shape)
        } else {
            borderModifier = h.d_2.p(emptyModifier, 1f, d0.u_2.c(TextSecondaryColor, 0.3f), y.e_2.a(cornerRadius))
        }
        val boxModifier = clippedModifier.c(borderModifier)
        val boxAlignment = W.b_2.f
        val boxPolicy = s.m_2.e(boxAlignment, false)
        val boxHash = composerImpl.P
        val boxLocals = composerImpl.m()
        val boxMaterialized = W.a_2.d(composerImpl, boxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, boxPolicy)
        K.d_2.Y(setLocalMap, composerImpl, boxLocals)
        if (composerImpl.O || composerImpl.L() != boxHash) {
            com.drareza.data.api.b_2.C(boxHash, composerImpl, boxHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, boxMaterialized)
        val boxScope = androidx.compose.foundation.layout.b_2.a
        // Same address rule as AlsoWatchedMovieCard. The name is also drawn as the size-12 title
        // below.
        val imageUrl = TmdbImageUrls.movieBackdropUrl(movie.tmdbId)
        val name = movie.name
        val contentScale = t0.h_2.a
        val fillModifier = androidx.compose.foundation.layout.c_2.c
        M.e_2.d(imageUrl, name, fillModifier, imageLoader, contentScale, null, null, 0L, false, null, null,
            composerImpl, ((dirty shl 6) and 0x1c00) or 0x6180, 0, 2016)
        val titleModifier = boxScope.a(androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), W.b_2.m)
        val transparent = d0.u_2.i
        val transparentColor = d0.u_2(transparent)
        val gradientEnd = d0.u_2.c(CardGradientColor, 0.9f)
        val titleBoxModifier = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.a_2.a(titleModifier,
            androidx.lifecycle.X_2.l(listOf(transparentColor, d0.u_2(gradientEnd)))), cornerRadius)
        val titlePolicy = s.m_2.e(boxAlignment, false)
        val titleHash = composerImpl.P
        val titleLocals = composerImpl.m()
        val titleMaterialized = W.a_2.d(composerImpl, titleBoxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, titlePolicy)
        K.d_2.Y(setLocalMap, composerImpl, titleLocals)
        if (composerImpl.O || composerImpl.L() != titleHash) {
            com.drareza.data.api.b_2.C(titleHash, composerImpl, titleHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, titleMaterialized)
        val title = movie.name
        val fontSize = L2.u_2.m0(12)
        val fontWeight = if (isFocused.value) J0.k_2.k else J0.k_2.i
        a1_2.b(title, null, TextPrimaryColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 2, false, 1, 0,
            null, null, composerImpl, 3456, 3120, 120786)
        C.j_2.s(composerImpl, true, true, true)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The lambda captures the caller's modifier and the two nullable requesters, with the
        // original changed.
        scope.d = e_2(movie, imageLoader, onClick, onLongPress, modifier, upRequester, downRequester, changed)
    }
}

/**
 * Draws the extra "See N more" card that can follow the titles in a cast row. It has the same
 * focus sizes as the poster cards, but it shows a centered label on a background in place of an
 * image. onClick is reached through both the click lambda and the key lambda. Both neighbour
 * requesters are required and always attached.
 */
fun SeeMoreCard(
    remainingCount: Int,
    onClick: H3.a_2<*>,
    upRequester: b0.o_2,
    downRequester: b0.o_2,
    composer: K.m_2,
    changed: Int,
) {
    val composerImpl = composer as K.q
    composerImpl.X(-1363162141)
    // remainingCount is an Int, so its group (0xe) is filled through composerImpl.d. The other
    // three groups are onClick 0x70, upRequester 0x380 and downRequester 0x1c00.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.d(remainingCount)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(onClick)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.f(upRequester)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(downRequester)) 2048 else 1024)
    }
    // With four groups the mask is 0x493, and the body is skipped when it equals 1170 (0x492) and
    // composerImpl.C() holds. Example: a new remainingCount reported as 4 clears bit 1, so the
    // body runs.
    if ((dirty and 0x493) == 1170 && composerImpl.C()) {
        composerImpl.P()
    } else {
        var focusedState = composerImpl.L()
        val empty = K.l_2.a
        if (focusedState === empty) {
            focusedState = K.d_2.Q(false, K.W_2.k)
            composerImpl.f0(focusedState)
        }
        val isFocused = focusedState as d0_2<Boolean>
        val width = m.h_2.a(if (isFocused.value) 220f else 176f, m.e_2.n(150, 0, null, 6),
            "seeMoreWidth", composerImpl, 432, 8)
        val height = m.h_2.a(if (isFocused.value) 123.75f else 99f,
            m.e_2.n(150, 0, null, 6), "seeMoreHeight", composerImpl, 432, 8)
        val emptyModifier = W.l_2.a
        val sizedModifier = androidx.compose.foundation.layout.c_2.n(emptyModifier, (width.value as Q0.e_2).f)
        var focusChangedHandler = composerImpl.L()
        if (focusChangedHandler === empty) {
            focusChangedHandler = k2.n_2(27, isFocused)
            composerImpl.f0(focusChangedHandler)
        }
        val focusableModifier = androidx.compose.foundation.f_2.b(
            androidx.compose.ui.focus.a_2.c(sizedModifier, focusChangedHandler as H3.k_2<*, *>), true, null)
        // The requesters sit in groups 0x380 and 0x1c00 here, so "changed" reads 256 and 2048.
        // f2.i_2 is called with 8.
        val requestersChanged = ((dirty and 0x380) == 256) or ((dirty and 0x1c00) == 2048)
        var focusProperties = composerImpl.L()
        if (requestersChanged || focusProperties === empty) {
            focusProperties = f2.i_2(8, upRequester, downRequester)
            composerImpl.f0(focusProperties)
        }
        val neighbourModifier = androidx.compose.ui.focus.a_2.a(focusableModifier, focusProperties as H3.k_2<*, *>)
        // onClick is the second parameter, so its group is 0x70 and its changed value is 32. Both
        // K1.q(14, ...) and e0_2(18, ...) use this one test.
        val onClickBits = dirty and 0x70
        val clickChanged = onClickBits == 32
        var clickHandler = composerImpl.L()
        if (clickChanged || clickHandler === empty) {
            clickHandler = K1.q(14, onClick)
            composerImpl.f0(clickHandler)
        }
        val clickableModifier = androidx.compose.foundation.a_2.f(neighbourModifier, false, null,
            clickHandler as H3.a_2<*>, 7)
        val keyChanged = onClickBits == 32
        var keyHandler = composerImpl.L()
        if (keyChanged || keyHandler === empty) {
            keyHandler = e0_2(18, onClick)
            composerImpl.f0(keyHandler)
        }
        val keyModifier = androidx.compose.ui.input.key.a_2.a(clickableModifier, keyHandler as H3.k_2<*, *>)
        val columnPolicy = s.s_2.a(s.h_2.d, W.b_2.r, composerImpl, 54)
        // Emit the column node
        val columnHash = composerImpl.P
        val columnLocals = composerImpl.m()
        val columnMaterialized = W.a_2.d(composerImpl, keyModifier)
        val nodeFactory = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
        val setLocalMap = v0.g_2.e
        K.d_2.Y(setLocalMap, composerImpl, columnLocals)
        val setCompositeKeyHash = v0.g_2.g
        if (composerImpl.O || composerImpl.L() != columnHash) {
            com.drareza.data.api.b_2.C(columnHash, composerImpl, columnHash, setCompositeKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, composerImpl, columnMaterialized)
        val cardModifier = androidx.compose.foundation.layout.c_2.f(
            androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0f), (height.value as Q0.e_2).f)
        val cornerRadius = 8f
        // The background is drawn with d0.u_2.b and d0.M_2.a after clipping to the 8-unit corners,
        // so it stays inside the rounded shape.
        val backgroundModifier = androidx.compose.foundation.a_2.b(M3.e_2.j(cardModifier, y.e_2.a(cornerRadius)),
            d0.u_2.b, d0.M_2.a)
        val focused = isFocused.value
        val secondaryColor = TextSecondaryColor
        val borderModifier: W.o_2
        if (focused) {
            val shape = y.e_2.a(cornerRadius)
            borderModifier = h.d_2.p(emptyModifier, 4f, AccentColor, shape)
        } else {
            // The unfocused border uses 0.35f, a little stronger than the 0.3f on the poster
            // cards.
            borderModifier = h.d_2.p(emptyModifier, 1f, d0.u_2.c(secondaryColor, 0.35f), y.e_2.a(cornerRadius))
        }
        val boxModifier = backgroundModifier.c(borderModifier)
        val boxPolicy = s.m_2.e(W.b_2.j, false)
        val boxHash = composerImpl.P
        val boxLocals = composerImpl.m()
        val boxMaterialized = W.a_2.d(composerImpl, boxModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setMeasurePolicy, composerImpl, boxPolicy)
        K.d_2.Y(setLocalMap, composerImpl, boxLocals)
        if (composerImpl.O || composerImpl.L() != boxHash) {
            com.drareza.data.api.b_2.C(boxHash, composerImpl, boxHash, setCompositeKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, boxMaterialized)
        // The count is shown as it comes, with no clamping or plural handling. For example, 5
        // gives "See 5 more" and 1 gives "See 1 more".
        val label = "See " + remainingCount + " more"
        val fontSize = L2.u_2.m0(13)
        val fontWeight = J0.k_2.j
        // The label brightens to TextPrimaryColor on focus and otherwise uses TextSecondaryColor.
        // Its weight (J0.k_2.j) and size (13) do not change.
        val labelColor = if (isFocused.value) TextPrimaryColor else secondaryColor
        a1_2.b(label, androidx.compose.foundation.layout.a_2.k(emptyModifier, 10f, 0.0f, 2), labelColor, fontSize, null,
            fontWeight, null, 0L, null, P0.i_2(3), 0L, 0, false, 0, 0, null, null, composerImpl, 199728, 0, 130512)
        // The two p(true) calls follow the box and the column opened above.
        composerImpl.p(true)
        composerImpl.p(true)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The lambda comes from z_2 in another package and gets the four arguments with the
        // original changed.
        scope.d = com.drareza.ui.screens.player.z_2(remainingCount, onClick, upRequester, downRequester, changed)
    }
}
