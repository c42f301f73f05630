/*
 * Dispatches a one-argument call by switchId, treating target and argument0 as captured values
 * whose types depend on the case. Some cases use the integer argument as an index into a list and
 * forward the element. Others edit shared lists under a lock, fill a menu, draw inside a computed
 * rectangle, format edit commands for display, place a layout element, or resolve a name to a
 * class descriptor. Case 9 builds a second BrowseCallback with switchId 8 around an outline it
 * computes, so that drawing runs through the new instance. A switchId paired with arguments of the
 * wrong types fails at its first cast.
 */
package app.browse

import app.navigation2.NavLambda
import com.drareza.data.api.ApiHelpers
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * switchId is fixed at construction and selects the branch of invoke; any value not listed there
 * falls through to the name resolution branch.
 */
class BrowseCallback(
    val target: Any?,
    val switchId: Int,
    val argument0: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Removes the awaiter from clock.c while holding clock.b; p1 is not used and the result is
     * always Unit.
     */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    private fun unregisterListener(p1: Any?): Any {
        val clock = target as K.S_2
        val lock = clock.b
        val awaiter = argument0 as Y4.k_2
        synchronized(lock) {
            (clock.c as ArrayList<Any?>).remove(awaiter)
        }
        return Unit
    }

    /**
     * Treats p1 as the completion cause and argument0 as the close cause, and handles both while
     * holding recomposer.b.
     */
    private fun shutDownAndNotify(p1: Any?): Any {
        var cause = p1 as Throwable?
        val recomposer = target as K.B0_2
        val lock = recomposer.b
        val closeCause = argument0 as Throwable?
        synchronized(lock) {
            // The completion cause is passed to i4.a_2.g with the close cause only when both exist
            // and it is not a CancellationException, so a cancellation is dropped rather than
            // attached.
            if (closeCause != null && cause != null) {
                if (cause is CancellationException) {
                    cause = null
                }
                if (cause != null) {
                    i4.a_2.g(closeCause, cause)
                }
            }
            // Both steps run whatever the causes were: d takes the close cause, which may be null,
            // and r.k receives null and K.v0_2.ShutDown.
            recomposer.d = closeCause
            recomposer.r.k(null, K.v0_2.ShutDown)
        }
        return Unit
    }

    override fun invoke(p1: Any?): Any? {
        return when (switchId) {
            // The number is an index into the captured list, and an index outside the list throws
            // IndexOutOfBoundsException; cases 0 and 3 run the same code.
            0 -> {
                val intValue = (p1 as Number).toInt()
                (target as LambdaDispatcher).invoke((argument0 as List<*>)[intValue])
            }
            // These five ids share one path that passes both the index and the element to
            // ParentalComposables.
            1, 2, 22, 23, 24 -> {
                val intValue = (p1 as Number).toInt()
                (target as ParentalComposables).invoke(intValue, (argument0 as List<*>)[intValue])
            }
            3 -> {
                val intValue = (p1 as Number).toInt()
                (target as LambdaDispatcher).invoke((argument0 as List<*>)[intValue])
            }
            // Runs once per match. The first IntRef uses -1 as an unset marker and takes f from
            // the first match only, while the second is overwritten each time with g + 1. For
            // matches with f/g of 2/5 and then 8/11, they end as 2 and 12.
            4 -> {
                val match = p1 as W4.e_2
                val firstRef = target as Ref.IntRef
                if (firstRef.element == -1) {
                    firstRef.element = (match as W4.g_2).b().f
                }
                (argument0 as Ref.IntRef).element = (match as W4.g_2).b().g + 1
                ""
            }
            // The event is consumed only after gestures.V has run, which needs state.h() to be
            // true, non-empty text, and a layout whose d() is non-null.
            5 -> {
                val event = p1 as p0.r_2
                val position = event.c
                val handle = argument0 as D.q
                val gestures = target as B.E
                val state = gestures.f as D.W_2
                var consumed = false
                if (state.h() && state.j().a.a.length != 0) {
                    val layout = state.d
                    if (layout != null && layout.d() != null) {
                        gestures.V(state.j(), position, false, handle)
                        consumed = true
                    }
                }
                if (consumed) {
                    event.a()
                }
                Unit
            }
            // Adds four menu entries with ids 1 to 4, each with an enabled flag and a D.a0_2
            // action built from handle, state and an index from 0 to 3.
            6 -> {
                val menu = p1 as o.j_2
                val state = target as D.W_2
                val collapsed = E0.K_2.b(state.j().b)
                val editable = state.j
                // canCut needs a non-collapsed selection and an editable state; the second entry
                // needs only the non-collapsed selection.
                val canCut = !collapsed && (editable.value as Boolean)
                val handle = argument0 as o.o_2
                o.j_2.b(menu, z.o_2(1), canCut, D.a0_2(handle, state, 0))
                o.j_2.b(menu, z.o_2(2), !collapsed, D.a0_2(handle, state, 1))
                // canPaste is false unless the state is editable, a clipboard is set, and its
                // primary clip description reports a text MIME type; a missing description also
                // gives false.
                val canPaste = if (editable.value as Boolean) {
                    val clipboard = state.f
                    if (clipboard != null) {
                        val description = (clipboard as w0.g_2).a.primaryClipDescription
                        description?.hasMimeType("text/*") ?: false
                    } else {
                        false
                    }
                } else {
                    false
                }
                o.j_2.b(menu, z.o_2(3), canPaste, D.a0_2(handle, state, 2))
                // canSelectAll turns false once E0.K_2.c of the selection equals the text length.
                val canSelectAll = E0.K_2.c(state.j().b) != state.j().a.a.length
                o.j_2.b(menu, z.o_2(4), canSelectAll, D.a0_2(handle, state, 3))
                Unit
            }
            // With a positive width, scope is drawn inside a rectangle derived from the measured
            // size; otherwise scope.a() runs without it.
            7 -> {
                val scope = p1 as app.update2.C_2
                val size = ((target as I.f_2).get() as c0.f_2).a
                val width = c0.f_2.d(size)
                if (width > 0.0f) {
                    val inset = scope.y(H.o0_2.a)
                    val layoutDirection = scope.layoutDirection
                    val start = scope.y((argument0 as s.S_2).a(layoutDirection)) - inset
                    val half = 2f
                    // right is twice the inset plus the width plus start; with an inset of 4, a
                    // width of 100 and a start of 10 it is 118.
                    var right = inset * half + (width + start)
                    val switchMap = H.n0_2.`$SwitchMap$Q0$k_2`
                    val directionCase = switchMap[scope.layoutDirection.ordinal]
                    val drawScope = scope.f
                    // Direction case 1 mirrors both edges against the draw size width: left
                    // becomes that width minus right, and below, right becomes that width minus
                    // the start term.
                    val left = when (directionCase) {
                        1 -> c0.f_2.d(drawScope.g.y()) - right
                        else -> M3.e_2.l(start, 0.0f)
                    }
                    if (switchMap[scope.layoutDirection.ordinal] == 1) {
                        right = c0.f_2.d(drawScope.g.y()) - M3.e_2.l(start, 0.0f)
                    }
                    val height = c0.f_2.b(size)
                    // The rectangle is centred vertically on the origin, so a height of 20 gives a
                    // top of -10 and a bottom of 10.
                    val top = -height / half
                    val bottom = height / half
                    val drawContext = drawScope.g
                    val previousSize = drawContext.y()
                    drawContext.q().p()
                    // The finally block restores the draw context with the size read before
                    // q().p(), so the restore also happens when scope.a() throws.
                    try {
                        ((drawContext.g as B.E).f as F2.l_2).q().i(left, top, right, bottom, 0)
                        scope.a()
                    } finally {
                        ApiHelpers.restoreDrawTransform(drawContext, previousSize)
                    }
                } else {
                    scope.a()
                }
                Unit
            }
            8 -> {
                val drawScope = p1 as f0.d_2
                val color = (argument0 as H.V0_2).a()
                d0.M_2.n(drawScope, target as d0.J_2, color)
                Unit
            }
            9 -> {
                val cacheScope = p1 as a0.c_2
                val outline = (target as d0.S_2).e(cacheScope.f.e(), cacheScope.f.layoutDirection, cacheScope)
                // Wraps the outline computed here and argument0 in a case 8 callback, then hands
                // it to cacheScope.a through B.I_2.
                val drawOutline = BrowseCallback(outline, 8, argument0 as H.V0_2)
                cacheScope.a(B.I_2(drawOutline, 21))
            }
            // Looks name up in deserializer.g; with no proto stored, the result is null, otherwise
            // Z3.q.s0 builds the result from context, name and the proto.
            10 -> {
                val name = p1 as u4.f_2
                val deserializer = target as H4.t_2
                val proto = (deserializer.g as LinkedHashMap<*, *>)[name] as p4.t_2?
                if (proto != null) {
                    val context = argument0 as J4.j_2
                    Z3.q.s0(
                        context.q.a.a,
                        context,
                        name,
                        deserializer.i as K4.i_2,
                        J4.a_2(context.q.a.a, D.b0_2(context, 2, proto)),
                        W3.N_2.b,
                    )
                } else {
                    null
                }
            }
            // Removes the entry while holding owner.g, and resets owner.k to 0 inside the same
            // lock when that empties owner.i.
            11 -> {
                val owner = target as K.g_2
                val lock = owner.g
                val entry = argument0 as K.f_2
                synchronized(lock) {
                    owner.i.remove(entry)
                    if (owner.i.isEmpty()) {
                        owner.k.set(0)
                    }
                }
                Unit
            }
            12 -> unregisterListener(p1)
            13 -> shutDownAndNotify(p1)
            // target.y always receives p1 first; the listener is optional and is skipped when
            // argument0 is null.
            14 -> {
                (target as K.v_2).y(p1)
                val listener = argument0 as j.B_2?
                listener?.a(p1)
                Unit
            }
            15 -> {
                val command = p1 as K0.i_2
                // The arrow marks the command that is the same instance as target, and three
                // spaces keep the other lines aligned.
                val prefix = if ((target as K0.i_2) === command) " > " else "   "
                val builder = StringBuilder().append(prefix)
                // Commit and set-composing commands show only the text length and cursor position,
                // never the text; four other kinds use their own toString.
                val description = when (command) {
                    is K0.a_2 -> "CommitTextCommand(text.length=" + command.a.a.length +
                        ", newCursorPosition=" + command.b + ')'
                    is K0.y_2 -> "SetComposingTextCommand(text.length=" + command.a.a.length +
                        ", newCursorPosition=" + command.b + ')'
                    is K0.x_2 -> command.toString()
                    is K0.g_2 -> command.toString()
                    is K0.h_2 -> command.toString()
                    is K0.z_2 -> command.toString()
                    is K0.k_2 -> "FinishComposingTextCommand()"
                    is K0.f_2 -> "DeleteAllCommand()"
                    else -> {
                        // A command of any other type is described by its class name, with a fixed
                        // placeholder when no name comes back.
                        val className = kotlin.jvm.internal.w_2.a.b(command.javaClass).m()
                        "Unknown EditCommand: " + (className ?: "{anonymous EditCommand}")
                    }
                }
                builder.append(description).toString()
            }
            16 -> {
                // Combines p1 with argument0 through c, with p1 as the receiver, and passes the
                // result to target.X.
                val modifier = (p1 as W.o_2).c(argument0 as W.o_2)
                (target as app.update2.A_2).X(modifier)
                Unit
            }
            // The position provider is set before m() runs, and the case returns a new U0.i_2.
            17 -> {
                val popup = target as U0.z_2
                popup.setPositionProvider(argument0 as U0.C_2)
                popup.m()
                U0.i_2()
            }
            18 -> {
                val placementScope = p1 as t0.O_2
                val zIndex = (argument0 as W.s_2).s
                val placeable = target as t0.P_2
                // The position (0, 0) is combined with placeable.j_3 by Q0.h_2.c and placed with
                // the z index from argument0.s, after O_2.a has been called with the placeable.
                val position = M.e_2.h(0, 0)
                t0.O_2.a(placementScope, placeable)
                placeable.X(Q0.h_2.c(position, placeable.j_3), zIndex, null)
                Unit
            }
            19 -> {
                (target as Z4.d_2).g.removeCallbacks(argument0 as L2.t_2)
                Unit
            }
            20 -> {
                val placementScope = p1 as t0.O_2
                val layerBlock = (argument0 as d0.o_2).s
                // Cases 20 and 21 differ only in where the layer block comes from; the 0 and 4 are
                // passed to t0.O_2.h unchanged.
                t0.O_2.h(placementScope, target as t0.P_2, 0, layerBlock, 4)
                Unit
            }
            21 -> {
                val placementScope = p1 as t0.O_2
                val layerBlock = (argument0 as d0.T_2).I
                t0.O_2.h(placementScope, target as t0.P_2, 0, layerBlock, 4)
                Unit
            }
            // Cases 25 and 27 accept any List, while case 26 requires an ArrayList and throws
            // ClassCastException for any other list type.
            25, 27 -> {
                val intValue = (p1 as Number).toInt()
                (target as NavLambda).invoke((argument0 as List<*>)[intValue])
            }
            26 -> {
                val intValue = (p1 as Number).toInt()
                (target as NavLambda).invoke((argument0 as ArrayList<*>)[intValue])
            }
            28 -> {
                val accessorName = p1 as u4.f_2
                val property: Z3.m_2 = target as Z3.K_2
                // A name equal to the property's own name yields i1.b_2.G(property); any other
                // name combines the member scope's w and v results for it through t3.o_2.D0.
                if (property.name == accessorName) {
                    i1.b_2.G(property)
                } else {
                    val memberScope = argument0 as j4.n_2
                    val functions = j4.n_2.v(memberScope, accessorName)
                    t3.o_2.D0(j4.n_2.w(memberScope, accessorName), functions)
                }
            }
            else -> {
                // Every switchId not listed above resolves the name by checking, in order, the
                // nested names in r, the generated names in s and then the map t; a name found in
                // none of them returns null.
                val name = p1 as u4.f_2
                val memberScope = target as j4.n_2
                val isNested = (memberScope.r.d() as Set<*>).contains(name)
                val context = argument0 as E0.q
                var result: W3.e_2? = null
                val owner = memberScope.n
                if (isNested) {
                    val components = context.g as i4.b_2
                    // The !! throws NullPointerException when B4.f_2.f returns null for the owner.
                    val classId = B4.f_2.f(owner)!!.d(name)
                    val finder = components.b
                    val packageFqName = classId.g()
                    val relativeName = W4.s_2.k0(classId.h().b(), '.', '$')
                    // The package part and a dot are prepended only when packageFqName.d() is
                    // false; a class that cannot be found by this name leaves the result null.
                    val className = if (!packageFqName.d()) packageFqName.b() + "." + relativeName else relativeName
                    val javaClass = M.e_2.W(finder.a, className)
                    val reflectClass = if (javaClass != null) c4.o_2(javaClass) else null
                    if (reflectClass != null) {
                        result = j4.i_2(context, owner, reflectClass, null)
                    }
                } else if ((memberScope.s.d() as Set<*>).contains(name)) {
                    val builder = i1.b_2.q()
                    val generated = i1.b_2.m(builder)
                    val count = generated.e()
                    // With no generated classes the result stays null, exactly one is returned,
                    // and more than one is an error that reports the whole list.
                    if (count != 0) {
                        if (count != 1) {
                            throw IllegalStateException("Multiple classes with same name are generated: $generated")
                        }
                        result = t3.o_2.H0(generated) as W3.e_2
                    }
                } else {
                    // A class found in t becomes a descriptor whose supertypes come from K4.i_2
                    // over j4.m_2, with annotations and a source element taken from the
                    // components.
                    val javaClass = (memberScope.t.d() as Map<*, *>)[name] as c4.u_2?
                    if (javaClass != null) {
                        val storageManager = (context.g as i4.b_2).a
                        val supertypes = j4.m_2(memberScope, 2)
                        val lazySupertypes = K4.i_2(storageManager, supertypes, 0)
                        val components = context.g as i4.b_2
                        val storage = components.a
                        val annotations = h.d_2.S(context, javaClass)
                        val source = components.j.b(javaClass)
                        result = Z3.q.s0(storage, memberScope.n, name, lazySupertypes, annotations, source)
                    }
                }
                result
            }
        }
    }
}
