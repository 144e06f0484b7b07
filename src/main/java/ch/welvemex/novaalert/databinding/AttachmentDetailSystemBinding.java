/*
 * Gives typed access to the attachment_detail_system layout: a LinearLayout root, stored both as
 * rootView and as attachmentDetailSystem, plus an attachmentImage found by id. Both inflate
 * overloads end in bind. If the image view is missing, bind throws a NullPointerException that
 * names its id.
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

public final class AttachmentDetailSystemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailSystem;

    @NonNull
    public final ImageView attachmentImage;

    private AttachmentDetailSystemBinding(@NonNull LinearLayout rootView,
                                          @NonNull LinearLayout attachmentDetailSystem,
                                          @NonNull ImageView attachmentImage) {
        this.rootView = rootView;
        this.attachmentDetailSystem = attachmentDetailSystem;
        this.attachmentImage = attachmentImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailSystemBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailSystemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater returns the layout root because attachToRoot is false. Attaching is done by
        // hand and requires parent to be non-null.
        View root = inflater.inflate(R.layout.attachment_detail_system, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailSystemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // attachmentDetailSystem is the root itself. The cast requires the layout's top view
            // to be a LinearLayout.
            LinearLayout attachmentDetailSystem = (LinearLayout) rootView;

            id = R.id.attachment_image;
            // If this lookup returns null, id is already R.id.attachment_image, so the message
            // after the block names it.
            ImageView attachmentImage = ViewBindings.findChildViewById(rootView, id);
            if (attachmentImage == null) {
                break missingId;
            }

            // Reached only when the image was found, so no field is null.
            return new AttachmentDetailSystemBinding((LinearLayout) rootView, attachmentDetailSystem,
                    attachmentImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
