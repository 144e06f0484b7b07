/*
 * Binds makro_detail_fragment: a RelativeLayout root plus fifteen required child views, namely
 * three buttons, a status image, five LinearLayouts, a group ListView, a ScrollView and four text
 * views. inflate creates the tree without attaching it, adds it to parent on request, then hands
 * it to bind. bind resolves each id in a fixed order. It either returns a binding with every field
 * set or throws NullPointerException naming the first id it could not find, so callers never
 * receive a partly filled binding.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * The constructor is private, so instances come only from bind, with each public field final and
 * set once.
 */
public final class MakroDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btCancelButton;

  @NonNull
  public final Button btOkButton;

  @NonNull
  public final Button btTriggerButton;

  @NonNull
  public final ImageView ivLogInStatusImage;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final LinearLayout llDetailHeader;

  @NonNull
  public final LinearLayout llOkButtonContainer;

  @NonNull
  public final ListView lvGroupList;

  @NonNull
  public final LinearLayout makroDetailPage;

  @NonNull
  public final ScrollView makroDetailScrollview;

  @NonNull
  public final TextView tvDetailSubject;

  @NonNull
  public final TextView tvLogInStatusText;

  @NonNull
  public final TextView tvServerText;

  @NonNull
  public final TextView tvStatusText;

  @NonNull
  public final LinearLayout vLogInStatus;

  /**
   * Stores the references as given. The argument order must match the call at the end of bind,
   * because many parameters share a type and a swapped pair would still compile but bind the wrong
   * view.
   */
  private MakroDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btCancelButton, @NonNull Button btOkButton, @NonNull Button btTriggerButton,
      @NonNull ImageView ivLogInStatusImage, @NonNull LinearLayout llButtonContainer,
      @NonNull LinearLayout llDetailHeader, @NonNull LinearLayout llOkButtonContainer,
      @NonNull ListView lvGroupList, @NonNull LinearLayout makroDetailPage,
      @NonNull ScrollView makroDetailScrollview, @NonNull TextView tvDetailSubject,
      @NonNull TextView tvLogInStatusText, @NonNull TextView tvServerText,
      @NonNull TextView tvStatusText, @NonNull LinearLayout vLogInStatus) {
    this.rootView = rootView;
    this.btCancelButton = btCancelButton;
    this.btOkButton = btOkButton;
    this.btTriggerButton = btTriggerButton;
    this.ivLogInStatusImage = ivLogInStatusImage;
    this.llButtonContainer = llButtonContainer;
    this.llDetailHeader = llDetailHeader;
    this.llOkButtonContainer = llOkButtonContainer;
    this.lvGroupList = lvGroupList;
    this.makroDetailPage = makroDetailPage;
    this.makroDetailScrollview = makroDetailScrollview;
    this.tvDetailSubject = tvDetailSubject;
    this.tvLogInStatusText = tvLogInStatusText;
    this.tvServerText = tvServerText;
    this.tvStatusText = tvStatusText;
    this.vLogInStatus = vLogInStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MakroDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MakroDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching is done separately so that bind always
    // receives the inflated root itself.
    View root = inflater.inflate(R.layout.makro_detail_fragment, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, since it is
      // dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MakroDetailFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first missing one.
    int id;
    // Trace: if bt_cancel_button and bt_ok_button resolve but bt_trigger_button does not, id still
    // holds R.id.bt_trigger_button when the break runs. That id is reported below, and the later
    // ids such as tv_status are never checked.
    missingId: {
      // Each step assigns id before its lookup, so id always names the view currently being
      // sought.
      id = R.id.bt_cancel_button;
      Button btCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btCancelButton == null) {
        break missingId;
      }

      id = R.id.bt_ok_button;
      Button btOkButton = ViewBindings.findChildViewById(rootView, id);
      if (btOkButton == null) {
        break missingId;
      }

      id = R.id.bt_trigger_button;
      Button btTriggerButton = ViewBindings.findChildViewById(rootView, id);
      if (btTriggerButton == null) {
        break missingId;
      }

      id = R.id.iv_log_in_status_image;
      ImageView ivLogInStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (ivLogInStatusImage == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.ll_detail_header;
      LinearLayout llDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (llDetailHeader == null) {
        break missingId;
      }

      id = R.id.ll_ok_button_container;
      LinearLayout llOkButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llOkButtonContainer == null) {
        break missingId;
      }

      id = R.id.lv_group_list;
      ListView lvGroupList = ViewBindings.findChildViewById(rootView, id);
      if (lvGroupList == null) {
        break missingId;
      }

      id = R.id.makro_detail_page;
      LinearLayout makroDetailPage = ViewBindings.findChildViewById(rootView, id);
      if (makroDetailPage == null) {
        break missingId;
      }

      id = R.id.makro_detail_scrollview;
      ScrollView makroDetailScrollview = ViewBindings.findChildViewById(rootView, id);
      if (makroDetailScrollview == null) {
        break missingId;
      }

      id = R.id.tv_detail_subject;
      TextView tvDetailSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailSubject == null) {
        break missingId;
      }

      id = R.id.tv_log_in_status_text;
      TextView tvLogInStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvLogInStatusText == null) {
        break missingId;
      }

      id = R.id.tv_server_text;
      TextView tvServerText = ViewBindings.findChildViewById(rootView, id);
      if (tvServerText == null) {
        break missingId;
      }

      id = R.id.tv_status_text;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      id = R.id.v_log_in_status;
      LinearLayout vLogInStatus = ViewBindings.findChildViewById(rootView, id);
      if (vLogInStatus == null) {
        break missingId;
      }

      // All fifteen lookups succeeded. If the root is not a RelativeLayout, this cast throws
      // ClassCastException rather than the missing-view error.
      return new MakroDetailFragmentBinding((RelativeLayout) rootView, btCancelButton, btOkButton,
          btTriggerButton, ivLogInStatusImage, llButtonContainer, llDetailHeader, llOkButtonContainer,
          lvGroupList, makroDetailPage, makroDetailScrollview, tvDetailSubject, tvLogInStatusText,
          tvServerText, tvStatusText, vLogInStatus);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name, which ends in id/bt_trigger_button
    // for the case traced above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
