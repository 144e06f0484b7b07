/*
 * Wraps an inflated chat bottom-sheet layout so callers get typed references to its fourteen
 * required child views plus the CoordinatorLayout root. Callers either call inflate, which
 * inflates the layout, optionally adds it to a parent and hands it to bind, or call bind directly
 * on a view they already have. bind looks up every child by resource id in a fixed order and
 * builds the instance only if all are present. The fields are final and set once in the private
 * constructor, so a binding never changes which views it points to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomSheetChatBinding implements ViewBinding {
  /**
   * The same object bind received as rootView, cast to CoordinatorLayout; getRoot hands back
   * exactly this reference rather than a child.
   */
  private final CoordinatorLayout rootLayout;

  public final ComposeView composeTop;

  public final ImageButton attachButton;

  public final ComposeView composeBottom;

  public final BottomSheetDragHandleView dragHandle;

  public final EditText messageInput;

  public final FloatingActionButton sendButton;

  public final ImageView previewImage;

  public final LinearLayout recordContainer;

  public final RecyclerView messageList;

  public final RecordButton recordButton;

  public final LinearLayout inputContainer;

  public final TextView statusText;

  public final ConstraintLayout contentLayout;

  public final RecordView recordView;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null; the
   * constructor itself stores the references without checking them.
   */
  private BottomSheetChatBinding(CoordinatorLayout rootLayout,
      ComposeView composeTop, ImageButton attachButton,
      ComposeView composeBottom, BottomSheetDragHandleView dragHandle,
      EditText messageInput, FloatingActionButton sendButton,
      ImageView previewImage, LinearLayout recordContainer,
      RecyclerView messageList, RecordButton recordButton,
      LinearLayout inputContainer, TextView statusText,
      ConstraintLayout contentLayout, RecordView recordView) {
    this.rootLayout = rootLayout;
    this.composeTop = composeTop;
    this.attachButton = attachButton;
    this.composeBottom = composeBottom;
    this.dragHandle = dragHandle;
    this.messageInput = messageInput;
    this.sendButton = sendButton;
    this.previewImage = previewImage;
    this.recordContainer = recordContainer;
    this.messageList = messageList;
    this.recordButton = recordButton;
    this.inputContainer = inputContainer;
    this.statusText = statusText;
    this.contentLayout = contentLayout;
    this.recordView = recordView;
  }

  /**
   *  Returns the root view of this binding.
   */
  @Override
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  /**
   *  Inflates a new instance of this binding's layout.
   *
   *  @param layoutInflater The LayoutInflater used to inflate the view.
   *  @param parent The view hierarchy that this layout's params should be
   *        attached to.
   *  @param attachToParent Whether the inflated hierarchy should be attached to
   *        `parent`. If false, `parent` is only used to create
   *        the correct subclass of LayoutParams for the root view in the XML.
   */
  public static BottomSheetChatBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attach, so parent only supplies LayoutParams for the root.
    // Attaching is then done by hand, which means attachToParent true with a null parent fails
    // with a NullPointerException from addView.
    View root = layoutInflater.inflate(2131493060, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required child is missing, the root is already in parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   *  Binds the child views of `rootView`.
   *
   *  @param rootView The view hierarchy to bind. Its root view will be returned.
   */
  public static BottomSheetChatBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // The labeled block turns every failed lookup into a jump to the error path after the block.
    // id always holds the last id tried, so the message names the first missing view in lookup
    // order: if messageInput and sendButton were both absent, the message would name
    // messageInput's resource, because it is checked first.
    missingId: {
      id = 2131296420;
      // findChildViewById searches beneath rootView, so a view matching the id anywhere in that
      // hierarchy satisfies the lookup, not only a direct child.
      ComposeView composeTop = ViewBindings.findChildViewById(rootView, id);
      if (composeTop == null) {
        break missingId;
      }

      id = 2131296487;
      ImageButton attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = 2131296527;
      ComposeView composeBottom = ViewBindings.findChildViewById(rootView, id);
      if (composeBottom == null) {
        break missingId;
      }

      id = 2131296676;
      BottomSheetDragHandleView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = 2131296712;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = 2131296719;
      FloatingActionButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = 2131296883;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131296886;
      LinearLayout recordContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordContainer == null) {
        break missingId;
      }

      id = 2131297146;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = 2131297153;
      RecordButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = 2131297307;
      LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = 2131297542;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131297569;
      // This ConstraintLayout is a separate descendant found by id, not the root, so it can differ
      // from getRoot.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131297583;
      RecordView recordView = ViewBindings.findChildViewById(rootView, id);
      if (recordView == null) {
        break missingId;
      }

      // The cast runs only after every child lookup has succeeded, so a root that is not a
      // CoordinatorLayout surfaces as a ClassCastException instead of the missing-view message.
      return new BottomSheetChatBinding((CoordinatorLayout) rootView, composeTop, attachButton,
          composeBottom, dragHandle, messageInput, sendButton, previewImage, recordContainer,
          messageList, recordButton, inputContainer, statusText, contentLayout, recordView);
    }
    // The failing id is turned into its resource name for the message; an id with no resource
    // entry would make getResourceName throw before the NullPointerException is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
