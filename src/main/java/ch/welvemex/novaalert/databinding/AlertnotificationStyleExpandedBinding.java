/*
 * Gives typed access to the views of the alert notification layout's expanded style: five image
 * buttons, a title, a text view and the root LinearLayout. Both inflate overloads build the view
 * tree and pass it to bind, so every instance is made by the same lookups. bind finds each view by
 * id in a fixed order and stops at the first one that is absent, throwing a NullPointerException
 * that names that id. As a result, any instance that is returned has all of its fields set.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AlertnotificationStyleExpandedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnMute;

    @NonNull
    public final ImageButton btnNo;

    @NonNull
    public final ImageButton btnOk;

    @NonNull
    public final ImageButton btnRepeat;

    @NonNull
    public final ImageButton btnYes;

    /**
     * This is not a child lookup: bind assigns the root view itself here, so this field is the
     * same object that getRoot returns.
     */
    @NonNull
    public final LinearLayout notification;

    @NonNull
    public final TextView notificationText;

    @NonNull
    public final TextView notificationTitle;

    /**
     * Only bind calls this private constructor, and it does so only after every lookup has
     * returned a view.
     */
    private AlertnotificationStyleExpandedBinding(@NonNull LinearLayout rootView,
                                                  @NonNull ImageButton btnMute, @NonNull ImageButton btnNo,
                                                  @NonNull ImageButton btnOk, @NonNull ImageButton btnRepeat,
                                                  @NonNull ImageButton btnYes, @NonNull LinearLayout notification,
                                                  @NonNull TextView notificationText,
                                                  @NonNull TextView notificationTitle) {
        this.rootView = rootView;
        this.btnMute = btnMute;
        this.btnNo = btnNo;
        this.btnOk = btnOk;
        this.btnRepeat = btnRepeat;
        this.btnYes = btnYes;
        this.notification = notification;
        this.notificationText = notificationText;
        this.notificationTitle = notificationTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertnotificationStyleExpandedBinding inflate(
            @NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is not
        // attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlertnotificationStyleExpandedBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's layout params suit that container. attachToRoot is
        // false so that the inflater returns the layout root rather than the parent, because bind
        // needs the layout root; attaching is done by hand below.
        View root = inflater.inflate(R.layout.alertnotification_style_expanded, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlertnotificationStyleExpandedBinding bind(@NonNull View rootView) {
        // id holds the id of the lookup in progress, so after a break it still names the view that
        // was missing.
        int id;
        missingId: {
            id = R.id.btn_mute;
            ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
            if (btnMute == null) {
                break missingId;
            }

            id = R.id.btn_no;
            ImageButton btnNo = ViewBindings.findChildViewById(rootView, id);
            if (btnNo == null) {
                break missingId;
            }

            id = R.id.btn_ok;
            ImageButton btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.btn_repeat;
            ImageButton btnRepeat = ViewBindings.findChildViewById(rootView, id);
            if (btnRepeat == null) {
                break missingId;
            }

            id = R.id.btn_yes;
            ImageButton btnYes = ViewBindings.findChildViewById(rootView, id);
            if (btnYes == null) {
                break missingId;
            }

            // This cast requires the layout's top view to be a LinearLayout; any other root type
            // fails with a ClassCastException.
            LinearLayout notification = (LinearLayout) rootView;

            id = R.id.notification_text;
            TextView notificationText = ViewBindings.findChildViewById(rootView, id);
            if (notificationText == null) {
                break missingId;
            }

            id = R.id.notification_title;
            TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationTitle == null) {
                break missingId;
            }

            return new AlertnotificationStyleExpandedBinding((LinearLayout) rootView, btnMute,
                    btnNo, btnOk, btnRepeat, btnYes, notification, notificationText,
                    notificationTitle);
        }
        // Example: if btn_ok is absent, the break happens while id is R.id.btn_ok, so the message
        // ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
