package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.compose.ui.platform.ComposeView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * The chat information screen: header, PTT status, mute and alert sections, leave button, PTT button and the member list.
 */
public final class ChatInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView chatHeader;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout detailsSection;

  @NonNull
  public final LinearLayout muteSection;

  @NonNull
  public final Switch muteSwitch;

  @NonNull
  public final TextView mutedUntilText;

  @NonNull
  public final LinearLayout alertSection;

  @NonNull
  public final Button goToAlertButton;

  @NonNull
  public final Button leaveChatButton;

  @NonNull
  public final TextView pttHint;

  @NonNull
  public final LinearLayout pttContainer;

  @NonNull
  public final ImageButton pttButton;

  @NonNull
  public final TextView membersTitle;

  @NonNull
  public final RecyclerView memberList;

  private ChatInformationBinding(@NonNull LinearLayout rootView, @NonNull ComposeView chatHeader, @NonNull LinearLayout statusContainer, @NonNull TextView statusText, @NonNull LinearLayout detailsSection, @NonNull LinearLayout muteSection, @NonNull Switch muteSwitch, @NonNull TextView mutedUntilText, @NonNull LinearLayout alertSection, @NonNull Button goToAlertButton, @NonNull Button leaveChatButton, @NonNull TextView pttHint, @NonNull LinearLayout pttContainer, @NonNull ImageButton pttButton, @NonNull TextView membersTitle, @NonNull RecyclerView memberList) {
    this.rootView = rootView;
    this.chatHeader = chatHeader;
    this.statusContainer = statusContainer;
    this.statusText = statusText;
    this.detailsSection = detailsSection;
    this.muteSection = muteSection;
    this.muteSwitch = muteSwitch;
    this.mutedUntilText = mutedUntilText;
    this.alertSection = alertSection;
    this.goToAlertButton = goToAlertButton;
    this.leaveChatButton = leaveChatButton;
    this.pttHint = pttHint;
    this.pttContainer = pttContainer;
    this.pttButton = pttButton;
    this.membersTitle = membersTitle;
    this.memberList = memberList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_information_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatInformationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_header;
      ComposeView chatHeader = ViewBindings.findChildViewById(rootView, id);
      if (chatHeader == null) {
        break missingId;
      }
      id = R.id.status_container;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }
      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }
      id = R.id.details_section;
      LinearLayout detailsSection = ViewBindings.findChildViewById(rootView, id);
      if (detailsSection == null) {
        break missingId;
      }
      id = R.id.mute_section;
      LinearLayout muteSection = ViewBindings.findChildViewById(rootView, id);
      if (muteSection == null) {
        break missingId;
      }
      id = R.id.mute_switch;
      Switch muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }
      id = R.id.muted_until_text;
      TextView mutedUntilText = ViewBindings.findChildViewById(rootView, id);
      if (mutedUntilText == null) {
        break missingId;
      }
      id = R.id.alert_section;
      LinearLayout alertSection = ViewBindings.findChildViewById(rootView, id);
      if (alertSection == null) {
        break missingId;
      }
      id = R.id.go_to_alert_button;
      Button goToAlertButton = ViewBindings.findChildViewById(rootView, id);
      if (goToAlertButton == null) {
        break missingId;
      }
      id = R.id.leave_chat_button;
      Button leaveChatButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveChatButton == null) {
        break missingId;
      }
      id = R.id.ptt_hint;
      TextView pttHint = ViewBindings.findChildViewById(rootView, id);
      if (pttHint == null) {
        break missingId;
      }
      id = R.id.ptt_container;
      LinearLayout pttContainer = ViewBindings.findChildViewById(rootView, id);
      if (pttContainer == null) {
        break missingId;
      }
      id = R.id.ptt_button;
      ImageButton pttButton = ViewBindings.findChildViewById(rootView, id);
      if (pttButton == null) {
        break missingId;
      }
      id = R.id.members_title;
      TextView membersTitle = ViewBindings.findChildViewById(rootView, id);
      if (membersTitle == null) {
        break missingId;
      }
      id = R.id.member_list;
      RecyclerView memberList = ViewBindings.findChildViewById(rootView, id);
      if (memberList == null) {
        break missingId;
      }
      return new ChatInformationBinding((LinearLayout) rootView, chatHeader, statusContainer, statusText, detailsSection, muteSection, muteSwitch, mutedUntilText, alertSection, goToAlertButton, leaveChatButton, pttHint, pttContainer, pttButton, membersTitle, memberList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
