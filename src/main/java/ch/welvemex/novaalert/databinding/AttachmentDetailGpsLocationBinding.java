/*
 * Wraps the attachment_detail_gps_location layout. Its root LinearLayout is the only bound view,
 * so bind does no id lookups.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

public final class AttachmentDetailGpsLocationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailGpsLocation;

    private AttachmentDetailGpsLocationBinding(@NonNull LinearLayout rootView,
                                               @NonNull LinearLayout attachmentDetailGpsLocation) {
        this.rootView = rootView;
        this.attachmentDetailGpsLocation = attachmentDetailGpsLocation;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailGpsLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailGpsLocationBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root for bind. Attaching afterwards
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.attachment_detail_gps_location, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailGpsLocationBinding bind(@NonNull View rootView) {
        // With no child lookups, this guard is what gives a null root a named NullPointerException
        // instead of a failure in the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The same object is stored as both rootView and attachmentDetailGpsLocation. A root of
        // another type fails here with a ClassCastException.
        LinearLayout attachmentDetailGpsLocation = (LinearLayout) rootView;

        return new AttachmentDetailGpsLocationBinding((LinearLayout) rootView,
                attachmentDetailGpsLocation);
    }
}
