/*
 * Reads a CompositionLocal from the layout node owning the given node. If P1() is false it logs an
 * error but still performs the read.
 */
package ui.node;

import runtime.CompositionLocal;
import ui.internal.ComposeLog;

public abstract class ModifierLocals {
    public static final Object readCompositionLocal(TlsState tlsState, CompositionLocal key) {
        if (!tlsState.getNode().P1()) {
            ComposeLog.error("Cannot read CompositionLocal because the Modifier node is not currently attached.");
        }
        return LayoutNodeUtils.requireLayoutNode(tlsState).getCompositionLocalMap().get(key);
    }
}
