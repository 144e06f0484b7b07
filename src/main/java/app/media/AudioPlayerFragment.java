/*
 * Shows a dialog that plays one audio file and displays its elapsed time and a progress bar.
 * onCreateView builds the views, the handler and the time format. onResume creates the player and
 * prepares it asynchronously, and the prepared callback records the duration and starts playback.
 * Playback starts a background loop that posts the position to the handler every half second.
 * onPause pauses the player and dismisses the dialog, and onStop releases the player and clears
 * the field, which ends that loop.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.alert2.AlertComponents;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class AudioPlayerFragment extends DialogFragment {
    private final static Logger2 LOG = LoggerFactory2.getCheckedLogger(AudioPlayerFragment.class);
    private MediaPlayer player;

    private String title;

    /**
     * Fields are set directly on the new instance: showPlayerDialog relies on the stored
     * FragmentManager, and initPlayer relies on the stored file.
     */
    public static AudioPlayerFragment newInstance(FragmentManager fragmentManager, File file, String title) {
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.fragmentManager = fragmentManager;
        fragment.file = file;
        fragment.title = title;
        return fragment;
    }


    private FragmentManager fragmentManager;

    private File file;

    private void initPlayer() {
        // onResume may run more than once, so an existing player is kept rather than recreated.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setOnErrorListener((mp, what, extra) -> {
                LOG.error("AudioPlayer: Error " + what);
                // Returning false lets MediaPlayer go on to call the completion listener after an
                // error.
                return false;
            });
            player.setOnCompletionListener(mp -> {

                LOG.debug("AudioPlayer: Playback completed");
                Context context = getContext();
                if (context != null) {
                    playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231155));
                }
                // Rewinding and posting 0 resets the display, so the next press replays from the
                // start.
                player.seekTo(0);
                postProgress(0);

            });

            player.setOnPreparedListener(mediaPlayer -> {
                LOG.debug("AudioPlayer: Prepared - start");
                // The duration in milliseconds becomes the bar maximum, so progress values are
                // positions in milliseconds.
                progressBar.setMax(player.getDuration());
                durationText = timeFormat.format(new Date(player.getDuration()));
                startPlayback();
            });
            LOG.debug("AudioPlayer: Set datasource "+ file.getAbsolutePath());
            player.setDataSource(file.getAbsolutePath());
            LOG.debug("AudioPlayer: Prepare");
            player.prepareAsync();

        } catch (Exception e) {
            LOG.error("AudioPlayer: Failed to init player! " + e.getMessage(), e);
            // On failure the player is released and set to null, so later button presses return
            // early and onStop does nothing.
            player.release();
            player = null;
        }
    }

    private ProgressBar progressBar;

    private TextView timeText;

    private ImageButton playButton;

    private SimpleDateFormat timeFormat;

    private String durationText;

    private Handler handler;

    public void showPlayerDialog() {
            show(fragmentManager, "audio_player_dialog");
    }

    private void onPlayButtonClicked(View v) {
        LOG.debug("AudioPlayer: Play button pressed");
        // player is null when preparation failed or after onStop released it.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            Context context = getContext();
            if (context != null) {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231155));
            }
        } else {
            startPlayback();
        }
    }

    private void updateProgress(int progress) {
        // Both values are formatted as mm:ss; for example, a position of 75000 ms shows as 01:15.
        timeText.setText(timeFormat.format(new Date(progress)) + "/" + durationText);
        progressBar.setProgress(progress);
    }

    private void startPlayback() {
        player.start();
        Context context = getContext();
        if (context != null) {
            playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231150));
        }

        // Progress polling sleeps in a loop, so it runs off the UI thread and posts its updates
        // back through the handler.
        AsyncRunner.runAsync("Play", new Runnable() {
            @Override
            public void run() {
                trackProgress();
            }
        });
    }

    private void postProgress(int progress) {
        // The handler is created in onCreateView, so updates run on the thread that built the
        // views.
        handler.post(() -> updateProgress(progress));
    }

    public void trackProgress() {
        // The duration is read once. The loop stops when playback pauses or ends, when the
        // position reaches the duration, or when the player is cleared; the final position is then
        // posted if the player still exists.
        int totalDuration = player.getDuration();
        while (player != null && player.isPlaying() && player.getCurrentPosition() < totalDuration ) {
            try {
                postProgress(player.getCurrentPosition());
                // Any exception ends the tracking thread after logging; the next startPlayback
                // call starts a new one.
                Thread.sleep(500L);
            } catch (Exception e) {
                LOG.error("AudioPlayer: Failed to set update progress! " + e.getMessage(), e);
                return;
            }
        }
        if (player != null) {
            postProgress(player.getCurrentPosition());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, 2131951629);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        handler = new Handler();
        timeFormat = new SimpleDateFormat("mm:ss");
        View view = inflater.inflate(2131492904, container, false);

        progressBar = view.findViewById(2131297120);
        timeText = view.findViewById(2131297366);
        playButton = view.findViewById(2131296798);
        playButton.setOnClickListener(v -> onPlayButtonClicked(v));
        TextView tv = view.findViewById(2131297365);
        tv.setText(title);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            LOG.debug("AudioPlayer: Pause");
            player.pause();
            Context context = getContext();
            if (context != null) {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231155));
            }
        }
        // Pausing always dismisses the dialog, so leaving the screen closes the player.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        initPlayer();
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window sizes to its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(2131951632);
            AlertComponents.setDialogBackground(dialog, getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            LOG.debug("AudioPlayer: Stop");
            // Release follows stop, and clearing the field afterwards ends any running progress
            // loop at its next null check.
            player.stop();
        }
        LOG.debug("AudioPlayer: Release");
        player.release();
        player = null;
    }
}
