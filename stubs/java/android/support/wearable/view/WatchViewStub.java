// Stand-in for android.support.wearable.view.WatchViewStub of the old Wear support library
// (com.google.android.support:wearable), which no registry here serves and which has no androidx
// successor. Only what PinActivity calls: the stub inflates the layout named by its rectLayout
// attribute into itself and then tells its listener, as the library does on a rectangular screen.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectLayout = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NAMESPACE, "rectLayout", 0);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (!inflated && rectLayout != 0) {
            inflated = true;
            LayoutInflater.from(getContext()).inflate(rectLayout, this, true);
        }
        if (inflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
