/*
 * Wraps the attachment_detail_audio layout. Its root LinearLayout is the only bound view, so bind
 * does no id lookups and has no missing-child error.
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

public final class AttachmentDetailAudioBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout attachmentDetailAudio;

    private AttachmentDetailAudioBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout attachmentDetailAudio) {
        this.rootView = rootView;
        this.attachmentDetailAudio = attachmentDetailAudio;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentDetailAudioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentDetailAudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout root for bind. When
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.attachment_detail_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentDetailAudioBinding bind(@NonNull View rootView) {
        // With no children to look up, this guard gives a null root a named NullPointerException
        // before the cast below is reached.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root also serves as attachmentDetailAudio, so both fields refer to the same object.
        // A root that is not a LinearLayout fails here with a ClassCastException.
        LinearLayout attachmentDetailAudio = (LinearLayout) rootView;

        return new AttachmentDetailAudioBinding((LinearLayout) rootView, attachmentDetailAudio);
    }
}
