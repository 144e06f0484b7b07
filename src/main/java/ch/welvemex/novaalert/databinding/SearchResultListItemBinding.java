/*
 * Binds the search_result_list_item layout, exposing three views under a ConstraintLayout root. It
 * uses the same ibt_image, iv_image and tv_name ids as the added-item binding, but has no
 * tv_medium. inflate creates the tree and delegates to bind, which resolves the ids in that order
 * and throws a NullPointerException naming the first one that is absent.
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

public final class SearchResultListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibtImage;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvName;

  private SearchResultListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibtImage, @NonNull ImageView ivImage, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ibtImage = ibtImage;
    this.ivImage = ivImage;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_result_list_item, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultListItemBinding bind(@NonNull View rootView) {
    int id;
    // Break target: after a failed lookup, control skips the constructor and id still holds the id
    // that failed. For example, it holds R.id.iv_image when the image view is missing.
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other type fails the cast with a ClassCastException.
      return new SearchResultListItemBinding((ConstraintLayout) rootView, ibtImage, ivImage,
          tvName);
    }
    // Turns the failing id into its resource name, so the exception message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
