/*
 * Gives typed access to one screen rooted in a CoordinatorLayout, mixing platform widgets, Compose
 * hosts, a RecyclerView, app-bar and bottom-sheet views, and recording and slide controls from
 * third-party libraries. inflate builds the tree from one layout resource and passes the root to
 * bind. bind looks up thirty-seven children in ascending ID order and breaks to a shared error
 * path at the first missing one. The root fills both rootView and coordinator, so a returned
 * instance spreads thirty-eight views over thirty-nine non-null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordLockView;
import com.devlomi.record_view.RecordView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.ncorti.slidetoact.SlideToActView;

/**
 * Binds the root and thirty-eight required children of one screen. If any ID is missing from the
 * layout, bind throws, so removing or renaming a view there breaks every caller of bind.
 */
public final class ChatScreenBinding implements ViewBinding {
  /**
   * Returned by getRoot, which declares CoordinatorLayout so callers get that type without casting
   * the View that ViewBinding.getRoot promises.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout buttonContainer;

  /**
   * Like recordLock and recordPanel, this type comes from a third-party recording library, so bind
   * needs that library's classes at run time.
   */
  @NonNull
  public final RecordButton recordButton;

  @NonNull
  public final ImageButton attachButton;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final ConstraintLayout emptyStateLayout;

  @NonNull
  public final ComposeView composeBody;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Distinct from headerCompose despite the near-identical name; each is found by its own ID in
   * bind, so check those lookups before changing either.
   */
  @NonNull
  public final ComposeView composeHeader;

  @NonNull
  public final ComposeView headerCompose;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView statusText;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a lookup, so code may use
   * either field.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RecordView recordPanel;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Found by the same ID that BottomSheetPagerBinding uses for its drag handle; lookups are scoped
   * to each binding's root, so the shared ID is not a conflict.
   */
  @NonNull
  public final BottomSheetDragHandleView dragHandle;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final RecordLockView recordLock;

  @NonNull
  public final ComposeView composeFooter;

  @NonNull
  public final ConstraintLayout recordLayout;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final Button primaryButton;

