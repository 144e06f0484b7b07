/*
 * Public entry points that delegate to private helpers: a point-in-bounds hit test for a node, a
 * handler notification that runs prepareHandle then notifyHandled, and a traversal that only goes
 * on past a node when the callback asks to.
 */
package app.selection;

import I0.s_2;
import I0.t_2;

import K0.A0_2;
import K0.B0_2;
import K0.k_2;
import K0.z0_2;

import d1.r_2;

import r0.g_2;

import kotlin.jvm.functions.Function1;

public abstract class SelectionUtils {

    public static final boolean hitTest(HitTestNode node, long point) {
        return isHitInBounds(node, point);
    }

    public static final void dispatchSelection(SelectionHandler handler, SelectionTarget target) {
        notifySelection(handler, target);
    }

    public static final void traverseWith(A0_2 node, Function1 function1) {
        traverseChildren(node, function1);
    }

    // Checks whether the point lies inside the node's bounds in root coordinates.
    private static final boolean isHitInBounds(HitTestNode node, long point) {
        // Either early check failing means no hit, whatever the point.
        if (!node.V0().P1()) {
            return false;
        }

        s_2 coordinates = k_2.m(node).r();
        if (!coordinates.P()) {
            return false;
        }

        long size = coordinates.a();
        int width = r_2.g(size);
        int height = r_2.f(size);

        long origin = t_2.e(coordinates);
        float left = g_2.m(origin);
        float top = g_2.n(origin);
        float right = left + width;
        float bottom = top + height;

        float hitX = g_2.m(point);
        float hitY = g_2.n(point);

        // Edges count as hits: with left 10 and width 20, hitX of 10 and of 30 both pass.
        return left <= hitX && hitX <= right && top <= hitY && hitY <= bottom;
    }

    private static final void notifySelection(SelectionHandler handler, SelectionTarget target) {
        // prepareHandle always comes first; canHandle is not consulted here.
        handler.prepareHandle(target);
        handler.notifyHandled(target);
    }

    private static final void traverseChildren(A0_2 node, Function1 function1) {
        // Any result other than ContinueTraversal stops here, without calling B0_2.f for this
        // node.
        if (function1.invoke(node) != z0_2.ContinueTraversal) {
            return;
        }
        B0_2.f(node, function1);
    }

}
