/*
 * Supplies a family of small Compose callbacks from one class, and screenIndex chooses which one
 * each instance runs. Branches 0, 1, 16, 17 and 18 take an index and an item and return a list
 * key. Branches 7 and 8 forward their two arguments to PlayerActivity. Every other branch takes a
 * composer and an Int, runs the same early-exit check, then emits text, an icon, a button, or a
 * row or column with children, and returns unit. Any index outside 0 to 28, including a negative
 * one, falls to the else branch, which draws the support row.
 */
package app.browse

import H.a1_2
import com.drareza.data.api.ApiUtils
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.XAdultHomeRail
import com.drareza.ui.screens.player.`ComposableSingletons$PlayerActivityKt`
import com.drareza.ui.screens.player.PlayerActivity

// Composable content and list-key lambdas, selected by index.
class ParentalComposables(private val screenIndex: Int) : H3.n_2 {
  /**
   * The types of p0 and p1 depend on screenIndex. A caller that pairs an instance with the wrong
   * kind of argument gets a ClassCastException from the first cast in that branch. No null check
   * is made before any cast.
   */
  override fun invoke(p0: Any?, p1: Any?): Any? {
    val layoutScope = androidx.compose.foundation.layout.b_2.a
    val modifier = W.l_2.a
    // Every drawing branch returns unit, while the key branches return their key string or id
    // instead.
    val unit = s3.r_2.a
    // screenIndex never changes after construction, so a given instance always takes the same
    // branch.
    when (screenIndex) {
      0 -> {
        // p0 is cast only to check that it is an Int, and its value is not used, so the key is the
        // card id alone.
        p0 as Int
        val card = p1 as CardItem
        return card.id
      }
      1 -> {
        p0 as Int
        val chip = p1 as BrowseChip
        // The prefix keeps chip keys in their own string space, for example slug "kids" gives
        // "tag:kids".
        return "tag:${chip.slug}"
      }
      2 -> {
        val composer = p0 as K.m_2
        // Skip when the composer reports nothing to recompose
        if (((p1 as Int) and 3) == 2) {
          // As a worked example, p1 = 6 masks to 2, so impl.C() is consulted and a true result
          // ends the branch after impl.P(). p1 = 7 masks to 3, so the branch always draws.
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // Draws through M.e_2.f with the scope value from layoutScope.b(). Branch 3 is identical
        // except that it calls g.
        M.e_2.f(layoutScope.b(), composer, 0)
        return unit
      }
      3 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        M.e_2.g(layoutScope.b(), composer, 0)
        return unit
      }
      4 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // The "LIVE" badge is the smallest label here, built from 10, and it shares its weight and
        // color with the action labels in branches 24 to 28.
        val fontSize = L2.u_2.m0(10)
        val fontWeight = J0.k_2.k
        val color = d0.u_2.e
        a1_2.b("LIVE", androidx.compose.foundation.layout.a_2.j(modifier, 6f, 2f), color, fontSize, null, fontWeight, null, 0L, null,
          null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return unit
      }
      5 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // This modifier wraps the row itself, and the 12f passed to s.h_2.g at the next step is a
        // separate value used by the row policy.
        val rowModifier = androidx.compose.foundation.layout.a_2.k(androidx.compose.foundation.layout.c_2.c, 16f, 0.0f, 2)
        val verticalAlignment = W.b_2.p
        val rowPolicy = s.W_2.b(s.h_2.g(12f), verticalAlignment, composer, 54)
        val impl = composer as K.q
        // keyHash is read before impl.Z() so that the comparison further down uses the value from
        // before the node is emitted.
        val keyHash = impl.P
        val localMap = impl.m()
        val materialized = W.a_2.d(composer, rowModifier)
        val constructor = v0.g_2.b
        // Emit the row layout node
        impl.Z()
        if (impl.O) {
          impl.l(constructor)
        } else {
          impl.i0()
        }
        // These setters run after the node is created or reused. They run in the order policy,
        // locals, key hash, modifier, the same order used in branch 12 and the else branch.
        K.d_2.Y(v0.g_2.f, composer, rowPolicy)
        K.d_2.Y(v0.g_2.e, composer, localMap)
        val setKeyHash = v0.g_2.g
        // applyKeyHash runs when impl.O is true or when impl.L() differs from keyHash. A reused
        // node whose stored hash already matches is not written again.
        if (impl.O || impl.L() != keyHash) {
          ApiUtils.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        K.d_2.Y(v0.g_2.d, composer, materialized)
        // The icon is emitted before the hint text, so it is the row's first child. Both use
        // hintColor, so they match.
        val searchIcon = J3.a_2.E()
        val hintColor = d0.u_2.c
        H.a0_2.a(searchIcon, "Search", androidx.compose.foundation.layout.c_2.k(modifier, 20f), hintColor, composer, 3504, 0)
        a1_2.b("Search Live TV, Movies and Series", null, hintColor, L2.u_2.m0(14), null, null, null, 0L, null,
          null, 0L, 2, false, 1, 0, null, null, composer, 3462, 3120, 120818)
        // This call pairs with impl.Z() above. The icon and text calls between them are the row's
        // children, so moving either call outside that span would detach it from the row.
        impl.p(true)
        return unit
      }
      6 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val color = d0.u_2.e
        val fontSize = L2.u_2.m0(14)
        val fontWeight = J0.k_2.j
        // The label's modifier is built in two steps, first c_2.d with 1.0f and then a_2.j with
        // 12f and 10f. It also passes P0.i_2(3) where the other labels pass null.
        a1_2.b("OK",
          androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), 12f, 10f),
          color, fontSize, null, fontWeight, null, 0L, null, P0.i_2(3), 0L, 0, false, 0, 0, null, null, composer,
          200118, 0, 130512)
        return unit
      }
      // Both arguments are cast here and handed to PlayerActivity code, which produces the return
      // value.
      7 -> return `ComposableSingletons$PlayerActivityKt`.playerContent(p0 as K.m_2, p1 as Int)
      // Both arguments must be Ints. The result is whatever PlayerActivity.handleIntPair returns,
      // not unit.
      8 -> return PlayerActivity.handleIntPair(p0 as Int, p1 as Int)
      9 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // Branches 9 and 10 form a title and body pair, with the title built from 20 and the body
        // from 16. Only the title passes a weight.
        a1_2.b("DrareZa Device Key Changed", null, 0L, L2.u_2.m0(20), null, J0.k_2.k, null, 0L, null,
          null, 0L, 0, false, 0, 0, null, null, composer, 199686, 0, 131030)
        return unit
      }
      10 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        a1_2.b("Your device credentials have been updated. Press OK to continue.", null, 0L, L2.u_2.m0(16),
          null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131062)
        return unit
      }
      11 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        a1_2.b("Important", null, 0L, L2.u_2.m0(20), null, J0.k_2.k, null, 0L, null, null, 0L, 0, false, 0,
          0, null, null, composer, 199686, 0, 131030)
        return unit
      }
      12 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // The column uses the plain modifier with no extra wrapping, unlike the rows in branch 5
        // and the else branch.
        val columnPolicy = s.s_2.a(s.h_2.c, W.b_2.q, composer, 0)
        val impl = composer as K.q
        val keyHash = impl.P
        val localMap = impl.m()
        val materialized = W.a_2.d(composer, modifier)
        val constructor = v0.g_2.b
        // Emit the column layout node
        impl.Z()
        if (impl.O) {
          impl.l(constructor)
        } else {
          impl.i0()
        }
        K.d_2.Y(v0.g_2.f, composer, columnPolicy)
        K.d_2.Y(v0.g_2.e, composer, localMap)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != keyHash) {
          ApiUtils.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        // The children follow in this order: heading, spacer, two body lines, spacer, closing
        // line. Both spacers take the same 8f, so the gaps are equal.
        K.d_2.Y(v0.g_2.d, composer, materialized)
        a1_2.b("You've been logged out", null, 0L, L2.u_2.m0(16), null, J0.k_2.j, null, 0L, null, null, 0L,
          0, false, 0, 0, null, null, composer, 199686, 0, 131030)
        val spacing = 8f
        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, spacing))
        a1_2.b("Don't worry — this is normal, not an error.", null, 0L, L2.u_2.m0(14), null, null,
          null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131062)
        a1_2.b("It happens automatically from time to time.", null, 0L, L2.u_2.m0(14), null, null, null, 0L,
          null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131062)
        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, spacing))
        a1_2.b("Log in again to continue.", null, 0L, L2.u_2.m0(14), null, null, null, 0L, null, null, 0L,
          0, false, 0, 0, null, null, composer, 3078, 0, 131062)
        // The column's children are only those emitted between impl.Z() above and this call.
        impl.p(true)
        return unit
      }
      13 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val impl = composer as K.q
        // Remembered click handler for the Continue button
        var onContinue = impl.L()
        if (onContinue === K.l_2.a) {
          onContinue = DialogActions(17)
          impl.f0(onContinue)
        }
        // The handler is cast to H3.a_2, so whatever impl.L() returned must be of that type.
        b2.e_2.a(onContinue as H3.a_2, null, "Continue", null, null, null, null, null, null, null, null, false, null,
          impl, 390, 0, 8186)
        return unit
      }
      14 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // Branches 14 and 15 are the title and body pair for the unlock dialog. Both pass 0L and
        // null for styling, so they take whatever defaults a1_2.b applies.
        a1_2.b("Adult Content Unlocked", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
          null, null, composer, 6, 0, 131070)
        return unit
      }
      15 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // The 30-minute window appears only in this text, and nothing in this branch starts or
        // checks a timer.
        a1_2.b("Adult content is unlocked for 30 minutes and will lock automatically.\n\nTo lock it sooner, open Settings → Parental Controls and choose “Lock Now”, or restart the app.",
          null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
          131070)
        return unit
      }
      16 -> {
        val index = p0 as Int
        val movie = p1 as VodMovie
        // The key includes the index, so the same streamId at two positions gives two keys. The
        // "am_" prefix keeps it apart from series keys, for example index 3 and streamId 42 give
        // "am_3_42", while a series at that position gives "as_3_42".
        return "am_${index}_${movie.streamId}"
      }
      17 -> {
        val index = p0 as Int
        val item = p1 as SeriesItem
        // Same scheme as branch 16 with the "as_" prefix, so a movie and a series with equal
        // numbers at the same index still differ.
        return "as_${index}_${item.seriesId}"
      }
      18 -> {
        p0 as Int
        val rail = p1 as XAdultHomeRail
        // The key is the rail's tag string as stored, with no prefix or index added.
        return rail.tag
      }
      19 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // Only the "Remove" button content is built here. Branches 20 and 21 supply the title and
        // the confirmation text of the same PIN-removal dialog.
        b2.m_2.i("Remove", C2.a_2.m, true, composer, 438)
        return unit
      }
      20 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        a1_2.b("Remove Adult PIN", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          null, composer, 6, 0, 131070)
        return unit
      }
      21 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        a1_2.b("Adult content will be accessible without a PIN. Are you sure?", null, 0L, 0L, null, null,
          null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        return unit
      }
      22 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // The icon is labelled "Back" and passes null where other branches pass a size modifier.
        H.a0_2.a(N3.H_2.F(), "Back", null, d0.u_2.e, composer, 3120, 4)
        return unit
      }
      23 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // Unlike the other dialog labels, this one passes an explicit color and a weight.
        a1_2.b("Exit App", null, d0.u_2.e, 0L, null, J0.k_2.k, null, 0L, null, null, 0L, 0, false, 0, 0,
          null, null, composer, 196998, 0, 131034)
        return unit
      }
      24 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val fontSize = L2.u_2.m0(14)
        val fontWeight = J0.k_2.k
        val color = d0.u_2.e
        // Branches 24 to 28 share one pattern, a label with weight k and color e. They differ only
        // in the text, the two values given to a_2.j, and the number the size is built from (14,
        // 11, 11, 11, 12).
        a1_2.b("Close", androidx.compose.foundation.layout.a_2.j(modifier, 24f, 10f), color, fontSize, null, fontWeight, null, 0L,
          null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return unit
      }
      25 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val fontSize = L2.u_2.m0(11)
        val fontWeight = J0.k_2.k
        val color = d0.u_2.e
        a1_2.b("Show All", androidx.compose.foundation.layout.a_2.j(modifier, 12f, 5f), color, fontSize, null, fontWeight, null, 0L,
          null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return unit
      }
      26 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val fontSize = L2.u_2.m0(11)
        val fontWeight = J0.k_2.k
        val color = d0.u_2.e
        a1_2.b("Show Unread", androidx.compose.foundation.layout.a_2.j(modifier, 12f, 5f), color, fontSize, null, fontWeight, null,
          0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return unit
      }
      27 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val fontSize = L2.u_2.m0(11)
        val fontWeight = J0.k_2.k
        val color = d0.u_2.e
        a1_2.b("Contact Support", androidx.compose.foundation.layout.a_2.j(modifier, 12f, 5f), color, fontSize, null, fontWeight,
          null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return unit
      }
      28 -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        val fontSize = L2.u_2.m0(12)
        val fontWeight = J0.k_2.k
        val color = d0.u_2.e
        a1_2.b("Close Messages", androidx.compose.foundation.layout.a_2.j(modifier, 16f, 7f), color, fontSize, null, fontWeight,
          null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 131024)
        return unit
      }
      else -> {
        val composer = p0 as K.m_2
        if (((p1 as Int) and 3) == 2) {
          val impl = composer as K.q
          if (impl.C()) {
            impl.P()
            return unit
          }
        }
        // This is the fallback for every unmatched index. It builds a horizontal row from the
        // icon, an 8f spacer and the "Contact Support" text, all in color e.
        val rowModifier = androidx.compose.foundation.layout.a_2.j(modifier, 16f, 10f)
        val verticalAlignment = W.b_2.p
        val rowPolicy = s.W_2.b(s.h_2.a, verticalAlignment, composer, 48)
        val impl = composer as K.q
        val keyHash = impl.P
        val localMap = impl.m()
        val materialized = W.a_2.d(composer, rowModifier)
        val constructor = v0.g_2.b
        // Emit the row layout node
        impl.Z()
        if (impl.O) {
          impl.l(constructor)
        } else {
          impl.i0()
        }
        K.d_2.Y(v0.g_2.f, composer, rowPolicy)
        K.d_2.Y(v0.g_2.e, composer, localMap)
        val setKeyHash = v0.g_2.g
        // Same conditional hash write as in branch 5, with keyHash captured before impl.Z().
        if (impl.O || impl.L() != keyHash) {
          ApiUtils.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        K.d_2.Y(v0.g_2.d, composer, materialized)
        val supportIcon = J3.a_2.z()
        val color = d0.u_2.e
        H.a0_2.a(supportIcon, null, androidx.compose.foundation.layout.c_2.k(modifier, 18f), color, composer, 3504, 0)
        // The spacer sits between icon and text, so it must stay between those two calls to keep
        // the gap in place.
        s.b_2.b(composer, androidx.compose.foundation.layout.c_2.n(modifier, 8f))
        a1_2.b("Contact Support", null, color, L2.u_2.m0(13), null, J0.k_2.k, null, 0L, null, null, 0L, 0,
          false, 0, 0, null, null, composer, 200070, 0, 131026)
        // This closes the row opened by impl.Z(), so the icon, spacer and text above become its
        // children.
        impl.p(true)
        return unit
      }
    }
  }
}
