/*
 * Builds message-row view bindings from integer layout codes and gives other code one set of calls
 * for filling them in, whatever the concrete binding type. createBinding chooses and inflates a
 * binding class. The getters and setters then test the binding with instanceof chains and act on
 * the matching child view. Unsupported bindings get null from the public getters, and the setters
 * and hide methods do nothing for them. bindPttView connects an audio binding to a PttItemView and
 * a ProgressReporter. A PlaybackController drives playback from a click, and the reporter sends
 * progress and completion back to the seek bar and play button.
 */
package app.chat;

import app.ui.binding.AudioItemBinding;
import app.ui.binding.AudioPlayerBinding;
import app.ui.binding.CardItemBinding;
import app.ui.binding.ItemTitleBinding;
import app.ui.binding.LoadingCardBinding;
import app.ui.binding.LoadingItemBinding;
import app.ui.binding.RelativeTextBinding;
import app.ui.binding.RelativeTextItemBinding;
import app.ui.binding.ScrollableContentBinding;
import app.ui.binding.ScrollableDetailBinding;
import app.ui.binding.TextItemBinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.mobile.com.xml.entities.AlarmAction;

import kotlin.Pair;

import alert.ui.AlertStyles;

import connection.ProgressReporter;

import app.diagnostics.StringUtils;

