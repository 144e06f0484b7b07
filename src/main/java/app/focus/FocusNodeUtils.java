/*
 * Looks up focus managers and releases focus for a node. requireFocusManager and releaseFocus go
 * through K0.k_2.n without null checks, while getFocusManager walks V0(), H1(), p1() and n0() and
 * returns null if any step or the focus owner is null.
 */
package app.focus;

import K0.G_2;
import K0.c0_2;
import K0.m0_2;

import androidx.compose.ui.focus.FocusTargetNode;

public abstract class FocusNodeUtils {
    public static final FocusManager requireFocusManager(final FocusTargetNode n) {
        return K0.k_2.n(n).getFocusOwner().getFocusManager();
    }

    public static final void releaseFocus(FocusTargetNode n) {
        K0.k_2.n(n).getFocusOwner().releaseFocus(n);
    }

    public static final FocusManager getFocusManager(final FocusTargetNode n) {
        return findFocusManager(n);
    }

    private static final FocusManager findFocusManager(FocusTargetNode n) {
        FocusManager focusManager;
        G_2 nodeCoordinator;
        m0_2 owner;
        c0_2 nodeLink = n.V0().H1();
        if (nodeLink == null || (nodeCoordinator = nodeLink.p1()) == null || (owner = nodeCoordinator.n0()) == null) {
            focusManager = null;
        } else {
            FocusOwner focusOwner = owner.getFocusOwner();
            focusManager = focusOwner == null ? null : focusOwner.getFocusManager();
        }
        return focusManager;
    }
}
