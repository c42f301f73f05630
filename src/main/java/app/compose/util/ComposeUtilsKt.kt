package app.compose.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.compose.foundation.BorderModifierNodeElement
import app.catalog.ImageUrls
import app.moviedetail.MovieCastMember
import app.moviedetail.PersonFilmography
import app.moviedetail.PersonIdPatterns
import app.persondetail.PersonCredits
import com.drareza.data.api.ComposeHelpers
import com.drareza.data.model.CdnMovieCrew
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import java.nio.charset.StandardCharsets
import java.util.Collections

@JvmField
var mainThread: Thread? = null

const val ZERO = 0

/**
 * Iterates over the indices of a only, so b must be at least as long as a or an
 * ArrayIndexOutOfBoundsException is thrown, and extra entries in b are ignored. An empty a gives
 * 0. Example: {1, 2} and {3, 4, 9} give 1*3 + 2*4 = 11.
 */
fun dotProduct(a: FloatArray, b: FloatArray): Float {
    var sum = 0f
    for (i in a.indices) {
        sum += a[i] * b[i]
    }
    return sum
}

/**
 * Delegates to a(classId, jvmMetadataVersion) on the receiver and returns the g field of its
 * result cast to b4.c_2, or null when a returns null; the cast throws ClassCastException if g
 * holds another type.
 */
fun b4.b_2.findKotlinClass(classId: u4.b_2, jvmMetadataVersion: t4.f_2): b4.c_2? {
    val result = this.a(classId, jvmMetadataVersion)
    return if (result != null) result.g as b4.c_2 else null
}

/**
 * The application context is passed on instead of the given context, so a short-lived context such
 * as an Activity handed in here never reaches i4.a_2.t.
 */
fun createFromContext(context: Context, entryPoint: Class<*>): Any? =
    h4.h_2.A(entryPoint, i4.a_2.t(context.applicationContext))

/**
 * Example: 0x7F0A0012 lies above the threshold, so getResourceName is tried and returns the
 * resource's name, or the decimal id if the lookup throws NotFoundException. 255, and every
 * negative value, take the first branch and come back as decimal text. The threshold demands a
 * nonzero top byte, which is the package part of an Android resource id, before any lookup is
 * attempted.
 */
fun getResourceNameOrId(context: Context, id: Int): String {
    // Values up to 0xFFFFFF are not resource ids
    return if (id <= 16777215) {
        id.toString()
    } else {
        try {
            context.resources.getResourceName(id)
        } catch (e: Resources.NotFoundException) {
            id.toString()
        }
    }
}

/**
 * generateSequence yields the receiver first, then keeps applying s1.b_2.n to the last element and
 * stops at the first null it returns; the receiver is non-null, so the sequence always has at
 * least one element.
 */
fun s1.x_2.parentSequence(): Sequence<s1.x_2> = generateSequence(this, s1.b_2.n)

/**
 * Thin wrapper over Kotlin's lazy: SYNCHRONIZED runs the initializer once under a lock,
 * PUBLICATION may run it on several racing threads but keeps the first result, and NONE has no
 * locking at all.
 */
fun createLazyWithMode(mode: LazyThreadSafetyMode, initializer: () -> Any): Lazy<Any> = lazy(mode, initializer)

/**
 * Uses Kotlin's default LazyThreadSafetyMode.SYNCHRONIZED, so concurrent first reads block until
 * the single initializer run finishes, and later reads return the cached value.
 */
fun createLazy(initializer: () -> Any): Lazy<Any> = lazy(initializer)

// Chains a remembered layout modifier onto the given modifier only while enabled
fun beyondBoundsModifier(
    modifier: W.o_2,
    state: v.q,
    beyondBoundsInfo: p.b_2,
    reverseLayout: Boolean,
    layoutDirection: Q0.k_2,
    orientation: p.Q_2,
    enabled: Boolean,
    composer: K.m_2,
    changed: Int
): W.o_2 {
    var result = modifier
    val composerImpl = composer as K.q
    // When enabled is false the modifier comes back unchanged and nothing is read from or written
    // to L()/f0(); both branches call V with their own constant and end with p(false), so the two
    // paths make matching call pairs.
    if (!enabled) {
        composerImpl.V(-1890658823)
        composerImpl.p(false)
    } else {
        composerImpl.V(-1890632411)
        // Each argument owns a 3-bit slot in changed. For state's slot (mask 0x70), 0x20 forces a
        // rebuild without calling f, 0x10 or 0x30 skips both the comparison and the rebuild, and
        // any other value defers to composerImpl.f(state). Example: slot 0x20 gives (0x20 xor
        // 0x30) = 16, not above 32, so f is skipped, but the == 32 test makes the result true. The
        // non-short-circuit `or` between slots makes every f/g call run on every pass.
        val invalid = ((((changed and 0x70) xor 0x30) > 32 && composerImpl.f(state)) || (changed and 0x30) == 32) or
            ((((changed and 0x380) xor 0x180) > 256 && composerImpl.f(beyondBoundsInfo)) || (changed and 0x180) == 256) or
            ((((changed and 0x1c00) xor 0xc00) > 2048 && composerImpl.g(reverseLayout)) || (changed and 0xc00) == 2048) or
            ((((0xe000 and changed) xor 0x6000) > 16384 && composerImpl.f(layoutDirection)) || (changed and 0x6000) == 16384) or
            ((((0x70000 and changed) xor 0x30000) > 131072 && composerImpl.f(orientation)) || (changed and 0x30000) == 131072)
        var remembered = composerImpl.L()
        // A rebuild happens when any slot reported a change or when L() returned the K.l_2.a
        // sentinel, which is the case on the first pass; the new v.p_2 is handed to f0 so later
        // passes can reuse it.
        if (invalid || remembered === K.l_2.a) {
            remembered = v.p_2(state, beyondBoundsInfo, reverseLayout, layoutDirection, orientation)
            composerImpl.f0(remembered)
        }
        result = result.c(remembered as v.p_2)
        composerImpl.p(false)
    }
    return result
}

/**
 * Fits y as a polynomial in x of degree at most 2 by QR decomposition with Gram-Schmidt
 * orthogonalisation, then solves by back-substitution. x and y must hold at least n values and c
 * at least poly + 1 slots; only c[0..poly] are written, lowest power first.
 */
fun leastSquaresFit(x: FloatArray, y: FloatArray, n: Int, c: FloatArray) {
    if (n == 0) {
        throw IllegalArgumentException("At least one point must be provided")
    }
    // The degree is capped by the number of points: n = 1 gives a constant, n = 2 a line and n >=
    // 3 a parabola, so the system is never underdetermined.
    val poly = minOf(2, n - 1)
    val ncols = poly + 1
    // A is stored column-major with row j holding x^j for every point: A[0] is all ones, A[1] is x
    // and A[2] is x squared.
    val A = Array(ncols) { FloatArray(n) }
    for (i in 0 until n) {
        A[0][i] = 1.0f
        for (j in 1 until ncols) {
            A[j][i] = A[j - 1][i] * x[i]
        }
    }
    val basis = Array(ncols) { FloatArray(n) }
    val R = Array(ncols) { FloatArray(ncols) }
    for (j in 0 until ncols) {
        val v = basis[j]
        System.arraycopy(A[j], 0, v, 0, n)
        for (i in 0 until j) {
            val u = basis[i]
            // The dot product uses v as already reduced by earlier basis vectors, so each
            // projection is taken from the partly orthogonalised vector; this is the modified
            // Gram-Schmidt order.
            val dp = dotProduct(v, u)
            for (k in 0 until n) {
                v[k] -= dp * u[k]
            }
        }
        val norm = Math.sqrt(dotProduct(v, v).toDouble()).toFloat()
        // A norm below 1e-6, which occurs when a column is nearly dependent on earlier ones (for
        // example, repeated x values), is replaced by 1e-6, so invNorm stays finite instead of
        // dividing by zero.
        val invNorm = if (norm < 1e-6f) 1f / 1e-6f else 1f / norm
        for (i in 0 until n) {
            v[i] *= invNorm
        }
        val r = R[j]
        for (i in 0 until ncols) {
            // R[j] holds row j of the upper-triangular factor: entries left of the diagonal are
            // zero and R[j][i] = basis[j] · A[i] for i >= j, so Q times R reproduces A.
            r[i] = if (i < j) 0f else dotProduct(v, A[i])
        }
    }
    // Back-substitution from the highest power down: c[i] = (basis[i] · y - sum of R[i][k]·c[k]
    // for k > i) / R[i][i]. Example with x = {0, 1}, y = {1, 3}: basis[1] = {-0.707, 0.707},
    // R[1][1] = 0.707, so c[1] = 1.414 / 0.707 = 2; then c[0] = (2.828 - 0.707·2) / 1.414 = 1,
    // giving y = 1 + 2x.
    for (i in poly downTo 0) {
        val v = basis[i]
        var sum = dotProduct(v, y)
        val r = R[i]
        for (k in poly downTo i + 1) {
            sum -= r[k] * c[k]
        }
        c[i] = sum / r[i]
    }
}

