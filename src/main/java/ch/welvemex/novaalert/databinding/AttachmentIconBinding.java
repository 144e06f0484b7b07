/*
 * Wraps the attachment_icon layout with no child views bound, so the binding only keeps the
 * inflated root as a plain View.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

public final class AttachmentIconBinding implements ViewBinding {
    /**
     * Typed as View, so bind accepts any root without a cast.
     */
    @NonNull
    private final View rootView;

    private AttachmentIconBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentIconBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the layout root, not the parent, is returned. Attaching
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.attachment_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentIconBinding bind(@NonNull View rootView) {
        // This is the only check bind makes: a null root gets a named NullPointerException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new AttachmentIconBinding(rootView);
    }
}
