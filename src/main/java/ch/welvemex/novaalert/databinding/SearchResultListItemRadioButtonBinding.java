/*
 * Binds the search_result_list_item_radio_button layout: a ConstraintLayout root containing a
 * radio group and a layout that holds save and cancel buttons. inflate builds the tree and passes
 * it to bind. bind looks up the four children in a fixed order (buttons layout, cancel, radio
 * group, save) and constructs the binding only once all are present. The first missing id aborts
 * binding with a NullPointerException carrying that id's resource name. The binding only holds
 * references and sets no listeners or radio entries itself.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class SearchResultListItemRadioButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found as a descendant by id, so it is a different view from the root.
   */
  @NonNull
  public final LinearLayout searchResultListItemButtonsLayout;

  @NonNull
  public final Button searchResultListItemCancelButton;

  @NonNull
  public final RadioGroup searchResultListItemRadioGroup;

  @NonNull
  public final Button searchResultListItemSaveButton;

  private SearchResultListItemRadioButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout searchResultListItemButtonsLayout,
      @NonNull Button searchResultListItemCancelButton,
      @NonNull RadioGroup searchResultListItemRadioGroup,
      @NonNull Button searchResultListItemSaveButton) {
    this.rootView = rootView;
    this.searchResultListItemButtonsLayout = searchResultListItemButtonsLayout;
    this.searchResultListItemCancelButton = searchResultListItemCancelButton;
    this.searchResultListItemRadioGroup = searchResultListItemRadioGroup;
    this.searchResultListItemSaveButton = searchResultListItemSaveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultListItemRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload for callers without a parent; the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultListItemRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can give the root matching layout params. Attachment
    // happens below, so bind receives the layout root and not parent.
    View root = inflater.inflate(R.layout.search_result_list_item_radio_button, parent, false);
    // Requires a non-null parent when true; a null parent here makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultListItemRadioButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves the failing id in id for the message
    // below.
    missingId: {
      id = R.id.search_result_list_item_buttons_layout;
      LinearLayout searchResultListItemButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchResultListItemButtonsLayout == null) {
        break missingId;
      }

      id = R.id.search_result_list_item_cancel_button;
      Button searchResultListItemCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (searchResultListItemCancelButton == null) {
        break missingId;
      }

      id = R.id.search_result_list_item_radio_group;
      RadioGroup searchResultListItemRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchResultListItemRadioGroup == null) {
        break missingId;
      }

      id = R.id.search_result_list_item_save_button;
      Button searchResultListItemSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (searchResultListItemSaveButton == null) {
        break missingId;
      }

      // A ClassCastException is thrown here if the layout root is not a ConstraintLayout.
      return new SearchResultListItemRadioButtonBinding((ConstraintLayout) rootView,
          searchResultListItemButtonsLayout, searchResultListItemCancelButton,
          searchResultListItemRadioGroup, searchResultListItemSaveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
