/*
 * Drives an image in a CoordinatorLayout from the position of an AppBarLayout, shrinking it and
 * sliding it toward a margin as the bar collapses. On the first dependency change it records the
 * image's starting size and position and the bar height. After that it maps each bar position to a
 * collapse percentage between 0 and 100, which scales the size and position linearly. The nested
 * ToolbarFadeListener fades a title and an image at fixed collapse fractions and switches the
 * toolbar's visibility; attach and detach register it with the app bar.
 */
package ch.welvemex.novaalert.ui.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ch.welvemex.novaalert.R;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Encapsulates the logic to shrink and translate an image inside a Toolbar.
 */
public class ToolbarImageBehavior extends CoordinatorLayout.Behavior {

    private int appBarHeight;
    private float minTop;
    private float minSize;
    private float heightDelta;
    private float xDelta;
    private float yDelta;
    private float marginX, marginY;
    private float scrollRange;
    private int initialHeight;
    private int initialX, initialY;
    private boolean initialized = false;

    /**
     * This constructor signature lets the behavior be named in layout XML; without attributes all
     * four dimensions stay 0.
     */
    public ToolbarImageBehavior(final Context context, final AttributeSet attrs) {
        super();

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ToolbarImageBehavior);
            // A missing attribute leaves the value at 0.
            marginX = attributes.getDimension(R.styleable.ToolbarImageBehavior_toolbarImageMarginX, 0f);
            marginY = attributes.getDimension(R.styleable.ToolbarImageBehavior_toolbarImageMarginY, 0f);
            minSize = attributes.getDimension(R.styleable.ToolbarImageBehavior_toolbarImageMinSize, 0f);
            minTop = attributes.getDimension(R.styleable.ToolbarImageBehavior_toolbarImageMinTop, 0f);
            attributes.recycle();
        }
    }

    /**
     * Runs once per behavior instance, so later changes to the bar or image size are not picked
     * up.
     */
    private void captureInitialLayout(View child, View dependency) {
        if (!initialized) {
            // target height
            initialHeight = child.getHeight();
            initialX = (int) child.getX();
            initialY = (int) child.getY();

            // appBarHeight
            appBarHeight = dependency.getHeight();
            // Distance the bar bottom travels before the image reaches its final state, e.g. a 300
            // px bar with minTop 100 gives 200.
            scrollRange = appBarHeight - minTop;
            heightDelta = initialHeight - minSize;
            xDelta = initialX - marginX;
            yDelta = initialY - marginY;

            initialized = true;
        }
    }

    /**
     * Determines if a dependency is an AppBarLayout
     */
    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child,
                     final View dependency) {
        // Any AppBarLayout sibling triggers updates.
        return dependency instanceof AppBarLayout;
    }

    /**
     * Called when a dependent's layout changes
     */
    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child,
                     final View dependency) {
        captureInitialLayout(child, dependency);

        final float dependencyBottom = dependency.getY() + appBarHeight;
        final float translatedY;

        // Clamping stops the image changing once the bar bottom passes minTop, keeping the
        // percentage at most 100.
        if (dependencyBottom < minTop) {
            translatedY = minTop;
        } else {
            translatedY = dependencyBottom;
        }

        // Example: appBarHeight 300 and minTop 100, with the bar scrolled to y = -100, give bottom
        // 200 and percentage (300 - 200) * 100 / 200 = 50.
        final float percentage = ((appBarHeight - translatedY) * 100) / scrollRange;
        // With initialHeight 120 and minSize 40, heightDelta is 80, so at 50 percent the image is
        // 120 - 40 = 80 px.
        final float sizeDiff = (heightDelta * percentage) / 100;
        final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Width is derived from initialHeight too, so the image stays square.
        lp.width = (int) ((initialHeight) - sizeDiff);
        lp.height = (int) ((initialHeight) - sizeDiff);
        child.setLayoutParams(lp);

        final float tDiffX = (xDelta * percentage) / 100;
        final float tDiffY = (yDelta * percentage) / 100;
        // Position moves linearly from initialX, initialY at 0 percent to marginX, marginY at 100
        // percent.
        child.setX((initialX - tDiffX));
        child.setY((initialY - tDiffY));

        return true;
    }

    public static class ToolbarFadeListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * The starting values match an expanded bar: title shown, image hidden.
         */
        private boolean imageVisible = false;
        private boolean titleVisible = true;

        private final View imageView, titleView;
        private final Toolbar toolbar;
        private final AppBarLayout appBarLayout;

        public ToolbarFadeListener(AppBarLayout appBarLayout, Toolbar toolbar, View imageView, View titleView) {
            super();
            this.imageView = imageView;
            this.toolbar = toolbar;
            this.titleView = titleView;
            this.appBarLayout = appBarLayout;
        }

        @Override
        public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
            int scrollRange = appBarLayout.getTotalScrollRange();
            // Fraction runs from 0 when expanded to 1 when fully collapsed.
            float percentage = Math.abs(verticalOffset) / (float) scrollRange;


            // Handle toolbar title.
            if (percentage < 0.1f) {
                // The flags let each fade run only when a threshold is crossed, not on every
                // offset change.
                if (!titleVisible) {
                    fadeView(titleView, 200L, View.VISIBLE);
                    titleVisible = true;
                    // The toolbar is hidden while the title is shown, and the two swap once 10
                    // percent is passed.
                    toolbar.setVisibility(View.INVISIBLE);
                }
            } else {
                if (titleVisible) {
                    fadeView(titleView, 200L, View.INVISIBLE);
                    titleVisible = false;
                    toolbar.setVisibility(View.VISIBLE);
                }
            }

            // Handle toolbar image.
            if (percentage >= 0.60f) {
                // The image appears only from 60 percent, so between 10 and 60 percent neither
                // title nor image is visible.
                if (!imageVisible) {
                    fadeView(imageView, 200L, View.VISIBLE);
                    imageVisible = true;
                }
            } else {
                if (imageVisible) {
                    fadeView(imageView, 200L, View.INVISIBLE);
                    imageVisible = false;
                }
            }
        }

        /**
         * Must be paired with detach, since the app bar keeps this listener until it is removed.
         */
        public void attach() {
            appBarLayout.addOnOffsetChangedListener(this);
        }

        public void detach() {
            appBarLayout.removeOnOffsetChangedListener(this);
        }

        public void fadeView(View view, long duration, int visibility) {
            // The visibility argument only picks the fade direction; the view's own visibility is
            // never changed.
            final AlphaAnimation animation = visibility == View.VISIBLE ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            animation.setDuration(duration);

            // Keeps the final alpha after the animation ends, so a faded-out view stays invisible.
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }
}
