/*
 * Gives typed access to the attachment_detail_web layout: the root LinearLayout, exposed as both
 * rootView and attachmentDetailWeb, and an attachmentImage found by id. inflate builds the view
 * tree and hands it to bind. bind throws a NullPointerException naming the id when the image view
 * cannot be found.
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

public final class AttachmentDetailWebBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailWeb;

    @NonNull
    public final ImageView attachmentImage;

    private AttachmentDetailWebBinding(@NonNull LinearLayout rootView,
                                       @NonNull LinearLayout attachmentDetailWeb,
                                       @NonNull ImageView attachmentImage) {
        this.rootView = rootView;
        this.attachmentDetailWeb = attachmentDetailWeb;
        this.attachmentImage = attachmentImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailWebBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root for bind. A non-null parent is
        // needed whenever attachToParent is true.
        View root = inflater.inflate(R.layout.attachment_detail_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailWebBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast comes first, so a non-LinearLayout root fails with a ClassCastException
            // before the lookup runs.
            LinearLayout attachmentDetailWeb = (LinearLayout) rootView;

            id = R.id.attachment_image;
            // This is the single child lookup. If it finds nothing, id still holds
            // R.id.attachment_image for the message.
            ImageView attachmentImage = ViewBindings.findChildViewById(rootView, id);
            if (attachmentImage == null) {
                break missingId;
            }

            // Both LinearLayout arguments are the same root object.
            return new AttachmentDetailWebBinding((LinearLayout) rootView, attachmentDetailWeb,
                    attachmentImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
