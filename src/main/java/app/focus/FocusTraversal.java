/*
 * Walks node chains to find focus state and passes it to focus event nodes. computeFocusState
 * searches the node from V0() and its delegates, then its descendants, each depth-first with an
 * explicit stack, and returns the first state that is not Inactive. refreshFocusEventNodes climbs
 * ancestors from a focus target through coordinators, descends from each node with the
 * e0_2.a(4096) bit, and hands every event node found its computeFocusState result.
 */
package app.focus;

import K0.G_2;
import K0.a0_2;
import K0.e0_2;

import androidx.compose.ui.focus.FocusTargetNode;

public abstract class FocusTraversal {
    public static final void notifyFocusEvent(final FocusEventNode n) {
        K0.m0_2 owner = K0.k_2.n(n);
        final FocusOwner focusManager = owner.getFocusOwner();
        focusManager.notifyFocusEvent(n);
    }

    /** Returns the state of the first focused, active-parent or captured focus target found in the
     * delegates and descendants of the given node, or Inactive if there is none.
     */
    public static final FocusStateInfo computeFocusState(final FocusEventNode n) {
        // Only nodes whose K1() bits include this value are followed into their delegates.
        int selfKind = e0_2.a(1024);
        Object currentC = n.V0();
        a0.b_2 stack = null;
        while (currentC != null) {
            // A target node ends the descent on this branch: a non-Inactive state is returned, an
            // Inactive one is not expanded further.
            if (currentC instanceof FocusTargetNode) {
                FocusState focusState = ((FocusTargetNode)currentC).p2();
                switch (focusState) {
                    case Captured:
                    case ActiveParent:
                    case Active:
                        return focusState;
                }

            } else if ((((androidx.compose.ui.e_2.c_2)currentC).K1() & selfKind) != 0 && currentC instanceof K0.m_2) {
                // Delegates reached through j2() and G1() that have the bit are counted, and a
                // single one becomes the next node without touching the stack. For A (bit), B
                // (none), C (bit) the loop sets currentC to A, then on C pushes A and C and clears
                // currentC, so both are later taken from the stack.
                int count = 0;
                for (androidx.compose.ui.e_2.c_2 node = ((K0.m_2) currentC).j2(); node != null; node = node.G1()) {
                    if ((node.K1() & selfKind) != 0) {
                        if (++count == 1) {
                            currentC = node;
                        } else {
                            if (stack == null) {
                                stack = new a0.b_2(new androidx.compose.ui.e_2.c_2[16], 0);
                            }
                            if (currentC != null) stack.b(currentC);
                            currentC = null;
                            stack.b(node);
                        }
                    }
                }
                // continue skips the take from the stack below, so the single delegate is
                // processed next.
                if (count == 1) continue;
            }
            // Zero or several matching delegates land here and the next node comes from K0.k_2.b;
            // the loop ends once it gives null.
            currentC = K0.k_2.b(stack);
        }

        // Descendants are only visited for an attached node; P1() false throws before any of them
        // is read.
        if (!n.V0().P1()) {
            throw new IllegalStateException("visitChildren called on an unattached node");
        }

        /** visit children starts here */
        {
            Object _stack = new a0.b_2(new androidx.compose.ui.e_2.c_2[16], 0);
            Object delegate = n.V0().G1();
            if (delegate == null) {
                K0.k_2.a((a0.b_2) _stack, n.V0());
            } else {
                ((a0.b_2) _stack).b(delegate);
            }

            while (((a0.b_2) _stack).q()) {
                // Uses the entry at index n()-1, the most recently added, so this walk is last-in
                // first-out.
                Object node = ((a0.b_2)_stack).v(((a0.b_2)_stack).n() - 1);
                // When F1() lacks the bit, the node's own chain is skipped and the node goes to
                // K0.k_2.a instead.
                if ((((androidx.compose.ui.e_2.c_2)node).F1() & selfKind) == 0) {
                    K0.k_2.a((a0.b_2) _stack, (androidx.compose.ui.e_2.c_2)node);
                } else {
                    for (androidx.compose.ui.e_2.c_2 currentNode = ((androidx.compose.ui.e_2.c_2)node); currentNode != null; currentNode = currentNode.G1()) {
                        // Only the first node in the G1() chain with the bit is searched; the
                        // break after the descent moves on to the next stack entry.
                        if ((currentNode.K1() & selfKind) != 0) {
                    /** visit descendants start here */
                    stack = null;
                    currentC = currentNode;
                    while (currentC != null) {
                        // Same rules as the first walk: a non-Inactive target is returned at once,
                        // and an Inactive one is not expanded.
                        if (currentC instanceof FocusTargetNode) {
                            FocusState focusState = ((FocusTargetNode) currentC).p2();
                            switch (focusState) {
                                case Captured:
                                case ActiveParent:
                                case Active:
                                    return focusState;
                            }

                        } else if ((((androidx.compose.ui.e_2.c_2)currentC).K1() & selfKind) != 0 && currentC instanceof K0.m_2) {
                            int count = 0;
                            for (androidx.compose.ui.e_2.c_2 child = ((K0.m_2) currentC).j2(); child != null; child = child.G1()) {
                                if ((child.K1() & selfKind) != 0) {
                                    if (++count == 1) {
                                        currentC = child;
                                    } else {
                                        if (stack == null) {
                                            stack = new a0.b_2(new androidx.compose.ui.e_2.c_2[16], 0);
                                        }
                                        if (currentC != null) stack.b(currentC);
                                        currentC = null;
                                        stack.b(child);
                                    }
                                }
                            }
                            if (count == 1) continue;
                        }
                        currentC = K0.k_2.b(stack);
                    }
                    /** visit descendants end here */
                    break;
                        }
                    }

                }
            }
        }
        /** visit children end here */

        return FocusState.Inactive;
    }

