/*
 * Plays one raw sound resource at a time through a MediaPlayer and reports the end of playback
 * through an optional callback. Starting a new sound first stops the current one. Natural
 * completion, stopSound and a replacing playSound all go through internalStop. internalStop
 * releases the player, resets the playing id to -1 and runs the stored callback once, then clears
 * it.
 */
package ch.welvemex.novaalert.ui.resource_test;

import android.content.Context;
import android.media.MediaPlayer;

public class ResourceTestSoundManager {

    private MediaPlayer _player;
    /**
     * -1 means nothing is playing; otherwise it holds the resource id that was last started.
     */
    private int _currentlyPlaying = -1;
    private Runnable _onCompletionCallback;


    public void playSound(int resourceId, Context context, Runnable onCompletionCallback) {
        _onCompletionCallback = onCompletionCallback;

        if (_currentlyPlaying != -1) {
            internalStop(_player);
        }

        _currentlyPlaying = resourceId;
        _player = MediaPlayer.create(context, resourceId);
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer player) {
                internalStop(player);
            }
        });
        _player.start();
    }

    private void internalStop(MediaPlayer player) {
        player.stop();
        player.release();
        _player = null;


        _currentlyPlaying = -1;

        if (_onCompletionCallback != null) {
            _onCompletionCallback.run();
            _onCompletionCallback = null;
        }
    }

    public void stopSound() {
        if (_currentlyPlaying != -1) {
            internalStop(_player);
        }
    }

    public int getCurrentlyPlaying() {
        return _currentlyPlaying;
    }

    public boolean checkIfPlaying() {
        if (_player != null && _player.isPlaying())
            return true;
        else return false;

    }
}
