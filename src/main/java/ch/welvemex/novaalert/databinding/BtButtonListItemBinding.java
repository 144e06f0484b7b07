/*
 * Gives typed access to the views of the bt_button_list_item layout, whose root is a LinearLayout.
 * The inflate overloads create the layout and pass its root to bind; bind looks up fifteen child
 * views by id in a fixed order and takes the root itself as llMainContainer. All results go into
 * final fields set once by the private constructor, so each binding holds the views of exactly one
 * inflated item. The first absent view stops bind with an exception naming its id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class BtButtonListItemBinding implements ViewBinding {
  /**
   * Same object as llMainContainer, because bind passes the root cast to LinearLayout for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout btButtonItemLayout;

  @NonNull
  public final Button btDeregisterButton;

  @NonNull
  public final Button btStartProgressButton;

  @NonNull
  public final ImageView ivBatteryStateIcon;

  @NonNull
  public final ImageView ivConnectionStatus;

  @NonNull
  public final ImageView ivExpandSettings;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ConstraintLayout llInfoLayout;

  /**
   * Not looked up as a child: bind fills this with the root cast to LinearLayout, so it equals
   * getRoot.
   */
  @NonNull
  public final LinearLayout llMainContainer;

  @NonNull
  public final ProgressBar pbProgress;

  /**
   * Typed as ConstraintLayout although its id is rl_expand_settings_layout; the lookup result is
   * used as a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rlExpandSettingsLayout;

  @NonNull
  public final RelativeLayout rlLayout;

  /**
   * A framework android.widget.Switch; the view with this id must be a Switch.
   */
  @NonNull
  public final Switch sActiveSwitch;

  @NonNull
  public final TextView tvDeactivateText;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSubname;

  /**
   * Private so instances come only from bind, after every lookup has passed its null check.
   */
  private BtButtonListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout btButtonItemLayout, @NonNull Button btDeregisterButton,
      @NonNull Button btStartProgressButton, @NonNull ImageView ivBatteryStateIcon,
      @NonNull ImageView ivConnectionStatus, @NonNull ImageView ivExpandSettings,
      @NonNull ImageView ivIcon, @NonNull ConstraintLayout llInfoLayout,
      @NonNull LinearLayout llMainContainer, @NonNull ProgressBar pbProgress,
      @NonNull ConstraintLayout rlExpandSettingsLayout, @NonNull RelativeLayout rlLayout,
      @NonNull Switch sActiveSwitch, @NonNull TextView tvDeactivateText, @NonNull TextView tvName,
      @NonNull TextView tvSubname) {
    this.rootView = rootView;
    this.btButtonItemLayout = btButtonItemLayout;
    this.btDeregisterButton = btDeregisterButton;
    this.btStartProgressButton = btStartProgressButton;
    this.ivBatteryStateIcon = ivBatteryStateIcon;
    this.ivConnectionStatus = ivConnectionStatus;
    this.ivExpandSettings = ivExpandSettings;
    this.ivIcon = ivIcon;
    this.llInfoLayout = llInfoLayout;
    this.llMainContainer = llMainContainer;
    this.pbProgress = pbProgress;
    this.rlExpandSettingsLayout = rlExpandSettingsLayout;
    this.rlLayout = rlLayout;
    this.sActiveSwitch = sActiveSwitch;
    this.tvDeactivateText = tvDeactivateText;
    this.tvName = tvName;
    this.tvSubname = tvSubname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BtButtonListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtButtonListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; the view is added explicitly below when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.bt_button_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtButtonListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores id before its lookup, so a break leaves id naming the first view not found
    // and skips later lookups. For example, if the first four views are found but
    // iv_connection_status is not, the exception names iv_connection_status.
    missingId: {
      id = R.id.bt_button_item_layout;
      ConstraintLayout btButtonItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (btButtonItemLayout == null) {
        break missingId;
      }

      id = R.id.bt_deregister_button;
      Button btDeregisterButton = ViewBindings.findChildViewById(rootView, id);
      if (btDeregisterButton == null) {
        break missingId;
      }

      id = R.id.bt_start_progress_button;
      Button btStartProgressButton = ViewBindings.findChildViewById(rootView, id);
      if (btStartProgressButton == null) {
        break missingId;
      }

      id = R.id.iv_battery_state_icon;
      ImageView ivBatteryStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBatteryStateIcon == null) {
        break missingId;
      }

      id = R.id.iv_connection_status;
      ImageView ivConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectionStatus == null) {
        break missingId;
      }

      id = R.id.iv_expand_settings;
      ImageView ivExpandSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandSettings == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_info_layout;
      ConstraintLayout llInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (llInfoLayout == null) {
        break missingId;
      }

      // The root is used directly here rather than searched for; a root that is not a LinearLayout
      // fails with ClassCastException at this point, before pb_progress is checked.
      LinearLayout llMainContainer = (LinearLayout) rootView;

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.rl_expand_settings_layout;
      ConstraintLayout rlExpandSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlExpandSettingsLayout == null) {
        break missingId;
      }

      id = R.id.rl_layout;
      RelativeLayout rlLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlLayout == null) {
        break missingId;
      }

      // The result is assigned straight to a Switch variable, so the view under this id has to be
      // a Switch.
      id = R.id.s_active_switch;
      Switch sActiveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sActiveSwitch == null) {
        break missingId;
      }

      id = R.id.tv_deactivate_text;
      TextView tvDeactivateText = ViewBindings.findChildViewById(rootView, id);
      if (tvDeactivateText == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_subname;
      TextView tvSubname = ViewBindings.findChildViewById(rootView, id);
      if (tvSubname == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout again for the root field; it is the same object already
      // held as llMainContainer.
      return new BtButtonListItemBinding((LinearLayout) rootView, btButtonItemLayout,
          btDeregisterButton, btStartProgressButton, ivBatteryStateIcon, ivConnectionStatus,
          ivExpandSettings, ivIcon, llInfoLayout, llMainContainer, pbProgress,
          rlExpandSettingsLayout, rlLayout, sActiveSwitch, tvDeactivateText, tvName, tvSubname);
    }
    // Reached only through a break; getResourceName turns the stored id into its full name, for
    // example one ending in id/tv_subname when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
