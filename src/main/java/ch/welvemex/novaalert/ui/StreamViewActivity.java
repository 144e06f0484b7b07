/*
 * Plays a network video stream whose URL and title arrive as intent extras. updateStreamView, run
 * from onCreate and onNewIntent, reads the extras and wires the VideoView's error, completion and
 * prepared listeners. Playback itself starts only in onResume, which skips a view that is missing
 * or already playing. Each listener hides the progress bar; on error a non-cancelable dialog
 * offers to open the same URL in another app. The dialog field holds at most one dialog, and
 * closeDialog runs before a new one is built and on pause.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.novaalert.R;

/**
 * The Class StreamViewActivity.
 */
public class StreamViewActivity extends Activity
{

  private static final Logger log = LoggerFactory.getLogger(StreamViewActivity.class);

  /** The video view. */
  private VideoView videoView;

  /** The progress bar. */
  private View progressBar;

  /** The rtsp url. */
  private String rtspUrl;

  /** The dialog. */
  private AlertDialog dialog;

  /**
   * On destroy.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onNewIntent(android.content.Intent)
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // The stored intent is replaced so updateStreamView reads the new title and URL.
    setIntent(intent);
    updateStreamView();
  }
  
  /**
   * On create.
   *
   * @param savedInstanceState
   *          the saved instance state
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.stream_view_activity);
    updateStreamView();
  }

  /**
   * Update stream view.
   */
  private void updateStreamView()
  {
    Bundle extras = getIntent().getExtras();
    // Returning here on first creation leaves videoView null, so onResume then does nothing.
    if (extras == null)
    {
      log.error("StreamView: Initialisation of StreamView went wrong!");
      return;
    }
    String title = extras.getString("title");
    setTitle(title);
    rtspUrl = extras.getString("url");
    TextView textView = (TextView)findViewById(R.id.streamTitle);
    textView.setText(title);

    videoView = (VideoView)findViewById(R.id.streamVideoView);
    // The listeners read the progressBar field, which is assigned just below, before onResume can
    // start playback.
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra)
      {
        progressBar.setVisibility(View.GONE);
        String whatText;
        // Known codes get a readable label; any other code is logged as its raw number.
        switch (what)
        {
          case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            whatText = "Media server died";
            break;

          case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            whatText = "Unspecified media player error";
            break;

          default:
            whatText = "" + what;
            break;
        }

        String extraText;
        switch (extra)
        {
          case MediaPlayer.MEDIA_ERROR_IO:
            extraText = "File or network related operation errors";
            break;

          case MediaPlayer.MEDIA_ERROR_MALFORMED:
            extraText = "Bitstream is not conforming to the related coding standard or file spec";
            break;

          case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            extraText = "Some operation takes too long to complete, usually more than 3-5 seconds";
            break;

          case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            extraText = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
            break;

          default:
            extraText = "" + extra;
        }
        log.error("StreamView: Error - " + whatText + ", Reason: " + extraText);

        showErrorDialog();
        // Returning true marks the error as handled, so the completion listener is not called for
        // it.
        return true;
      }
    });
    progressBar = findViewById(R.id.streamProgressBar);

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {

      @Override
      public void onCompletion(MediaPlayer mp)
      {
        progressBar.setVisibility(View.GONE);
      }
    });

    MediaController mediaController = new MediaController(this);
    // The controller is attached to the view but set to GONE.
    mediaController.setVisibility(View.GONE);
    videoView.setMediaController(mediaController);

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {

      @Override
      public void onPrepared(MediaPlayer mp)
      {
        progressBar.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Show error dialog.
   */
  private void showErrorDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getText(R.string.playback_error));
    builder.setMessage(getResources().getText(R.string.stream_error_message));
    // With cancel disabled, the dialog can only be left through its buttons.
    builder.setCancelable(false);

    // Yes hands the stream URL to another app through ACTION_VIEW; No only closes the dialog.
    builder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener()
    {

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rtspUrl)));
      }
    });
    builder.setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
      }
    });

    // Any earlier dialog is dismissed first, so repeated errors leave only the newest one on
    // screen.
    closeDialog();
    dialog = builder.create();
    AndroidUtils.setDialogBackground(dialog, this);
    dialog.show();
  }

  /**
   * Close dialog.
   */
  private void closeDialog()
  {
    if (dialog == null)
      return;

    dialog.dismiss();
    dialog = null;
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    // The dialog is dismissed and dropped on pause and is not shown again on resume.
    closeDialog();
  }
  
  /**
   * On resume.
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    // A missing view means the extras were absent; a view already playing is left alone so
    // resuming does not restart the stream.
    if (videoView == null || videoView.isPlaying())
    {
      return;
    }

    // The progress bar stays visible until onPrepared, completion or an error hides it.
    progressBar.setVisibility(View.VISIBLE);
    Uri uri = Uri.parse(rtspUrl);

    videoView.setVideoURI(uri);
    videoView.requestFocus();
    videoView.start();
  }
}
