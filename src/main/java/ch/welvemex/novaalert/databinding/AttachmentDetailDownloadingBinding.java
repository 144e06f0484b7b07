/*
 * Gives typed access to the attachment_detail_downloading layout. The root LinearLayout is exposed
 * as both rootView and attachmentDetailDownloading, and a downloadProgress text view is found by
 * id below it. inflate builds the tree and hands it to bind, which throws a NullPointerException
 * naming the id if the text view is missing.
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

public final class AttachmentDetailDownloadingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailDownloading;

    @NonNull
    public final TextView downloadProgress;

    private AttachmentDetailDownloadingBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout attachmentDetailDownloading,
            @NonNull TextView downloadProgress) {
        this.rootView = rootView;
        this.attachmentDetailDownloading = attachmentDetailDownloading;
        this.downloadProgress = downloadProgress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailDownloadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailDownloadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the return value is the layout root for bind. parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.attachment_detail_downloading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailDownloadingBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast happens before any lookup, so a root that is not a LinearLayout fails with
            // a ClassCastException rather than the missing-id error.
            LinearLayout attachmentDetailDownloading = (LinearLayout) rootView;

            id = R.id.download_progress;
            // This is the only lookup. If it returns null, id already holds
            // R.id.download_progress, which the message after the block names.
            TextView downloadProgress = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgress == null) {
                break missingId;
            }

            // Both LinearLayout arguments are the same root object.
            return new AttachmentDetailDownloadingBinding((LinearLayout) rootView,
                    attachmentDetailDownloading, downloadProgress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
