/*
 * Keeps a focus state per FocusTargetNode in a store from T_2.d(), a list of Function0 callbacks
 * and a pending flag, with public static access methods exposing the private members.
 * dispatchCallbacks calls h() on the store, clears the flag, runs the callbacks in list order,
 * then calls h() on the list; clearAllState first calls m2() on each stored node, then does the
 * same h() calls and flag reset.
 */
package app.focus;

import androidx.compose.ui.focus.FocusTargetNode;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.functions.Function0;

import u.I_2;
import u.S_2;
import u.T_2;

public final class FocusManager {
    private final I_2 focusStates = T_2.d();
    private final a0.b_2 callbacks = new a0.b_2(new Function0[16], 0);
    private boolean dispatchPending;

    public static final void accessSetPending(final FocusManager manager) {
        manager.setPending();
    }

    public static final void accessDispatchCallbacks(final FocusManager manager) {
        manager.dispatchCallbacks();
    }

    public static final void accessClearAllState(final FocusManager manager) {
        manager.clearAllState();
    }

    public static final a0.b_2 accessCallbacks(final FocusManager manager) {
        return manager.callbacks;
    }

    public static final boolean accessDispatchPending(final FocusManager manager) {
        return manager.dispatchPending;
    }

    private final void setPending() {
        this.dispatchPending = true;
    }

    private final void dispatchCallbacks () {
        this.focusStates.h();
        this.dispatchPending = false;
        a0.b_2 callbackVector = this.callbacks;
        // n() gives how many leading entries of m() are invoked; with 0 the do-while is skipped,
        // since it would otherwise run once.
        int n = callbackVector.n();
        if (n > 0) {
            Object[] objectArray = callbackVector.m();
            int n2 = 0;
            do {
                ((Function0)objectArray[n2]).invoke();
            } while (++n2 < n);
        }
        this.callbacks.h();
    }

    private final void clearAllState() {
        // walk all occupied slots of the state map
        S_2 map = this.focusStates;
        Object[] keys = map.b;
        long[] metadata = map.a;
        // Metadata words 0 to length-2 are scanned; a word whose masked high bits all remain set
        // is skipped, otherwise each byte below 128 selects the key at i*8 plus that byte's
        // position.
        int lastIndex = metadata.length - 2;
        if (lastIndex >= 0) {
            int i = 0;
            while (true) {
                long slot = metadata[i];
                if ((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L) {
                    // For i below lastIndex the shift yields 0 and count is 8; at i == lastIndex
                    // it yields 1, giving 7, and the loop then stops.
                    int count = 8 - (~(i - lastIndex) >>> 31);
                    for (int j = 0; j < count; j++) {
                        if ((0xffL & slot) < 128L) {
                            ((FocusTargetNode) keys[(i << 3) + j]).m2();
                        }
                        slot >>= 8;
                    }
                    if (count != 8) {
                        break;
                    }
                }
                if (i == lastIndex) {
                    break;
                }
                i++;
            }
        }
        this.focusStates.h();
        this.dispatchPending = false;
        this.callbacks.h();
    }

    public FocusState getFocusState(final FocusTargetNode n) {
        return (FocusState) this.focusStates.b(n);
    }

    public void setFocusState(final FocusTargetNode n, final FocusState n2) {
        // A null state is passed to H0.a_2.c with the message and then KotlinNothingValueException
        // is thrown, so null never reaches the store through this method.
        if (n2 == null) {
            H0.a_2.c("requires a non-null focus state");
            throw new KotlinNothingValueException();
        }
        this.focusStates.r(n, n2);
    }
}
