package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Binds the views of R.layout.fragment_localisation_tone under a LinearLayout root: the title, the
 * trigger state container, the additional info text and the mute, end and reset buttons.
 */
public final class FragmentLocalisationToneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout triggerStateContainer;

  @NonNull
  public final TextView additionalInfo;

  @NonNull
  public final Button muteButton;

  @NonNull
  public final Button endButton;

  @NonNull
  public final Button resetButton;

  private FragmentLocalisationToneBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull FrameLayout triggerStateContainer, @NonNull TextView additionalInfo,
      @NonNull Button muteButton, @NonNull Button endButton, @NonNull Button resetButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.triggerStateContainer = triggerStateContainer;
    this.additionalInfo = additionalInfo;
    this.muteButton = muteButton;
    this.endButton = endButton;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalisationToneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_localisation_tone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalisationToneBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.trigger_state_container;
      FrameLayout triggerStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (triggerStateContainer == null) {
        break missingId;
      }
      id = R.id.additional_info;
      TextView additionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfo == null) {
        break missingId;
      }
      id = R.id.mute_button;
      Button muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }
      id = R.id.end_button;
      Button endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }
      id = R.id.reset_button;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }
      return new FragmentLocalisationToneBinding((LinearLayout) rootView, titleText,
          triggerStateContainer, additionalInfo, muteButton, endButton, resetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
