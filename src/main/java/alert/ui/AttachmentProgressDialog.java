/*
 * Shows download progress for one attachment and, once it is ready, either opens it through
 * AttachmentOpener or embeds its detail fragment. A controller built on each resume and dropped on
 * pause reports load states through showState, which posts updateState to the fragment's handler.
 * updateState switches between progress, error and detail views. binding is cleared in onDestroy,
 * so states arriving after that are dropped.
 */
package alert.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.alarm.AlarmAttachmentViewModel;
import app.alarm.MediaView;
import app.alarm.StateView;
import ch.welvemex.mobile.domain.Attachment;
import app.ui.binding.ProgressFrameBinding;

import ch.welvemex.androidbase.controller.AttachmentProgressController;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.diagnostics.StringUtils;

public class AttachmentProgressDialog extends BaseFragment  implements StateView {
    private AlarmAttachmentViewModel attachment;
    private Attachment message;
    private ProgressFrameBinding binding;
    private AttachmentProgressController progressController;
    private Runnable onDetailShown;

    /**
     * Keeps the message and view model on the instance; both are handed to a fresh controller on
     * every resume.
     */
    public static AttachmentProgressDialog newInstance(Attachment message, AlarmAttachmentViewModel attachment) {
        AttachmentProgressDialog result = new AttachmentProgressDialog();
        result.attachment = attachment;
        result.message = message;
        return result;
    }

    private void updateState(MediaView.LoadState state) {
        if (binding == null)
            return;
        switch (state) {
            case READY_FOR_DETAIL:
                binding.contentLayout.setVisibility(View.GONE);
                // Audio and system-view items, and PDF or web content while the internal viewer is
                // off, open outside this screen via AttachmentOpener with -1.0 for both
                // coordinates. Only this branch runs onDetailShown. Every other type is shown
                // embedded by replacing the detail container in the child fragment manager.
                if (attachment.getViewType() == MediaView.ViewMode.AUDIO_PLAYER || attachment.getViewType() == MediaView.ViewMode.SYSTEM_VIEW || (attachment.getViewType() == MediaView.ViewMode.PDF_VIEW && !appConfig.isInternalViewerEnabled()) || (attachment.getViewType() == MediaView.ViewMode.WEB_VIEW && !appConfig.isInternalViewerEnabled())) {
                    AttachmentOpener.openAttachment(attachment, -1.0, -1.0, getActivity(), getActivity().getSupportFragmentManager());
                    if (onDetailShown != null)
                        onDetailShown.run();
                } else {
                    FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.detailfragment, AttachmentOpener.createFragment(attachment));
                    transaction.commit();
                }
                break;
            case DOWNLOADING:
                binding.contentLayout.setVisibility(View.VISIBLE);
                // A positive value switches to a determinate bar and puts the number in place of
                // <x>, so 42 turns <x>% into 42%. Zero or less drops the <x>% placeholder and
                // shows an indeterminate bar.
                if (attachment.getProgress().getValue() > 0) {
                    binding.messageText.setText(StringUtils.replace(stringResources.downloadProgress(), "<x>", "" + attachment.getProgress().getValue()));
                    binding.progressBar.setIndeterminate(false);
                    binding.progressBar.setProgress(attachment.getProgress().getValue());
                } else {
                    binding.messageText.setText(StringUtils.replace(stringResources.downloadProgress(), "<x>%", ""));
                    binding.progressBar.setIndeterminate(true);
                }
                break;
            case ERROR:
                binding.contentLayout.setVisibility(View.VISIBLE);
                binding.messageText.setText(stringResources.downloadFailed(this.attachment.getMediaId()));
                break;
        }
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        return progressController;
    }

    /**
     * Called by the controller. It checks binding and view availability, then posts updateState.
     * updateState checks binding again because the view may be destroyed before the posted task
     * runs.
     */
    @Override
    public void showState(MediaView.LoadState state) {
        if (binding != null && isViewAvailable())
            handler.post(() -> {
                updateState(state);
            });
    }

    public void setOnDetailShown(Runnable onDetailShown) {
        this.onDetailShown = onDetailShown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProgressFrameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller exists only between onResume and onPause; getServiceController
        // returns null outside that window.
        progressController = null;
    }

    @Override
    public void onResume() {
        // The controller receives its arguments as an Object array in this order: attachment view
        // model, then message.
        Object controller[] = new Object[2];
        controller[0] = attachment;
        controller[1] = message;
        // Assigned before super.onResume, so getServiceController already returns it during
        // the base resume.
        progressController = (AttachmentProgressController) createController(AttachmentProgressController.class, StateView.class, this, controller);
        super.onResume();
    }
}