fun findLayoutCoordinates(node: v0.j_2, kind: Int): app.update2.Z_2 {
    // node.f.m_3 is force-unwrapped, so a null value throws NullPointerException here rather than
    // the descriptive errors raised by the functions below.
    var coordinator = (node as W.n_2).f.m_3!!
    // The step to r happens only when D0() on the found coordinator is node itself and
    // v0.b0_2.h(kind) is true; otherwise the first coordinator is returned, and a null r also
    // throws NullPointerException.
    if (coordinator.D0() === node && v0.b0_2.h(kind)) {
        coordinator = coordinator.r!!
    }
    return coordinator
}

fun requireLayoutCoordinates(node: v0.j_2): app.update2.Z_2 {
    // Two checks run in order, first the node's own f.r flag and then, after the lookup with kind
    // 2, the r flag of D0() on the result; each failure throws IllegalStateException with its own
    // message.
    if (!(node as W.n_2).f.r) {
        throwIllegalStateError("Cannot get LayoutCoordinates, Modifier.Node is not attached.")
    }
    val coordinator = findLayoutCoordinates(node, 2)
    if (!coordinator.D0().r) {
        throwIllegalStateError("LayoutCoordinates is not attached.")
    }
    return coordinator
}

fun requireNodeCoordinator(node: v0.j_2): app.update2.A_2 {
    // throwNotAttachedError returns Nothing, so after this check the compiler treats coordinator
    // as non-null. Note that the q field of the coordinator is returned, not the coordinator
    // itself.
    val coordinator = (node as W.n_2).f.m_3
    if (coordinator == null) {
        throwNotAttachedError("Cannot obtain node coordinator. Is the Modifier.Node attached?")
    }
    return coordinator.q
}

fun requireOwner(node: v0.j_2): v0.h0_2 {
    // Builds on requireNodeCoordinator, so an unattached node fails there first with the
    // coordinator message; only a present coordinator with a null n_3 reaches the owner message.
    val owner = requireNodeCoordinator(node).n_3
    if (owner == null) {
        throwNotAttachedError("This node does not have an owner.")
    }
    return owner
}

fun E0.q.createAnnotationScope(annotationsOwner: l4.b_2): i4.d_2 {
    // The third constructor argument is always false; callers cannot choose it.
    return i4.d_2(this, annotationsOwner, false)
}

/**
 * Collections.singleton gives an immutable one-element set that accepts null; add or remove calls
 * throw UnsupportedOperationException.
 */
fun singletonSet(o: Any?): Set<Any?> = Collections.singleton(o)

/**
 * Both components read from packedSize by c0.a_2.b and c0.a_2.c are reduced by inset and clamped
 * at zero before M.e_2.c packs them again. Example: components 10 and 3 with inset 4 give 6 and 0,
 * not -1; a negative inset enlarges both.
 */
fun shrinkSize(packedSize: Long, inset: Float): Long {
    return M.e_2.c(
        Math.max(0f, c0.a_2.b(packedSize) - inset),
        Math.max(0f, c0.a_2.c(packedSize) - inset)
    )
}

/**
 * These throwers are declared to return Nothing, which lets callers such as requireNodeCoordinator
 * rely on smart casts after the call; no code after a call to one of them runs.
 */
fun throwIllegalArgument(s: String): Nothing {
    throw IllegalArgumentException(s)
}

fun throwIllegalStateError(s: String): Nothing {
    throw IllegalStateException(s)
}

/**
 * Throws the same IllegalStateException type as throwIllegalStateError, so callers can tell the
 * two apart only by message.
 */
fun throwNotAttachedError(message: String): Nothing {
    throw IllegalStateException(message)
}

/**
 * Always passes 0.0f and 12 as the last two constructor arguments; only enter and exit vary.
 */
fun contentTransform(enter: l.H_2, exit: l.I_2): l.w_2 = l.w_2(enter, exit, 0.0f, 12)

// Bits of `changed` and the dirty flags follow the composer's parameter-change encoding
fun animatedContent(
    targetState: Int?,
    modifier: W.o_2,
    transitionSpec: (Any?) -> Any?,
    contentAlignment: W.c_2,
    label: String?,
    contentKey: (Any?) -> Any?,
    content: S.a_2,
    composer: K.m_2,
    changed: Int
) {
    val composerImpl = composer as K.q
    composerImpl.X(2132720749)
    // When the targetState slot's top bit (8) is set, h rather than f compares targetState; a
    // change adds 4 and no change adds 2. The trailing 0x30, like 0xc00 and 0x30000 below, fills
    // the modifier, contentAlignment and contentKey slots with 0b011, so those three arguments are
    // never compared.
    val dirtyState = (if ((changed and 6) == 0) {
        (if (if ((changed and 8) == 0) composerImpl.f(targetState) else composerImpl.h(targetState)) 4 else 2) or changed
    } else {
        changed
    }) or 0x30
    val dirtySpec = (if ((changed and 0x180) == 0) dirtyState or (if (composerImpl.h(transitionSpec)) 256 else 128) else dirtyState) or 0xc00
    var dirty = (if ((changed and 0x6000) == 0) dirtySpec or (if (composerImpl.f(label)) 16384 else 8192) else dirtySpec) or 0x30000
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (composerImpl.h(content)) 1048576 else 524288)
    }
    val usedModifier: W.o_2
    val usedAlignment: W.c_2
    val usedContentKey: (Any?) -> Any?
    if ((0x92493 and dirty) == 599186 && composerImpl.C()) {
        composerImpl.P()
        usedModifier = modifier
        usedAlignment = contentAlignment
        usedContentKey = contentKey
    } else {
        // The body uses the fixed values W.l_2.a, W.b_2.f and l.c_2.h in place of the modifier,
        // contentAlignment and contentKey arguments, and those fixed values are also what the
        // restart object records.
        val defaultModifier = W.l_2.a
        val defaultAlignment = W.b_2.f
        val defaultContentKey = l.c_2.h
        // The flags repack two slots for m.l0_2.c: targetState stays in the low slot (0xe), and
        // label's slot (0xe000) shifted right by 9 lands in the second slot (0x70).
        val transition = m.l0_2.c(targetState, label, composerImpl, (dirty and 0xe) or ((dirty shr 9) and 0x70))
        val shifted = dirty shr 3
        // Shifting by 3 moves contentKey's slot (0x70000) to 0xe000 and content's (0x380000) to
        // 0x70000, matching animatedContentImpl's order, while 0x1ff0 keeps modifier,
        // transitionSpec and alignment in place; label's slot is dropped because that callee takes
        // no label.
        animatedContentImpl(
            transition, defaultModifier, transitionSpec, defaultAlignment, defaultContentKey, content, composerImpl,
            (dirty and 0x1ff0) or (0xe000 and shifted) or (shifted and 0x70000)
        )
        usedModifier = defaultModifier
        usedAlignment = defaultAlignment
        usedContentKey = defaultContentKey
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        restartScope.d = l.d_2(targetState, usedModifier, transitionSpec, usedAlignment, label, usedContentKey, content, changed)
    }
}

