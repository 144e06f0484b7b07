/*
 * Binds chat media messages to their views and keeps the views in step with file transfer and
 * voice playback. HandleMediaMessage reads the attachment's file state from the controller and the
 * message's own state, then moves the view into an upload-needed, download-needed, transferring or
 * ready state. Voice messages use a voice controller from ChatMessageViewBindingHelper and play
 * through one RawAudioPlayer field shared by every message this helper binds, so playing another
 * message disposes the current player. Other attachments load into an ImageView through Glide and
 * are shown blurred until they are ready. Transfer callbacks post their view changes through the
 * fragment's GUI handler, and dispose releases the player.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.androidbase.controller.novachat.IMediaMessageController;
import ch.welvemex.androidbase.util.RawAudioPlayer;
import ch.welvemex.androidbase.util.RawAudioRecorder;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.ChatMessageState;
import ch.welvemex.mobile.controller.FileController;
import ch.welvemex.mobile.controller.IPlaybackEngineProgress;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.util.AttachmentHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;
import java.security.MessageDigest;

public class ChatMediaMessageHelper {

    private static final Logger log = LoggerFactory.getLogger(ChatMediaMessageHelper.class);

    private final BaseFragment fragment;
    private final IMediaMessageController controller;
    private final MessageProvider msg;
    /**
     * Taken from the fragment once; every transfer callback below posts its view changes through
     * this handler instead of touching views directly.
     */
    private final Handler gui;
    /**
     * The one player shared by all voice messages; null before the first playback and again after
     * playbackFinished or dispose.
     */
    private RawAudioPlayer audioPlayer;

    public ChatMediaMessageHelper(final BaseFragment parentFragment, final IMediaMessageController controller, final MessageProvider msg) {
        this.fragment = parentFragment;
        this.gui = this.fragment.getGui();
        this.controller = controller;
        this.msg = msg;
    }

    /**
     * Both branches rank the two states in the same order: a FAILED file or an ERROR message
     * first, then UPLOADING, DOWNLOADING or PENDING, and anything else counts as ready. For
     * example, an ERROR message whose file is UPLOADING takes the first branch, because that test
     * comes first.
     */
    public void HandleMediaMessage(final ViewBinding binding, final ChatMessage message) {

        if (message.isVoiceMediaMessage()) {
            final String attachGuid = message.getAttachmentGUID();

            final FileController.FileState fileState = this.controller.getFileState(attachGuid);
            final ChatMessageState messageState = message.getMessageState();

            // Inside this listener the parameter named controller is the voice view controller,
            // which hides the field of the same name, so the media controller is reached as
            // ChatMediaMessageHelper.this.controller.
            final ChatMessageViewBindingHelper.IVoiceMessageController voiceMessageController = ChatMessageViewBindingHelper.getVoiceMessageController(binding, this.fragment.getContext(), new ChatMessageViewBindingHelper.IVoiceMessageListener() {
                @Override
                public void playPauseClicked(final ChatMessageViewBindingHelper.IVoiceMessageController controller, final IPlaybackEngineProgress progress) {
                    UITrack.trackUserAction("Chat.voiceMsg.play");
                    if (!ChatMediaMessageHelper.this.fragment.isInForeground()) {
                        return;
                    }
                    // Attachments are stored in the attachment directory under their GUID; every
                    // method here builds the path the same way.
                    final File file = new File(FileUtils.getAttachmentSubDirectory(), message.getAttachmentGUID());

                    // Shows the busy state and registers the progress listener before the download
                    // request is made; the callback given to tryDownloadGuid replaces the duration
                    // text with the download-failed message and clears the busy state.
                    final Runnable tryDownload = () -> {
                        ChatMediaMessageHelper.this.setDownloadingVoiceMsg(message, controller, false);
                        ChatMediaMessageHelper.this.controller.tryDownloadGuid(attachGuid, () -> ChatMediaMessageHelper.this.gui.post(() -> {
                            controller.setDuration(ChatMediaMessageHelper.this.msg.getDownloadFailed(""));
                            controller.setDownloading(false);
                        }));
                    };

                    // States are read again at click time, because they may have changed since the
                    // view was bound.
                    final FileController.FileState fileState = ChatMediaMessageHelper.this.controller.getFileState(attachGuid);
                    final ChatMessageState messageState = message.getMessageState();

                    // An ERROR message is resent as a voice attachment carrying the codec
                    // description; a FAILED file without a message error is downloaded again
                    // instead.
                    if (fileState == FileController.FileState.FAILED || messageState == ChatMessageState.ERROR) {
                        if (messageState == ChatMessageState.ERROR) {
                            ChatMediaMessageHelper.this.controller.resendMediaMessage(new TriggerableAlertAttachment(file, message.getAttachmentGUID(), 2, ChatMediaMessageHelper.createVoiceMessageFileInfo()), message);
                        } else {
                            tryDownload.run();
                        }
                    } else if (fileState == FileController.FileState.UPLOADING || fileState == FileController.FileState.DOWNLOADING || messageState == ChatMessageState.PENDING) {
                        // A transfer is already running, so only the busy indicator is shown and
                        // no new request or listener is started.
                        ChatMediaMessageHelper.this.gui.post(() -> controller.setDownloading(true));
                    } else {
                        // Even in the ready state the local file can be absent, in which case it
                        // is downloaded; otherwise playback starts or toggles.
                        if (!file.exists()) {
                            tryDownload.run();
                        } else {
                            ChatMediaMessageHelper.this.gui.post(() -> controller.setDownloading(false));

                            ChatMediaMessageHelper.this.playVoiceMessage(message, controller, progress);
                        }
                    }
                }

                @Override
                public void playbackFinished() {
                    // Null when dispose or an earlier finish has already released the player.
                    if (ChatMediaMessageHelper.this.audioPlayer == null) {
                        return;
                    }
                    ChatMediaMessageHelper.this.audioPlayer.dispose();
                    ChatMediaMessageHelper.this.audioPlayer = null;
                }
            });

            // The first duration text comes from the attachment size; for a ready message,
            // setVoiceMessageDownloadFinished later replaces it with one computed from the GUID.
            voiceMessageController.setDuration(RawAudioRecorder.getFormattedPlayDuration(message.getAttachmentFileSize()));

            // determine state

            if (fileState == FileController.FileState.FAILED || (messageState == ChatMessageState.ERROR)) {
                // A FAILED file without a message error keeps the size-based duration; the retry
                // happens only when the user clicks play.
                if (messageState == ChatMessageState.ERROR) {
                    voiceMessageController.setDuration(this.msg.getUploadFailed());
                }
            } else if (fileState == FileController.FileState.UPLOADING || (fileState == FileController.FileState.DOWNLOADING || messageState == ChatMessageState.PENDING)) {
                // The flag selects upload or download wording for the failure toast and decides
                // whether playback starts when the transfer finishes.
                this.setDownloadingVoiceMsg(message, voiceMessageController, fileState == FileController.FileState.UPLOADING);
            } else {
                this.setVoiceMessageDownloadFinished(attachGuid, voiceMessageController);
            }
        } else {

            final AttachmentHelper.AttachmentType type =
                    AttachmentHelper.getType(message.getAttachmentFileExtension());

            // 0 marks an image, which is loaded from the file itself; PDF and audio get their own
            // icon, and any other type keeps the generic file icon.
            @DrawableRes
            int placeholder = R.drawable.attach_other_file;

            switch (type) {
                case Image:
                    placeholder = 0;
                    break;
                case Pdf:
                    placeholder = R.drawable.attach_pdf;
                    break;
                case Audio:
                    placeholder = R.drawable.attach_mp3;
                    break;
            }

            final ProgressBar progressBar = ChatMessageViewBindingHelper.getMediaProgressBar(binding);
            final ImageView progressImageView = ChatMessageViewBindingHelper.getProgressImage(binding);
            final ImageView mediaImage = ChatMessageViewBindingHelper.getMediaImageView(binding);

            // A layout without these views leaves the message as it is.
            if (progressBar == null || mediaImage == null || progressImageView == null) {
                return;
            }

            final String attachmentGuid = message.getAttachmentGUID();


            // Determine status
            final FileController.FileState fileState = this.controller.getFileState(attachmentGuid);
            final ChatMessageState messageState = message.getMessageState();

            // An ERROR message means the local file must be uploaded again; a FAILED file alone
            // means it must be downloaded again.
            if (fileState == FileController.FileState.FAILED || (messageState == ChatMessageState.ERROR)) {
                if (messageState == ChatMessageState.ERROR) {
                    this.setUploadNeededImage(binding, message, placeholder);
                } else {
                    this.setDownloadNeededImage(binding, message, placeholder);
                }
            } else if (fileState == FileController.FileState.UPLOADING || (fileState == FileController.FileState.DOWNLOADING || messageState == ChatMessageState.PENDING)) {
                this.setDownloadingImage(binding, message, placeholder, fileState == FileController.FileState.UPLOADING);
            } else {
                this.setImage(message, placeholder, binding);
            }
        }
    }

    /**
     * Shows the finished attachment and makes a click open it. If the file is missing it falls
     * back to the download-needed state. It does nothing while the fragment is in the background.
     */
    private void setImage(final ChatMessage message, final int placeholderResource, final ViewBinding binding) {

        if (!this.fragment.isInForeground()) {
            return;
        }

        final File file = new File(FileUtils.getAttachmentSubDirectory(), message.getAttachmentGUID());
        if (!file.exists()) {
            this.setDownloadNeededImage(binding, message, placeholderResource);
        } else {
            // Enable OpenWith on click
            final ImageView mediaImage = ChatMessageViewBindingHelper.getMediaImageView(binding);

            mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!ChatMediaMessageHelper.this.fragment.isInForeground()) {
                        return;
                    }
                    AttachmentHelper.openImage(Uri.fromFile(file), ChatMediaMessageHelper.this.fragment);
                }
            });

            RequestManager requestManager = Glide.with(this.fragment);
            final RequestBuilder<Drawable> builder;
            // Images are loaded from the file and fitted into the view; other types show their
            // icon, center-cropped. A failed load shows the no-image drawable.
            if (placeholderResource == 0) {
                builder = requestManager.load(file).fitCenter();
            } else {
                builder = requestManager.load(placeholderResource).centerCrop();
            }

            builder.error(R.drawable.attach_no_image);
            builder.into(mediaImage);

            // The info box, which shows size or status, is hidden once the content is shown.
            ChatMessageViewBindingHelper.setInfoBoxVisible(binding, false, "");
        }
    }

    /**
     * Shows a transfer in progress and registers a listener for it with the controller. A blurred
     * preview appears only if the file already exists locally. The bar starts indeterminate and
     * becomes determinate with the first progress value. A finished download shows the final
     * image, while a finished upload only hides the bar. A failure shows a toast and returns the
     * view to the matching retry state.
     */
    private void setDownloadingImage(final ViewBinding viewBinding, final ChatMessage message, final int placeholderResource, final boolean isUpload) {

        final ProgressBar progressBar = ChatMessageViewBindingHelper.getMediaProgressBar(viewBinding);

        final ImageView mediaImage = ChatMessageViewBindingHelper.getMediaImageView(viewBinding);

        final String attachmentGUID = message.getAttachmentGUID();
        final File file = new File(FileUtils.getAttachmentSubDirectory(), message.getAttachmentGUID());

        if (file.exists()) {
            Glide.with(viewBinding.getRoot().getContext()).load(placeholderResource == 0 ? file : placeholderResource).error(R.drawable.attach_no_image).fitCenter().transform(new BlurTransformation(this.fragment.getContext())).into(mediaImage);
        }

        // Clicks are removed while the transfer runs, so this view cannot start a second request.
        mediaImage.setOnClickListener(null);
        ChatMessageViewBindingHelper.setInfoBoxVisible(viewBinding, true, "");

        progressBar.setVisibility(View.VISIBLE);
        // The icon marks the direction of the transfer: upload or download.
        ChatMessageViewBindingHelper.getProgressImage(viewBinding).setImageResource(isUpload ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_sys_download_done);

        progressBar.setIndeterminate(true);

        this.controller.registerFileListener(attachmentGUID, new IProgress() {
            @Override
            public void start() {
                log.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": start");
                ChatMediaMessageHelper.this.gui.post(() -> progressBar.setIndeterminate(true));
            }

            @Override
            public void setProgress(final int progress) {
                ChatMediaMessageHelper.this.gui.post(() -> {
                    progressBar.setIndeterminate(false);
                    log.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": " + progress);
                    progressBar.setProgress(progress);
                });
            }

            @Override
            public void setFinished() {

                log.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": finished");
                ChatMediaMessageHelper.this.gui.post(() -> {

                    progressBar.setVisibility(View.GONE);

                    if (!isUpload) {
                        ChatMediaMessageHelper.this.setImage(message, placeholderResource, viewBinding);
                    }
                });
            }

            @Override
            public void failed(final String reason) {
                log.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": failed " + reason);

                ChatMediaMessageHelper.this.gui.post(() -> {
                    Toast.makeText(ChatMediaMessageHelper.this.fragment.getContext(), isUpload ? ChatMediaMessageHelper.this.msg.getUploadFailed() : ChatMediaMessageHelper.this.msg.getDownloadFailed(""), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    if (isUpload) {
                        ChatMediaMessageHelper.this.setUploadNeededImage(viewBinding, message, placeholderResource);
                    } else {
                        ChatMediaMessageHelper.this.setDownloadNeededImage(viewBinding, message, placeholderResource);
                    }
                });

            }
        });
    }

    /**
     * Shows a blurred generic image icon with the file size and makes a click start the download;
     * the click is ignored while the fragment is in the background.
     */
    private void setDownloadNeededImage(final ViewBinding viewBinding, final ChatMessage message, final int placeholderResource) {
        final ProgressBar progressBar = ChatMessageViewBindingHelper.getMediaProgressBar(viewBinding);
        final ImageView mediaImage = ChatMessageViewBindingHelper.getMediaImageView(viewBinding);

        // The old listener is cleared first, so the view never keeps a handler left over from a
        // previous state.
        mediaImage.setOnClickListener(null);

        Glide
                .with(viewBinding.getRoot().getContext())
                .load(R.drawable.attach_image)
                .error(R.drawable.attach_no_image)
                .fitCenter()
                .transform(new BlurTransformation(this.fragment.getContext()))
                .into(mediaImage);

        progressBar.setVisibility(View.GONE);

        // The info box shows the attachment size as formatted by the fragment's message provider.
        ChatMessageViewBindingHelper.setInfoBoxVisible(viewBinding, true, this.fragment.getMessageProvider().getDisplayFileSize((int) message.getAttachmentFileSize()));
        mediaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!ChatMediaMessageHelper.this.fragment.isInForeground()) {
                    return;
                }

                final String attachmentGUID = message.getAttachmentGUID();

                progressBar.setVisibility(View.VISIBLE);

                // The downloading view and its listener are set up before the request is made; the
                // callback passed to tryDownloadGuid puts this download-needed state back.
                ChatMediaMessageHelper.this.setDownloadingImage(viewBinding, message, placeholderResource, false);
                ChatMediaMessageHelper.this.controller.tryDownloadGuid(attachmentGUID, () -> ChatMediaMessageHelper.this.gui.post(() -> ChatMediaMessageHelper.this.setDownloadNeededImage(viewBinding, message, placeholderResource)));
            }
        });
    }

    /**
     * Shows a message whose upload failed. Without a local file there is nothing to resend, so an
     * error image appears and clicks do nothing. Otherwise a blurred preview and the size are
     * shown, and a click resends the file.
     */
    private void setUploadNeededImage(final ViewBinding binding, final ChatMessage message, final int placeholderResource) {
        final ImageView mediaImage = ChatMessageViewBindingHelper.getMediaImageView(binding);

        ChatMessageViewBindingHelper.getProgressImage(binding).setImageResource(android.R.drawable.stat_sys_upload_done);
        ChatMessageViewBindingHelper.getMediaProgressBar(binding).setVisibility(View.GONE);

        final File file = new File(FileUtils.getAttachmentSubDirectory(), message.getAttachmentGUID());

        if (!file.exists()) {
            mediaImage.setImageResource(R.drawable.valviro_sensor_technical_error);
            mediaImage.setOnClickListener(null);
        } else {
            Glide.with(binding.getRoot().getContext()).load(placeholderResource == 0 ? file : placeholderResource).error(R.drawable.attach_no_image).fitCenter().transform(new BlurTransformation(this.fragment.getContext())).into(mediaImage);

            ChatMessageViewBindingHelper.setInfoBoxVisible(binding, true, this.fragment.getMessageProvider().getDisplayFileSize((int) message.getAttachmentFileSize()));
            mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!ChatMediaMessageHelper.this.fragment.isInForeground()) {
                        return;
                    }
                    ChatMediaMessageHelper.this.controller.resendMediaMessage(new TriggerableAlertAttachment(file, message.getAttachmentGUID(), 1), message);
                }
            });
        }
    }

    /**
     * If the player already holds this GUID, it points the player's progress at the given tracker
     * and toggles between play and pause. Any other message first pauses and disposes the old
     * player, then creates and starts a new one. In both cases the view's playing flag is set to
     * match.
     */
    public void playVoiceMessage(final ChatMessage message, final ChatMessageViewBindingHelper.IVoiceMessageController msgController, final IPlaybackEngineProgress pProgressManager) {
        final String attachGuid = message.getAttachmentGUID();

        if (this.audioPlayer != null && attachGuid.equals(this.audioPlayer.getCurrentGUID())) {
            this.audioPlayer.setProgress(pProgressManager);

            if (this.audioPlayer.isPlaying()) {
                this.audioPlayer.pause();
                msgController.setIsPlaying(false);
            } else {
                this.audioPlayer.start();
                msgController.setIsPlaying(true);
            }
        } else {

            if (this.audioPlayer != null) {
                this.audioPlayer.pause();
                this.audioPlayer.dispose();
            }

            // 8000 is passed to getSampleRate, the same rate named in createVoiceMessageFileInfo.
            this.audioPlayer = new RawAudioPlayer(message.getSampleRate(8000), attachGuid, true, pProgressManager);

            this.audioPlayer.start();
            msgController.setIsPlaying(true);
        }
    }

    /**
     * Stops and releases the shared player; the field is then cleared, so a second call returns at
     * once.
     */
    public void dispose() {
        if (this.audioPlayer == null) {
            return;
        }
        this.audioPlayer.pause();
        this.audioPlayer.dispose();
        this.audioPlayer = null;
    }

    /**
     * Marks the voice view busy and listens for its transfer. Progress values are ignored. When
     * the transfer finishes the view is reset, and a finished download starts playing at once,
     * while a finished upload does not. On failure a toast appears and the busy state is cleared.
     */
    private void setDownloadingVoiceMsg(final ChatMessage message, final ChatMessageViewBindingHelper.IVoiceMessageController voiceMsgController, final boolean isUpload) {
        final String attachGuid = message.getAttachmentGUID();
        this.gui.post(() -> voiceMsgController.setDownloading(true));

        this.controller.registerFileListener(attachGuid, new IProgress() {
            @Override
            public void start() {
                ChatMediaMessageHelper.this.gui.post(() -> voiceMsgController.setDownloading(true));
            }

            @Override
            public void setProgress(final int progress) {
            }

            @Override
            public void setFinished() {
                ChatMediaMessageHelper.this.gui.post(() -> {
                    ChatMediaMessageHelper.this.setVoiceMessageDownloadFinished(attachGuid, voiceMsgController);

                    if (!isUpload) {
                        ChatMediaMessageHelper.this.playVoiceMessage(message, voiceMsgController, voiceMsgController.getPlayBackEngineProgress());
                    }
                });
            }

            @Override
            public void failed(final String pReason) {
                ChatMediaMessageHelper.this.gui.post(() -> {
                    Toast.makeText(ChatMediaMessageHelper.this.fragment.getContext(), isUpload ? ChatMediaMessageHelper.this.msg.getUploadFailed() : ChatMediaMessageHelper.this.msg.getDownloadFailed(""), Toast.LENGTH_LONG).show();
                    voiceMsgController.setDownloading(false);
                });
            }
        });
    }

    /**
     * Always clears the busy state. When the file exists, it restores the progress and play state
     * from the shared player if that player holds this GUID, and otherwise shows progress 0. If
     * the file is missing it returns early, leaving the duration text as it was.
     */
    private void setVoiceMessageDownloadFinished(final String attachGuid, final ChatMessageViewBindingHelper.IVoiceMessageController controller) {
        controller.setDownloading(false);
        final File file = new File(FileUtils.getAttachmentSubDirectory(), attachGuid);
        if (!file.exists()) {
            return;
        }

        // The player's progress is pointed at this controller's tracker, so playback that is
        // already running keeps updating a rebound view.
        if (this.audioPlayer != null && attachGuid.equals(this.audioPlayer.getCurrentGUID())) {
            this.audioPlayer.setProgress(controller.getPlayBackEngineProgress());
            controller.setMsgProgress(this.audioPlayer.currentOffsetInPercent());
            controller.setIsPlaying(this.audioPlayer.isPlaying());
        } else {
            controller.setMsgProgress(0);
        }
        controller.setDuration(RawAudioRecorder.getFormattedPlayDuration(attachGuid));
    }

    /**
     * Describes the voice recording format sent when a voice message is resent.
     */
    public static String createVoiceMessageFileInfo() {
        return "codec=alaw;rate=8000";
    }

    /**
     * Glide transformation that blurs with RenderScript. A new RenderScript context is created for
     * every transform call and destroyed when it is done.
     */
    private static class BlurTransformation extends BitmapTransformation {

        private final Context context;
        /**
         * Set on each transform call and destroyed before that call returns.
         */
        private RenderScript rs;

        public BlurTransformation(final Context context) {
            super();
            // Only the application context is kept, not the one passed in.
            this.context = context.getApplicationContext();
        }

        @Override
        protected Bitmap transform(@NonNull final BitmapPool pool, @NonNull final Bitmap toTransform, final int outWidth, final int outHeight) {

            // Works on a mutable ARGB_8888 copy, which matches the U8_4 element of the blur
            // script; the source bitmap is left unchanged and the copy is returned.
            final Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
            this.rs = RenderScript.create(this.context);

            // Create script to make use of renderscript
            final Allocation input = Allocation.createFromBitmap(this.rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);

            // The output has the same type as the input, so copyTo can write the result back into
            // the same bitmap.
            final Allocation output = Allocation.createTyped(this.rs, input.getType());

            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(this.rs, Element.U8_4(this.rs));
            script.setInput(input);
            // Set blur radius (maximum 25.0)
            script.setRadius(20.0f);
            // Run the blur script
            script.forEach(output);

            // Copy the output to the blurred Bitmap
            output.copyTo(blurredBitmap);
            // Script, allocations and context are all released here, because a new RenderScript
            // context is created on every call.
            script.destroy();
            output.destroy();
            input.destroy();
            this.rs.destroy();

            return blurredBitmap;
        }

        @Override
        public void updateDiskCacheKey(@NonNull final MessageDigest messageDigest) {
            // Every instance writes the same fixed bytes, so all BlurTransformation results share
            // one disk cache key, whatever the context.
            messageDigest.update(("blur transformation").getBytes());
        }
    }
}
