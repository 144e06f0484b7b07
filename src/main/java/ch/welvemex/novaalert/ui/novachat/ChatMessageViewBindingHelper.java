/*
 * Turns numeric chat row type codes into inflated view bindings, then lets callers fill or hide
 * the shared parts of a row without knowing the concrete binding class. These parts are the text,
 * writer, time, read mark, alert state and media info box. Every setter finds its target view by
 * instanceof checks on the binding and does nothing when that layout lacks the view, so the same
 * sequence of calls can be applied to any row. For voice (PTT) rows it wires the play button, seek
 * bar, time label and download spinner into a controller object. Playback engine progress is
 * relayed onto the views through a Handler created on the calling thread.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.NovachatChatDetailAlertUpdateMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailHeaderBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOtherAcknowledgeMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOtherMediaMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOtherMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOtherPttMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOwnAcknowledgeMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOwnMediaMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOwnMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailOwnPttMessageItemBinding;
import ch.welvemex.novaalert.databinding.NovachatChatDetailSystemMessageItemBinding;

import java.util.Objects;

/**
 * Holds no state of its own: every member is static, and all per-row state lives in the passed
 * binding or in the closures built by getVoiceMessageController.
 */
public class ChatMessageViewBindingHelper {

    /**
     * Inflates against parent so layout params resolve, but never attaches, leaving insertion to
     * the caller. The hundreds digit picks the kind of row and the last digit the side. Example:
     * 502 and 702 both yield the own plain-message layout. Any unlisted code, such as 0, falls
     * through to the header layout, so an unknown type still gets a view instead of an exception.
     */
    public static ViewBinding getMessageBinding(int type, Context context, ViewGroup parent) {
        // type codes ending in 1 are messages from others, ending in 2 are own messages
        switch (type) {
            // 100 and 200 have no own/other split, so a single layout serves both sides.
            case 100:
                return NovachatChatDetailSystemMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 200:
                return NovachatChatDetailAlertUpdateMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 301:
                return NovachatChatDetailOtherAcknowledgeMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 302:
                return NovachatChatDetailOwnAcknowledgeMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 401:
                return NovachatChatDetailOtherMediaMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 402:
                return NovachatChatDetailOwnMediaMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            // Two distinct codes share one layout here, so rows of type 501 and 701 differ only in
            // how callers fill them.
            case 501:
            case 701:
                return NovachatChatDetailOtherMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 502:
            case 702:
                return NovachatChatDetailOwnMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 601:
                return NovachatChatDetailOtherPttMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            case 602:
                return NovachatChatDetailOwnPttMessageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            // The header binding is also what the helpers below treat as having no message, writer
            // or time view.
            default:
                return NovachatChatDetailHeaderBinding.inflate(LayoutInflater.from(context), parent, false);
        }
    }

    /**
     * Only raises visibility for non-empty text; empty text is still set but the current
     * visibility is kept, so a row hidden earlier by hideMessage stays hidden. message must be
     * non-null because toString() is called on it.
     */
    public static void setMessage(ViewBinding binding, CharSequence message) {
        TextView messageText = getMessage(binding);
        if (messageText != null) {
            if (!StringUtilities.isNullOrEmpty(message.toString())) {
                messageText.setVisibility(View.VISIBLE);
            }
            messageText.setText(message);
        }
    }

    public static void hideMessage(ViewBinding binding) {
        TextView messageText = getMessage(binding);
        if (messageText != null) {
            messageText.setVisibility(View.GONE);
        }
    }


