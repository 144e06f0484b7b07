/*
 * Binds the error_wizard_activity layout, whose ConstraintLayout root is also exposed as
 * clErrorWizard. The root holds abort and continue buttons, a ViewPager2 container, two linear
 * layouts and four text views. The inflate overloads create the layout and hand its root to bind.
 * bind resolves nine children by ID and only then calls the private constructor, so all public
 * fields are set and non-null. A missing child makes bind throw NullPointerException naming the
 * first absent ID in lookup order.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import ch.welvemex.novaalert.R;

public final class ErrorWizardActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btAbort;

  @NonNull
  public final Button btContinue;

  /**
   * Refers to the same object as rootView; bind sets it from a cast of the root instead of a
   * lookup.
   */
  @NonNull
  public final ConstraintLayout clErrorWizard;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final ViewPager2 onBoardingContainer;

  @NonNull
  public final LinearLayout testStepView;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView tvProgress1;

  @NonNull
  public final TextView tvProgress2;

  @NonNull
  public final TextView tvProgress3;

  private ErrorWizardActivityBinding(@NonNull ConstraintLayout rootView, @NonNull Button btAbort,
      @NonNull Button btContinue, @NonNull ConstraintLayout clErrorWizard,
      @NonNull LinearLayout linearLayout5, @NonNull ViewPager2 onBoardingContainer,
      @NonNull LinearLayout testStepView, @NonNull TextView textView12,
      @NonNull TextView tvProgress1, @NonNull TextView tvProgress2, @NonNull TextView tvProgress3) {
    this.rootView = rootView;
    this.btAbort = btAbort;
    this.btContinue = btContinue;
    this.clErrorWizard = clErrorWizard;
    this.linearLayout5 = linearLayout5;
    this.onBoardingContainer = onBoardingContainer;
    this.testStepView = testStepView;
    this.textView12 = textView12;
    this.tvProgress1 = tvProgress1;
    this.tvProgress2 = tvProgress2;
    this.tvProgress3 = tvProgress3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorWizardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorWizardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root for bind; the parent, if any, only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.error_wizard_activity, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorWizardActivityBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named.
    int id;
    missingId: {
      id = R.id.bt_abort;
      Button btAbort = ViewBindings.findChildViewById(rootView, id);
      if (btAbort == null) {
        break missingId;
      }

      id = R.id.bt_continue;
      Button btContinue = ViewBindings.findChildViewById(rootView, id);
      if (btContinue == null) {
        break missingId;
      }

      // The root itself serves as clErrorWizard, so it gets no lookup or null check. This cast
      // throws ClassCastException if the root is not a ConstraintLayout, after the two button
      // lookups have already run.
      ConstraintLayout clErrorWizard = (ConstraintLayout) rootView;

      id = R.id.linearLayout5;
      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.on_boarding_container;
      ViewPager2 onBoardingContainer = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingContainer == null) {
        break missingId;
      }

      id = R.id.test_step_view;
      LinearLayout testStepView = ViewBindings.findChildViewById(rootView, id);
      if (testStepView == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.tv_progress_1;
      TextView tvProgress1 = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress1 == null) {
        break missingId;
      }

      id = R.id.tv_progress_2;
      TextView tvProgress2 = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress2 == null) {
        break missingId;
      }

      // Example: if the layout had tv_progress_1 and tv_progress_2 but not tv_progress_3, every
      // earlier lookup succeeds and this one breaks out with id set to tv_progress_3.
      id = R.id.tv_progress_3;
      TextView tvProgress3 = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress3 == null) {
        break missingId;
      }

      // The root is passed twice, once as the binding root and once as clErrorWizard.
      return new ErrorWizardActivityBinding((ConstraintLayout) rootView, btAbort, btContinue,
          clErrorWizard, linearLayout5, onBoardingContainer, testStepView, textView12, tvProgress1,
          tvProgress2, tvProgress3);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
