/*
 * Exposes the Modifier.Node behind an implementing object through getNode().
 */
package ui.node;

public interface ModifierNodeOwner {
    androidx.compose.ui.Modifier.Node getNode();
}
