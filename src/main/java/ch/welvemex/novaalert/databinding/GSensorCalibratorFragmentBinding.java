/*
 * Gives typed access to the g_sensor_calibrator_fragment layout: a LinearLayout root with a
 * Button, an ImageView, a nested LinearLayout and a TextView beneath it. inflate builds the tree
 * and passes the root to bind. bind looks up the four views in order and aborts on the first
 * missing one with a NullPointerException naming its ID. Every returned binding therefore has all
 * fields non-null.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class GSensorCalibratorFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btOkButton;

  @NonNull
  public final ImageView ivDescriptionImage;

  /**
   * A LinearLayout found beneath the root by ID, so it is a separate object from rootView.
   */
  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final TextView tvDescription;

  private GSensorCalibratorFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btOkButton, @NonNull ImageView ivDescriptionImage,
      @NonNull LinearLayout llButtonContainer, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btOkButton = btOkButton;
    this.ivDescriptionImage = ivDescriptionImage;
    this.llButtonContainer = llButtonContainer;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GSensorCalibratorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GSensorCalibratorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned View is the layout root, which bind casts. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.g_sensor_calibrator_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GSensorCalibratorFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so a break leaves the failing ID in it. For example, if
    // only tv_description is absent, three lookups succeed and the error names tv_description.
    missingId: {
      id = R.id.bt_ok_button;
      Button btOkButton = ViewBindings.findChildViewById(rootView, id);
      if (btOkButton == null) {
        break missingId;
      }

      id = R.id.iv_description_image;
      ImageView ivDescriptionImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDescriptionImage == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Casts the root, so a layout whose root is not a LinearLayout throws ClassCastException
      // here.
      return new GSensorCalibratorFragmentBinding((LinearLayout) rootView, btOkButton,
          ivDescriptionImage, llButtonContainer, tvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