fun animatedContentImpl(
    transition: m.j0_2<*>,
    modifier: W.o_2,
    transitionSpec: (Any?) -> Any?,
    contentAlignment: W.c_2,
    contentKey: (Any?) -> Any?,
    content: S.a_2,
    composer: K.m_2,
    changed: Int
) {
    val composerImpl = composer as K.q
    composerImpl.X(-114689412)
    // Slots follow the parameter order: transition 0xe, modifier 0x70, transitionSpec 0x380,
    // contentAlignment 0x1c00, contentKey 0xe000 and content 0x70000. Function-typed values and
    // the transition use h, the rest f.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(transition)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(transitionSpec)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(contentAlignment)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.h(contentKey)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composerImpl.h(content)) 131072 else 65536)
    }
    // 74898 is 0x12492: skipping needs bit 0 clear and every one of the six slots to read
    // "unchanged", plus C() returning true.
    if ((0x12493 and dirty) == 74898 && composerImpl.C()) {
        composerImpl.P()
    } else {
        var sizeModifier: W.o_2 = W.l_2.a
        val layoutDirection = composerImpl.k(w0.i0_2.l) as Q0.k_2
        // Only a slot value of exactly 4 counts here; an uncertain transition slot does not
        // rebuild the scope, the state list or the content map.
        val transitionChanged = (dirty and 0xe) == 4
        val emptyMarker = K.l_2.a
        var rememberedScope = composerImpl.L()
        if (transitionChanged || rememberedScope === emptyMarker) {
            rememberedScope = l.p_2(transition, contentAlignment, layoutDirection)
            composerImpl.f0(rememberedScope)
        }
        val scope = rememberedScope as l.p_2
        var rememberedStates = composerImpl.L()
        if (transitionChanged || rememberedStates === emptyMarker) {
            // The list starts with the transition's current value from c(), so the first
            // composition shows exactly one entry.
            val newStates = U.r_2<Any?>()
            rememberedStates = newStates
            newStates.addAll(arrayOf<Any?>(transition.c()).asList())
            composerImpl.f0(rememberedStates)
        }
        val states = rememberedStates as U.r_2<Any?>
        var rememberedMap = composerImpl.L()
        if (transitionChanged || rememberedMap === emptyMarker) {
            rememberedMap = j.y_2<Any?, Any?>()
            composerImpl.f0(rememberedMap)
        }
        val contentMap = rememberedMap as j.y_2<Any?, Any?>
        // If the current value has left the list, for example after a rebuild elsewhere, the list
        // is reset to hold only that value so it is never shown without content.
        if (!states.contains(transition.c())) {
            states.clear()
            states.add(transition.c())
        }
        val targetStateHolder = transition.d
        // Once c() equals the target held in d, the transition has settled: the list collapses to
        // the single current value, and only then are the latest contentAlignment and
        // layoutDirection copied into the scope, so alignment changes do not disturb a running
        // animation.
        if (transition.c() == targetStateHolder.value) {
            if (states.size != 1 || states[0] != transition.c()) {
                states.clear()
                states.add(transition.c())
            }
            // The map is cleared when its e count is not 1 or when b(current) is true; a cleared
            // map fails the check further down, so its entries are rebuilt.
            if (contentMap.e != 1 || contentMap.b(transition.c())) {
                contentMap.a()
            }
            scope.b = contentAlignment
            scope.c = layoutDirection
        }
        // When a new target appears mid-transition, an entry whose contentKey equals the target's
        // takes its place, otherwise the target is appended. Example: states [A] and target B with
        // contentKey(A) == contentKey(B) give [B]; with different keys they give [A, B], and both
        // are composed.
        if (transition.c() != targetStateHolder.value && !states.contains(targetStateHolder.value)) {
            val iterator = states.listIterator()
            var index = 0
            while (true) {
                val stateIterator = iterator as U.w_2
                if (!stateIterator.hasNext()) {
                    index = -1
                    break
                }
                if (contentKey(stateIterator.next()) == contentKey(targetStateHolder.value)) {
                    break
                }
                index++
            }
            if (index == -1) {
                states.add(targetStateHolder.value)
            } else {
                states[index] = targetStateHolder.value
            }
        }
        // Content is regenerated only when b fails for the target or the current value; then the
        // map is cleared and one entry is built per list element, in list order.
        if (contentMap.b(targetStateHolder.value) && contentMap.b(transition.c())) {
            composerImpl.V(915535767)
            composerImpl.p(false)
        } else {
            composerImpl.V(912931457)
            contentMap.a()
            val size = states.size
            for (index in 0 until size) {
                val stateForContent = states[index]
                contentMap.i(
                    stateForContent,
                    S.b_2.c(885640742, l.f_2(transition, stateForContent, transitionSpec, scope, states, content), composerImpl)
                )
            }
            composerImpl.p(false)
        }
        val targetSizeAnimation = transition.f()
        val scopeChanged = composerImpl.f(scope)
        val specChanged = composerImpl.f(targetSizeAnimation) or scopeChanged
        var rememberedTransform = composerImpl.L()
        // transitionSpec runs again only when f reports a change in transition.f() or in the
        // scope, so the spec lambda is not evaluated on every recomposition.
        if (specChanged || rememberedTransform === emptyMarker) {
            rememberedTransform = transitionSpec(scope) as l.w_2
            composerImpl.f0(rememberedTransform)
        }
        val transform = rememberedTransform as l.w_2
        val scopeChangedAgain = composerImpl.f(scope)
        var rememberedActive = composerImpl.L()
        // This flag survives recompositions and is recreated only when the scope changes; it
        // starts false.
        if (scopeChangedAgain || rememberedActive === emptyMarker) {
            rememberedActive = K.d_2.Q(false, K.W_2.k)
            composerImpl.f0(rememberedActive)
        }
        val sizeAnimationActive = rememberedActive as K.d0_2<Any?>
        val sizeTransformState = K.d_2.U(transform.d, composerImpl)
        val currentTransition = scope.a
        // A settled transition turns size animation off. During a transition it turns on once the
        // transform's d value is non-null, and it is never turned off mid-transition.
        if (currentTransition.c() == currentTransition.d.value) {
            sizeAnimationActive.value = false
        } else if (sizeTransformState.value != null) {
            sizeAnimationActive.value = true
        }
        if (sizeAnimationActive.value as Boolean) {
            composerImpl.V(249037309)
            val sizeAnimation = m.l0_2.a(currentTransition, m.o0_2.h, null, composerImpl, 0, 2)
            val animationChanged = composerImpl.f(sizeAnimation)
            var rememberedSizeModifier = composerImpl.L()
            if (animationChanged || rememberedSizeModifier === emptyMarker) {
                val sizeTransform = sizeTransformState.value as l.O_2?
                if (sizeTransform == null || sizeTransform.a) {
                    sizeModifier = M3.e_2.k(sizeModifier)
                }
                rememberedSizeModifier = sizeModifier.c(l.n_2(scope, sizeAnimation, sizeTransformState))
                composerImpl.f0(rememberedSizeModifier)
            }
            sizeModifier = rememberedSizeModifier as W.o_2
            composerImpl.p(false)
        } else {
            composerImpl.V(249353726)
            composerImpl.p(false)
            // Without size animation the scope's f field is cleared.
            scope.f = null
        }
        val combinedModifier = modifier.c(sizeModifier)
        var rememberedPolicy = composerImpl.L()
        // The measure policy depends only on the scope captured at first composition and is never
        // rebuilt here.
        if (rememberedPolicy === emptyMarker) {
            rememberedPolicy = l.j_2(scope)
            composerImpl.f0(rememberedPolicy)
        }
        val measurePolicy = rememberedPolicy as l.j_2
        val keyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materialized = W.a_2.d(composerImpl, combinedModifier)
        val constructor = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(constructor)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(v0.g_2.f, composerImpl, measurePolicy)
        K.d_2.Y(v0.g_2.e, composerImpl, localMap)
        val keyHashSetter = v0.g_2.g
        // The key hash is handed to ComposeHelpers.updateKeyHash only when O is true or when L()
        // differs from the stored hash, so an unchanged node skips the update.
        if (composerImpl.O || composerImpl.L() != keyHash) {
            ComposeHelpers.updateKeyHash(keyHash, composerImpl, keyHash, keyHashSetter)
        }
        K.d_2.Y(v0.g_2.d, composerImpl, materialized)
        composerImpl.V(-1491001814)
        val size = states.size
        // Children are emitted in list order, each under T keyed by contentKey(state), so the
        // content for one key keeps its identity while entries are added, replaced or dropped. A
        // state with no map entry emits an empty V/p pair instead of content.
        for (index in 0 until size) {
            val stateForContent = states[index]
            composerImpl.T(1908315325, contentKey(stateForContent))
            val itemContent = contentMap.e(stateForContent) as ((Any?, Any?) -> Any?)?
            if (itemContent == null) {
                composerImpl.V(-971711888)
            } else {
                composerImpl.V(1908317105)
                itemContent(composerImpl, 0)
            }
            composerImpl.p(false)
            composerImpl.p(false)
        }
        composerImpl.p(false)
        // Only this final p passes true; every other p call in this function passes false.
        composerImpl.p(true)
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        restartScope.d = l.g_2(transition, modifier, transitionSpec, contentAlignment, contentKey, content, changed)
    }
}

