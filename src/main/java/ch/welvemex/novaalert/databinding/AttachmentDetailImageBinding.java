/*
 * Gives typed access to the attachment_detail_image layout: an image view and an InHouseMapView
 * below a LinearLayout root, which is also exposed as attachmentDetailImage. Both inflate
 * overloads end in bind, which casts the root first and then looks up the image before the map.
 * The first view not found stops bind with a NullPointerException naming its id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.InHouseMapView;

public final class AttachmentDetailImageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailImage;

    @NonNull
    public final ImageView attachmentImage;

    /**
     * This is typed as InHouseMapView, so the view with this id must be that class or a subclass,
     * or the assignment in bind throws a ClassCastException.
     */
    @NonNull
    public final InHouseMapView attachmentMap;

    private AttachmentDetailImageBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout attachmentDetailImage, @NonNull ImageView attachmentImage,
            @NonNull InHouseMapView attachmentMap) {
        this.rootView = rootView;
        this.attachmentDetailImage = attachmentDetailImage;
        this.attachmentImage = attachmentImage;
        this.attachmentMap = attachmentMap;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false keeps the layout root as the return value.
        // Attaching is done below and needs a non-null parent.
        View root = inflater.inflate(R.layout.attachment_detail_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailImageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root cast comes first, so a root that is not a LinearLayout fails with a
            // ClassCastException before any lookup.
            LinearLayout attachmentDetailImage = (LinearLayout) rootView;

            // id is updated before each lookup, so a break always leaves it on the id that was not
            // found.
            id = R.id.attachment_image;
            ImageView attachmentImage = ViewBindings.findChildViewById(rootView, id);
            if (attachmentImage == null) {
                break missingId;
            }

            id = R.id.attachment_map;
            InHouseMapView attachmentMap = ViewBindings.findChildViewById(rootView, id);
            if (attachmentMap == null) {
                break missingId;
            }

            return new AttachmentDetailImageBinding((LinearLayout) rootView, attachmentDetailImage,
                    attachmentImage, attachmentMap);
        }
        // Example: if the image is present but attachment_map is absent, id holds
        // R.id.attachment_map and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
