/*
 * Handles taps on the mute button: it logs the action, then starts a MuteTask on a new thread.
 */
package valviro.ui;

import android.view.View;

import app.diagnostics.UITrack;

class MuteClickListener implements View.OnClickListener {
    final ValviroEndFragment fragment;

    MuteClickListener(final ValviroEndFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        UITrack.logUserAction("ValviroEnd.mute");
        final Thread muteTask = new Thread(new MuteTask(MuteClickListener.this));
        muteTask.start();
    }
}
