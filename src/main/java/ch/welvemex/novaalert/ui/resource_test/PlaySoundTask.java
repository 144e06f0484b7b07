/*
 * Runs off the UI thread to toggle a sound. It stops whatever is playing, and if the clicked sound
 * was not the one playing, it relabels the button to Cancel on the UI thread and starts the
 * clicked sound with SoundDoneTask as the completion callback.
 */
package ch.welvemex.novaalert.ui.resource_test;

class PlaySoundTask implements Runnable {
    final PlayClickListener clickListener;

    PlaySoundTask(PlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        try {
            // Locking the shared player turns check, stop and start into one step when buttons are
            // clicked in quick succession.
            synchronized (clickListener.player) {
                boolean clickedSample = false;
                if (clickListener.player.checkIfPlaying()) {
                    // Clicking the sample that is currently playing only stops it
                    clickedSample = clickListener.player.getCurrentlyPlaying() == clickListener.soundId;
                    clickListener.player.stopSound();
                    if (clickedSample) {
                        return;
                    }
                }

                clickListener.fragment.getActivity().runOnUiThread(new SetCancelLabelTask(this));
                clickListener.player.playSound(clickListener.soundId, clickListener.fragment.getActivity(), new SoundDoneTask(this));
            }
        } catch (Exception e) {
            // If the fragment has no activity any more, getActivity() returns null, and the
            // resulting exception ends up here.
            ResourceTestFragment.logger().error("Unexpected exception while playing sound file: ", e);
        }
    }
}
