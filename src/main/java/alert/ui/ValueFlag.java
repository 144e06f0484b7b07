/*
 * Immutable pair of a boolean flag and an int value, both fixed at construction and read through
 * getters.
 */
package alert.ui;

public final class ValueFlag {
    private final boolean flag;
    private final int value;

    public ValueFlag(boolean flag, int value) {
        this.flag = flag;
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public final boolean getFlag() {
        return flag;
    }


}
