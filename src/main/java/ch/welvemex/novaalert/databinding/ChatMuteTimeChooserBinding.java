/*
 * Binds the chat_mute_time_chooser layout: a RelativeLayout root holding one required RadioGroup.
 * Both inflate methods end in bind. bind throws with the group's resource name if the group is
 * absent, and otherwise returns an instance with both fields set.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ChatMuteTimeChooserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioGroup chatMuteTimeChooserRadioGroup;

  private ChatMuteTimeChooserBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioGroup chatMuteTimeChooserRadioGroup) {
    this.rootView = rootView;
    this.chatMuteTimeChooserRadioGroup = chatMuteTimeChooserRadioGroup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMuteTimeChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMuteTimeChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; when attachToParent is true the view is added
    // afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.chat_mute_time_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMuteTimeChooserBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // With a single lookup, a break here always reports chat_mute_time_chooser_radio_group.
    missingId: {
      id = R.id.chat_mute_time_chooser_radio_group;
      RadioGroup chatMuteTimeChooserRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (chatMuteTimeChooserRadioGroup == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root passes the lookup and then fails at this
      // cast.
      return new ChatMuteTimeChooserBinding((RelativeLayout) rootView,
          chatMuteTimeChooserRadioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
