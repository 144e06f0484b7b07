/*
 * Binds the search_result_list_added_item layout: a ConstraintLayout root with an image button, an
 * image and two text views. inflate builds the tree and calls bind. bind finds the four children
 * in a fixed order and, at the first one missing, throws a NullPointerException whose message
 * carries that view's resource name. The fields are final, so the binding stays tied to the tree
 * passed to bind.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class SearchResultListAddedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibtImage;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvMedium;

  @NonNull
  public final TextView tvName;

  private SearchResultListAddedItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibtImage, @NonNull ImageView ivImage, @NonNull TextView tvMedium,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ibtImage = ibtImage;
    this.ivImage = ivImage;
    this.tvMedium = tvMedium;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultListAddedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached, with no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultListAddedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through inflate's own flag would return the parent instead of the layout root. The
    // view is therefore added by hand below, so bind still gets the root.
    View root = inflater.inflate(R.layout.search_result_list_added_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultListAddedItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so leaving the block records which view was not found, in the
    // order ibt_image, iv_image, tv_medium, tv_name.
    missingId: {
      id = R.id.ibt_image;
      ImageButton ibtImage = ViewBindings.findChildViewById(rootView, id);
      if (ibtImage == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_medium;
      TextView tvMedium = ViewBindings.findChildViewById(rootView, id);
      if (tvMedium == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a ConstraintLayout.
      return new SearchResultListAddedItemBinding((ConstraintLayout) rootView, ibtImage, ivImage,
          tvMedium, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
