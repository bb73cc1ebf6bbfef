// Stand-in for record-view's OnBasketAnimationEnd (com.devlomi.record_view).
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
