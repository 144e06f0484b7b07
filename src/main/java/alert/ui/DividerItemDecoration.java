/*
 * Draws a drawable divider under every visible RecyclerView row.
 */
package alert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public DividerItemDecoration(Context context, int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    // Draws the divider below each child; for the last child it starts two pixels higher
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Left and right come from the parent's padding, so every divider spans the full inner
        // width regardless of child insets.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Placed after the child's bottom margin and as tall as the drawable's intrinsic
            // height. bottom is fixed before the last-row shift, so that divider ends up two
            // pixels taller.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            if (i == childCount - 1)
                top -= 2;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
