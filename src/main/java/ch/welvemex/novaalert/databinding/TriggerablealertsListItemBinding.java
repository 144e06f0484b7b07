/*
 * Binds one row of the triggerablealerts_list_item layout: a LinearLayout root with an ImageView,
 * two LinearLayouts and a TextView. bind checks the four ids in order and throws a
 * NullPointerException naming the first one missing. TriggerableAlertsDetailFragmentBinding looks
 * up the same four ids, so both bindings expose ivAlertImage, llAlertColor, llSpaceBetween and
 * tvSubject with the same types.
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

public final class TriggerablealertsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAlertImage;

  @NonNull
  public final LinearLayout llAlertColor;

  @NonNull
  public final LinearLayout llSpaceBetween;

  @NonNull
  public final TextView tvSubject;

  private TriggerablealertsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAlertImage, @NonNull LinearLayout llAlertColor,
      @NonNull LinearLayout llSpaceBetween, @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.ivAlertImage = ivAlertImage;
    this.llAlertColor = llAlertColor;
    this.llSpaceBetween = llSpaceBetween;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerablealertsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A RecyclerView adapter passes the RecyclerView as parent with attachToParent false, since the
   * RecyclerView attaches rows itself; the parent still supplies the row's layout params.
   */
  @NonNull
  public static TriggerablealertsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.triggerablealerts_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerablealertsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set only when one fails, so a row missing both
    // ll_alert_color and tv_subject reports ll_alert_color.
    missingId: {
      ImageView ivAlertImage = ViewBindings.findChildViewById(rootView, R.id.iv_alert_image);
      if (ivAlertImage == null) {
        id = R.id.iv_alert_image;
        break missingId;
      }

      LinearLayout llAlertColor = ViewBindings.findChildViewById(rootView, R.id.ll_alert_color);
      if (llAlertColor == null) {
        id = R.id.ll_alert_color;
        break missingId;
      }

      LinearLayout llSpaceBetween = ViewBindings.findChildViewById(rootView, R.id.ll_space_between);
      if (llSpaceBetween == null) {
        id = R.id.ll_space_between;
        break missingId;
      }

      TextView tvSubject = ViewBindings.findChildViewById(rootView, R.id.tv_subject);
      if (tvSubject == null) {
        id = R.id.tv_subject;
        break missingId;
      }

      // The root cast throws ClassCastException if the row layout's root is not a LinearLayout.
      return new TriggerablealertsListItemBinding((LinearLayout) rootView, ivAlertImage,
          llAlertColor, llSpaceBetween, tvSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
