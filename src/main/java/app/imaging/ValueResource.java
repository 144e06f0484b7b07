/*
 * Base for resources that hold a single object, reporting a size of 1 and the held object's
 * runtime class. Recycling releases nothing unless a subclass overrides it.
 */
package app.imaging;

import w3.v_2;

public abstract class ValueResource implements v_2 {

    protected final Object value;

    public ValueResource(Object value) {
        this.value = Q3.k_2.e(value);
    }

    @Override
    public final int a() {
        return 1;
    }

    @Override
    public Class c() {
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }

    @Override
    public void recycle() {
        /* default NO-OP */
    }
}