  /**
   * Typed as plain View, so whatever widget carries this ID passes the lookup, and callers get
   * only View methods without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Carries the ID that ActionItemBinding binds as a LinearLayout, here as a ConstraintLayout;
   * each layout decides the widget type behind the ID, and a mismatch with the type declared here
   * throws ClassCastException in bind.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final ConstraintLayout inputLayout;

  @NonNull
  public final SlideToActView slideToAct;

  @NonNull
  public final ConstraintLayout sheetLayout;

  @NonNull
  public final ImageView iconImage;

  /**
   * Parameters follow the field declaration order, not the lookup order in bind, so the long call
   * at the end of bind is where each found view is matched to its field.
   */
  private ChatScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout buttonContainer, @NonNull RecordButton recordButton,
      @NonNull ImageButton attachButton, @NonNull ConstraintLayout overlayLayout,
      @NonNull ConstraintLayout emptyStateLayout, @NonNull ComposeView composeBody,
      @NonNull ConstraintLayout loadingLayout, @NonNull ProgressBar progressBar,
      @NonNull AppBarLayout appBarLayout, @NonNull ComposeView composeHeader,
      @NonNull ComposeView headerCompose,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull Toolbar toolbar,
      @NonNull TextView statusText, @NonNull CoordinatorLayout coordinator,
      @NonNull ImageButton sendButton, @NonNull Button secondaryButton,
      @NonNull TextView hintText, @NonNull RecordView recordPanel,
      @NonNull NestedScrollView scrollView, @NonNull BottomSheetDragHandleView dragHandle,
      @NonNull TextView titleText, @NonNull LinearLayout bottomBar,
      @NonNull RecordLockView recordLock, @NonNull ComposeView composeFooter,
      @NonNull ConstraintLayout recordLayout, @NonNull RecyclerView messagesList,
      @NonNull Button primaryButton, @NonNull View divider, @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout footerLayout,
      @NonNull ImageButton backButton, @NonNull LinearLayout controlsLayout,
      @NonNull ConstraintLayout inputLayout, @NonNull SlideToActView slideToAct,
      @NonNull ConstraintLayout sheetLayout, @NonNull ImageView iconImage) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.recordButton = recordButton;
    this.attachButton = attachButton;
    this.overlayLayout = overlayLayout;
    this.emptyStateLayout = emptyStateLayout;
    this.composeBody = composeBody;
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.appBarLayout = appBarLayout;
    this.composeHeader = composeHeader;
    this.headerCompose = headerCompose;
    this.collapsingToolbar = collapsingToolbar;
    this.toolbar = toolbar;
    this.statusText = statusText;
    this.coordinator = coordinator;
    this.sendButton = sendButton;
    this.secondaryButton = secondaryButton;
    this.hintText = hintText;
    this.recordPanel = recordPanel;
    this.scrollView = scrollView;
    this.dragHandle = dragHandle;
    this.titleText = titleText;
    this.bottomBar = bottomBar;
    this.recordLock = recordLock;
    this.composeFooter = composeFooter;
    this.recordLayout = recordLayout;
    this.messagesList = messagesList;
    this.primaryButton = primaryButton;
    this.divider = divider;
    this.frameContainer = frameContainer;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.backButton = backButton;
    this.controlsLayout = controlsLayout;
    this.inputLayout = inputLayout;
    this.slideToAct = slideToAct;
    this.sheetLayout = sheetLayout;
    this.iconImage = iconImage;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not the parent, because attach is false; a non-null parent still
    // gives the root matching layout params, and the next lines attach it when asked.
    View root = inflater.inflate(2131493133, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root view, including one inflated elsewhere; it throws NullPointerException for
   * the first absent child, and ClassCastException if the root is not a CoordinatorLayout or a
   * child has an unexpected type.
   */
  @NonNull
  public static ChatScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // id is reassigned before each lookup, so a break leaves it on the first absent child; if
    // recordLock is missing, twenty-four children have already been found and recordButton onward
    // are never searched.
    missingId: {
      // Lookups run in ascending ID order rather than field order, which decides which missing
      // view is reported when several are absent.
      id = 2131296369;
      ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = 2131296413;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = 2131296420;
      ComposeView composeHeader = ViewBindings.findChildViewById(rootView, id);
      if (composeHeader == null) {
        break missingId;
      }

      id = 2131296463;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131296474;
      ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = 2131296475;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131296476;
      ConstraintLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = 2131296499;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131296538;
      ConstraintLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = 2131296546;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = 2131296676;
      BottomSheetDragHandleView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = 2131296756;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131296757;
      ConstraintLayout sheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayout == null) {
        break missingId;
      }

      id = 2131296758;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131296759;
      // With View as the target type, any widget satisfies this lookup; elsewhere the result is
      // cast to the declared type on assignment, so a different widget at one of those IDs throws
      // ClassCastException rather than the missing-view error.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131296760;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131296785;
      ImageButton attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = 2131296786;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131296788;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = 2131296876;
      ConstraintLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = 2131296884;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = 2131296886;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296944;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297103;
      ConstraintLayout recordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = 2131297154;
      RecordLockView recordLock = ViewBindings.findChildViewById(rootView, id);
      if (recordLock == null) {
        break missingId;
      }

      id = 2131297155;
      RecordButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = 2131297214;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      // No lookup is needed because the root itself fills this field; the cast sits after
      // twenty-seven lookups, so with a root of another type a missing earlier child is still
      // reported by name, while otherwise ClassCastException arises here.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = 2131297238;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131297305;
      SlideToActView slideToAct = ViewBindings.findChildViewById(rootView, id);
      if (slideToAct == null) {
        break missingId;
      }

      // bottomBar reuses the ID that BottomSheetPagerBinding binds as tabsLayout; since
      // findChildViewById searches only below this root, the bindings stay independent.
      id = 2131297307;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = 2131297312;
      // headerCompose is looked up here, far from composeHeader at the third lookup; mixing up
      // their IDs would compile and swap the two Compose hosts.
      ComposeView headerCompose = ViewBindings.findChildViewById(rootView, id);
      if (headerCompose == null) {
        break missingId;
      }

      id = 2131297363;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131297389;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131297403;
      ComposeView composeBody = ViewBindings.findChildViewById(rootView, id);
      if (composeBody == null) {
        break missingId;
      }

      id = 2131297405;
      ComposeView composeFooter = ViewBindings.findChildViewById(rootView, id);
      if (composeFooter == null) {
        break missingId;
      }

      id = 2131297406;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all thirty-seven children were
      // found.
      id = 2131297599;
      RecordView recordPanel = ViewBindings.findChildViewById(rootView, id);
      if (recordPanel == null) {
        break missingId;
      }

      // Arguments are positional, and many share a type: nine ConstraintLayouts, four
      // ComposeViews, three ImageButtons, three TextViews, two Buttons and two LinearLayouts.
      // Swapping two of the same type compiles and silently binds fields to the wrong views.
      return new ChatScreenBinding((CoordinatorLayout) rootView, buttonContainer, recordButton,
          attachButton, overlayLayout, emptyStateLayout, composeBody, loadingLayout, progressBar,
          appBarLayout, composeHeader, headerCompose, collapsingToolbar, toolbar, statusText, coordinator,
          sendButton, secondaryButton, hintText, recordPanel, scrollView, dragHandle, titleText,
          bottomBar, recordLock, composeFooter, recordLayout, messagesList, primaryButton, divider,
          frameContainer, contentLayout, footerLayout, backButton, controlsLayout, inputLayout,
          slideToAct, sheetLayout, iconImage);
    }
    // Reached only through a break, so id always names a child that was searched for and not
    // found, never one that was skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