    /**
     * Resolves the message text for eight layouts; the two PTT layouts and the header have none,
     * and null makes the public setters no-ops for them.
     */
    private static TextView getMessage(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailSystemMessageItemBinding) {
            return ((NovachatChatDetailSystemMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailAlertUpdateMessageItemBinding) {
            return ((NovachatChatDetailAlertUpdateMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailOwnAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOwnAcknowledgeMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailOtherAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOtherAcknowledgeMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            return ((NovachatChatDetailOwnMediaMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailOwnMessageItemBinding) {
            return ((NovachatChatDetailOwnMessageItemBinding) binding).tvChatMessage;
        } else if (binding instanceof NovachatChatDetailOtherMessageItemBinding) {
            return ((NovachatChatDetailOtherMessageItemBinding) binding).tvChatMessage;
        }

        return null;
    }


    /**
     * Only six layouts carry a writer label: system, own plain, and the other-side acknowledge,
     * media, plain and PTT rows. For alert update, own acknowledge, own media, own PTT and header
     * rows the writer setters do nothing.
     */
    private static TextView getWriterView(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailSystemMessageItemBinding) {
            return ((NovachatChatDetailSystemMessageItemBinding) binding).tvMessageWriter;
        } else if (binding instanceof NovachatChatDetailOtherAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOtherAcknowledgeMessageItemBinding) binding).tvMessageWriter;
        } else if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).tvMessageWriter;
        } else if (binding instanceof NovachatChatDetailOwnMessageItemBinding) {
            return ((NovachatChatDetailOwnMessageItemBinding) binding).tvMessageWriter;
        } else if (binding instanceof NovachatChatDetailOtherMessageItemBinding) {
            return ((NovachatChatDetailOtherMessageItemBinding) binding).tvMessageWriter;
        } else if (binding instanceof NovachatChatDetailOtherPttMessageItemBinding) {
            return ((NovachatChatDetailOtherPttMessageItemBinding) binding).tvMessageWriter;
        }

        return null;
    }

    public static void setWriter(ViewBinding binding, String writer) {
        TextView writerView = getWriterView(binding);
        if (writerView != null) {
            writerView.setText(writer);

        }
    }

    /**
     * writerColor is passed to setTextColor(int), so it must be a resolved ARGB color, not a color
     * resource id.
     */
    public static void setWriterColor(ViewBinding binding, int writerColor) {
        TextView writerView = getWriterView(binding);
        if (writerView != null) {
            writerView.setTextColor(writerColor);
        }
    }

    public static void hideWriter(ViewBinding binding) {
        TextView writerView = getWriterView(binding);
        if (writerView != null) {
            writerView.setVisibility(View.GONE);
        }
    }

