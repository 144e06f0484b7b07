/*
 * Gives typed access to a list screen layout rooted in a ConstraintLayout: two buttons, a
 * RecyclerView, a LinearLayout and a Compose host, all of them required. inflate builds the tree
 * and calls bind, which looks up the five views by id in order and throws, naming the first one
 * missing. The root cast comes last, when the binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class RecyclerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addButton;

  /**
   * Typed as the Material FloatingActionButton, so the view with this id must be that class or a
   * subclass, or the assignment fails with ClassCastException.
   */
  @NonNull
  public final FloatingActionButton floatingAction;

  @NonNull
  public final RecyclerView listRecycler;

  @NonNull
  public final LinearLayout panelLayout;

  /**
   * A ComposeView, so its content is set from Compose code rather than declared as child views.
   */
  @NonNull
  public final ComposeView searchPanel;

  private RecyclerListBinding(@NonNull ConstraintLayout rootView, @NonNull Button addButton,
                              @NonNull FloatingActionButton floatingAction,
                              @NonNull RecyclerView listRecycler,
                              @NonNull LinearLayout panelLayout,
                              @NonNull ComposeView searchPanel) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.floatingAction = floatingAction;
    this.listRecycler = listRecycler;
    this.panelLayout = panelLayout;
    this.searchPanel = searchPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root rather than parent, which bind requires.
    View root = inflater.inflate(2131493110, parent, false);
    if (attachToParent) {
      // addView assumes parent is non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out with id set to that lookup's id, and finding all five views leads
    // to the return inside.
    missingId: {
      id = 2131296464;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = 2131296717;
      FloatingActionButton floatingAction = ViewBindings.findChildViewById(rootView, id);
      if (floatingAction == null) {
        break missingId;
      }

      id = 2131297152;
      RecyclerView listRecycler = ViewBindings.findChildViewById(rootView, id);
      if (listRecycler == null) {
        break missingId;
      }

      id = 2131297204;
      LinearLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = 2131297571;
      ComposeView searchPanel = ViewBindings.findChildViewById(rootView, id);
      if (searchPanel == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found.
      return new RecyclerListBinding((ConstraintLayout) rootView, addButton, floatingAction,
          listRecycler, panelLayout, searchPanel);
    }
    // id is the last one assigned before the break, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
