/*
 * Holds typed references to the views of the novachat_chat_detail_fragment layout so callers reach
 * them without repeated lookups. Either inflate overload inflates that layout and passes the root
 * to bind, which looks up each of the nineteen required children by id in a fixed order and builds
 * the instance only when all are found. The first id that cannot be found is turned into its
 * resource name and reported in a NullPointerException, so no instance ever holds a null view.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class NovachatChatDetailFragmentBinding implements ViewBinding {
  /**
   * The inflated root returned by getRoot; bind casts it to LinearLayout, so the layout's top
   * element must be one or that cast throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is the child found under the id its name mirrors, e.g. btSendButton from
   * R.id.bt_send_button; all are final and bind guarantees none is null.
   */
  @NonNull
  public final ImageButton btSendButton;

  @NonNull
  public final EditText etUserInput;

  @NonNull
  public final FloatingActionButton fabGoDown;

  @NonNull
  public final ImageView ivChannelIcon;

  @NonNull
  public final ImageView ivMutedIcon;

  @NonNull
  public final ImageView llAttachmentButton;

  @NonNull
  public final LinearLayout llBackContainer;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final LinearLayout llDetailHeader;

  @NonNull
  public final LinearLayout llHeaderContainer;

  @NonNull
  public final LinearLayout llHeaderSeperator;

  @NonNull
  public final RecyclerView rcChatMessagesList;

  @NonNull
  public final RecordButton recordButton;

  @NonNull
  public final RelativeLayout rlChannelIconContainer;

  @NonNull
  public final TextView tvChatName;

  @NonNull
  public final TextView tvInfoText;

  @NonNull
  public final TextView tvUnreadMessageCount;

  @NonNull
  public final ConstraintLayout vChatBottomView;

  @NonNull
  public final RecordView vVoiceRecorderView;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor just stores them.
   */
  private NovachatChatDetailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btSendButton, @NonNull EditText etUserInput,
      @NonNull FloatingActionButton fabGoDown, @NonNull ImageView ivChannelIcon,
      @NonNull ImageView ivMutedIcon, @NonNull ImageView llAttachmentButton,
      @NonNull LinearLayout llBackContainer, @NonNull LinearLayout llButtonContainer,
      @NonNull LinearLayout llDetailHeader, @NonNull LinearLayout llHeaderContainer,
      @NonNull LinearLayout llHeaderSeperator, @NonNull RecyclerView rcChatMessagesList,
      @NonNull RecordButton recordButton, @NonNull RelativeLayout rlChannelIconContainer,
      @NonNull TextView tvChatName, @NonNull TextView tvInfoText,
      @NonNull TextView tvUnreadMessageCount, @NonNull ConstraintLayout vChatBottomView,
      @NonNull RecordView vVoiceRecorderView) {
    this.rootView = rootView;
    this.btSendButton = btSendButton;
    this.etUserInput = etUserInput;
    this.fabGoDown = fabGoDown;
    this.ivChannelIcon = ivChannelIcon;
    this.ivMutedIcon = ivMutedIcon;
    this.llAttachmentButton = llAttachmentButton;
    this.llBackContainer = llBackContainer;
    this.llButtonContainer = llButtonContainer;
    this.llDetailHeader = llDetailHeader;
    this.llHeaderContainer = llHeaderContainer;
    this.llHeaderSeperator = llHeaderSeperator;
    this.rcChatMessagesList = rcChatMessagesList;
    this.recordButton = recordButton;
    this.rlChannelIconContainer = rlChannelIconContainer;
    this.tvChatName = tvChatName;
    this.tvInfoText = tvInfoText;
    this.tvUnreadMessageCount = tvUnreadMessageCount;
    this.vChatBottomView = vChatBottomView;
    this.vVoiceRecorderView = vVoiceRecorderView;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout and returns the same view bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout_ attributes on the root element are not turned into
   * LayoutParams and the view stays detached.
   */
  @NonNull
  public static NovachatChatDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds; because bind runs after addView, a missing child
   * throws with the view already added to parent.
   */
  @NonNull
  public static NovachatChatDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's LayoutParams from
    // parent while leaving attachment to the next step.
    View root = inflater.inflate(R.layout.novachat_chat_detail_fragment, parent, false);
    // When attachToParent is true parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view whose descendants carry these ids; rootView itself must be
   * a LinearLayout.
   */
  @NonNull
  public static NovachatChatDetailFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call to the error code
    // below, with id still holding the id that failed.
    missingId: {
      // Lookups run in field order and stop at the first miss: if only et_user_input is absent,
      // bt_send_button is found, id is then set to R.id.et_user_input, that lookup returns null
      // and the break leaves id on it.
      id = R.id.bt_send_button;
      // findChildViewById searches beneath rootView and returns null when no view has the id; a
      // view found with the id but of another type fails the assignment with ClassCastException.
      ImageButton btSendButton = ViewBindings.findChildViewById(rootView, id);
      if (btSendButton == null) {
        break missingId;
      }

      id = R.id.et_user_input;
      EditText etUserInput = ViewBindings.findChildViewById(rootView, id);
      if (etUserInput == null) {
        break missingId;
      }

      id = R.id.fab_go_down;
      FloatingActionButton fabGoDown = ViewBindings.findChildViewById(rootView, id);
      if (fabGoDown == null) {
        break missingId;
      }

      id = R.id.iv_channel_icon;
      ImageView ivChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelIcon == null) {
        break missingId;
      }

      id = R.id.iv_muted_icon;
      ImageView ivMutedIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMutedIcon == null) {
        break missingId;
      }

      id = R.id.ll_attachment_button;
      ImageView llAttachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (llAttachmentButton == null) {
        break missingId;
      }

      id = R.id.ll_back_container;
      LinearLayout llBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBackContainer == null) {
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

      id = R.id.ll_header_container;
      LinearLayout llHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (llHeaderContainer == null) {
        break missingId;
      }

      id = R.id.ll_header_seperator;
      LinearLayout llHeaderSeperator = ViewBindings.findChildViewById(rootView, id);
      if (llHeaderSeperator == null) {
        break missingId;
      }

      id = R.id.rc_chat_messages_list;
      RecyclerView rcChatMessagesList = ViewBindings.findChildViewById(rootView, id);
      if (rcChatMessagesList == null) {
        break missingId;
      }

      id = R.id.record_button;
      RecordButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.rl_channel_icon_container;
      RelativeLayout rlChannelIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlChannelIconContainer == null) {
        break missingId;
      }

      id = R.id.tv_chat_name;
      TextView tvChatName = ViewBindings.findChildViewById(rootView, id);
      if (tvChatName == null) {
        break missingId;
      }

      id = R.id.tv_info_text;
      TextView tvInfoText = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoText == null) {
        break missingId;
      }

      id = R.id.tv_unread_message_count;
      TextView tvUnreadMessageCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadMessageCount == null) {
        break missingId;
      }

      id = R.id.v_chat_bottom_view;
      ConstraintLayout vChatBottomView = ViewBindings.findChildViewById(rootView, id);
      if (vChatBottomView == null) {
        break missingId;
      }

      id = R.id.v_voice_recorder_view;
      RecordView vVoiceRecorderView = ViewBindings.findChildViewById(rootView, id);
      if (vVoiceRecorderView == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned non-null.
      return new NovachatChatDetailFragmentBinding((LinearLayout) rootView, btSendButton,
          etUserInput, fabGoDown, ivChannelIcon, ivMutedIcon, llAttachmentButton, llBackContainer,
          llButtonContainer, llDetailHeader, llHeaderContainer, llHeaderSeperator, rcChatMessagesList,
          recordButton, rlChannelIconContainer, tvChatName, tvInfoText, tvUnreadMessageCount,
          vChatBottomView, vVoiceRecorderView);
    }
    // getResourceName gives the full name in package:type/entry form, so the example above would
    // be reported as package:id/et_user_input.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces the return, so callers never get a binding with some views absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
