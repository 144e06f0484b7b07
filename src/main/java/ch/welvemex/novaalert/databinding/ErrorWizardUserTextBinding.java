/*
 * Gives typed access to the error_wizard_user_text layout's EditText and two TextViews, built from
 * a ConstraintLayout root. The inflate overloads inflate the layout and delegate to bind. bind
 * finds the three required children in order and throws a NullPointerException naming the first
 * missing one, so a returned binding never holds a null field.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ErrorWizardUserTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Non-null after construction, like the other view fields, because bind only calls the
   * constructor once every lookup has succeeded.
   */
  @NonNull
  public final EditText etAdditionalText;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView tvCategory;

  private ErrorWizardUserTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etAdditionalText, @NonNull TextView textView15,
      @NonNull TextView tvCategory) {
    this.rootView = rootView;
    this.etAdditionalText = etAdditionalText;
    this.textView15 = textView15;
    this.tvCategory = tvCategory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorWizardUserTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorWizardUserTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned View is the layout root, which bind
    // requires. Attaching happens separately through addView, and only with a non-null parent.
    View root = inflater.inflate(R.layout.error_wizard_user_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorWizardUserTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Same early-exit scheme: id tracks the current lookup. For example, if tv_category is
    // missing, the first two lookups succeed and the message names tv_category.
    missingId: {
      id = R.id.et_additional_text;
      EditText etAdditionalText = ViewBindings.findChildViewById(rootView, id);
      if (etAdditionalText == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ErrorWizardUserTextBinding((ConstraintLayout) rootView, etAdditionalText,
          textView15, tvCategory);
    }
    // Converts the last assigned ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
