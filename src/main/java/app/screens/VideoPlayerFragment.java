/*
 * Plays a video from a URL in a VideoView. setupPlayer runs when the view is created: it sets the
 * title and registers error, completion and prepared listeners, plus a hidden MediaController.
 * onResume starts playback only if a binding exists and the video is not already playing. The
 * loading view stays visible until the player is prepared, finishes or fails. On failure the what
 * and extra codes are logged as readable text, and a dialog offers to open the URL with an
 * external viewer.
 */
package app.screens;

import app.ui.binding.VideoBinding;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.alert2.AlertComponents;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class VideoPlayerFragment extends Fragment {
    private static final Logger2 log = LoggerFactory2.getLogger(VideoPlayerFragment.class);
    private VideoBinding binding;
    /**
     * At most one dialog is kept. Any earlier dialog is dismissed before a new one is created, and
     * the dialog is also dismissed on pause.
     */
    private AlertDialog dialog;
    /**
     * Set to the video container in setupPlayer; the listeners and onResume show or hide it.
     */
    private View loadingView;
    private String title;
    private String url;

    /**
     * Does nothing when no dialog is open, and clears the reference after dismissing.
     */
    private void dismissDialog() {
        androidx.appcompat.app.AppCompatDialog currentDialog = this.dialog;
        if (currentDialog == null) {
            return;
        }
        currentDialog.dismiss();
        this.dialog = null;
    }

    public static VideoPlayerFragment newInstance(String title, String url) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.url = url;
        videoPlayerFragment.title = title;
        return videoPlayerFragment;
    }

    /**
     * The dialog cannot be cancelled from outside, so the user must press one of the buttons. The
     * positive button opens the URL with ACTION_VIEW; the negative button only closes the dialog.
     */
    private void showBrowserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getText(2131887241));
        builder.setMessage(getResources().getText(2131887511));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getText(2131887641), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                VideoPlayerFragment videoPlayerFragment = VideoPlayerFragment.this;
                videoPlayerFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(videoPlayerFragment.url)));
            }
        });
        builder.setNegativeButton(getResources().getText(2131887118), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dismissDialog();
        AlertDialog alertDialog = builder.create();
        this.dialog = alertDialog;
        AlertComponents.setDialogBackground(alertDialog, getContext());
        this.dialog.show();
    }

    private void setupPlayer() {
        if (StringUtils.isEmpty(this.title)) {
            this.binding.videoTitle.setVisibility(View.GONE);
        } else {
            this.binding.videoTitle.setText(this.title);
        }
        final VideoView videoView = this.binding.videoView;
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                String reasonText;
                VideoPlayerFragment.this.loadingView.setVisibility(View.GONE);
                String errorText = "" + what;
                // Only two what codes get a text; any other value is logged as its number.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    errorText = "Unspecified media player error";
                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    errorText = "Media server died";
                }
                // Maps the four known extra codes to text and logs any other value as its number.
                // For example, MEDIA_ERROR_SERVER_DIED with MEDIA_ERROR_IO logs "Error - Media
                // server died, Reason: File or network related operation errors".
                if (extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    if (extra != MediaPlayer.MEDIA_ERROR_MALFORMED) {
                        if (extra != MediaPlayer.MEDIA_ERROR_IO) {
                            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                reasonText = "Some operation takes too long to complete, usually more than 3-5 seconds";
                            } else {
                                reasonText = "" + extra;
                            }
                        } else {
                            reasonText = "File or network related operation errors";
                        }
                    } else {
                        reasonText = "Bitstream is not conforming to the related coding standard or file spec";
                    }
                } else {
                    reasonText = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
                }
                VideoPlayerFragment.log.error("StreamView: Error - " + errorText + ", Reason: " + reasonText);
                VideoPlayerFragment.this.showBrowserDialog();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener as well.
                return true;
            }
        });
        // Assigned here, before any playback starts, which happens only in onResume, so the
        // listeners never read it while it is unset.
        this.loadingView = this.binding.videoContainer;
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoPlayerFragment.this.loadingView.setVisibility(View.GONE);
            }
        });
        MediaController mediaController = new MediaController(getContext());
        // The controller is attached but hidden, so it shows no playback controls.
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                VideoPlayerFragment.this.loadingView.setVisibility(View.GONE);
                // The video view is made visible only once the stream is prepared.
                videoView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreate(bundle);
        this.binding = VideoBinding.inflate(layoutInflater, viewGroup, false);
        setupPlayer();
        return this.binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoBinding videoBinding = this.binding;
        if (videoBinding == null) {
            return;
        }
        VideoView videoView = videoBinding.videoView;
        // A video that is already playing is left running rather than reloaded.
        if (videoView.isPlaying()) {
            return;
        }
        // Shows the loading view again before setting the URI. The prepared, completion or error
        // listener hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(this.url));
        videoView.requestFocus();
        videoView.start();
    }
}
