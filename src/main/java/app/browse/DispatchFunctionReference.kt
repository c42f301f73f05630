/*
 * Routes a bound, zero-argument function reference to one of many actions, chosen by caseIndex
 * inside invoke. The actions are view-model state resets and loads, a three-pass focus
 * invalidation sweep over scatter sets, a database shutdown, content-capture setup for a view, and
 * focus clearing. Each case casts the stored receiver to the type it needs, so pairing a caseIndex
 * with a receiver of another type fails with ClassCastException when invoked. Most cases return
 * Unit; case 21 returns a resolver or null, and the fallback case returns the view's current
 * value.
 */
package app.browse

import android.os.Build
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import androidx.lifecycle.viewModelScope
import app.adult.AdultViewModel
import app.autofill.AutofillIdResolver
import app.autofill.ContentCaptureImportance
import app.autofill.ContentCaptureSessions
import app.invoice.ItaliaViewModel
import app.ralravik.RalraVikViewModel
import app.navigation.NavigationHost
import app.update2.TouchView
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** High bit of every byte set: a scatter-set metadata group whose eight slots are all empty. */
private const val EMPTY_GROUP_MASK = -0x7f7f7f7f7f7f7f80L

/** Bound function reference that dispatches on [caseIndex] to the referenced member. */
class DispatchFunctionReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

    /**
     * Binds a RalraVikViewModel with arity 0 and flags 0 and fixes caseIndex to 14, so invoking
     * the reference runs the case-14 branch, which sets selectedLeagueState to null on that view
     * model.
     */
    constructor(viewModel: RalraVikViewModel) : this(
        0,
        viewModel,
        RalraVikViewModel::class.java,
        "clearPlayEventDialog",
        "clearPlayEventDialog()V",
        0,
        14,
    )

    /**
     * Any caseIndex not matched below, including negative values, falls through to the final
     * branch and reads the receiver as a TouchView.
     */
    override fun invoke(): Any? = when (this.caseIndex) {
        // Searches with an empty query; case 7 does the same on AdultViewModel.
        0 -> { (this.receiver as BrowseViewModel).search(""); Unit }
        1 -> {
            val rcv = (this.receiver as BrowseViewModel)
            val flow = rcv.mutableState
            // Read, copy, compareAndSet and retry: if another thread changed the state between the
            // read and the write, the CAS fails and the copy is rebuilt from the newer value, so
            // no concurrent update is overwritten. Cases 2 and 8 use the same loop shape.
            while (true) {
                val cur = flow.value
                val newState = cur.copy(selectedItem = null, selectedDetails = null)
                if (flow.compareAndSet(cur, newState)) break
            }
            // Runs only after the selection is cleared, so anything observing state already sees
            // no selection when playback is reset.
            rcv.resetPlayback()
            Unit
        }
        2 -> {
            val rcv = (this.receiver as BrowseViewModel)
            // Without a current source there is nothing to page, so the case does nothing.
            val srcC = rcv.currentSource
            if (srcC != null) {
                val flow = rcv.mutableState
                val snapshot = flow.value
                // Skipping while a load is in flight stops this from launching a second loadMore;
                // later calls see the isLoadingMore flag set below and return here.
                if (!snapshot.isLoadingResults && !snapshot.isLoadingMore) {
                    val rc = rcv.retryCount
                    // Pages only when some items were counted but fewer than the total. For
                    // example, retryCount 20 with resultTotal 50 proceeds, while retryCount 0 or
                    // 50 does not.
                    if (rc > 0 && rc < snapshot.resultTotal) {
                        // resumePosition is read here as a wall-clock timestamp in milliseconds,
                        // and the gap must reach 3000. A value 2500 ms old skips the load, and one
                        // 3000 ms old proceeds.
                        val ageMs = System.currentTimeMillis() - rcv.resumePosition
                        if (ageMs >= 3_000L) {
                            val count = rcv.retryCount
                            while (true) {
                                val cur = flow.value
                                val newState = cur.copy(isLoadingMore = true)
                                if (flow.compareAndSet(cur, newState)) break
                            }
                            // The version comes from the snapshot the checks were made against,
                            // taken before isLoadingMore was set, and is passed to loadMore with
                            // the source and count.
                            val version = snapshot.resultsVersion
                            // The launched job replaces whatever playbackJob held and runs in
                            // viewModelScope, so it is cancelled along with the view model.
                            rcv.playbackJob = rcv.viewModelScope.launch {
                                rcv.loadMore(srcC, count, version)
                            }
                        }
                    }
                }
            }
            Unit
        }
        // Cases 3 and 4 share the same action.
        3, 4 -> { (this.receiver as NavigationHost).reset(); Unit }
        5 -> {
            val manager = this.receiver as b0.e_2

            // Collect the focus targets at and below every invalidated focus-properties node.
            val propertiesNodes = manager.e
            val propertiesElements = propertiesNodes.b
            val propertiesMetadata = propertiesNodes.a
            // Metadata holds one Long per group of eight slots, one byte per slot, and the last
            // group index is size minus 2. When the array has fewer than two entries the scan
            // below is skipped. The event nodes and focus targets are walked with the same layout.
            val propertiesLastGroup = propertiesMetadata.size - 2
            val focusTargets = manager.c
            if (propertiesLastGroup >= 0) {
                var group = 0
                while (true) {
                    // Groups are visited from 0 upward; the loop ends either at the last group or
                    // at the break after a partial group.
                    var slots = propertiesMetadata[group]
                    // A slot byte below 128 marks an occupied slot. This test is false only when
                    // every byte of the group has its high bit set and its low bit clear, so such
                    // groups are skipped without reading their slots.
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP_MASK) != EMPTY_GROUP_MASK) {
                        // Gives 8 for every group before the last and 7 for the last one. With
                        // last group 2, group 1 yields 8 - (inv(-1) ushr 31) = 8 - 0, and group 2
                        // yields 8 - (inv(0) ushr 31) = 8 - 1 = 7.
                        val slotCount = 8 - ((group - propertiesLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            // The low byte of slots is the current slot's byte.
                            if ((slots and 0xffL) < 128L) {
                                // Element index is group times 8 plus slot, so group 1 slot 3
                                // reads element 11.
                                val propertiesNode = propertiesElements[(group shl 3) + slot] as b0.m_2 as W.n_2
                                val self = propertiesNode.f
                                // Nodes whose r is false contribute nothing.
                                if (self.r) {
                                    var node: W.n_2? = self
                                    var stack: M.d_2? = null
                                    // Walks from the node itself. A b0.t_2 is collected, and a
                                    // v0.k_2 carrying bit 0x400 in h_3 has its delegate chain (t,
                                    // then each k) searched for nodes with the same bit. Otherwise
                                    // the next node is taken from the stack through h.d_2.m.
                                    while (node != null) {
                                        if (node is b0.t_2) {
                                            focusTargets.a(node)
                                        } else if ((node.h_3 and 0x400) != 0 && node is v0.k_2) {
                                            var delegate = node.t
                                            var matches = 0
                                            while (delegate != null) {
                                                if ((delegate.h_3 and 0x400) != 0) {
                                                    // The first matching delegate becomes the next node
                                                    // directly; a stack is only needed once a second
                                                    // match shows up.
                                                    if (++matches == 1) {
                                                        node = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = M.d_2(arrayOfNulls<W.n_2>(16))
                                                        }
                                                        if (node != null) {
                                                            stack.b(node)
                                                            node = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.k
                                            }
                                            // With exactly one match the loop continues on that
                                            // delegate without touching the stack; with zero or
                                            // several matches it falls through to h.d_2.m.
                                            if (matches == 1) {
                                                continue
                                            }
                                        }
                                        node = h.d_2.m(stack)
                                    }
                                    val head = propertiesNode.f
                                    // The child walk needs head.r set; otherwise it throws
                                    // IllegalStateException here rather than visiting anything.
                                    if (!head.r) {
                                        throw IllegalStateException("visitChildren called on an unattached node")
                                    }
                                    // branches starts with capacity 16 and is seeded with head.k
                                    // when present, otherwise through h.d_2.l with head.
                                    val branches = M.d_2(arrayOfNulls<W.n_2>(16))
                                    val child = head.k
                                    if (child == null) {
                                        h.d_2.l(branches, head)
                                    } else {
                                        branches.b(child)
                                    }
                                    // Pops from the end (index h - 1), so branches are handled
                                    // last-in first-out.
                                    while (branches.m()) {
                                        val popped = branches.o(branches.h - 1) as W.n_2
                                        // When bit 0x400 is clear in popped.i, the walk does not
                                        // stop here: h.d_2.l is called with popped and the loop
                                        // pops again.
                                        if ((popped.i and 0x400) == 0) {
                                            h.d_2.l(branches, popped)
                                            continue
                                        }
                                        var branch: W.n_2? = popped
                                        // Follows the k chain to the first node whose h_3 has bit
                                        // 0x400, processes it the same way as self above, then
                                        // breaks. Nothing under that node is pushed onto branches,
                                        // so descent stops at the first match on each path.
                                        while (branch != null) {
                                            if ((branch.h_3 and 0x400) != 0) {
                                                var branchStack: M.d_2? = null
                                                while (branch != null) {
                                                    if (branch is b0.t_2) {
                                                        focusTargets.a(branch)
                                                    } else if ((branch.h_3 and 0x400) != 0 && branch is v0.k_2) {
                                                        var delegate = branch.t
                                                        var matches = 0
                                                        while (delegate != null) {
                                                            if ((delegate.h_3 and 0x400) != 0) {
                                                                if (++matches == 1) {
                                                                    branch = delegate
                                                                } else {
                                                                    if (branchStack == null) {
                                                                        branchStack = M.d_2(arrayOfNulls<W.n_2>(16))
                                                                    }
                                                                    if (branch != null) {
                                                                        branchStack.b(branch)
                                                                        branch = null
                                                                    }
                                                                    branchStack.b(delegate)
                                                                }
                                                            }
                                                            delegate = delegate.k
                                                        }
                                                        if (matches == 1) {
                                                            continue
                                                        }
                                                    }
                                                    branch = h.d_2.m(branchStack)
                                                }
                                                break
                                            }
                                            branch = branch.k
                                        }
                                    }
                                }
                            }
                            // Moves the next slot's byte into the low position.
                            slots = slots shr 8
                        }
                        // Only the last group has fewer than 8 slots, so this ends the scan after
                        // it.
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == propertiesLastGroup) {
                        break
                    }
                    group++
                }
            }
            // Called once the whole set is scanned. The same call follows the other two passes,
            // and g() is checked on all three sets at the end.
            propertiesNodes.b()

            // Recompute the state reported to every invalidated focus-event node.
            val eventNodes = manager.d
            val eventElements = eventNodes.b
            val eventMetadata = eventNodes.a
            val eventLastGroup = eventMetadata.size - 2
            // Must run after the properties pass, because whether a target found here counts as
            // already handled depends on focusTargets, which that pass filled.
            val invalidatedTargets = manager.f
            if (eventLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = eventMetadata[group]
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP_MASK) != EMPTY_GROUP_MASK) {
                        val slotCount = 8 - ((group - eventLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 128L) {
                                val eventNode = eventElements[(group shl 3) + slot] as b0.c_2
                                val eventModifierNode = eventNode as W.n_2
                                val self = eventModifierNode.f
                                val attached = self.r
                                val inactive = b0.s_2.Inactive
                                // An unattached event node is given Inactive directly, and its
                                // subtree is not walked.
                                if (!attached) {
                                    eventNode.Q(inactive)
                                } else {
                                    // These three values track the whole walk of self and its
                                    // children: whether more than one target was met, the last
                                    // target met, and whether any target was in focusTargets.
                                    var hasMultipleTargets = false
                                    var requiresUpdate = true
                                    var lastTarget: b0.t_2? = null
                                    var node: W.n_2? = self
                                    var stack: M.d_2? = null
                                    while (node != null) {
                                        if (node is b0.t_2) {
                                            val target = node
                                            if (lastTarget != null) {
                                                hasMultipleTargets = true
                                            }
                                            // A target present in focusTargets is recorded in
                                            // invalidatedTargets and suppresses the Q call for
                                            // this event node, leaving it to the target pass.
                                            if (focusTargets.c(target)) {
                                                invalidatedTargets.a(target)
                                                requiresUpdate = false
                                            }
                                            lastTarget = target
                                        } else if ((node.h_3 and 0x400) != 0 && node is v0.k_2) {
                                            var delegate = node.t
                                            var matches = 0
                                            while (delegate != null) {
                                                if ((delegate.h_3 and 0x400) != 0) {
                                                    if (++matches == 1) {
                                                        node = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = M.d_2(arrayOfNulls<W.n_2>(16))
                                                        }
                                                        if (node != null) {
                                                            stack.b(node)
                                                            node = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.k
                                            }
                                            if (matches == 1) {
                                                continue
                                            }
                                        }
                                        node = h.d_2.m(stack)
                                    }
                                    val head = eventModifierNode.f
                                    if (!head.r) {
                                        throw IllegalStateException("visitChildren called on an unattached node")
                                    }
                                    val branches = M.d_2(arrayOfNulls<W.n_2>(16))
                                    val child = head.k
                                    if (child == null) {
                                        h.d_2.l(branches, head)
                                    } else {
                                        branches.b(child)
                                    }
                                    while (branches.m()) {
                                        val popped = branches.o(branches.h - 1) as W.n_2
                                        if ((popped.i and 0x400) == 0) {
                                            h.d_2.l(branches, popped)
                                        } else {
                                            var branch: W.n_2? = popped
                                            while (branch != null) {
                                                if ((branch.h_3 and 0x400) != 0) {
                                                    var branchStack: M.d_2? = null
                                                    while (branch != null) {
                                                        if (branch is b0.t_2) {
                                                            val target = branch
                                                            if (lastTarget != null) {
                                                                hasMultipleTargets = true
                                                            }
                                                            if (focusTargets.c(target)) {
                                                                invalidatedTargets.a(target)
                                                                requiresUpdate = false
                                                            }
                                                            lastTarget = target
                                                        } else if ((branch.h_3 and 0x400) != 0 && branch is v0.k_2) {
                                                            var delegate = branch.t
                                                            var matches = 0
                                                            while (delegate != null) {
                                                                if ((delegate.h_3 and 0x400) != 0) {
                                                                    if (++matches == 1) {
                                                                        branch = delegate
                                                                    } else {
                                                                        if (branchStack == null) {
                                                                            branchStack = M.d_2(arrayOfNulls<W.n_2>(16))
                                                                        }
                                                                        if (branch != null) {
                                                                            branchStack.b(branch)
                                                                            branch = null
                                                                        }
                                                                        branchStack.b(delegate)
                                                                    }
                                                                }
                                                                delegate = delegate.k
                                                            }
                                                            if (matches == 1) {
                                                                continue
                                                            }
                                                        }
                                                        branch = h.d_2.m(branchStack)
                                                    }
                                                    break
                                                }
                                                branch = branch.k
                                            }
                                        }
                                    }
                                    // Chooses the reported state. With two or more targets found
                                    // it comes from b0.d_2.o(eventNode), with exactly one it is
                                    // that target's v0(), and with none it is Inactive. For
                                    // example, a single target not in focusTargets yields
                                    // Q(target.v0()).
                                    if (requiresUpdate) {
                                        eventNode.Q(
                                            if (hasMultipleTargets) {
                                                b0.d_2.o(eventNode)
                                            } else if (lastTarget != null) {
                                                lastTarget.v0()
                                            } else {
                                                inactive
                                            }
                                        )
                                    }
                                }
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == eventLastGroup) {
                        break
                    }
                    group++
                }
            }
            eventNodes.b()

            // Refresh every collected focus target and notify it when its state changed.
            val targetElements = focusTargets.b
            // Runs last because it consults invalidatedTargets, which the event pass filled.
            val targetMetadata = focusTargets.a
            val targetLastGroup = targetMetadata.size - 2
            if (targetLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = targetMetadata[group]
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP_MASK) != EMPTY_GROUP_MASK) {
                        val slotCount = 8 - ((group - targetLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 128L) {
                                val target = targetElements[(group shl 3) + slot] as b0.t_2
                                // Targets whose r is false are skipped.
                                if (target.r) {
                                    // v0() is read before and after y0(), and b0.d_2.A is called
                                    // when the two differ or when the event pass recorded this
                                    // target. A target whose state did not change is therefore
                                    // still passed to A if an event node deferred to it.
                                    val previousState = target.v0()
                                    target.y0()
                                    if (previousState != target.v0() || invalidatedTargets.c(target)) {
                                        b0.d_2.A(target)
                                    }
                                }
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == targetLastGroup) {
                        break
                    }
                    group++
                }
            }
            focusTargets.b()
            invalidatedTargets.b()
            // Invoked only after all three passes and their set calls have finished.
            manager.b.invoke()
            // Each set's g() is checked, and a false result passes a message naming that set to
            // h.d_2.X.
            if (!propertiesNodes.g()) {
                h.d_2.X("Unprocessed FocusProperties nodes")
            }
            if (!eventNodes.g()) {
                h.d_2.X("Unprocessed FocusEvent nodes")
            }
            if (!focusTargets.g()) {
                h.d_2.X("Unprocessed FocusTarget nodes")
            }
            Unit
        }
        6 -> {
            val owner = this.receiver as androidx.compose.ui.focus.b_2
            // The receiver's c callback runs only when f.v0() equals Inactive; in any other state
            // nothing happens.
            if (owner.f.v0() == b0.s_2.Inactive) {
                owner.c.invoke()
            }
            Unit
        }
        7 -> { (this.receiver as AdultViewModel).search(""); Unit }
        8 -> {
            val rcv = (receiver as AdultViewModel)
            // Cancelling the running tag job first keeps it from writing tag results after the
            // reset below.
            val tj = rcv.tagJob
            if (tj != null) tj.cancel()
            val d = rcv.uiState
            // Resets every tag field in one atomic state change, so observers never see a selected
            // tag alongside the old tag list.
            while (true) {
                val cur = d.value
                val newState = cur.copy(
                    selectedTag = null,
                    isLoadingTags = false,
                    tags = emptyList(),
                    tagPage = 0,
                    tagError = null,
                )
                if (d.compareAndSet(cur, newState)) break
            }
            Unit
        }
        // Several case indices map to the same ItaliaViewModel action: reload for 9, 11, 15 and
        // 17, start for 10 and 16, stop for 12 and 18, and cancel for 13 and 19.
        9, 11, 15, 17 -> { (this.receiver as ItaliaViewModel).reload(); Unit }
        10, 16 -> { (this.receiver as ItaliaViewModel).start(); Unit }
        12, 18 -> { (this.receiver as ItaliaViewModel).stop(); Unit }
        13, 19 -> { (this.receiver as ItaliaViewModel).cancel(); Unit }
        // This is the case the secondary constructor selects.
        14 -> { (this.receiver as RalraVikViewModel).selectedLeagueState.set(null); Unit }
        20 -> {
            val database = (receiver as app.ipc.B_2)
            // cancel(null) cancels with no cause.
            database.a.cancel(null)
            val conn = database.d().i
            // The compareAndSet on conn.e from false to true lets only the first caller run the
            // teardown; a repeat invocation goes straight to closing.
            if (conn != null && conn.e.compareAndSet(false, true)) {
                val tracker = conn.b
                val obs = conn.i
                val lock = tracker.e
                // Removal from tracker.d happens while holding tracker.e, and the lock is released
                // in finally, so an exception during removal still frees it.
                lock.lock()
                val removed = try {
                    tracker.d.remove(obs) as v1.t_2?
                } finally {
                    lock.unlock()
                }
                // When no observer was removed, the trigger step is skipped.
                if (removed != null) {
                    val triggers = tracker.c
                    val ids = removed.b
                    if (triggers.h_3.h(ids)) {
                        // Thread.interrupted() clears the current thread's interrupt flag.
                        // runBlocking cancels its coroutine when the blocked thread is
                        // interrupted, so a pending interrupt would otherwise cut syncTriggers
                        // short.
                        Thread.interrupted()
                        // Blocks the calling thread until syncTriggers finishes.
                        runBlocking(EmptyCoroutineContext) {
                            tracker.syncTriggers()
                        }
                    }
                }
                // A RemoteException while unregistering is logged and swallowed, so the service is
                // still unbound on the next line.
                try {
                    conn.g?.a(conn.j, conn.f)
                } catch (e: RemoteException) {
                    Log.w("ROOM", "Cannot unregister multi-instance invalidation callback", e)
                }
                conn.c.unbindService(conn.k)
            }
            // Runs on every call, whether or not the connection branch above ran.
            database.e.f.close()
            Unit
        }
        21 -> {
            val view = this.receiver as View
            val sdk = Build.VERSION.SDK_INT
            // Importance is set only from API 30, while the session lookup below needs only API
            // 29. On API 29 a resolver may therefore be returned without the importance change.
            if (sdk >= 30) {
                ContentCaptureImportance.setImportance(view, 1)
            }
            var idResolver: AutofillIdResolver? = null
            if (sdk >= 29) {
                val session: ContentCaptureSession? = ContentCaptureSessions.sessionOf(view)
                if (session != null) {
                    idResolver = AutofillIdResolver(session, view)
                }
            }
            // Unlike most cases this returns a value: the resolver, or null below API 29 or when
            // the view has no session.
            idResolver
        }
        22 -> {
            val view = this.receiver as TouchView
            // hasFocus() is also true when a descendant holds focus, so focus is cleared whether
            // the view itself or something inside it has it.
            if (view.isFocused || view.hasFocus()) {
                view.clearFocus()
            }
            Unit
        }
        else -> (this.receiver as TouchView).currentValue()
    }
}
