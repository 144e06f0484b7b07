package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding whose root also serves as controlsLayout. The constructor receives the same
 * RelativeLayout for both.
 */
public final class AudioPlayerBinding implements ViewBinding {
  private final RelativeLayout rootLayout;

  public final ImageButton playButton;

  public final ImageButton nextButton;

  public final TextView titleText;

  public final TextView artistText;

  public final TextView timeText;

  /**
   * Always the same object as rootLayout.
   */
  public final RelativeLayout controlsLayout;

  public final SeekBar seekBar;

  public final ProgressBar progressBar;

  private AudioPlayerBinding(RelativeLayout rootLayout, ImageButton playButton,
      ImageButton nextButton, TextView titleText, TextView artistText,
      TextView timeText, RelativeLayout controlsLayout,
      SeekBar seekBar, ProgressBar progressBar) {
    this.rootLayout = rootLayout;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.titleText = titleText;
    this.artistText = artistText;
    this.timeText = timeText;
    this.controlsLayout = controlsLayout;
    this.seekBar = seekBar;
    this.progressBar = progressBar;
  }

  /**
   *  Returns the root view of this binding.
   */
  @Override
  public RelativeLayout getRoot() {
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
  public static AudioPlayerBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind sees the layout root. With attachToParent true, parent
    // must be non-null.
    View root = layoutInflater.inflate(2131493065, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   *  Binds the child views of `rootView`.
   *
   *  @param rootView The view hierarchy to bind. Its root view will be returned.
   */
  public static AudioPlayerBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // id is updated before each lookup, so after a break it holds the first missing ID.
    missingId: {
      id = 2131296779;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = 2131296780;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = 2131297411;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297486;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = 2131297487;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root view doubles as the controls layout.
      RelativeLayout controlsLayout = (RelativeLayout) rootView;

      // The root cast above has already run. A root that is not a RelativeLayout therefore throws
      // ClassCastException before seekBar and progressBar are looked up, and no missing-view error
      // is reported for them.
      id = 2131297597;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131297598;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // controlsLayout is passed twice, as the root and as the controls layout.
      return new AudioPlayerBinding(controlsLayout, playButton, nextButton, titleText,
          artistText, timeText, controlsLayout, seekBar, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