fun image(
    painter: i0.b_2,
    contentDescription: String?,
    modifier: W.o_2,
    alignment: W.c_2,
    contentScale: t0.I_2,
    alpha: Float,
    colorFilter: d0.m_2?,
    composer: K.m_2,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as K.q
    composerImpl.X(1142754848)
    // Slots follow parameter order from painter (0xe) to colorFilter (0x380000). The defaults bits
    // 8, 0x20 and 0x40 stand for alignment, alpha and colorFilter; a set bit fills that slot with
    // 0b011 so the argument is not compared.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.h(painter)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(contentDescription)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 256 else 128)
    }
    val alignmentDefault = defaults and 8
    var usedAlignment = alignment
    if (alignmentDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(alignment)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.f(contentScale)) 16384 else 8192)
    }
    val alphaDefault = defaults and 0x20
    var usedAlpha = alpha
    if (alphaDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        // alpha is compared with c, the only Float-typed comparison in this function.
        dirty = dirty or (if (composerImpl.c(alpha)) 131072 else 65536)
    }
    val colorFilterDefault = defaults and 0x40
    var usedColorFilter = colorFilter
    if (colorFilterDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (composerImpl.f(colorFilter)) 1048576 else 524288)
    }
    // 599186 is 0x92492: the body is skipped only when bit 0 is clear, all six slots read
    // "unchanged", and C() returns true.
    if ((0x92493 and dirty) == 599186 && composerImpl.C()) {
        composerImpl.P()
    } else {
        var semantics: W.o_2 = W.l_2.a
        // Defaulted arguments become W.b_2.j, 1.0f and no color filter. This happens inside the
        // body, so a skipped pass keeps the passed values in the restart object.
        if (alignmentDefault != 0) {
            usedAlignment = W.b_2.j
        }
        if (alphaDefault != 0) {
            usedAlpha = 1.0f
        }
        if (colorFilterDefault != 0) {
            usedColorFilter = null
        }
        // A null contentDescription adds no semantics at all. Otherwise the C0.k_2 built from the
        // text is reused until contentDescription's slot is exactly 32 ("changed") or L() returns
        // the sentinel.
        if (contentDescription != null) {
            composerImpl.V(1040258775)
            val descriptionChanged = (dirty and 0x70) == 32
            var rememberedSemantics = composerImpl.L()
            if (descriptionChanged || rememberedSemantics === K.l_2.a) {
                rememberedSemantics = C0.k_2(contentDescription, 25)
                composerImpl.f0(rememberedSemantics)
            }
            semantics = C0.j_2.a(semantics, false, rememberedSemantics as (Any?) -> Any?)
            composerImpl.p(false)
        } else {
            composerImpl.V(1040398089)
            composerImpl.p(false)
        }
        // The semantics modifier is chained before M3.e_2.k and the painter drawing call, so the
        // description applies to the whole image node.
        val painted = androidx.compose.ui.draw.a_2.d(
            M3.e_2.k(modifier.c(semantics)), painter, usedAlignment, contentScale, usedAlpha, usedColorFilter, 2
        )
        val measurePolicy = n.W_2.a
        val keyHash = composerImpl.P
        val materialized = W.a_2.d(composerImpl, painted)
        val localMap = composerImpl.m()
        val constructor = v0.g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(constructor)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(v0.g_2.f, composerImpl, measurePolicy)
        K.d_2.Y(v0.g_2.e, composerImpl, localMap)
        K.d_2.Y(v0.g_2.d, composerImpl, materialized)
        val keyHashSetter = v0.g_2.g
        if (composerImpl.O || composerImpl.L() != keyHash) {
            ComposeHelpers.updateKeyHash(keyHash, composerImpl, keyHash, keyHashSetter)
        }
        composerImpl.p(true)
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        // The restart object gets the original changed and defaults masks, so any default bits are
        // applied again on a restarted pass.
        restartScope.d = n.X_2(painter, contentDescription, modifier, usedAlignment, contentScale, usedAlpha, usedColorFilter, changed, defaults)
    }
}

fun bitmapImage(
    bitmap: d0.g_2,
    contentDescription: String?,
    modifier: W.o_2,
    contentScale: t0.I_2,
    composer: K.m_2,
    changed: Int,
    defaults: Int
) {
    val alignment = W.b_2.j
    // defaults bit 0x10 replaces contentScale with t0.h_2.b; alignment is always W.b_2.j.
    val usedContentScale = if ((defaults and 0x10) != 0) t0.h_2.b else contentScale
    val composerImpl = composer as K.q
    val bitmapChanged = composerImpl.f(bitmap)
    var rememberedPainter = composerImpl.L()
    // A new i0.a_2 painter covering the whole bitmap is built only when f reports a changed bitmap
    // or when L() returns the sentinel; its size comes from the Android bitmap's width and height
    // packed by M3.e_2.c.
    if (bitmapChanged || rememberedPainter === K.l_2.a) {
        val androidBitmap = bitmap.a
        val size = M3.e_2.c(androidBitmap.width, androidBitmap.height)
        val painter = i0.a_2(bitmap, 0L, size)
        painter.h = 1
        composerImpl.f0(painter)
        rememberedPainter = painter
    }
    // Masking changed with 0x3ffff0 clears bit 0 and painter's slot, so image compares the painter
    // itself; passing 0 as defaults makes image use every argument as given.
    image(
        rememberedPainter as i0.a_2, contentDescription, modifier, alignment, usedContentScale, 1.0f, null,
        composerImpl, changed and 0x3ffff0, 0
    )
}

fun packSize(value: Int): Long {
    // The value sits in the high 32 bits and the low 32 bits are always zero. Example: 3 gives 3
    // shl 32 = 12884901888; -1 gives 0xFFFFFFFF00000000, because sign extension is shifted out.
    return (value.toLong() shl 32) or (0L and 0xffffffffL)
}

