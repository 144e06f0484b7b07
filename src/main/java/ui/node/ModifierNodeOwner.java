package ui.node;

/**
 * The node-backed interfaces here extend this, and helpers reach the backing node through
 * getNode().
 */
public interface ModifierNodeOwner {
    androidx.compose.ui.e_2.c_2 getNode();
}
