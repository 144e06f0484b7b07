/*
 * Binds a macro list row made of a group info icon, a macro icon, a switch and a description text
 * under a LinearLayout root. inflate loads the makro_list_item layout and delegates to bind. bind
 * resolves the four children in a fixed order. It builds the binding only once all four are found,
 * and otherwise reports the first missing id by its resource name.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class MakroListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivGroupInfo;

  @NonNull
  public final ImageView ivMacroIcon;

  /**
   * Typed as the platform android.widget.Switch, so a layout element of any other class fails with
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final Switch sGroupSwitch;

  @NonNull
  public final TextView tvMacroDescription;

  private MakroListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivGroupInfo,
      @NonNull ImageView ivMacroIcon, @NonNull Switch sGroupSwitch,
      @NonNull TextView tvMacroDescription) {
    this.rootView = rootView;
    this.ivGroupInfo = ivGroupInfo;
    this.ivMacroIcon = ivMacroIcon;
    this.sGroupSwitch = sGroupSwitch;
    this.tvMacroDescription = tvMacroDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MakroListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MakroListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.makro_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MakroListItemBinding bind(@NonNull View rootView) {
    int id;
    // The order of the checks fixes which id is reported when several views are absent:
    // iv_group_info is tested first and tv_macro_description last.
    missingId: {
      id = R.id.iv_group_info;
      ImageView ivGroupInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupInfo == null) {
        break missingId;
      }

      id = R.id.iv_macro_icon;
      ImageView ivMacroIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMacroIcon == null) {
        break missingId;
      }

      id = R.id.s_group_switch;
      Switch sGroupSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sGroupSwitch == null) {
        break missingId;
      }

      id = R.id.tv_macro_description;
      TextView tvMacroDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvMacroDescription == null) {
        break missingId;
      }

      return new MakroListItemBinding((LinearLayout) rootView, ivGroupInfo, ivMacroIcon,
          sGroupSwitch, tvMacroDescription);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the message
    // shows a readable identifier instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