fun verticalLazyList(
    modifier: W.o_2,
    state: t.z_2,
    contentPadding: s.S_2,
    reverseLayout: Boolean,
    verticalArrangement: s.f_2,
    horizontalAlignment: W.e_2,
    flingBehavior: p.n_2,
    userScrollEnabled: Boolean,
    content: (Any?) -> Any?,
    composer: K.m_2,
    changed: Int,
    defaults: Int
) {
    var usedReverseLayout = reverseLayout
    var usedScrollEnabled = userScrollEnabled
    val composerImpl = composer as K.q
    composerImpl.X(-740714857)
    // Slots follow the parameter order, from modifier (0xe) to content (0xe000000). defaults bits
    // 2, 4 and 0x10 stand for state, contentPadding and verticalArrangement; a defaulted state is
    // marked "unchanged" (16) without calling f.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(modifier)) 4 else 2) or changed else changed
    var usedState = state
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if ((defaults and 2) == 0 && composerImpl.f(state)) 32 else 16)
    }
    val paddingDefault = defaults and 4
    var usedPadding = contentPadding
    if (paddingDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.f(contentPadding)) 256 else 128)
    }
    var withReverse = dirty or 0xc00
    var usedArrangement = verticalArrangement
    if ((changed and 0x6000) == 0) {
        withReverse = withReverse or (if ((defaults and 0x10) == 0 && composerImpl.f(verticalArrangement)) 16384 else 8192)
    }
    // reverseLayout (0xc00), horizontalAlignment (0x30000) and userScrollEnabled (0xc00000) get
    // fixed slot values and are never compared. When changed leaves flingBehavior's slot empty,
    // 0x80000 marks that slot as well.
    var allDirty = 0xc00000 or (if ((0x180000 and changed) == 0) 0xb0000 or withReverse else 0x30000 or withReverse)
    if ((0x6000000 and changed) == 0) {
        allDirty = allDirty or (if (composerImpl.h(content)) 67108864 else 33554432)
    }
    val usedFling: p.n_2
    val usedAlignment: W.e_2
    // 38347922 is 0x2492492: skipping needs bit 0 clear, all eight slots from modifier to content
    // "unchanged", and C() returning true.
    if ((0x2492493 and allDirty) == 38347922 && composerImpl.C()) {
        composerImpl.P()
        usedFling = flingBehavior
        usedAlignment = horizontalAlignment
    } else {
        composerImpl.R()
        val finalDirty: Int
        // With bit 0 of changed set and A() false, the passed values stand; only the slots of
        // defaulted state and arrangement, and always flingBehavior's slot, are cleared in the
        // flags sent on.
        if ((changed and 1) != 0 && !composerImpl.A()) {
            composerImpl.P()
            if ((defaults and 2) != 0) {
                allDirty = allDirty and 0x70.inv()
            }
            finalDirty = (if ((defaults and 0x10) != 0) allDirty and 0xe000.inv() else allDirty) and 0x380000.inv()
            usedAlignment = horizontalAlignment
            usedFling = flingBehavior
        } else {
            // Otherwise reverseLayout is forced to false, userScrollEnabled to true,
            // horizontalAlignment to W.b_2.q and flingBehavior to i4.a_2.s(composerImpl), whatever
            // was passed. State, padding and arrangement are replaced only when their defaults
            // bits are set; a defaulted padding is zero on all four sides.
            if ((defaults and 2) != 0) {
                usedState = lazylist.C_2.a(composerImpl)
                allDirty = allDirty and 0x70.inv()
            }
            usedReverseLayout = false
            if (paddingDefault != 0) {
                val zero = 0f
                usedPadding = s.S_2(zero, zero, zero, zero)
            }
            if ((defaults and 0x10) != 0) {
                usedArrangement = s.h_2.c
                allDirty = allDirty and 0xe000.inv()
            }
            usedAlignment = W.b_2.q
            usedFling = i4.a_2.s(composerImpl)
            usedScrollEnabled = true
            finalDirty = allDirty and 0x380000.inv()
        }
        composerImpl.q()
        // The fifth argument true is the only argument here that differs in kind from
        // horizontalLazyList, which passes false and moves the alignment and arrangement into the
        // other pair of parameters.
        h4.h_2.d(
            modifier, usedState, usedPadding, usedReverseLayout, true, usedFling, usedScrollEnabled, 0,
            usedAlignment, usedArrangement, null, null, content, composerImpl,
            (finalDirty and 0xe) or 0x6000 or (finalDirty and 0x70) or (finalDirty and 0x380) or (finalDirty and 0x1c00) or
                ((finalDirty shr 3) and 0x380000) or ((finalDirty shl 9) and 0xe000000) or ((finalDirty shl 15) and 0x70000000),
            (finalDirty shr 18) and 0x380,
            3200
        )
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        // The trailing 0 is the only thing distinguishing this restart object from
        // horizontalLazyList's, which passes 1 to the same t.b_2 constructor.
        restartScope.d = t.b_2(
            modifier, usedState, usedPadding, usedReverseLayout, usedArrangement, usedAlignment, usedFling,
            usedScrollEnabled, content, changed, defaults, 0
        )
    }
}

fun lazyVerticalGrid(
    modifier: W.o_2,
    state: u.y_2,
    columns: u.c_2,
    contentPadding: s.S_2,
    reverseLayout: Boolean,
    flingBehavior: p.n_2,
    userScrollEnabled: Boolean,
    verticalArrangement: s.f_2,
    horizontalArrangement: s.d_2,
    content: (Any?) -> Any?,
    composer: K.m_2,
    changed: Int,
    changed1: Int
) {
    val composerImpl = composer as K.q
    composerImpl.X(-649686062)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(modifier)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        // Slot order is modifier, state, columns, contentPadding, reverseLayout, a slot always
        // compared against the constant true, flingBehavior, userScrollEnabled,
        // verticalArrangement and horizontalArrangement; content uses the first slot of changed1.
        // Bit 0x200 of changed makes h rather than f compare columns.
        dirty = dirty or (if (if ((changed and 0x200) == 0) composerImpl.f(columns) else composerImpl.h(columns)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(contentPadding)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.g(reverseLayout)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.g(true)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composerImpl.f(flingBehavior)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composerImpl.g(userScrollEnabled)) 8388608 else 4194304)
    }
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (composerImpl.f(verticalArrangement)) 67108864 else 33554432)
    }
    if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (composerImpl.f(horizontalArrangement)) 536870912 else 268435456)
    }
    val dirty1 = if ((changed1 and 6) == 0) changed1 or (if (composerImpl.h(content)) 4 else 2) else changed1
    // 306783378 is 0x12492492: all ten slots of changed and content's slot in changed1 must read
    // "unchanged", with bit 0 clear in both, before C() is even consulted.
    if ((dirty and 0x12492493) == 306783378 && (dirty1 and 3) == 2 && composerImpl.C()) {
        composerImpl.P()
    } else {
        composerImpl.R()
        if ((changed and 1) != 0 && !composerImpl.A()) {
            composerImpl.P()
        }
        composerImpl.q()
        val shifted3 = dirty shr 3
        val stateBits = shifted3 and 0xe
        // providerBits moves state's slot down to the first slot (shift by 3) and content's slot
        // from changed1 up to the second, but providerInvalid looks only at state, so a new
        // content lambda alone does not rebuild the provider.
        val providerBits = stateBits or ((dirty1 shl 3) and 0x70)
        // The provider captures latestContent, the K.d_2.U wrapper, rather than content itself,
        // which lets it stay remembered while content changes.
        val latestContent = K.d_2.U(content, composerImpl)
        val providerInvalid = (((providerBits and 0xe) xor 6) > 4 && composerImpl.f(state)) || (providerBits and 6) == 4
        var rememberedProvider = composerImpl.L()
        val emptyMarker = K.l_2.a
        if (providerInvalid || rememberedProvider === emptyMarker) {
            val valueClass = K.Z0_2::class.java
            val policy = K.W_2.i
            val intervalContent = K.d_2.I(G.u_2(3, latestContent), policy)
            val itemProvider = K.d_2.I(D.b0_2(intervalContent, 25, state), policy)
            // The provider is built from three layers: G.u_2 over latestContent, D.b0_2 over that
            // plus the state, and H.e0_2 over the result; both inner values are created through
            // K.d_2.I with policy K.W_2.i.
            rememberedProvider = H.e0_2(0, 3, valueClass, itemProvider, "value", "getValue()Ljava/lang/Object;")
            composerImpl.f0(rememberedProvider)
        }
        val itemProviderLambda = rememberedProvider as N3.s_2
        val shifted9 = dirty shr 9
        // semanticsBits puts state in the first slot and reverseLayout, shifted down by 9, in the
        // second, so the u.A_2 semantics object is rebuilt when either changes.
        val semanticsBits = stateBits or (shifted9 and 0x70)
        val semanticsStateChanged = (((semanticsBits and 0xe) xor 6) > 4 && composerImpl.f(state)) || (semanticsBits and 6) == 4
        val semanticsInvalid =
            ((((semanticsBits and 0x70) xor 0x30) > 32 && composerImpl.g(reverseLayout)) || (semanticsBits and 0x30) == 32) or
                semanticsStateChanged
        var rememberedSemantics = composerImpl.L()
        if (semanticsInvalid || rememberedSemantics === emptyMarker) {
            rememberedSemantics = u.A_2(state)
            composerImpl.f0(rememberedSemantics)
        }
        val semanticState = rememberedSemantics as u.A_2
        var rememberedScopeHolder = composerImpl.L()
        // The holder of the K.d_2.D(composerImpl) result is created once and never replaced, so
        // every later pass sees the same coroutine scope.
        if (rememberedScopeHolder === emptyMarker) {
            val newScope = K.d_2.D(composerImpl)
            val holder = K.y_2(newScope)
            composerImpl.f0(holder)
            rememberedScopeHolder = holder
        }
        val coroutineScope = (rememberedScopeHolder as K.y_2).f
        val graphicsContext = composerImpl.k(w0.i0_2.e) as d0.B_2
        // measureBits keeps the state, columns, padding, reverseLayout and constant-true slots in
        // place, moves horizontalArrangement (shift 9) into 0x380000 and verticalArrangement
        // (shift 3) into 0x1c00000.
        val measureBits = (dirty and 0x7fff0) or (shifted9 and 0x380000) or (shifted3 and 0x1c00000)
        val stateChanged = (((measureBits and 0x70) xor 0x30) > 32 && composerImpl.f(state)) || (measureBits and 0x30) == 32
        val measureChanged =
            ((((measureBits and 0x380) xor 0x180) > 256 && composerImpl.f(columns)) || (measureBits and 0x180) == 256) or
                stateChanged or
                ((((measureBits and 0x1c00) xor 0xc00) > 2048 && composerImpl.f(contentPadding)) || (measureBits and 0xc00) == 2048) or
                ((((0xe000 and measureBits) xor 0x6000) > 16384 && composerImpl.g(reverseLayout)) || (measureBits and 0x6000) == 16384) or
                ((((0x70000 and measureBits) xor 0x30000) > 131072 && composerImpl.g(true)) || (measureBits and 0x30000) == 131072) or
                ((((measureBits and 0x380000) xor 0x180000) > 1048576 && composerImpl.f(horizontalArrangement)) || (measureBits and 0x180000) == 1048576)
        // The measure policy is rebuilt when any of those seven slots reports a change or when f
        // reports a new graphics context.
        val policyInvalid =
            ((((0x1c00000 and measureBits) xor 0xc00000) > 8388608 && composerImpl.f(verticalArrangement)) || (measureBits and 0xc00000) == 8388608) or
                measureChanged or composerImpl.f(graphicsContext)
        var rememberedPolicy = composerImpl.L()
        if (policyInvalid || rememberedPolicy === emptyMarker) {
            val newPolicy = u.n_2(
                state, contentPadding, reverseLayout, itemProviderLambda, columns, verticalArrangement,
                horizontalArrangement, coroutineScope, graphicsContext
            )
            composerImpl.f0(newPolicy)
            rememberedPolicy = newPolicy
        }
        val measurePolicy = rememberedPolicy as (Any?, Any?) -> Any?
        val orientation = p.Q_2.Vertical
        val layoutModifier = androidx.compose.foundation.lazy.layout.c_2.a(
            modifier.c(state.i).c(state.j), itemProviderLambda, semanticState, orientation, userScrollEnabled, reverseLayout
        )
        // The same state test as above in the first slot: slot value 4 forces a rebuild, 2 or 6
        // skips it, and any other value defers to f(state).
        val beyondBoundsInvalid = ((stateBits xor 6) > 4 && composerImpl.f(state)) || (shifted3 and 6) == 4
        var rememberedBeyondBounds = composerImpl.L()
        if (beyondBoundsInvalid || rememberedBeyondBounds === emptyMarker) {
            rememberedBeyondBounds = u.d_2(state)
            composerImpl.f0(rememberedBeyondBounds)
        }
        val beyondBoundsState = rememberedBeyondBounds as u.d_2
        val layoutDirection = composerImpl.k(w0.i0_2.l) as Q0.k_2
        // The beyondBoundsModifier flags repack dirty: shifting by 3 moves reverseLayout into its
        // 0x1c00 slot and userScrollEnabled into the enabled slot 0x380000, while 0x200 marks
        // beyondBoundsInfo with 0b100. That value gives (0x200 xor 0x180) = 0x380 > 256, so
        // state.l is always compared with f.
        i1.b_2.c(
            itemProviderLambda,
            i1.b_2.P(
                beyondBoundsModifier(
                    layoutModifier, beyondBoundsState, state.l, reverseLayout, layoutDirection, orientation,
                    userScrollEnabled, composerImpl, (shifted3 and 0x1c00) or 0x200 or (shifted3 and 0x380000)
                ).c(state.k.i),
                state, orientation, userScrollEnabled, reverseLayout, flingBehavior, state.d, composerImpl
            ),
            state.m,
            measurePolicy,
            composerImpl,
            0
        )
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        restartScope.d = u.e_2(
            modifier, state, columns, contentPadding, reverseLayout, flingBehavior, userScrollEnabled,
            verticalArrangement, horizontalArrangement, content, changed, changed1
        )
    }
}