public abstract class MessageViewHelper {
  /**
   * Only the two loading bindings have an icon view, and any other binding gets null.
   */
  public static ImageView getIcon(ViewBinding viewBinding) {
    if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).iconView;
    } else if (viewBinding instanceof LoadingCardBinding) {
      return ((LoadingCardBinding) viewBinding).iconView;
    }

    return null;
  }

  public static ProgressBar getProgressBar(ViewBinding viewBinding) {
    if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).progressBar;
    } else if (viewBinding instanceof LoadingCardBinding) {
      return ((LoadingCardBinding) viewBinding).progressBar;
    }

    return null;
  }

  /**
   * Eight binding types have a title. For the audio bindings and ItemTitleBinding this returns
   * null, so hideTitle and setTextVisible do nothing for them.
   */
  private static TextView getTitleView(ViewBinding viewBinding) {
    if (viewBinding instanceof TextItemBinding) {
      return ((TextItemBinding) viewBinding).titleText;
    } else if (viewBinding instanceof RelativeTextBinding) {
      return ((RelativeTextBinding) viewBinding).titleView;
    } else if (viewBinding instanceof ScrollableContentBinding) {
      return ((ScrollableContentBinding) viewBinding).titleText;
    } else if (viewBinding instanceof ScrollableDetailBinding) {
      return ((ScrollableDetailBinding) viewBinding).titleText;
    } else if (viewBinding instanceof LoadingCardBinding) {
      return ((LoadingCardBinding) viewBinding).titleText;
    } else if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).titleText;
    } else if (viewBinding instanceof CardItemBinding) {
      return ((CardItemBinding) viewBinding).titleText;
    } else if (viewBinding instanceof RelativeTextItemBinding) {
      return ((RelativeTextItemBinding) viewBinding).titleText;
    }

    return null;
  }

  /**
   * The view is inflated without being attached to parent, so the caller must add it. Codes 501
   * and 701 share one binding, and so do 502 and 702. Any other code, for example -1, falls back
   * to ItemTitleBinding.
   */
  public static ViewBinding createBinding(int layout, Context context, ViewGroup parent) {
    switch (layout) {
      case 100:
        return TextItemBinding.inflate(LayoutInflater.from(context), parent, false);
      case 200:
        return RelativeTextBinding.inflate(LayoutInflater.from(context), parent, false);
      case 301:
        return ScrollableDetailBinding.inflate(LayoutInflater.from(context), parent, false);
      case 302:
        return ScrollableContentBinding.inflate(LayoutInflater.from(context), parent, false);
      case 401:
        return LoadingItemBinding.inflate(LayoutInflater.from(context), parent, false);
      case 402:
        return LoadingCardBinding.inflate(LayoutInflater.from(context), parent, false);
      case 501:
      case 701:
        return RelativeTextItemBinding.inflate(LayoutInflater.from(context), parent, false);
      case 502:
      case 702:
        return CardItemBinding.inflate(LayoutInflater.from(context), parent, false);
      case 601:
        return AudioPlayerBinding.inflate(LayoutInflater.from(context), parent, false);
      case 602:
        return AudioItemBinding.inflate(LayoutInflater.from(context), parent, false);
      default:
        return ItemTitleBinding.inflate(LayoutInflater.from(context), parent, false);
    }
  }

  /**
   * The child returned differs by type: contentLayout, contentContainer, footerLayout or
   * controlsLayout. ItemTitleBinding gets null.
   */
  public static ViewGroup getContainer(ViewBinding viewBinding) {
    if (viewBinding instanceof TextItemBinding) {
      return ((TextItemBinding) viewBinding).contentLayout;
    } else if (viewBinding instanceof RelativeTextBinding) {
      return ((RelativeTextBinding) viewBinding).contentLayout;
    } else if (viewBinding instanceof ScrollableContentBinding) {
      return ((ScrollableContentBinding) viewBinding).contentContainer;
    } else if (viewBinding instanceof ScrollableDetailBinding) {
      return ((ScrollableDetailBinding) viewBinding).footerLayout;
    } else if (viewBinding instanceof LoadingCardBinding) {
      return ((LoadingCardBinding) viewBinding).footerLayout;
    } else if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).footerLayout;
    } else if (viewBinding instanceof CardItemBinding) {
      return ((CardItemBinding) viewBinding).footerLayout;
    } else if (viewBinding instanceof RelativeTextItemBinding) {
      return ((RelativeTextItemBinding) viewBinding).contentLayout;
    } else if (viewBinding instanceof AudioItemBinding) {
      return ((AudioItemBinding) viewBinding).contentLayout;
    } else if (viewBinding instanceof AudioPlayerBinding) {
      return ((AudioPlayerBinding) viewBinding).controlsLayout;
    }

    return null;
  }

  public static ImageView getAvatar(ViewBinding viewBinding) {
    if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).avatarView;
    } else if (viewBinding instanceof LoadingCardBinding) {
      return ((LoadingCardBinding) viewBinding).avatarView;
    }
    return null;
  }

  /**
   * The "subtitle" is a different child in each binding: body text for ScrollableContentBinding,
   * time text for the loading bindings, and artist text for AudioPlayerBinding. setSubtitle writes
   * into whichever one is returned.
   */
  private static TextView getSubtitleView(ViewBinding viewBinding) {
    if (viewBinding instanceof TextItemBinding) {
      return ((TextItemBinding) viewBinding).subtitleText;
    } else if (viewBinding instanceof RelativeTextBinding) {
      return ((RelativeTextBinding) viewBinding).subtitleView;
    } else if (viewBinding instanceof ScrollableContentBinding) {
      return ((ScrollableContentBinding) viewBinding).bodyText;
    } else if (viewBinding instanceof ScrollableDetailBinding) {
      return ((ScrollableDetailBinding) viewBinding).subtitleText;
    } else if (viewBinding instanceof LoadingCardBinding) {
      return ((LoadingCardBinding) viewBinding).timeText;
    } else if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).timeText;
    } else if (viewBinding instanceof CardItemBinding) {
      return ((CardItemBinding) viewBinding).subtitleText;
    } else if (viewBinding instanceof RelativeTextItemBinding) {
      return ((RelativeTextItemBinding) viewBinding).subtitleText;
    } else if (viewBinding instanceof AudioItemBinding) {
      return ((AudioItemBinding) viewBinding).subtitleText;
    } else if (viewBinding instanceof AudioPlayerBinding) {
      return ((AudioPlayerBinding) viewBinding).artistText;
    }

    return null;
  }

  @SuppressWarnings("SpellCheckingInspection")
  public static PttItemView bindPttView(ViewBinding viewBinding, final Context context, final PlaybackController playbackController) {
    final Handler handler = new Handler();
    final TextView titleView;
    final SeekBar seekBar;
    final ProgressBar progressBar;
    final ImageButton playButton;
    if (viewBinding instanceof AudioPlayerBinding) {
      AudioPlayerBinding audioBinding = (AudioPlayerBinding) viewBinding;
      playButton = audioBinding.nextButton;
      titleView = audioBinding.titleText;
      seekBar = audioBinding.seekBar;
      progressBar = audioBinding.progressBar;
    } else if (viewBinding instanceof AudioItemBinding) {
      AudioItemBinding audioBinding = (AudioItemBinding) viewBinding;
      playButton = audioBinding.playButton;
      titleView = audioBinding.titleText;
      seekBar = audioBinding.seekBar;
      progressBar = audioBinding.progressBar;
    } else {
      playButton = null;
      titleView = null;
      seekBar = null;
      progressBar = null;
    }

    // The listener consumes every touch, so the user cannot drag the seek bar and only playback
    // progress moves it.
    seekBar.setOnTouchListener((v, event) -> consumeTouch(v, event));
    // The reporter's view updates are posted through handler, so they run on the thread that built
    // this item even when the reporter is called from another thread.
    final ProgressReporter reporter = new ProgressReporter() {
      @Override
      public void onProgress(final int progress) {
        handler.post(() -> seekBar.setProgress(progress));
      }

      @Override
      public void onComplete() {
        // The controller is reset right away on the calling thread, before the posted UI reset
        // runs.
        playbackController.resetPlayback();
        handler.post(() -> {
          seekBar.setProgress(0);
          // This is the same drawable that setPlaying(false) shows.
          playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231155));
        });
      }
    };
    // These methods change views directly without posting, so callers must call them on the UI
    // thread.
    final PttItemView itemView = new PttItemView() {
      @Override
      public void setText(String text) {
        titleView.setText(text);
      }

      @Override
      public void setProgress(int progress) {
        seekBar.setProgress(progress);
      }

      @Override
      public void setPlaying(boolean playing) {
        if (playing) {
          playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231150));
        } else {
          playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231155));
        }
      }

      @Override
      public ProgressReporter getPlayer() {
        return reporter;
      }

      @Override
      public void setLoading(boolean loading) {
        // While loading, an indeterminate spinner takes the play button's place and the seek bar
        // is disabled. Clearing the loading state reverses all three changes.
        if (loading) {
          progressBar.setIndeterminate(true);
          progressBar.setVisibility(View.VISIBLE);
          playButton.setVisibility(View.GONE);

          seekBar.setEnabled(false);
        } else {
          progressBar.setVisibility(View.GONE);
          playButton.setVisibility(View.VISIBLE);

          seekBar.setEnabled(true);
        }
      }
    };

    if (playButton != null) {
      // A click passes this item view and its reporter to the controller, which starts playback
      // and reports back through the reporter.
      playButton.setOnClickListener(view -> onPlayClick(playbackController, itemView, reporter, view));
    }

    return itemView;
  }

  /**
   * RelativeTextBinding, ScrollableContentBinding, LoadingCardBinding, AudioItemBinding and
   * ItemTitleBinding have no caption, so setCaption and setCaptionColor do nothing for them.
   */
  private static TextView getCaptionView(ViewBinding viewBinding) {
    if (viewBinding instanceof TextItemBinding) {
      return ((TextItemBinding) viewBinding).timeText;
    } else if (viewBinding instanceof ScrollableDetailBinding) {
      return ((ScrollableDetailBinding) viewBinding).bodyText;
    } else if (viewBinding instanceof LoadingItemBinding) {
      return ((LoadingItemBinding) viewBinding).statusText;
    } else if (viewBinding instanceof CardItemBinding) {
      return ((CardItemBinding) viewBinding).timeText;
    } else if (viewBinding instanceof RelativeTextItemBinding) {
      return ((RelativeTextItemBinding) viewBinding).timeText;
    } else if (viewBinding instanceof AudioPlayerBinding) {
      return ((AudioPlayerBinding) viewBinding).timeText;
    }
    return null;
  }

  public static void hideTitle(ViewBinding viewBinding) {
    TextView textView = getTitleView(viewBinding);
    if (textView != null) {
      // GONE also removes the view from layout, unlike INVISIBLE.
      textView.setVisibility(View.GONE);
    }
  }

  public static void hideSubtitle(ViewBinding viewBinding) {
    View view = getSubtitleView(viewBinding);
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  public static void hideCaption(ViewBinding viewBinding) {
    View view = getCaptionView(viewBinding);
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  private static boolean consumeTouch(View v, MotionEvent event) {
    // Returning true marks the touch as handled, so the SeekBar never gets it.
    return true; // disable seekBar
  }

  private static void onPlayClick(PlaybackController playbackController, PttItemView itemView, ProgressReporter reporter, View view) {
    playbackController.startPlayback(itemView, reporter);
  }

  /**
   * Only RelativeTextBinding and the two loading bindings have an icon to set. The second element
   * of the style pair is a drawable resource id, and a negative value leaves the icon unchanged.
   */
  public static void setIconFromEntity(ViewBinding viewBinding, AlarmAction alarmAction) {
    ImageView iconView = null;
    if (viewBinding instanceof RelativeTextBinding) {
      iconView = ((RelativeTextBinding) viewBinding).iconView;
    } else if (viewBinding instanceof LoadingCardBinding) {
      iconView = ((LoadingCardBinding) viewBinding).iconView;
    } else if (viewBinding instanceof LoadingItemBinding) {
      iconView = ((LoadingItemBinding) viewBinding).iconView;
    }

    if (iconView == null) {
      return;
    }

    Pair dataItem = AlertStyles.Companion.getActionIconAndLabel(alarmAction);
    Integer iconResource = (Integer) dataItem.getSecond();
    if (iconResource < 0) {
      return;
    }
    iconView.setImageDrawable(ContextCompat.getDrawable(viewBinding.getRoot().getContext(), iconResource));
    // Each icon set here gets the same fixed tint.
    iconView.setColorFilter(0xFFFFFFFF);
  }

  /**
   * Only the ItemTitleBinding from createBinding's default branch has this label, and the call
   * does nothing for any other binding.
   */
  public static void setLabel(ViewBinding viewBinding, String label) {
    if (viewBinding instanceof ItemTitleBinding) {
      ((ItemTitleBinding) viewBinding).titleText.setText(label);
    }
  }

  /**
   * visible controls the whole content block, and the subtitle's visibility depends only on
   * whether text is empty. With visible true and empty text, the block shows but the subtitle
   * stays hidden. This works only for the two loading bindings.
   */
  public static void setOptionalText(ViewBinding viewBinding, boolean visible, String text) {
    View contentLayout = null;
    TextView subtitleText = null;
    if (viewBinding instanceof LoadingItemBinding) {
      contentLayout = ((LoadingItemBinding) viewBinding).contentLayout;
      subtitleText = ((LoadingItemBinding) viewBinding).subtitleText;
    } else if (viewBinding instanceof LoadingCardBinding) {
      contentLayout = ((LoadingCardBinding) viewBinding).contentLayout;
      subtitleText = ((LoadingCardBinding) viewBinding).subtitleText;
    }

    if (contentLayout != null) {
      contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      if (StringUtils.isEmpty(text)) {
        subtitleText.setVisibility(View.GONE);
      } else {
        subtitleText.setText(text);
        subtitleText.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * This can only make the title visible and never hides it, so an empty text leaves the title's
   * earlier visibility as it was while still replacing its text. text must not be null, because
   * toString is called on it.
   */
  public static void setTextVisible(ViewBinding viewBinding, CharSequence text) {
    TextView textView = getTitleView(viewBinding);
    if (textView != null) {
      final boolean textIsEmpty = StringUtils.isEmpty(text.toString());
      if (!textIsEmpty) {
        textView.setVisibility(View.VISIBLE);
      }
      textView.setText(text);
    }
  }

  /**
   * For LoadingCardBinding the drawable goes into the thumbnail view instead of an icon view. The
   * colour filter is applied again on every call.
   */
  public static void setImageTinted(ViewBinding viewBinding, Drawable drawable, int normalColor) {
    ImageView iconView = null;
    if (viewBinding instanceof ScrollableContentBinding) {
      iconView = ((ScrollableContentBinding) viewBinding).iconView;

    } else if (viewBinding instanceof LoadingCardBinding) {
      iconView = ((LoadingCardBinding) viewBinding).thumbView;

    } else if (viewBinding instanceof CardItemBinding) {
      iconView = ((CardItemBinding) viewBinding).iconView;

    } else if (viewBinding instanceof AudioItemBinding) {
      iconView = ((AudioItemBinding) viewBinding).iconView;
    }
    if (iconView != null) {
      iconView.setImageDrawable(drawable);
      iconView.setColorFilter(normalColor);
    }
  }

  public static void setSubtitle(ViewBinding viewBinding, String subtitle) {
    TextView subtitleView = getSubtitleView(viewBinding);
    if (subtitleView != null) {
      subtitleView.setText(subtitle);
    }
  }

  public static void setCaption(ViewBinding viewBinding, String caption) {
    TextView captionView = getCaptionView(viewBinding);
    if (captionView != null) {
      captionView.setText(caption);
    }
  }

  public static void setCaptionColor(ViewBinding viewBinding, int color) {
    TextView captionView = getCaptionView(viewBinding);
    if (captionView != null) {
      captionView.setTextColor(color);
    }
  }

  /**
   * Code outside this class runs playback. resetPlayback is called from the reporter's onComplete,
   * before the UI reset is posted.
   */
  public interface PlaybackController {
    void startPlayback(PttItemView itemView, ProgressReporter reporter);

    void resetPlayback();
  }

  /**
   * getPlayer returns the reporter that was also passed to startPlayback. setProgress passes its
   * value straight to SeekBar.setProgress.
   */
  public interface PttItemView {
    ProgressReporter getPlayer();

    void setLoading(boolean loading);

    void setText(String text);

    void setPlaying(boolean playing);

    void setProgress(int seconds);
  }
}
