/*
 * Wraps one row of the makro_group_list_item layout, an image and a text view under a LinearLayout
 * root. Callers either inflate the layout, which always ends in bind, or call bind on a view they
 * already hold. bind checks the image first and then the text. It throws NullPointerException
 * naming the first one that is absent.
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

public final class MakroGroupListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView makroGroupListImage;

  @NonNull
  public final TextView makroGroupListText;

  private MakroGroupListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView makroGroupListImage, @NonNull TextView makroGroupListText) {
    this.rootView = rootView;
    this.makroGroupListImage = makroGroupListImage;
    this.makroGroupListText = makroGroupListText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MakroGroupListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no parent layout parameters and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MakroGroupListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.makro_group_list_item, parent, false);
    // The parent must be non-null when this flag is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MakroGroupListItemBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and goes to the throw with id still holding the failed resource.
    // For example, if makro_group_list_text is missing, id is R.id.makro_group_list_text when the
    // message is built.
    missingId: {
      id = R.id.makro_group_list_image;
      ImageView makroGroupListImage = ViewBindings.findChildViewById(rootView, id);
      if (makroGroupListImage == null) {
        break missingId;
      }

      id = R.id.makro_group_list_text;
      TextView makroGroupListText = ViewBindings.findChildViewById(rootView, id);
      if (makroGroupListText == null) {
        break missingId;
      }

      return new MakroGroupListItemBinding((LinearLayout) rootView, makroGroupListImage,
          makroGroupListText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
