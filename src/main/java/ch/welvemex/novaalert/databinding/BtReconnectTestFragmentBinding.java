/*
 * Binds the views of the bt_reconnect_test_fragment layout to typed fields, so callers can reach
 * them without repeated id lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or calls bind on a view tree it already holds. bind
 * resolves each required child by id and throws as soon as one is absent. Otherwise it hands every
 * view to the private constructor, so a built instance never holds a null field. The root must be
 * a ConstraintLayout, since bind casts it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class BtReconnectTestFragmentBinding implements ViewBinding {
  /**
   * The root of the inflated layout, kept private and exposed through getRoot; the same object is
   * also held in backgroundContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind assigns the root itself here, so this field and getRoot return one
   * object.
   */
  @NonNull
  public final ConstraintLayout backgroundContainer;

  @NonNull
  public final Button btStartTest;

  @NonNull
  public final TextView closeBtn;

  @NonNull
  public final ImageView ivBatteryStateIcon;

  @NonNull
  public final ImageView ivConnectionStatus;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ProgressBar pgButtonProgress;

  @NonNull
  public final RelativeLayout rlLayout;

  @NonNull
  public final LinearLayout serverStatusHistorySideTitle;

  @NonNull
  public final TextView serverStatusHistoryTextView;

  @NonNull
  public final TextView tvButtonId;

  @NonNull
  public final TextView tvButtonName;

  @NonNull
  public final TextView tvConnectInfo;

  /**
   * Private, so instances come only from bind, which has already checked every view argument for
   * null before calling it.
   */
  private BtReconnectTestFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backgroundContainer, @NonNull Button btStartTest,
      @NonNull TextView closeBtn, @NonNull ImageView ivBatteryStateIcon,
      @NonNull ImageView ivConnectionStatus, @NonNull ImageView ivIcon,
      @NonNull ProgressBar pgButtonProgress, @NonNull RelativeLayout rlLayout,
      @NonNull LinearLayout serverStatusHistorySideTitle,
      @NonNull TextView serverStatusHistoryTextView, @NonNull TextView tvButtonId,
      @NonNull TextView tvButtonName, @NonNull TextView tvConnectInfo) {
    this.rootView = rootView;
    this.backgroundContainer = backgroundContainer;
    this.btStartTest = btStartTest;
    this.closeBtn = closeBtn;
    this.ivBatteryStateIcon = ivBatteryStateIcon;
    this.ivConnectionStatus = ivConnectionStatus;
    this.ivIcon = ivIcon;
    this.pgButtonProgress = pgButtonProgress;
    this.rlLayout = rlLayout;
    this.serverStatusHistorySideTitle = serverStatusHistorySideTitle;
    this.serverStatusHistoryTextView = serverStatusHistoryTextView;
    this.tvButtonId = tvButtonId;
    this.tvButtonName = tvButtonName;
    this.tvConnectInfo = tvConnectInfo;
  }

  /**
   * Returns the root as a ConstraintLayout, narrowing the ViewBinding return type so callers need
   * no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container; use the three-argument form when the views will go into a known parent.
   */
  @NonNull
  public static BtReconnectTestFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtReconnectTestFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always left false here and done by addView below, so a true attachToParent with a null
    // parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.bt_reconnect_test_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated tree still goes through bind, so a layout lacking one of the ids fails
    // here rather than at first use of a field.
    return bind(root);
  }

  @NonNull
  public static BtReconnectTestFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Labelled block: a full pass returns from inside it, and only a break reaches the name lookup
    // below. The lookups run in field order, so if both close_btn and iv_icon were absent, the
    // loop stops at close_btn and the message names it.
    missingId: {
      // Taken by a cast rather than found by id, because findChildViewById searches the views
      // beneath rootView, not rootView itself. A root of any other class throws ClassCastException
      // here, before any lookup runs.
      ConstraintLayout backgroundContainer = (ConstraintLayout) rootView;

      id = R.id.bt_start_test;
      Button btStartTest = ViewBindings.findChildViewById(rootView, id);
      if (btStartTest == null) {
        break missingId;
      }

      id = R.id.close_btn;
      TextView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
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

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.pg_button_progress;
      ProgressBar pgButtonProgress = ViewBindings.findChildViewById(rootView, id);
      if (pgButtonProgress == null) {
        break missingId;
      }

      id = R.id.rl_layout;
      RelativeLayout rlLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlLayout == null) {
        break missingId;
      }

      id = R.id.server_status_history_side_title;
      LinearLayout serverStatusHistorySideTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistorySideTitle == null) {
        break missingId;
      }

      id = R.id.server_status_history_text_view;
      TextView serverStatusHistoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryTextView == null) {
        break missingId;
      }

      id = R.id.tv_button_id;
      TextView tvButtonId = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonId == null) {
        break missingId;
      }

      id = R.id.tv_button_Name;
      TextView tvButtonName = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonName == null) {
        break missingId;
      }

      id = R.id.tv_connect_info;
      TextView tvConnectInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectInfo == null) {
        break missingId;
      }

      return new BtReconnectTestFragmentBinding((ConstraintLayout) rootView, backgroundContainer,
          btStartTest, closeBtn, ivBatteryStateIcon, ivConnectionStatus, ivIcon, pgButtonProgress,
          rlLayout, serverStatusHistorySideTitle, serverStatusHistoryTextView, tvButtonId,
          tvButtonName, tvConnectInfo);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
