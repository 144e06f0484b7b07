/*
 * Static routines built on calls to c, s and notify. advanceTo loops until c.n0 accepts the
 * target, and layoutRange runs it up to the index from notify.F(l), then seeds its width from
 * measureTrailing and adds later advances while c.a0() stays below that index.
 */
package text.layout;

import Y.d_2;
import Y.f1_2;
import Y.f_2;
import Y.p_2;

public abstract class LineLayout {

    public static final int layoutLine(f1_2 c, d_2 l, f_2 s) {
        return layoutRange(c, l, s);
    }

    public static final void fillRange(f1_2 c, f_2 s, int l) {
        advanceTo(c, s, l);
    }

    /**
     * Scans back from c.c0() through notify.E0 to the nearest index where c.r0 holds (or -1). It
     * then sums from just after that index up to c.a0(), adding 1 where r0 holds and notify.C0
     * otherwise; indices where c.m0 holds step by one and zero the total when r0 also holds.
     */
    private static final int measureTrailing(f1_2 c) {
        int l;
        int i = c.a0();
        for (l = c.c0(); l >= 0; l = notify.E0(l)) {
            if (c.r0(l)) break;
        }
        int accum = 0;
        int idx = l + 1;
        while (idx < i) {
            if (c.m0(i, idx)) {
                if (c.r0(idx)) {
                    accum = 0;
                }
                idx++;
                continue;
            }
            int advance = c.r0(idx) ? 1 : notify.C0(idx);
            accum += advance;
            idx += c.k0(idx);
        }

        return accum;
    }

    private static final int layoutRange(f1_2 c, d_2 l, f_2 s) {
        int i = notify.F(l);
        int j = c.a0();
        p_2.O(j < i);
        advanceTo(c, s, i);

        int width = measureTrailing(c);
        while (c.a0() < i) {
            if (c.l0(i)) {
                if (c.q0()) {
                    int k = notify.A0(c.a0());
                    // Width restarts at zero after each value passed to s.d.
                    s.d(k);
                    width = 0;
                }
                c.g1();
                continue;
            }
            int adv = notify.V0();
            width += adv;
        }

        p_2.O(c.a0() == i);
        return width;
    }

    private static final void advanceTo(f1_2 c, f_2 s, int l) {
        while (!c.n0(l)) {
            notify.W0();
            if (c.r0(c.c0())) {
                s.g();
            }
            notify.T();
        }
    }
}