fun horizontalLazyList(
    modifier: W.o_2,
    state: t.z_2,
    contentPadding: s.S_2,
    reverseLayout: Boolean,
    horizontalArrangement: s.d_2,
    verticalAlignment: W.f_2,
    flingBehavior: p.n_2,
    userScrollEnabled: Boolean,
    content: (Any?) -> Any?,
    composer: K.m_2,
    changed: Int,
    defaults: Int
) {
    var usedReverseLayout = reverseLayout
    var usedScrollEnabled = userScrollEnabled
    val composerImpl = composer as K.q
    composerImpl.X(-1724297413)
    val modifierDefault = defaults and 1
    var usedModifier: W.o_2 = modifier
    // defaults bit 1 marks the modifier as defaulted; its slot is then filled with 0b011 (6) so
    // the argument is not compared, and the body later replaces it with W.l_2.a.
    var dirty = if (modifierDefault != 0) {
        changed or 6
    } else if ((changed and 6) == 0) {
        (if (composerImpl.f(modifier)) 4 else 2) or changed
    } else {
        changed
    }
    var usedState = state
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if ((defaults and 2) == 0 && composerImpl.f(state)) 32 else 16)
    }
    val paddingDefault = defaults and 4
    var usedPadding = contentPadding
    if (paddingDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.f(contentPadding)) 256 else 128)
    }
    var withReverse = dirty or 0xc00
    if ((changed and 0x6000) == 0) {
        withReverse = withReverse or (if (composerImpl.f(horizontalArrangement)) 16384 else 8192)
    }
    val alignmentDefault = defaults and 0x20
    var usedAlignment = verticalAlignment
    if (alignmentDefault != 0) {
        withReverse = withReverse or 0x30000
    } else if ((0x30000 and changed) == 0) {
        withReverse = withReverse or (if (composerImpl.f(verticalAlignment)) 131072 else 65536)
    }
    // As in verticalLazyList, reverseLayout and userScrollEnabled are never compared, and
    // flingBehavior's slot gets 0x80000 when changed leaves it empty.
    var allDirty = (if ((0x180000 and changed) == 0) withReverse or 0x80000 else withReverse) or 0xc00000
    if ((0x6000000 and changed) == 0) {
        allDirty = allDirty or (if (composerImpl.h(content)) 67108864 else 33554432)
    }
    val usedFling: p.n_2
    if ((0x2492493 and allDirty) == 38347922 && composerImpl.C()) {
        composerImpl.P()
        usedFling = flingBehavior
    } else {
        composerImpl.R()
        val finalDirty: Int
        if ((changed and 1) != 0 && !composerImpl.A()) {
            composerImpl.P()
            usedFling = flingBehavior
            finalDirty = (if ((defaults and 2) != 0) allDirty and 0x70.inv() else allDirty) and 0x380000.inv()
        } else {
            // On this path reverseLayout is forced to false, userScrollEnabled to true and
            // flingBehavior to i4.a_2.s(composerImpl), while modifier, state, padding and
            // verticalAlignment (W.b_2.o) are replaced only when their defaults bits are set.
            if (modifierDefault != 0) {
                usedModifier = W.l_2.a
            }
            if ((defaults and 2) != 0) {
                usedState = lazylist.C_2.a(composerImpl)
                allDirty = allDirty and 0x70.inv()
            }
            usedReverseLayout = false
            if (paddingDefault != 0) {
                val zero = 0f
                usedPadding = s.S_2(zero, zero, zero, zero)
            }
            if (alignmentDefault != 0) {
                usedAlignment = W.b_2.o
            }
            usedFling = i4.a_2.s(composerImpl)
            finalDirty = allDirty and 0x380000.inv()
            usedScrollEnabled = true
        }
        composerImpl.q()
        // false as the fifth argument and the vertical alignment and horizontal arrangement placed
        // after the two nulls mirror verticalLazyList's call to the same function.
        h4.h_2.d(
            usedModifier, usedState, usedPadding, usedReverseLayout, false, usedFling, usedScrollEnabled, 0,
            null, null, usedAlignment, horizontalArrangement, content, composerImpl,
            (finalDirty and 0xe) or 0x6000 or (finalDirty and 0x70) or (finalDirty and 0x380) or (finalDirty and 0x1c00) or
                ((finalDirty shr 3) and 0x380000),
            ((finalDirty shr 15) and 0xe) or ((finalDirty shr 9) and 0x70) or ((finalDirty shr 18) and 0x380),
            896
        )
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        restartScope.d = t.b_2(
            usedModifier, usedState, usedPadding, usedReverseLayout, horizontalArrangement, usedAlignment, usedFling,
            usedScrollEnabled, content, changed, defaults, 1
        )
    }
}

