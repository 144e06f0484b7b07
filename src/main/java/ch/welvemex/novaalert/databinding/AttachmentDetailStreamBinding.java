/*
 * Gives typed access to the attachment_detail_stream layout: its root LinearLayout, exposed again
 * as attachmentDetailStream, and an attachmentImage found by id below it. inflate builds the tree
 * and passes it to bind. bind throws a NullPointerException naming the id if the image view is
 * absent.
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

public final class AttachmentDetailStreamBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailStream;

    @NonNull
    public final ImageView attachmentImage;

    private AttachmentDetailStreamBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout attachmentDetailStream, @NonNull ImageView attachmentImage) {
        this.rootView = rootView;
        this.attachmentDetailStream = attachmentDetailStream;
        this.attachmentImage = attachmentImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailStreamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailStreamBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout root, which is what bind needs.
        // With attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.attachment_detail_stream, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailStreamBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast happens before the lookup, so a root of the wrong type fails with a
            // ClassCastException rather than the missing-id error.
            LinearLayout attachmentDetailStream = (LinearLayout) rootView;

            id = R.id.attachment_image;
            // This is the only lookup. On null, id is left at R.id.attachment_image for the
            // message below.
            ImageView attachmentImage = ViewBindings.findChildViewById(rootView, id);
            if (attachmentImage == null) {
                break missingId;
            }

            // Both LinearLayout arguments are the same root object.
            return new AttachmentDetailStreamBinding((LinearLayout) rootView,
                    attachmentDetailStream, attachmentImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