    /**
     * Covers every layout except the header, which is the only row where setTime and hideTime do
     * nothing.
     */
    private static TextView getTimeTextView(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailSystemMessageItemBinding) {
            return ((NovachatChatDetailSystemMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailAlertUpdateMessageItemBinding) {
            return ((NovachatChatDetailAlertUpdateMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOwnAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOwnAcknowledgeMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOtherAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOtherAcknowledgeMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            return ((NovachatChatDetailOwnMediaMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOwnMessageItemBinding) {
            return ((NovachatChatDetailOwnMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOtherMessageItemBinding) {
            return ((NovachatChatDetailOtherMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOwnPttMessageItemBinding) {
            return ((NovachatChatDetailOwnPttMessageItemBinding) binding).tvMessageTime;
        } else if (binding instanceof NovachatChatDetailOtherPttMessageItemBinding) {
            return ((NovachatChatDetailOtherPttMessageItemBinding) binding).tvMessageTime;
        }

        return null;
    }

    public static void setTime(ViewBinding binding, String timeText) {
        TextView textView = getTimeTextView(binding);
        if (textView != null) {
            textView.setText(timeText);
        }
    }

    public static void hideTime(ViewBinding binding) {
        TextView textView = getTimeTextView(binding);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the four own-side layouts have a read marker. The drawable is applied as the view
     * background rather than its image, so it stretches to the view bounds.
     */
    public static void setReadImage(ViewBinding binding, Drawable drawable) {
        ImageView readImageView = null;
        if (binding instanceof NovachatChatDetailOwnAcknowledgeMessageItemBinding) {
            readImageView = ((NovachatChatDetailOwnAcknowledgeMessageItemBinding) binding).ivReadImage;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            readImageView = ((NovachatChatDetailOwnMediaMessageItemBinding) binding).ivReadImage;
        } else if (binding instanceof NovachatChatDetailOwnMessageItemBinding) {
            readImageView = ((NovachatChatDetailOwnMessageItemBinding) binding).ivReadImage;
        } else if (binding instanceof NovachatChatDetailOwnPttMessageItemBinding) {
            readImageView = ((NovachatChatDetailOwnPttMessageItemBinding) binding).ivReadImage;
        }

        if (readImageView != null) {
            readImageView.setBackground(drawable);
        }
    }

    /**
     * For the two media layouts this targets the same view that getMediaImageView returns, so
     * calling it replaces whatever media image was shown there. action must be non-null, since
     * switching on a null enum throws NullPointerException.
     */
    public static void setAlertStateImage(ViewBinding binding, ContinuingAlarmAction action) {
        ImageView stateImageView = null;
        if (binding instanceof NovachatChatDetailAlertUpdateMessageItemBinding) {
            stateImageView = ((NovachatChatDetailAlertUpdateMessageItemBinding) binding).ivAlertStateImage;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            stateImageView = ((NovachatChatDetailOwnMediaMessageItemBinding) binding).ivAlertStateImage;
        } else if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            stateImageView = ((NovachatChatDetailOtherMediaMessageItemBinding) binding).ivAlertStateImage;
        }
        if (stateImageView == null) {
            return;
        }

        // -1 marks an action without a mapped icon; such actions fall past the switch and leave
        // the current image untouched.
        int drawableId = -1;
        switch (action) {
            case UPDATE:
                drawableId = R.drawable.interactiv_update_neg_;
                break;
            case STOP:
                drawableId = R.drawable.button_continuing_stop_neg_;
                break;
            case ALERT:
                drawableId = R.drawable.button_end_pause_neg_;
                break;
            case STOP_AS_FALSE_ALARM:
                drawableId = R.drawable.button_continuing_stop_as_false_neg_;
                break;
        }

        if (drawableId < 0) {
            return;
        }
        // Takes the context from the binding root, so callers need not pass one.
        stateImageView.setImageDrawable(ContextCompat.getDrawable(binding.getRoot().getContext(), drawableId));
    }

    /**
     * Returns a container for every layout except the header, which yields null.
     */
    public static ViewGroup getMessageContainer(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailSystemMessageItemBinding) {
            return ((NovachatChatDetailSystemMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailAlertUpdateMessageItemBinding) {
            return ((NovachatChatDetailAlertUpdateMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOwnAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOwnAcknowledgeMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOtherAcknowledgeMessageItemBinding) {
            return ((NovachatChatDetailOtherAcknowledgeMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            return ((NovachatChatDetailOwnMediaMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOwnMessageItemBinding) {
            return ((NovachatChatDetailOwnMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOtherMessageItemBinding) {
            return ((NovachatChatDetailOtherMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOwnPttMessageItemBinding) {
            return ((NovachatChatDetailOwnPttMessageItemBinding) binding).vgMessageContainer;
        } else if (binding instanceof NovachatChatDetailOtherPttMessageItemBinding) {
            return ((NovachatChatDetailOtherPttMessageItemBinding) binding).vgMessageContainer;
        }

        return null;
    }

    /**
     * Only the header layout has this text; other bindings are ignored.
     */
    public static void setHeaderText(ViewBinding binding, String text) {
        if (binding instanceof NovachatChatDetailHeaderBinding) {
            ((NovachatChatDetailHeaderBinding) binding).tvHeaderText.setText(text);
        }
    }

    /**
     * Only the two media layouts have this progress bar; every other binding yields null, so
     * callers must null-check.
     */
    public static ProgressBar getMediaProgressBar(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).novachatChatDetailProgress;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            return ((NovachatChatDetailOwnMediaMessageItemBinding) binding).novachatChatDetailProgress;
        }
        return null;
    }

    /**
     * Returns the same view that setAlertStateImage draws into for media rows.
     */
    public static ImageView getMediaImageView(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).ivAlertStateImage;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            return ((NovachatChatDetailOwnMediaMessageItemBinding) binding).ivAlertStateImage;
        }
        return null;
    }

    public static ImageView getProgressImage(ViewBinding binding) {
        if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            return ((NovachatChatDetailOtherMediaMessageItemBinding) binding).ivProgressImage;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            return ((NovachatChatDetailOwnMediaMessageItemBinding) binding).ivProgressImage;
        }
        return null;
    }

    /**
     * Box and text are paired per layout, so infoTextView is non-null whenever boxView is. The
     * text is updated even when the box is hidden. With visible false and text "Loading", the box
     * is GONE while the text is filled and VISIBLE, and it shows once the box is made visible
     * again.
     */
    public static void setInfoBoxVisible(ViewBinding binding, boolean visible, String infoText) {
        View boxView = null;
        TextView infoTextView = null;
        if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            boxView = ((NovachatChatDetailOtherMediaMessageItemBinding) binding).clInfoBox;
            infoTextView = ((NovachatChatDetailOtherMediaMessageItemBinding) binding).tvInfoText;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            boxView = ((NovachatChatDetailOwnMediaMessageItemBinding) binding).clInfoBox;
            infoTextView = ((NovachatChatDetailOwnMediaMessageItemBinding) binding).tvInfoText;
        }
        if (boxView != null) {
            boxView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (StringUtilities.isNullOrEmpty(infoText)) {
                infoTextView.setVisibility(View.GONE);
            } else {
                infoTextView.setText(infoText);
                infoTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes only the text inside the box; the box visibility set by setInfoBoxVisible is left as
     * is.
     */
    public static void setInfoTextVisible(ViewBinding binding, boolean visible) {
        TextView infoTextView = null;
        if (binding instanceof NovachatChatDetailOtherMediaMessageItemBinding) {
            infoTextView = ((NovachatChatDetailOtherMediaMessageItemBinding) binding).tvInfoText;
        } else if (binding instanceof NovachatChatDetailOwnMediaMessageItemBinding) {
            infoTextView = ((NovachatChatDetailOwnMediaMessageItemBinding) binding).tvInfoText;
        }

        if (infoTextView != null) {
            infoTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * binding must be one of the two PTT layouts. For any other binding the four views stay null
     * and the first use of the seek bar dereferences null. Each call builds a fresh controller and
     * click listener for that row.
     */
    public static IVoiceMessageController getVoiceMessageController(ViewBinding binding, Context context, IVoiceMessageListener messageListener) {

        ImageButton ibPttPlaybackButton = null;
        TextView tvAudioPlaybackTime = null;
        SeekBar voiceMsgPlaybackSeek = null;
        ProgressBar voiceMsgProgress = null;

        // A no-argument Handler binds to the Looper of the thread running this method. Engine
        // callbacks post through it instead of touching views directly.
        Handler gui = new Handler();

        if (binding instanceof NovachatChatDetailOtherPttMessageItemBinding) {
            ibPttPlaybackButton = ((NovachatChatDetailOtherPttMessageItemBinding) binding).ibPttPlaybackButton;
            tvAudioPlaybackTime = ((NovachatChatDetailOtherPttMessageItemBinding) binding).tvAudioPlaybackTime;
            voiceMsgPlaybackSeek = ((NovachatChatDetailOtherPttMessageItemBinding) binding).voiceMsgPlaybackSeek;
            voiceMsgProgress = ((NovachatChatDetailOtherPttMessageItemBinding) binding).voiceMsgProgress;
        } else if (binding instanceof NovachatChatDetailOwnPttMessageItemBinding) {
            ibPttPlaybackButton = ((NovachatChatDetailOwnPttMessageItemBinding) binding).ibPttPlaybackButton;
            tvAudioPlaybackTime = ((NovachatChatDetailOwnPttMessageItemBinding) binding).tvAudioPlaybackTime;
            voiceMsgPlaybackSeek = ((NovachatChatDetailOwnPttMessageItemBinding) binding).voiceMsgPlaybackSeek;
            voiceMsgProgress = ((NovachatChatDetailOwnPttMessageItemBinding) binding).voiceMsgProgress;
        }

        // Returning true consumes every touch, so the user cannot drag the bar; its position
        // changes only through code.
        voiceMsgPlaybackSeek.setOnTouchListener((v, event) -> true);

        // Copies into locals assigned once, because the anonymous classes and lambdas below may
        // capture only effectively final variables, and the originals are reassigned in the if
        // branches.
        SeekBar finalMsgSeekBar = voiceMsgPlaybackSeek;
        ImageButton finalPlaybackButton = ibPttPlaybackButton;
        IPlaybackEngineProgress playbackEngineProgress = new IPlaybackEngineProgress() {
            @Override
            public void progressChanged(int progress) {
                // Posted because this comes from the playback engine, while setMsgProgress below
                // updates the bar directly.
                gui.post(() -> finalMsgSeekBar.setProgress(progress));
            }

            @Override
            public void hasFinished() {
                // The listener is notified on the engine's calling thread, before the posted UI
                // reset runs. That reset returns the bar to 0 and the button to the play icon.
                messageListener.playbackFinished();
                gui.post(() -> {
                    finalMsgSeekBar.setProgress(0);
                    finalPlaybackButton.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(context), android.R.drawable.ic_media_play));
                });
            }
        };

        TextView playTimeTextView = tvAudioPlaybackTime;
        ProgressBar finalDownloadProgress = voiceMsgProgress;
        // These methods touch views directly, so by Android's view threading rule they must be
        // called on the thread that owns the views.
        IVoiceMessageController controller = new IVoiceMessageController() {

            @Override
            public void setDuration(String duration) {
                playTimeTextView.setText(duration);
            }

            @Override
            public void setMsgProgress(int progress) {
                finalMsgSeekBar.setProgress(progress);
            }

            @Override
            public void setIsPlaying(boolean isPlaying) {
                if (isPlaying) {
                    finalPlaybackButton.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(context), android.R.drawable.ic_media_pause));
                } else {
                    finalPlaybackButton.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(context), android.R.drawable.ic_media_play));
                }
            }

            @Override
            public IPlaybackEngineProgress getPlayBackEngineProgress() {
                return playbackEngineProgress;
            }

            // While downloading, the button is hidden and the bar disabled, so playback cannot be
            // started. Ending the download does not reset the indeterminate flag, it only hides
            // the spinner.
            @Override
            public void setDownloading(boolean downloading) {
                if (downloading) {
                    finalDownloadProgress.setIndeterminate(true);
                    finalDownloadProgress.setVisibility(View.VISIBLE);
                    finalPlaybackButton.setVisibility(View.GONE);
                    finalMsgSeekBar.setEnabled(false);
                } else {
                    finalDownloadProgress.setVisibility(View.GONE);
                    finalPlaybackButton.setVisibility(View.VISIBLE);
                    finalMsgSeekBar.setEnabled(true);
                }
            }
        };


        // Hands the listener this row's controller and its progress sink, so one listener can
        // serve many rows and still update the row that was tapped.
        if (ibPttPlaybackButton != null) {
            ibPttPlaybackButton.setOnClickListener(v -> messageListener.playPauseClicked(controller, playbackEngineProgress));
        }

        return controller;
    }

    /**
     * Supplied by the caller. playPauseClicked receives the row's controller for UI updates and
     * the progress sink to feed from the engine. playbackFinished is invoked from hasFinished on
     * whatever thread the engine uses.
     */
    public interface IVoiceMessageListener {

        void playPauseClicked(IVoiceMessageController controller, IPlaybackEngineProgress playbackEngineProgress);

        void playbackFinished();
    }

    /**
     * UI side of one voice row, handed out by getVoiceMessageController and passed back on each
     * play/pause click.
     */
    public interface IVoiceMessageController {

        void setIsPlaying(boolean isPlaying);

        void setMsgProgress(int progress);

        /**
         * Returns the same instance that is passed to playPauseClicked for this row.
         */
        IPlaybackEngineProgress getPlayBackEngineProgress();

        void setDownloading(boolean downloading);

        void setDuration(String duration);
    }
}