fun saveableStateProvider(content: S.a_2, composer: K.m_2, changed: Int) {
    val composerImpl = composer as K.q
    composerImpl.X(674185128)
    // The single content slot decides skipping: (dirty and 3) == 2 means bit 0 is clear and
    // content reads "unchanged".
    val dirty = if ((changed and 6) == 0) (if (composerImpl.h(content)) 4 else 2) or changed else changed
    if ((dirty and 3) == 2 && composerImpl.C()) {
        composerImpl.P()
    } else {
        val registryLocal = T.n_2.a
        val parentRegistry = composerImpl.k(registryLocal) as T.l_2
        // The parent registry is the only input key, so the holder returned by M3.e_2.Z is keyed
        // to it; the initializer R3.c_2 is rebuilt when h reports a new registry.
        val inputs = arrayOf<Any?>(parentRegistry)
        val saveLambda = v.S_2.g
        val restoreLambda = v.Q_2(parentRegistry, 1)
        val saver = B.y_2(saveLambda, 12, restoreLambda)
        val registryChanged = composerImpl.h(parentRegistry)
        var rememberedInit = composerImpl.L()
        if (registryChanged || rememberedInit === K.l_2.a) {
            rememberedInit = R3.c_2(parentRegistry, 24)
            composerImpl.f0(rememberedInit)
        }
        val holder = M3.e_2.Z(inputs, saver, rememberedInit as () -> Any?, composerImpl, 0, 4) as v.T_2
        // The holder is passed to registryLocal.a and becomes the value given to the nested
        // content, which is wrapped by H.c_2 together with that same holder.
        K.d_2.a(registryLocal.a(holder), S.b_2.c(1863926504, H.c_2(holder, 14, content), composerImpl), composerImpl, 56)
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        restartScope.d = H.g_2(content, changed, 1)
    }
}

fun packFloatAndBool(value: Float, flag: Boolean): Long {
    // Flag bit in bit 0, float bits in the high 32 bits, and bits 1 to 31 always zero. Example:
    // 1.0f with true gives 0x3F80000000000001; with false, 0x3F80000000000000.
    return ((if (flag) 1L else 0L) and 0xffffffffL) or (value.toBits().toLong() shl 32)
}

fun lazyLayoutItem(itemProvider: v.y_2, saveableStateHolder: Any?, index: Int, key: Any?, composer: K.m_2, changed: Int) {
    val composerImpl = composer as K.q
    composerImpl.X(1439843069)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(itemProvider)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(saveableStateHolder)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        // index is compared with d, the Int comparison; the other three arguments use f.
        dirty = dirty or (if (composerImpl.d(index)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(key)) 2048 else 1024)
    }
    // 1170 is 0x492: all four slots "unchanged" and bit 0 clear. Otherwise saveableStateHolder is
    // cast to T.c_2, which throws ClassCastException for any other type, and its b receives key
    // and an H.X0_2 content keyed by index and key with flags 48.
    if ((dirty and 0x493) == 1170 && composerImpl.C()) {
        composerImpl.P()
    } else {
        (saveableStateHolder as T.c_2).b(key, S.b_2.c(980966366, H.X0_2(index, key, itemProvider), composerImpl), composerImpl, 48)
    }
    val restartScope = composerImpl.u()
    if (restartScope != null) {
        restartScope.d = T0.k_2(itemProvider, saveableStateHolder, index, key, changed)
    }
}

fun collectChildNodes(stack: M.d_2<W.n_2>, node: W.n_2) {
    val children = requireNodeCoordinator(node).v()
    // h is the child count and f the backing array; children are passed to stack.b from index h -
    // 1 down to 0, each as the B.f node of an app.update2.A_2 entry. With no children nothing is
    // added.
    var index = children.h
    if (index > 0) {
        index--
        val content = children.f
        do {
            stack.b((content[index] as app.update2.A_2).B.f as W.n_2)
        } while (--index >= 0)
    }
}

fun popLastNode(stack: M.d_2<W.n_2>?): W.n_2? {
    // Returns null for a null stack or when l() is true; otherwise returns what o gives for the
    // last index, h - 1.
    return if (stack != null && !stack.l()) stack.o(stack.h - 1) as W.n_2 else null
}

fun addPointerInputChange(tracker: q0.c_2, event: p0.r_2) {
    val changedToDown = p0.p_2.a(event)
    val yTracker = tracker.b
    val xTracker = tracker.a
    // A pointer going down clears both trackers' sample arrays and e counters and zeroes
    // tracker.c, so a new gesture never mixes with samples from the previous one.
    if (changedToDown) {
        val xSamples = xTracker.d
        xSamples.fill(null, 0, xSamples.size)
        xTracker.e = 0
        val ySamples = yTracker.d
        ySamples.fill(null, 0, ySamples.size)
        yTracker.e = 0
        tracker.c = 0L
    }
    val changedToUp = p0.p_2.c(event)
    val uptime = event.b
    // Positions are recorded only while the pointer has not lifted: historical samples first, each
    // with its own time, then the current position at event.b. This keeps samples in time order;
    // an empty or null history adds only the current sample.
    if (!changedToUp) {
        val historical = event.k ?: emptyList()
        val size = historical.size
        for (i in 0 until size) {
            val sample = historical[i] as p0.d_2
            val sampleTime = sample.a
            val samplePosition = sample.c
            // c0.c_2.d feeds xTracker and c0.c_2.e feeds yTracker, so each axis is tracked on its
            // own with the same timestamps.
            xTracker.a(sampleTime, c0.c_2.d(samplePosition))
            yTracker.a(sampleTime, c0.c_2.e(samplePosition))
        }
        val position = event.l
        xTracker.a(uptime, c0.c_2.d(position))
        yTracker.a(uptime, c0.c_2.e(position))
    }
    // A lift-off long after the previous sample resets both trackers
    if (p0.p_2.c(event) && uptime - tracker.c > 40L) {
        val xSamples = xTracker.d
        xSamples.fill(null, 0, xSamples.size)
        xTracker.e = 0
        val ySamples = yTracker.d
        ySamples.fill(null, 0, ySamples.size)
        yTracker.e = 0
        tracker.c = 0L
    }
    // The gap test reads tracker.c before this store, so it compares against the previous event.
    // Example: previous event at 100 and lift at 150 gives 50 > 40, which clears both trackers; a
    // lift at 130 keeps them.
    tracker.c = uptime
}

fun findPointerInputNode(node: W.n_2): v0.t_2? {
    // Nodes without bit 2 of h_3 are rejected at once. A matching node is returned directly, and a
    // v0.k_2 node is searched through its t chain.
    if ((node.h_3 and 2) != 0) {
        if (node is v0.t_2) {
            return node
        }
        if (node is v0.k_2) {
            var child: W.n_2? = node.t
            while (child != null) {
                if (child is v0.t_2) {
                    return child
                }
                // The walk goes into t only for v0.k_2 children that carry bit 2, otherwise it
                // moves to the sibling k. After entering a child it never returns to the parent's
                // siblings, so only the first qualifying branch is searched, and null comes back
                // when that chain runs out.
                child = if (child is v0.k_2 && (child.h_3 and 2) != 0) child.t else child.k
            }
        }
    }
    return null
}

fun withBorder(modifier: W.o_2, width: Float, color: Long, shape: d0.S_2): W.o_2 {
    // The color is wrapped in a d0.U_2 brush and the border element is appended after the existing
    // modifier chain.
    val brush = d0.U_2(color)
    return modifier.c(BorderModifierNodeElement(width, brush, shape))
}

