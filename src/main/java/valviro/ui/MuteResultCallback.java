/*
 * Handles a successful mute PIN entry. If the fragment can still interact, it verifies with the
 * presenter, shows the muted message and refreshes the mute button, the same as the no-PIN path.
 */
package valviro.ui;

import app.media.ResultFuture;

class MuteResultCallback implements ResultFuture.Callback {
    final MuteTask task;

    MuteResultCallback(final MuteTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Object result) {
        if (!task.clickListener.fragment.canInteract()) {
            return;
        }
        ValviroEndFragment.presenterOf(task.clickListener.fragment).onPinVerified();
        ValviroEndFragment.presenterOf(task.clickListener.fragment).showError(task.clickListener.fragment.stringResources.getMutedMessage());
        ValviroEndFragment.refreshMuteButton(task.clickListener.fragment);
    }
}
