/*
 * Binds the error_wizard_additional_info layout: a ConstraintLayout root with a floating action
 * button, a screenshot image view and four text views. The inflate overloads build the layout,
 * optionally append it to a parent and pass its root to bind. bind resolves the six children in a
 * fixed order and constructs the binding only when all are present, so the public fields are
 * non-null. The first absent ID stops the lookups and is reported by resource name in a
 * NullPointerException.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ErrorWizardAdditionalInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The FloatingActionButton class comes from the Material Components library, so the layout must
   * use that widget type under fab_add_screenshot.
   */
  @NonNull
  public final FloatingActionButton fabAddScreenshot;

  @NonNull
  public final ImageView imgAdditionalInfoScreenshot;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTime;

  private ErrorWizardAdditionalInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddScreenshot,
      @NonNull ImageView imgAdditionalInfoScreenshot, @NonNull TextView textView16,
      @NonNull TextView textView18, @NonNull TextView tvDate, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.fabAddScreenshot = fabAddScreenshot;
    this.imgAdditionalInfoScreenshot = imgAdditionalInfoScreenshot;
    this.textView16 = textView16;
    this.textView18 = textView18;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorWizardAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorWizardAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root rather than the parent, which is what bind casts
    // and searches.
    View root = inflater.inflate(R.layout.error_wizard_additional_info, parent, false);
    // Attaching is done here by hand and requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorWizardAdditionalInfoBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named.
    int id;
    // Lookups run fab_add_screenshot, img_additional_info_screenshot, textView16, textView18,
    // tv_date, tv_time. Example: with tv_date and tv_time both missing, four lookups succeed and
    // the fifth breaks out, so only tv_date is named.
    missingId: {
      id = R.id.fab_add_screenshot;
      FloatingActionButton fabAddScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (fabAddScreenshot == null) {
        break missingId;
      }

      id = R.id.img_additional_info_screenshot;
      ImageView imgAdditionalInfoScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (imgAdditionalInfoScreenshot == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type makes this cast throw
      // ClassCastException.
      return new ErrorWizardAdditionalInfoBinding((ConstraintLayout) rootView, fabAddScreenshot,
          imgAdditionalInfoScreenshot, textView16, textView18, tvDate, tvTime);
    }
    // The message is completed with the package:type/entry name of the first ID not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
