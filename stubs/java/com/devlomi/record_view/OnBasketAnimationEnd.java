// Stand-in for record-view's OnBasketAnimationEnd (library not served by any registry): told
// when the bin shown after a cancelled recording has gone.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
