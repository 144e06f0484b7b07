/*
 * Binds the attachment part of a chat message row: voice messages get a push-to-talk item with
 * playback, and every other attachment gets a thumbnail or type icon with a progress bar. Both
 * paths pick a state from the transfer cache state and the message state: failed or error first,
 * then uploading, downloading or pending, then finished. Transfer listener callbacks only log and
 * post, so the fragment's handler makes the view changes. One PttPlayer, kept in a field, is
 * shared by all voice rows: playAudio toggles or replaces it, and release or resetPlayback frees
 * it.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.security.MessageDigest;

import app.media.AudioRecorder;
import app.media.PttPlayer;

import app.diagnostics.AppFiles;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Logger2;
import app.diagnostics.ProgressListener;
import app.diagnostics.UITrack;

import connection.FileTransferManager;
import connection.ProgressReporter;
import ch.welvemex.mobile.controller.ChatMessageState;
import connection.StringResources;

import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatMessage;

import alert.ui.AttachmentOpener;

import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import ch.welvemex.novaalert.ui.BaseFragment;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import transfer.TransferManager;

public class ChatMessageBinder {

    /**
     * Used only by the startTransfer listener, to log transfer start, percentages, completion and
     * failures.
     */
    private static final Logger2 LOG = LoggerFactory2.getLogger(ChatMessageBinder.class);

    private final BaseFragment fragment;
    /**
     * Taken from the fragment once. Every listener and download callback in this class posts its
     * view work through it.
     */
    private final Handler handler;
    private final TransferManager transfers;
    private final StringResources strings;
    /**
     * The one player for all voice rows, or null when none is loaded. A row owns it when its
     * attachment GUID equals player.getPath().
     */
    private PttPlayer player;

    /**
     * The handler is read from the fragment here, so the fragment must be able to supply it when
     * this binder is created.
     */
    public ChatMessageBinder(BaseFragment fragment, TransferManager transfers, StringResources strings) {
        this.fragment = fragment;
        this.handler = fragment.getHandler();
        this.transfers = transfers;
        this.strings = strings;
    }

    /**
     * Passed in the Attachment when a failed voice message is resent. The 8000 in it matches the
     * fallback sample rate used in playAudio.
     */
    public static String getCodecParams() {
        return "codec=alaw;rate=8000";
    }

    /**
     * Posted by playVoice before the download listener is registered, so the row shows loading at
     * once.
     */
    private static void setActive(final MessageViewHelper.PttItemView pttItemView) {
        pttItemView.setLoading(true);
    }

    /**
     * Shows a not-yet-downloaded attachment as a blurred fixed drawable with its size, with the
     * progress bar hidden. A click starts the download. The runnable given to downloadAttachment
     * posts a fresh bindPlaceholder for the same row, and TransferManager decides when that
     * runnable runs.
     */
    private void bindPlaceholder(final ViewBinding viewBinding, final ChatMessage msg, final int placeholder) {
        final ProgressBar progressBar = MessageViewHelper.getProgressBar(viewBinding);
        final ImageView icon = MessageViewHelper.getIcon(viewBinding);
        icon.setOnClickListener(null);
        // The error drawable is used if the fixed resource can't load. BlurTransformation blurs
        // the loaded bitmap.
        Glide.with(viewBinding.getRoot().getContext()).load(2131231026).error(2131230848).centerCrop()
                .transform(new BlurTransformation(fragment.getContext()))
                .into(icon);
        progressBar.setVisibility(View.GONE);
        MessageViewHelper.setOptionalText(
                viewBinding,
                true,
                fragment.getStringResources().formatByteSize((int) msg.getAttachmentFileSize())
        );
        icon.setOnClickListener(new View.OnClickListener() {

            private void rebind(ViewBinding viewBinding, ChatMessage msg, int placeholder) {
                bindPlaceholder(viewBinding, msg, placeholder);
            }
            private void postRebind(ViewBinding viewBinding, ChatMessage msg, int placeholder) {
                handler.post(() -> rebind(viewBinding, msg, placeholder));
            }
            @Override
            public void onClick(View v) {
                // A click that arrives after the fragment was removed starts no transfer.
                if (!fragment.isAdded()) {
                    return;
                }
                final String guid = msg.getAttachmentGUID();
                progressBar.setVisibility(View.VISIBLE);
                // startTransfer registers the progress listener through transfers.download before
                // downloadAttachment issues the request.
                startTransfer(viewBinding, msg, placeholder, false);

                transfers.downloadAttachment(guid, () -> postRebind(viewBinding, msg, placeholder));
            }
        });
    }
    /**
     * Puts the row in its in-progress state and registers a ProgressListener for the GUID through
     * transfers.download, in both directions. isUpload changes the avatar icon, the log labels,
     * and what happens on completion and error. The text is cleared and the click is removed, so
     * the row can't be tapped while the transfer runs.
     */
    private void startTransfer(final ViewBinding viewBinding, final ChatMessage msg, final int placeholder, final boolean isUpload) {
        final ProgressBar progressBar = MessageViewHelper.getProgressBar(viewBinding);
        final ImageView icon = MessageViewHelper.getIcon(viewBinding);
        final String guid = msg.getAttachmentGUID();
        File cached = new File(AppFiles.getAttachmentsDir(), msg.getAttachmentGUID());
        Object model = cached;
        // Example: an image (placeholder 0) with a cached file shows the blurred file. A PDF
        // (non-zero placeholder) shows its blurred type drawable even if the file exists. With no
        // cached file, the icon keeps whatever it showed before.
        if (cached.exists()) {
            Glide.with(viewBinding.getRoot().getContext())
                    .load(placeholder != 0 ? placeholder : model).error(2131230848).centerCrop()
                    .transform(new BlurTransformation(fragment.getContext()))
                    .into(icon);
        }
        icon.setOnClickListener(null);
        MessageViewHelper.setOptionalText(
                viewBinding,
                true,
                ""
        );
        progressBar.setVisibility(View.VISIBLE);
        int outlineIcon = isUpload ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_sys_download_done;
        MessageViewHelper.getAvatar(viewBinding).setImageResource(outlineIcon);
        // The bar stays indeterminate until the first onProgress switches it to percentages.
        progressBar.setIndeterminate(true);
        transfers.download(guid, new ProgressListener() {

            // A finished download is rebound through bindImage, which adds the open-on-click
            // handler. A finished upload only hides the bar and keeps the blurred preview.
            private void showFinished(ProgressBar progressBar, boolean isUpload, ChatMessage msg, int placeholder, ViewBinding viewBinding) {
                progressBar.setVisibility(View.GONE);
                if (!isUpload) {
                    bindImage(msg, placeholder, viewBinding);
                }
            }
            // Example: percentage 40 on a ProgressBar with the default maximum of 100 fills it 40
            // percent.
            private static void showProgress(ProgressBar progressBar, boolean isUpload, int percentage) {
                progressBar.setIndeterminate(false);
                LOG.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": " + percentage);
                progressBar.setProgress(percentage);
            }
            private static void showIndeterminate(ProgressBar progressBar) {
                progressBar.setIndeterminate(true);
            }
            // On failure, an upload row is rebound by bindImageFile so a tap resends it. A
            // download row goes back to bindPlaceholder so a tap retries the download.
            private void showResult(boolean isUpload, ProgressBar progressBar, ViewBinding viewBinding, ChatMessage msg, int placeholder) {
                Toast.makeText(
                        fragment.getContext(),
                        isUpload ? strings.getDefaultToast() : strings.downloadFailed(""),
                        Toast.LENGTH_LONG
                ).show();
                progressBar.setVisibility(View.GONE);
                if (isUpload) {
                    bindImageFile(viewBinding, msg, placeholder);
                } else {
                    bindPlaceholder(viewBinding, msg, placeholder);
                }
            }
            @Override
            public void onProgress(int percentage) {
                // Each callback below only logs and posts, so all view changes happen on the
                // handler.
                handler.post(() -> showProgress(progressBar, isUpload, percentage));
            }

            @Override
            public void onComplete() {
                LOG.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": " + "finished");
                handler.post(() -> showFinished(progressBar, isUpload, msg, placeholder, viewBinding));
            }

            @Override
            public void onError(String message) {
                LOG.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": "
                        + "failed " + message);
                // The failure text goes only to the log, not to the toast.
                handler.post(() -> showResult(isUpload, progressBar, viewBinding, msg, placeholder));
            }

            @Override
            public void start() {
                LOG.debug((isUpload ? "ChatMessageUpload" : "ChatMessageDownload") + ": start");
                handler.post(() -> showIndeterminate(progressBar));
            }
        });
    }
    /**
     * Registers a download listener for a voice attachment. On completion it refreshes the row
     * from the file and the shared player, then starts playback for downloads. On error it shows a
     * toast and clears loading. Percentages are ignored because the voice row shows no progress
     * bar.
     */
    private void playVoice(final ChatMessage msg, final MessageViewHelper.PttItemView pttItemView, final boolean isUpload) {
        final String guid = msg.getAttachmentGUID();
        handler.post(() -> setActive(pttItemView));
        transfers.download(guid, new ProgressListener() {

            private void finishDownload(String guid, MessageViewHelper.PttItemView pttItemView, boolean isUpload, ChatMessage msg) {
                updateAudioState(guid, pttItemView);
                // A finished upload doesn't start playback.
                if (!isUpload) {
                    // The item's own ProgressReporter becomes the player's listener, so playback
                    // progress goes to this row.
                    playAudio(msg, pttItemView, pttItemView.getPlayer());
                }
            }

            private void showResult(boolean isUpload, MessageViewHelper.PttItemView pttItemView) {
                Toast.makeText(
                        fragment.getContext(),
                        isUpload ? strings.getDefaultToast() : strings.downloadFailed(""),
                        Toast.LENGTH_LONG
                ).show();
                pttItemView.setLoading(false);
            }
            private static void showLoading(MessageViewHelper.PttItemView pttItemView) {
                pttItemView.setLoading(true);
            }
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void start() {
                handler.post(() -> showLoading(pttItemView));
            }

            @Override
            public void onComplete() {
                handler.post(() -> finishDownload(guid, pttItemView, isUpload, msg));
            }

            @Override
            public void onError(String message) {
                handler.post(() -> showResult(isUpload, pttItemView));
            }
        });
    }

    /**
     * Final state for a finished transfer. If the file exists, a tap opens it with
     * AttachmentOpener. Images (placeholder 0) show the file with centerCrop, and other types show
     * their drawable with centerInside, neither blurred. If the file is missing, the row falls
     * back to bindPlaceholder and offers a download.
     */
    private void bindImage(final ChatMessage msg, final int placeholder, ViewBinding viewBinding) {
        // Completion callbacks can arrive after the fragment was removed, and then the row is left
        // as it is.
        if (!fragment.isAdded()) {
            return;
        }
        final File file = new File(AppFiles.getAttachmentsDir(), msg.getAttachmentGUID());
        if (file.exists()) {
            ImageView icon = MessageViewHelper.getIcon(viewBinding);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!fragment.isAdded()) {
                        return;
                    }
                    AttachmentOpener.openImageFromFragment(Uri.fromFile(file), fragment);
                }
            });
            RequestBuilder<?> request;
            if (placeholder == 0) {
                request = Glide.with(fragment)
                        .load(file)
                        .centerCrop();
            } else {
                request = Glide.with(fragment)
                        .load(placeholder)
                        .centerInside();
            }
            request.error(2131230848)
                    .into(icon);
            // Unlike the placeholder and transfer states, this passes false with an empty string.
            MessageViewHelper.setOptionalText(
                    viewBinding,
                    false,
                    ""
            );
        } else {
            bindPlaceholder(viewBinding, msg, placeholder);
        }
    }
    /**
     * Row for a message whose send failed. The upload icon is shown and the progress bar hidden.
     * When the local file still exists, the row shows a blurred preview and the size, and a tap
     * resends it.
     */
    private void bindImageFile(final ViewBinding viewBinding, final ChatMessage msg, final int placeholder) {
        final ImageView icon = MessageViewHelper.getIcon(viewBinding);
        MessageViewHelper.getAvatar(viewBinding).setImageResource(android.R.drawable.stat_sys_upload_done);
        MessageViewHelper.getProgressBar(viewBinding).setVisibility(View.GONE);
        final File file = new File(AppFiles.getAttachmentsDir(), msg.getAttachmentGUID());
        if (file.exists()) {
            Glide.with(viewBinding.getRoot().getContext())
                    .load(placeholder == 0 ? file : placeholder).error(2131230848).centerCrop()
                    .transform(new BlurTransformation(fragment.getContext()))
                    .into(icon);
            MessageViewHelper.setOptionalText(
                    viewBinding,
                    true,
                    fragment.getStringResources().formatByteSize((int) msg.getAttachmentFileSize())
            );
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!fragment.isAdded()) {
                        return;
                    }
                    // Resent as attachment type 1. Voice resends in bind use type 2 and add
                    // getCodecParams.
                    transfers.resendMediaMessage(new Attachment(file, msg.getAttachmentGUID(), 1), msg);
                }
            });
        } else {
            // Shown when the local file for a failed send no longer exists. A click listener of an
            // earlier row is removed.
            icon.setImageResource(2131231187);
            icon.setOnClickListener(null);
        }
    }
    /**
     * Clears loading, then stops if the file isn't on disk, leaving text and progress as they
     * were. If the shared player holds this GUID, it is rewired to the row's reporter and its
     * progress and playing flag are copied, so a rebound row shows playback that is still running.
     */
    private void updateAudioState(final String guid, final MessageViewHelper.PttItemView itemView) {
        itemView.setLoading(false);
        if (!new File(AppFiles.getAttachmentsDir(), guid).exists()) {
            return;
        }
        if ((player != null) && (guid.equals(player.getPath()))) {
            player.setListener(itemView.getPlayer());
            itemView.setProgress(player.getProgress());
            itemView.setPlaying(player.isPlaying());
        } else {
            itemView.setProgress(0);
        }
        // Replaces the size-based duration text that bind set with one from the GUID.
        itemView.setText(AudioRecorder.formatDuration(guid));
    }

    /**
     * Entry point for each row. File type 2 takes the voice path, and every other type takes the
     * thumbnail path. Both test failed or error first, then transfer or pending, then done.
     * Example: state DOWNLOADING with status ERROR takes the error branch, because that test comes
     * first.
     */
    public void bind(ViewBinding viewBinding, ChatMessage msg) {
        if (msg.getAttachmentFileType() == 2) {
            final String guid = msg.getAttachmentGUID();
            final FileTransferManager.CacheState state = transfers.getInfo(guid);
            final ChatMessageState status = msg.getMessageState();
            MessageViewHelper.PttItemView pttItemView = MessageViewHelper.bindPttView(viewBinding, fragment.getContext(), new MessageViewHelper.PlaybackController() {

                private void showError(MessageViewHelper.PttItemView pttItemView) {
                    pttItemView.setText(strings.getDefaultToast());
                    pttItemView.setLoading(false);
                }
                private void postError(MessageViewHelper.PttItemView pttItemView) {
                    handler.post(() -> showError(pttItemView));
                }
                // playVoice registers the listener first, so the file plays once downloaded. Then
                // the request is issued, and its runnable posts the error text on the handler.
                private void loadThenPlay(ChatMessage msg, MessageViewHelper.PttItemView pttItemView, String guid) {
                    playVoice(msg, pttItemView, false);
                    transfers.downloadAttachment(guid, () -> postError(pttItemView));
                }
                private static void showLoading(MessageViewHelper.PttItemView pttItemView) {
                    pttItemView.setLoading(true);
                }
                private static void hideLoading(MessageViewHelper.PttItemView pttItemView) {
                    pttItemView.setLoading(false);
                }
                // Reads the cache state and message state again at tap time, because the values
                // captured in bind can be out of date. ERROR resends with codec params. FAILED
                // downloads. Transfer or pending shows loading. A missing file downloads.
                // Otherwise the file plays.
                @Override
                public void startPlayback(MessageViewHelper.PttItemView pttItemView, ProgressReporter progress) {
                    UITrack.logUserAction("Chat.voiceMsg.play");
                    if (!fragment.isAdded()) {
                        return;
                    }
                    File audioFile = new File(AppFiles.getAttachmentsDir(), msg.getAttachmentGUID());
                    Runnable startDownload = () -> loadThenPlay(msg, pttItemView, guid);
                    final FileTransferManager.CacheState state = transfers.getInfo(guid);
                    final ChatMessageState status = msg.getMessageState();
                    if (state == FileTransferManager.CacheState.FAILED || status == ChatMessageState.ERROR) {
                        if (status == ChatMessageState.ERROR) {
                            transfers.resendMediaMessage(
                                    new Attachment(audioFile, msg.getAttachmentGUID(), 2, getCodecParams()),
                                    msg
                            );
                        } else {
                            startDownload.run();
                        }
                    } else if (state == FileTransferManager.CacheState.UPLOADING
                            || state == FileTransferManager.CacheState.DOWNLOADING
                            || status == ChatMessageState.PENDING) {
                        // The tap only shows loading, while the listener registered in bind
                        // finishes the work.
                        handler.post(() -> showLoading(pttItemView));
                    } else if (!audioFile.exists()) {
                        startDownload.run();
                    } else {
                        handler.post(() -> hideLoading(pttItemView));
                        playAudio(msg, pttItemView, progress);
                    }
                }
                @Override
                public void resetPlayback() {
                    if (player == null) {
                        return;
                    }
                    player.release();
                    player = null;
                }
            });
            // Initial text from the file size, which the error branch and updateAudioState later
            // replace.
            pttItemView.setText(AudioRecorder.formatDuration(msg.getAttachmentFileSize()));
            // FAILED without ERROR keeps the size text, and the retry happens on tap through
            // startPlayback.
            if (state == FileTransferManager.CacheState.FAILED || status == ChatMessageState.ERROR) {
                if (status == ChatMessageState.ERROR) {
                    pttItemView.setText(strings.getDefaultToast());
                }
            } else if (state == FileTransferManager.CacheState.UPLOADING
                    || state == FileTransferManager.CacheState.DOWNLOADING
                    || status == ChatMessageState.PENDING) {
                // Only an upload in progress passes true. Downloading or pending rows therefore
                // play automatically once the transfer completes.
                playVoice(msg, pttItemView, state == FileTransferManager.CacheState.UPLOADING);
            } else {
                updateAudioState(guid, pttItemView);
            }
        } else {
            // 0 marks an image, whose own file is shown. Every other type is shown as a fixed
            // drawable resource.
            final int placeholder;
            AttachmentOpener.AttachmentType attachmentType = AttachmentOpener.typeForExtension(msg.getAttachmentFileExtension());
            switch (attachmentType) {
                case Audio:
                    placeholder = 2131231024;
                    break;
                case Pdf:
                    placeholder = 2131231025;
                    break;
                case Image:
                    placeholder = 0;
                    break;
                default:
                    placeholder = 2131231028;
                    break;
            }
            final ProgressBar progressBar = MessageViewHelper.getProgressBar(viewBinding);
            final ImageView avatar = MessageViewHelper.getAvatar(viewBinding);
            final ImageView icon = MessageViewHelper.getIcon(viewBinding);
            // Rows whose binding lacks any of these views are left unbound.
            if (progressBar == null || icon == null || avatar == null) {
                return;
            }
            final String guid = msg.getAttachmentGUID();
            final FileTransferManager.CacheState state = transfers.getInfo(guid);
            final ChatMessageState status = msg.getMessageState();
            // Example: state FAILED with status SENT goes to bindPlaceholder for a fresh download.
            // Status ERROR goes to bindImageFile for a resend.
            if (state == FileTransferManager.CacheState.FAILED || status == ChatMessageState.ERROR) {
                if (status == ChatMessageState.ERROR) {
                    bindImageFile(viewBinding, msg, placeholder);
                } else {
                    bindPlaceholder(viewBinding, msg, placeholder);
                }
            } else if (state == FileTransferManager.CacheState.UPLOADING
                    || state == FileTransferManager.CacheState.DOWNLOADING
                    || status == ChatMessageState.PENDING) {
                // isUpload is true only for UPLOADING, so pending rows are handled as downloads
                // and bindImage runs when they complete.
                startTransfer(viewBinding, msg, placeholder, state == FileTransferManager.CacheState.UPLOADING);
            } else {
                bindImage(msg, placeholder, viewBinding);
            }
        }
    }

    /**
     * Pauses and frees the shared player. Later calls return at the null check.
     */
    public void release() {
        if (player == null) {
            return;
        }
        player.pause();
        player.release();
        player = null;
    }

    /**
     * A row that already owns the player toggles between pause and play and takes over the
     * listener. Example: tap A creates A's player, tap A again pauses it, and tap B pauses and
     * releases A's player and then creates and plays B's. Only one player exists at a time.
     */
    public void playAudio(final ChatMessage msg, final MessageViewHelper.PttItemView itemView,
                          ProgressReporter listener) {
        final String guid = msg.getAttachmentGUID();
        if ((player != null) && (guid.equals(player.getPath()))) {
            player.setListener(listener);
            if (player.isPlaying()) {
                player.pause();
                itemView.setPlaying(false);
            } else {
                player.play();
                itemView.setPlaying(true);
            }
        } else {
            if (player != null) {
                player.pause();
                player.release();
            }
            // The 8000 passed to getSampleRate matches the rate in getCodecParams.
            player = new PttPlayer(msg.getSampleRate(8000), guid, true, listener);
            player.play();
            itemView.setPlaying(true);
        }
    }

    // Applies a RenderScript Gaussian blur to the loaded bitmap.
    private static class BlurTransformation extends BitmapTransformation {

        /**
         * One RenderScript context shared by all instances and created lazily by the constructor.
         */
        private static RenderScript renderScript;

        /**
         * Creates the shared RenderScript context on first use. Each blurred load builds its own
         * instance, and all instances reuse that context.
         */
        public BlurTransformation(final Context context) {
            // The class lock makes racing constructors create one context. The application context
            // is used, not the caller's.
            synchronized (BlurTransformation.class) {
                if (renderScript == null) {
                    renderScript =  RenderScript.create(context.getApplicationContext());
                }
            }
        }

        @Override
        public void updateDiskCacheKey(MessageDigest digest) {
            // The key is a constant string because every instance blurs with the same radius, so
            // Glide can reuse blurred results from disk.
            digest.update(("blur transformation").getBytes());
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Copies into a mutable ARGB_8888 bitmap, which matches the four-byte U8_4 element of
            // the blur and can receive the result. toTransform itself is not changed, and the pool
            // is not used.
            Bitmap bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
            final Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            final Allocation output = Allocation.createTyped(renderScript, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25, and 20 is a fixed strong
            // blur.
            script.setRadius(20f);
            script.forEach(output);
            output.copyTo(bitmap);
            // The allocations and the script are freed on each call, and only the shared context
            // stays alive.
            input.destroy();
            output.destroy();
            script.destroy();

            return bitmap;
        }
    }
}
