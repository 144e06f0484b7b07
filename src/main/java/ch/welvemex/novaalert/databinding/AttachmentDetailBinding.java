/*
 * Gives typed access to the attachment_detail layout: a RelativeLayout root holding a title text
 * view and a LinearLayout container. Both inflate overloads end in bind, which finds the two
 * children by id and throws a NullPointerException that names the first absent id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AttachmentDetailBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView attachementsTitle;

    /**
     * This LinearLayout is found by id below the root. If the view with that id has another type,
     * the assignment in bind fails with a ClassCastException.
     */
    @NonNull
    public final LinearLayout attachmentsContainer;

    private AttachmentDetailBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView attachementsTitle, @NonNull LinearLayout attachmentsContainer) {
        this.rootView = rootView;
        this.attachementsTitle = attachementsTitle;
        this.attachmentsContainer = attachmentsContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout root itself, which bind expects.
        // Attaching afterwards requires parent to be non-null.
        View root = inflater.inflate(R.layout.attachment_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it on the missing view's id.
        missingId: {
            id = R.id.attachements_title;
            TextView attachementsTitle = ViewBindings.findChildViewById(rootView, id);
            if (attachementsTitle == null) {
                break missingId;
            }

            id = R.id.attachments_container;
            LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
            if (attachmentsContainer == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so the layout's top view must be one.
            return new AttachmentDetailBinding((RelativeLayout) rootView, attachementsTitle,
                    attachmentsContainer);
        }
        // Example: if attachments_container is absent, id still holds R.id.attachments_container,
        // and getResourceName turns it into the resource name in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
