/*
 * Gives typed access to the async_info layout: a status image and a status text under a
 * LinearLayout root. Both inflate overloads pass the inflated tree to bind, which finds the two
 * views by id and throws a NullPointerException naming the first id it cannot find.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AsyncInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView statusImage;

    @NonNull
    public final TextView statusText;

    private AsyncInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView statusImage,
                             @NonNull TextView statusText) {
        this.rootView = rootView;
        this.statusImage = statusImage;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AsyncInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AsyncInfoBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the returned view is the layout root, not the parent.
        // Attaching happens below only when asked, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.async_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AsyncInfoBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the lookup, so breaking out leaves id on the missing
        // view.
        missingId: {
            id = R.id.status_image;
            ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
            if (statusImage == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // This line is reached only when both lookups succeed. The cast requires the layout's
            // root to be a LinearLayout.
            return new AsyncInfoBinding((LinearLayout) rootView, statusImage, statusText);
        }
        // Example: if status_text is missing, id still holds R.id.status_text, and getResourceName
        // turns it into the name shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
