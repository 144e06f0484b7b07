/*
 * Decides off the UI thread whether a mute may happen, and hands each visible outcome to the UI
 * thread through runOnUiThread. The checks run in a fixed order. A standard that is not testable
 * while paused gives a not-available message. A timer that has not expired gives a wait message
 * with the seconds left. Otherwise the mute is applied at once, or after a PIN dialog whose
 * success is handled by MuteResultCallback.
 */
package valviro.ui;

import app.diagnostics.StringUtils;

class MuteTask implements Runnable {
    final MuteClickListener clickListener;

    MuteTask(final MuteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // The fragment may have left the interactive state between the tap and this thread
        // starting, so nothing is read from it after that.
        if (!clickListener.fragment.canInteract()) {
            return;
        }

        if (!ValviroEndFragment.stateOf(clickListener.fragment).getStandard().isTestable() && ValviroEndFragment.stateOf(clickListener.fragment).isPaused()) {
            clickListener.fragment.getActivity().runOnUiThread(() -> showMuteNotAvailable());
            return;
        }

        // Mute is only offered after expiry; for example, with 12 seconds remaining the wait
        // message is built with 12.
        if (!ValviroEndFragment.stateOf(clickListener.fragment).isExpired()) {
            clickListener.fragment.getActivity().runOnUiThread(() -> showMuteWait());
            return;
        }

        // Without a configured PIN the mute is applied directly
        if (StringUtils.isEmpty(clickListener.fragment.appConfig.getValviRoAlertPin())) {
            clickListener.fragment.getActivity().runOnUiThread(() -> onMuteVerified());
        } else {
            clickListener.fragment.getActivity().runOnUiThread(() -> requestPinForMute());
        }
    }

    private void showMuteNotAvailable() {
        ValviroEndFragment.presenterOf(clickListener.fragment).showError(clickListener.fragment.stringResources.getMuteNotAvailableMessage());
    }

    private void showMuteWait() {
        ValviroEndFragment.presenterOf(clickListener.fragment).showError(clickListener.fragment.stringResources.getMuteWaitMessage(ValviroEndFragment.stateOf(clickListener.fragment).getRemainingSeconds()));
    }

    /**
     * This is checked again because the posted runnable executes later than the background check.
     */
    private void onMuteVerified() {
        if (!clickListener.fragment.canInteract()) {
            return;
        }
        ValviroEndFragment.presenterOf(clickListener.fragment).onPinVerified();
        ValviroEndFragment.presenterOf(clickListener.fragment).showError(clickListener.fragment.stringResources.getMutedMessage());
        ValviroEndFragment.refreshMuteButton(clickListener.fragment);
    }

    /**
     * Only a success callback is attached here, so a failed or cancelled PIN leads to no mute
     * action from this task.
     */
    private void requestPinForMute() {
        clickListener.fragment.askForPin(clickListener.fragment.stringResources.getMutePinTitle(),
            clickListener.fragment.stringResources.getOkLabel(),
            clickListener.fragment.stringResources.getCancelLabel(),
            clickListener.fragment.appConfig.getValviRoAlertPin())
            .addSuccessCallback(new MuteResultCallback(MuteTask.this));
    }
}
