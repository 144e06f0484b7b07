/*
 * Binds the resource_test_fragment layout, whose ScrollView root holds one LinearLayout for
 * sounds. inflate loads the layout against the optional parent and hands it to bind. bind must
 * find that container by id and otherwise throws with its resource name; getRoot then returns the
 * ScrollView.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ResourceTestFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout resourceTestSoundsContainer;

  /**
   * Private, so a binding exists only after bind has found the container.
   */
  private ResourceTestFragmentBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout resourceTestSoundsContainer) {
    this.rootView = rootView;
    this.resourceTestSoundsContainer = resourceTestSoundsContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ResourceTestFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResourceTestFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.resource_test_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResourceTestFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With a single lookup, id can only be resource_test_sounds_container when the block is left.
    missingId: {
      id = R.id.resource_test_sounds_container;
      LinearLayout resourceTestSoundsContainer = ViewBindings.findChildViewById(rootView, id);
      if (resourceTestSoundsContainer == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other type throws ClassCastException here, after the
      // container was already found.
      return new ResourceTestFragmentBinding((ScrollView) rootView, resourceTestSoundsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
