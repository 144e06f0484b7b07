/*
 * Binds the novachat_chat_detail_acked_person_item layout, whose root is a ConstraintLayout, to an
 * icon ImageView and a name TextView. A binding comes either from inflate, which inflates the
 * layout and calls bind, or from calling bind on an existing root. bind finds the icon first and
 * the name second and throws naming whichever is missing, so a returned binding always holds both
 * views.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

@SuppressWarnings("all")
public final class NovachatChatDetailAckedPersonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView novachatChatDetailAckedPersonIcon;

  @NonNull
  public final TextView novachatChatDetailAckedPersonNameText;

  private NovachatChatDetailAckedPersonItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView novachatChatDetailAckedPersonIcon,
      @NonNull TextView novachatChatDetailAckedPersonNameText) {
    this.rootView = rootView;
    this.novachatChatDetailAckedPersonIcon = novachatChatDetailAckedPersonIcon;
    this.novachatChatDetailAckedPersonNameText = novachatChatDetailAckedPersonNameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatDetailAckedPersonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatDetailAckedPersonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater here. When attachToParent is true the root is added
    // with addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.novachat_chat_detail_acked_person_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatDetailAckedPersonItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id variable tracks the current lookup so the code after the block can report which one
    // broke out. For example, with the icon present and the name text missing, id ends on the name
    // text's id.
    missingId: {
      id = R.id.novachat_chat_detail_acked_person_icon;
      ImageView novachatChatDetailAckedPersonIcon = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatDetailAckedPersonIcon == null) {
        break missingId;
      }

      id = R.id.novachat_chat_detail_acked_person_name_text;
      TextView novachatChatDetailAckedPersonNameText = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatDetailAckedPersonNameText == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a ConstraintLayout.
      return new NovachatChatDetailAckedPersonItemBinding((ConstraintLayout) rootView,
          novachatChatDetailAckedPersonIcon, novachatChatDetailAckedPersonNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
