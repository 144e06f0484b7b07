/*
 * Keeps its own attached flag: S1() sets it and T1() clears it. The constructor passes 0 to Y1,
 * and the node prints as "<tail>".
 */
package ui.node;

public final class TailNode extends androidx.compose.ui.e_2.c_2 {
    private boolean attached;

    @Override
    public void S1() {
        this.attached = true;
    }

    @Override
    public void T1() {
        this.attached = false;
    }

    public final boolean isAttached() {
        return this.attached;
    }

    public TailNode() {
        Y1(0);
    }

    @Override
    public String toString() {
        return "<tail>";
    }
}