fun toInternalType(possiblyPrimitiveType: Any, mapToWrapper: Boolean): Any {
    var type = possiblyPrimitiveType
    if (mapToWrapper) {
        // With mapToWrapper true the input must be an n4.j_2 or a ClassCastException is thrown;
        // with false it is returned unchanged and may be any type.
        type = type as n4.j_2
        if (type is n4.i_2) {
            val primitive = type.i
            // Only an n4.i_2 with a non-null i is replaced, with the n4.e_2 type named by the
            // C4.b_2 lookup of that primitive; every other type passes through unchanged.
            if (primitive != null) {
                val internalName = C4.b_2.c(primitive.e()).e()
                type = n4.e_2.d(internalName)
            }
        }
    }
    return type
}

fun emptyIfNoElements(set: u3.g_2<*>): u3.g_2<*> {
    val backing = set.f
    // b() runs on the backing object before its n count is read; a count of zero or less returns
    // the shared u3.g_2.g instance instead of the given set.
    backing.b()
    return if (backing.n <= 0) u3.g_2.g else set
}

fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
    // The bounds check comes first. Examples with size 4: (2, 5) throws IndexOutOfBoundsException,
    // (-1, 2) does too, (3, 1) throws IllegalArgumentException, and (2, 2) passes as an empty
    // range.
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: ${fromIndex}, toIndex: ${toIndex}, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: ${fromIndex} > toIndex: ${toIndex}")
    }
}

fun collectAsLifecycleState(flow: b5.k0_2, composer: K.m_2): K.d0_2<Any?> {
    val composerImpl = composer as K.q
    composerImpl.W(743249048)
    val lifecycleOwner = composerImpl.k(o1.e_2.a) as androidx.lifecycle.w_2
    // The minimum active state is always STARTED and the context always x3.i_2.f; callers cannot
    // change either.
    val minActiveState = androidx.lifecycle.o_2.STARTED
    val context = x3.i_2.f
    // flow.value is read on every pass but is used only when the state is first created, so later
    // values arrive through the effect and not through this read.
    val initialValue = flow.value
    val lifecycle = lifecycleOwner.lifecycle
    composerImpl.W(1977777920)
    val keys = arrayOf<Any?>(flow, lifecycle, minActiveState, context)
    composerImpl.W(710004817)
    // The producer is rebuilt when lifecycle, minActiveState, context or flow changes; the
    // non-short-circuit `or` makes all four comparisons run on every pass.
    val producerChanged = composerImpl.h(lifecycle) or composerImpl.f(minActiveState) or composerImpl.h(context) or composerImpl.h(flow)
    var rememberedProducer = composerImpl.L()
    val emptyMarker = K.l_2.a
    if (producerChanged || rememberedProducer === emptyMarker) {
        val newProducer = o1.c_2(lifecycle, minActiveState, context, flow, null)
        composerImpl.f0(newProducer)
        rememberedProducer = newProducer
    }
    val producer = rememberedProducer as (Any?, Any?) -> Any?
    composerImpl.p(false)
    var rememberedState = composerImpl.L()
    if (rememberedState === emptyMarker) {
        rememberedState = K.d_2.Q(initialValue, K.W_2.k)
        composerImpl.f0(rememberedState)
    }
    val state = rememberedState as K.d0_2<Any?>
    // The effect receives a copy of the four keys together with a producer-driven lambda rebuilt
    // only when h reports a new producer instance; the same state object is always passed in, so
    // collected values land in the returned state.
    val effectKeys = keys.copyOf(4)
    val producerInstanceChanged = composerImpl.h(producer)
    var rememberedEffect = composerImpl.L()
    if (producerInstanceChanged || rememberedEffect === emptyMarker) {
        rememberedEffect = K.S0(producer, state, null)
        composerImpl.f0(rememberedEffect)
    }
    K.d_2.j(effectKeys, rememberedEffect as (Any?, Any?) -> Any?, composerImpl)
    composerImpl.p(false)
    // The three W calls are matched by three p(false) calls, the first closing right after the
    // producer is resolved and the last two here.
    composerImpl.p(false)
    return state
}

fun collectInteractionState(interactionSource: r.j_2, composer: K.m_2, changed: Int): K.d0_2<Any?> {
    val composerImpl = composer as K.q
    var rememberedState = composerImpl.L()
    val emptyMarker = K.l_2.a
    if (rememberedState === emptyMarker) {
        // The state starts false and is created once; only the effect below updates it.
        rememberedState = K.d_2.Q(false, K.W_2.k)
        composerImpl.f0(rememberedState)
    }
    val state = rememberedState as K.d0_2<Any?>
    // Same slot test as elsewhere on the first slot: 4 forces a new r.f_2, 2 or 6 skips the
    // comparison, and any other value defers to f(interactionSource).
    val sourceChanged = (((changed and 0xe) xor 6) > 4 && composerImpl.f(interactionSource)) || (changed and 6) == 4
    var rememberedEffect = composerImpl.L()
    if (sourceChanged || rememberedEffect === emptyMarker) {
        rememberedEffect = r.f_2(interactionSource, state, null)
        composerImpl.f0(rememberedEffect)
    }
    // interactionSource is passed as the key alongside the effect lambda, so a different source
    // gets a fresh effect writing into the same state.
    K.d_2.g(rememberedEffect as (Any?, Any?) -> Any?, composerImpl, interactionSource)
    return state
}

fun addComposableDestination(builder: s1.A_2, route: String?, arguments: List<s1.e_2>, content: S.a_2, defaults: Int) {
    // defaults bit 2 replaces arguments with an empty list, so no argument types are registered.
    val usedArguments = if ((defaults and 2) != 0) emptyList() else arguments
    val provider = builder.g
    // The navigator is looked up from the builder's g provider by the t1.i_2 class and cast; the
    // destination is built around it with the given content.
    val navigator = provider.b(t1.i_2::class) as t1.i_2
    val destination = t1.h_2(navigator, content)
    destination.o(route)
    for (argument in usedArguments) {
        val name = argument.a
        val type = argument.b
        // Each argument's name and type are passed to put on destination.j in list order.
        destination.j.put(name, type)
    }
    // After the route is set, fields o, p, q and r of the destination are cleared before it is
    // added to the builder's i list.
    destination.o = null
    destination.p = null
    destination.q = null
    destination.r = null
    builder.i.add(destination)
}

fun createDefaultEmojiConfig(context: Context): k1.r_2? {
    // The SDK 28 check picks between two helper types, both built with 9; only the g method of the
    // chosen helper is used below to read the package's signatures.
    val signatureHelper: androidx.lifecycle.X_2 =
        if (Build.VERSION.SDK_INT >= 28) k1.c_2(9) else androidx.lifecycle.X_2(9)
    val packageManager = context.packageManager
    M1.o_2.i(packageManager, "Package manager required to locate emoji font provider")
    val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
    var providerInfo: ProviderInfo? = null
    // Providers are tried in the order queryIntentContentProviders returns them; entries without
    // providerInfo are skipped, and the first system provider wins.
    for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
        val info = resolveInfo.providerInfo ?: continue
        val applicationInfo = info.applicationInfo
        // Only providers installed as part of the system image are used
        if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            providerInfo = info
            break
        }
    }
    val fontRequest: H4.t_2? = if (providerInfo != null) {
        try {
            val authority = providerInfo.authority
            val packageName = providerInfo.packageName
            val signatures = signatureHelper.g(packageManager, packageName)
            val certificates = ArrayList<ByteArray>()
            // Each signature becomes a byte array, and the whole list is wrapped in a one-element
            // outer list, so all certificates form a single set for H4.t_2.
            for (signature in signatures) {
                certificates.add(signature.toByteArray())
            }
            H4.t_2(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(certificates))
        } catch (e: PackageManager.NameNotFoundException) {
            Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            null
        }
    } else {
        null
    }
    // Null is returned when no system provider was found or its signatures could not be read;
    // otherwise the request is wrapped by k1.q and k1.r_2.
    return if (fontRequest != null) k1.r_2(k1.q(context, fontRequest)) else null
}

fun buildDeepLinkUri(route: String?): String {
    // A null route gives the empty string; any other route, including an empty one, is appended
    // after the fixed android-app prefix without encoding.
    if (route == null) return ""
    return "android-app://androidx.navigation/$route"
}

