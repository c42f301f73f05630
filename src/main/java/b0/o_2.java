/*
 * Holds the entries registered against one requester in the list a, and in method a searches their
 * node chains for t_2 targets to hand to a callback. The shared instances b and c make every
 * search throw. b0.q entries pass themselves to a.b in l0 and to a.n in m0. Method b runs the
 * search with h_2.k as the callback.
 */
package b0;

public final class o_2 {
    public static final o_2 b = new o_2();
    public static final o_2 c = new o_2();
    /**
     * The search below reads h as this list's entry count and f as its entries, starting from room
     * for 16.
     */
    public final M.d_2 a = new M.d_2(new p_2[16]);

    // 遍历每个已注册节点的子节点，把找到的焦点目标交给回调处理
    public final boolean a(H3.k_2 action) {
        // Both shared instances are rejected first, with the same message.
        if (this == b) {
            throw new IllegalStateException("\n    Please check whether the focusRequester is FocusRequester.Cancel or FocusRequester.Default\n    before invoking any functions on the focusRequester.\n");
        }
        if (this == c) {
            throw new IllegalStateException("\n    Please check whether the focusRequester is FocusRequester.Cancel or FocusRequester.Default\n    before invoking any functions on the focusRequester.\n");
        }
        M.d_2 targets = this.a;
        // When targets.m() is false the call throws instead of returning false.
        if (!targets.m()) {
            throw new IllegalStateException("\n   FocusRequester is not initialized. Here are some possible fixes:\n\n   1. Remember the FocusRequester: val focusRequester = remember { FocusRequester() }\n   2. Did you forget to add a Modifier.focusRequester() ?\n   3. Are you attempting to request focus during composition? Focus requests should be made in\n   response to some event. Eg Modifier.clickable { focusRequester.requestFocus() }\n");
        }
        int size = targets.h;
        boolean result = false;
        if (size > 0) {
            Object[] content = targets.f;
            int index = 0;
            result = false;
            do {
                // Each entry's f node is the starting point, and it must have r set or the search
                // throws.
                W.n_2 parent = ((W.n_2) (p_2) content[index]).f;
                if (!parent.r) {
                    throw new IllegalStateException("visitChildren called on an unattached node");
                }
                M.d_2 stack = new M.d_2(new W.n_2[16]);
                W.n_2 child = parent.k;
                // Without a k child, h.d_2.l is applied to the start node; otherwise the child
                // alone is placed on the stack.
                if (child == null) {
                    h.d_2.l(stack, parent);
                } else {
                    stack.b(child);
                }
                search: while (stack.m()) {
                    W.n_2 node = (W.n_2) stack.o(stack.h - 1);
                    // Nodes whose i lacks bit 0x400 are not examined themselves; h.d_2.l is
                    // applied and the loop moves on.
                    if ((node.i & 0x400) == 0) {
                        h.d_2.l(stack, node);
                        continue;
                    }
                    // The walk follows the k chain to the first node with bit 0x400 in h_3; that
                    // node alone is processed, then the break ends this chain.
                    for (; node != null; node = node.k) {
                        if ((node.h_3 & 0x400) != 0) {
                            M.d_2 branches = null;
                            while (node != null) {
                                if (node instanceof t_2) {
                                    t_2 target = (t_2) node;
                                    // If t0().a is true the callback decides directly; otherwise
                                    // d_2.i(target, 7, action) decides. A true answer sets result
                                    // and leaves only this entry's traversal, because the label is
                                    // on the stack loop. The outer loop still visits later
                                    // entries, and result never returns to false.
                                    if (target.t0().a ? ((Boolean) action.invoke(target)).booleanValue() : d_2.i(target, 7, action)) {
                                        result = true;
                                        break search;
                                    }
                                } else if ((node.h_3 & 0x400) != 0 && node instanceof v0.k_2) {
                                    // The t chain of a v0.k_2 node is scanned for bit 0x400. With
                                    // one match the walk moves straight onto that delegate. With
                                    // several, all matches go into branches; for example, matches
                                    // D1 and D3 put D1 then D3 there and clear node.
                                    W.n_2 delegate = ((v0.k_2) node).t;
                                    int found = 0;
                                    for (; delegate != null; delegate = delegate.k) {
                                        if ((delegate.h_3 & 0x400) != 0) {
                                            if (++found == 1) {
                                                node = delegate;
                                            } else {
                                                if (branches == null) {
                                                    branches = new M.d_2(new W.n_2[16]);
                                                }
                                                if (node != null) {
                                                    branches.b(node);
                                                    node = null;
                                                }
                                                branches.b(delegate);
                                            }
                                        }
                                    }
                                    if (found == 1) {
                                        continue;
                                    }
                                }
                                // Non-target nodes and delegating nodes with zero or several
                                // matches continue from h.d_2.m(branches); branches stays null
                                // until a second matching delegate appears.
                                node = h.d_2.m(branches);
                            }
                            break;
                        }
                    }
                }
            } while (++index < size);
            return result;
        }
        return result;
    }

    /**
     * Discards the boolean result; the exceptions for the shared instances and for an empty list
     * still propagate to the caller.
     */
    public final void b() {
        this.a(h_2.k);
    }
}
