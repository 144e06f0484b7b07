/*
 * Static text helpers: a factory that wraps its inputs in a ButtonController, a
 * paragraph-direction test read from O_2, and a mapping from a direction value to one of the codes
 * 0 through 3.
 */
package text.style;

import R0.O_2;
import R0.x_2;
import R0.z_2;

import java.util.List;
import java.util.Locale;

public abstract class TextUtils2 {

    public static final R0.r_2 createLayout(String str, O_2 c, List list, List list2, d1.d_2 d, W0.k_2.b_2 f) {
        return new ButtonController(str, c, list, list2, f, d);
    }

    public static final boolean isRtlParagraph(O_2 info) {
        return checkRtlParagraph(info);
    }

    /**
     * Yields true when info.w() or its a() is null; otherwise it is false only when R0.g_2.g
     * matches the paragraph's direction against R0.g_2.b.c().
     */
    private static final boolean checkRtlParagraph(O_2 info) {
        z_2 charSeq = info.w();
        R0.g_2 paraDir = null;
        if (charSeq != null) {
            x_2 para = charSeq.a();
            if (para != null) {
                int layoutDir = para.b();
                paraDir = R0.g_2.d(layoutDir);
            }
        }
        int rtl = R0.g_2.b.c();
        return !(paraDir == null ? false : R0.g_2.g(paraDir.j(), rtl));
    }

    /**
     * Tests the values of c1.l_2.b in order: b gives 2, c gives 3, d gives 0 and e gives 1, while
     * a or f fall back on the locale. Any other value throws IllegalStateException.
     */
    public static final int resolveTextDirection(int i, Y0.e_2 params) {
        c1.l_2.a_2 dir = c1.l_2.b;
        if (c1.l_2.j(i, dir.b())) {
            return 2;
        }
        if (c1.l_2.j(i, dir.c())) {
            return 3;
        }
        if (!c1.l_2.j(i, dir.d())) {
            if (!c1.l_2.j(i, dir.e())) {
                if (c1.l_2.j(i, dir.a()) || c1.l_2.j(i, dir.f())) {
                    Locale loc;
                    // Uses the locale from params.f(0).a(), or the JVM default when params or that
                    // locale is null.
                    if (params == null || (loc = params.f(0).a()) == null) {
                        loc = Locale.getDefault();
                    }
                    int loc2 = androidx.core.text.p_2.a(loc);
                    if (loc2 == 0) {
                        return 2;
                    }
                    // Only a result of 1 gives 3; 0 and every other value give 2.
                    return loc2 != 1 ? 2 : 3;
                }
                throw new IllegalStateException("Invalid TextDirection.");
            }
            return 1;
        }
        return 0;
    }
}
