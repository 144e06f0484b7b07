/*
 * Wraps the stream_view_activity layout, whose root is a ConstraintLayout with four required
 * children: a LinearLayout, a ConstraintLayout, a TextView and a VideoView. inflate creates the
 * tree from the layout resource and passes its root to bind, which looks each child up and stores
 * it in a final field. Callers that already hold an inflated root can call bind on it directly. A
 * binding is returned only when all four children are found.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class StreamViewActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final ConstraintLayout streamProgressBar;

  @NonNull
  public final TextView streamTitle;

  @NonNull
  public final VideoView streamVideoView;

  private StreamViewActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout3, @NonNull ConstraintLayout streamProgressBar,
      @NonNull TextView streamTitle, @NonNull VideoView streamVideoView) {
    this.rootView = rootView;
    this.linearLayout3 = linearLayout3;
    this.streamProgressBar = streamProgressBar;
    this.streamTitle = streamTitle;
    this.streamVideoView = streamVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout params without attaching. When attachToParent is true, addView
    // attaches the view and requires a non-null parent.
    View root = inflater.inflate(R.layout.stream_view_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamViewActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups run in field order, so when several views are missing, the message names only the
    // earliest one. For example, if streamTitle and streamVideoView are both absent, only
    // streamTitle is reported.
    missingId: {
      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.streamProgressBar;
      ConstraintLayout streamProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (streamProgressBar == null) {
        break missingId;
      }

      id = R.id.streamTitle;
      TextView streamTitle = ViewBindings.findChildViewById(rootView, id);
      if (streamTitle == null) {
        break missingId;
      }

      id = R.id.streamVideoView;
      VideoView streamVideoView = ViewBindings.findChildViewById(rootView, id);
      if (streamVideoView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout. If the root is
      // not a ViewGroup at all, every lookup returns null and the first ID is reported.
      return new StreamViewActivityBinding((ConstraintLayout) rootView, linearLayout3,
          streamProgressBar, streamTitle, streamVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
