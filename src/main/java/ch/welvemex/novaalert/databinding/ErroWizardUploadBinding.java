/*
 * Holds the views of the erro_wizard_upload layout: a cancel button, a progress bar and two text
 * views under a ConstraintLayout root. inflate creates the layout, either detached or appended to
 * a given parent, and passes its root to bind. bind resolves the four children by ID in a fixed
 * order. The constructor runs only after every lookup succeeds; otherwise bind throws a
 * NullPointerException carrying the resource name of the first missing ID.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ErroWizardUploadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final ProgressBar pgUploadProgress;

  @NonNull
  public final TextView tvProgressStepInfo;

  @NonNull
  public final TextView tvProgressText;

  private ErroWizardUploadBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCancel,
      @NonNull ProgressBar pgUploadProgress, @NonNull TextView tvProgressStepInfo,
      @NonNull TextView tvProgressText) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.pgUploadProgress = pgUploadProgress;
    this.tvProgressStepInfo = tvProgressStepInfo;
    this.tvProgressText = tvProgressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErroWizardUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErroWizardUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root instead of the parent, which bind relies on; the
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.erro_wizard_upload, parent, false);
    // Attaching calls addView on the parent, so a true flag with a null parent is not allowed.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErroWizardUploadBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named.
    int id;
    // Lookups run bt_cancel, pg_upload_progress, tv_progress_step_info, tv_progress_text. Example:
    // if the progress bar and the last text view are both missing, the second lookup breaks out
    // and only pg_upload_progress is reported.
    missingId: {
      id = R.id.bt_cancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.pg_upload_progress;
      ProgressBar pgUploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (pgUploadProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_step_info;
      TextView tvProgressStepInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressStepInfo == null) {
        break missingId;
      }

      id = R.id.tv_progress_text;
      TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ErroWizardUploadBinding((ConstraintLayout) rootView, btCancel, pgUploadProgress,
          tvProgressStepInfo, tvProgressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
