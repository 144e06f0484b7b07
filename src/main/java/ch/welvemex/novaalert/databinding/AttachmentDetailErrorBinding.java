/*
 * Gives typed access to the attachment_detail_error layout. Its LinearLayout root appears as both
 * rootView and attachmentDetailError, and an attachmentError text view sits below it. inflate and
 * bind share one path that ends in bind. If the text view is absent, bind throws a
 * NullPointerException naming its id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AttachmentDetailErrorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailError;

    @NonNull
    public final TextView attachmentError;

    private AttachmentDetailErrorBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout attachmentDetailError, @NonNull TextView attachmentError) {
        this.rootView = rootView;
        this.attachmentDetailError = attachmentDetailError;
        this.attachmentError = attachmentError;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so the layout root comes back for bind. Attaching is done
        // by hand and requires a non-null parent.
        View root = inflater.inflate(R.layout.attachment_detail_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailErrorBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // attachmentDetailError is the root itself, not a child. The cast requires the
            // layout's top view to be a LinearLayout.
            LinearLayout attachmentDetailError = (LinearLayout) rootView;

            id = R.id.attachment_error;
            // If this lookup finds nothing, id is left at R.id.attachment_error for the error
            // message below.
            TextView attachmentError = ViewBindings.findChildViewById(rootView, id);
            if (attachmentError == null) {
                break missingId;
            }

            // Reached only after the lookup succeeds, so neither field is null.
            return new AttachmentDetailErrorBinding((LinearLayout) rootView, attachmentDetailError,
                    attachmentError);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
