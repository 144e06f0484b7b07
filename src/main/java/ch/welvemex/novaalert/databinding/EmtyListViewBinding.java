/*
 * Binds the emty_list_view layout, whose LinearLayout root is also exposed as emptyList, plus an
 * image view and a text view inside it. bind takes the root as emptyList without any check. It
 * then requires empty_list_image and empty_list_text beneath it, throwing NullPointerException
 * with the first absent ID's name.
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

public final class EmtyListViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyList;

  @NonNull
  public final ImageView emptyListImage;

  @NonNull
  public final TextView emptyListText;

  private EmtyListViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout emptyList,
      @NonNull ImageView emptyListImage, @NonNull TextView emptyListText) {
    this.rootView = rootView;
    this.emptyList = emptyList;
    this.emptyListImage = emptyListImage;
    this.emptyListText = emptyListText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmtyListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmtyListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root that bind casts; attaching by hand requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.emty_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmtyListViewBinding bind(@NonNull View rootView) {
    // The root view itself is the empty_list layout.
    LinearLayout emptyList = (LinearLayout) rootView;

    // The cast above runs before any lookup, so a root of another type fails with
    // ClassCastException rather than a missing-ID error. id records the lookup in progress for the
    // error message.
    int id;
    missingId: {
      id = R.id.empty_list_image;
      ImageView emptyListImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyListImage == null) {
        break missingId;
      }

      id = R.id.empty_list_text;
      TextView emptyListText = ViewBindings.findChildViewById(rootView, id);
      if (emptyListText == null) {
        break missingId;
      }

      // rootView and emptyList are the same object, so getRoot and emptyList return one view.
      return new EmtyListViewBinding((LinearLayout) rootView, emptyList, emptyListImage,
          emptyListText);
    }
    // The message ends with the package:type/entry name of whichever of the two IDs was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
