/*
 * Callbacks for supervision being switched on and off, each given an OperationQueue.
 */
package app.supervision.listener;

import ui.node.ModifierNodeOwner;

public interface SupervisionListener extends ModifierNodeOwner {

    boolean onValviRoOn(OperationQueue queue);

    boolean onValviRoOff(OperationQueue queue);
}