    /** Recomputes the focus state of the focus event nodes above the given focus target,
     * up to the next focus target among its ancestors.
     */
    public static final void refreshFocusEventNodes(final FocusTargetNode n) {
        // Ancestors are tested against both bits: 1024 is the one computeFocusState follows, 4096
        // the one whose nodes are descended into here.
        int selfKind = e0_2.a(4096);
        int invalidateKind = e0_2.a(1024);
        int mask = selfKind | invalidateKind;

        Object start = n.V0();

        if (!n.V0().P1()) {
            throw new IllegalStateException("visitAncestors called on an unattached node");
        }
        Object ancestorDelegate = n.V0();
        G_2 currentCoordinator = K0.k_2.m(n);
        outer:
        while (currentCoordinator != null) {
            // A coordinator's node chain is only scanned if the F1() bits of k0().k() share a bit
            // with the mask.
            if ((currentCoordinator.k0().k().F1() & mask) != 0) {
                while (ancestorDelegate != null) {
                    if ((((androidx.compose.ui.e_2.c_2) ancestorDelegate).K1() & mask) != 0) {
                        // The start node is exempt from the stop check; any later node whose K1()
                        // has the 1024 bit ends the whole walk through break outer.
                        if (ancestorDelegate != start) {
                            if ((((androidx.compose.ui.e_2.c_2) ancestorDelegate).K1() & invalidateKind) != 0) {
                                break outer;
                            }
                        }
                        if ((((androidx.compose.ui.e_2.c_2) ancestorDelegate).K1() & selfKind) != 0) {
                            /** visit descendants start here */
                            Object currentC = ancestorDelegate;
                            Object stack = null;
                            while (currentC != null) {
                                if (currentC instanceof FocusEventNode) {
                                    FocusEventNode focusEventNode = (FocusEventNode) currentC;
                                    // Each event node gets a fresh computeFocusState result and is
                                    // not expanded further, since only non-event nodes are
                                    // searched for delegates.
                                    focusEventNode.onFocusEvent(computeFocusState(focusEventNode));

                                } else if ((((androidx.compose.ui.e_2.c_2) currentC).K1() & selfKind) != 0 && currentC instanceof K0.m_2) {

                                    int i = 0;
                                    for (androidx.compose.ui.e_2.c_2 node = ((K0.m_2) currentC).j2(); node != null; node = node.G1()) {
                                        if ((node.K1() & selfKind) != 0) {
                                            if (++i == 1) {
                                                currentC = node;
                                            } else {
                                                if (stack == null) {
                                                    stack = new a0.b_2(new androidx.compose.ui.e_2.c_2[16], 0);
                                                }
                                                if (currentC != null) ((a0.b_2) stack).b(currentC);
                                                currentC = null;
                                                ((a0.b_2) stack).b(node);
                                            }
                                        }
                                    }
                                    if (i == 1) continue;
                                }
                                currentC = K0.k_2.b((a0.b_2) stack);
                            }
                            /** visit descendants end here */
                        }

                    }
                    // M1() gives the next node in the ancestor walk; null ends this coordinator's
                    // chain.
                    ancestorDelegate = ((androidx.compose.ui.e_2.c_2) ancestorDelegate).M1();
                }
            }
            currentCoordinator = currentCoordinator.o0();
            // Moving to o0()'s coordinator restarts the chain at k0().o(), or null when there is
            // no further coordinator, which ends the outer loop.
            ancestorDelegate = currentCoordinator != null ? currentCoordinator.k0() : null;
            ancestorDelegate = ancestorDelegate != null ? ((a0_2) ancestorDelegate).o() : null;
        }
    }
}
