/*
 * Routes an alert attachment to a viewer chosen by its view mode. The targets are full-screen
 * dialogs wrapping image, PDF, web or video fragments, an audio player dialog, Google Maps or a
 * web view for GPS locations, or another app reached through ACTION_VIEW with a FileProvider URI.
 * openAttachment is the main dispatcher and records one UITrack action per mode before opening;
 * showAttachmentProgress decides which modes first pass through a progress dialog. The app's
 * internal-viewer setting is read on each call and switches PDF and web attachments between in-app
 * fragments and external apps. Most failures are caught, logged, sent to Crashlytics and sometimes
 * shown as a toast.
 */
package alert.ui;

import app.alarm.AlarmAttachmentViewModel;
import app.alarm.MediaView;
import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.media.AudioPlayerFragment;
import app.screens.PdfViewerFragment;
import app.screens.VideoPlayerFragment;
import app.screens.WebViewerFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.ImageViewFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import connection.StringResources;

import java.io.File;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.UITrack;

/**
 * Static helpers only; the class declares no instance state.
 */
public abstract class AttachmentOpener {
    private static final Logger2 logger = LoggerFactory2.getLogger(AttachmentOpener.class);

    public enum AttachmentType {
        Audio,
        Image,
        Pdf,
        Other
    }

    /**
     * Builds the viewer fragment for the five modes listed and returns null for every other mode,
     * such as AUDIO_PLAYER, GPS_LOCATION or SYSTEM_VIEW.
     */
    public static Fragment createFragment(AlarmAttachmentViewModel alertAttachment) {
        switch (alertAttachment.getViewType()) {
            case INLINE_IMAGE:
            case IMAGE_PREVIEW:
                String imageUri = Uri.fromFile(alertAttachment.getFile()).toString();
                return ImageViewFragment.newInstance(imageUri, alertAttachment.getSourcePath(),
                        alertAttachment.getRemoteId());
            case PDF_VIEW:
                return PdfViewerFragment.newInstance("", alertAttachment.getFile());
            case WEB_VIEW:
                return WebViewerFragment.newInstance("", alertAttachment.getLocalPath());
            case STREAM_VIEW:
                return VideoPlayerFragment.newInstance("", alertAttachment.getLocalPath());
        }
        return null;
    }

    /**
     * Expects a bare extension without the dot; matching is exact and case-sensitive, so "JPG" or
     * ".jpg" give Other, and a null argument throws NullPointerException from the string switch.
     */
    public static AttachmentType typeForExtension(String extension) {
        switch (extension) {
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
                return AttachmentType.Image;
            case "pdf":
                return AttachmentType.Pdf;
            case "mp3":
            case "wav":
            case "mpeg":
                return AttachmentType.Audio;
        }
        return AttachmentType.Other;
    }

    /**
     * gpsLat and gpsLong are used only for GPS_LOCATION; a mode not listed in the switch does
     * nothing.
     */
    public static void openAttachment(AlarmAttachmentViewModel attachment, double gpsLat, double gpsLong, Context context,
                                      FragmentManager childFragmentManager) {

        switch (attachment.getViewType()) {
            case GPS_LOCATION:
                UITrack.logUserAction("AlertAttachment.showGpsLocation");
                openLocation(gpsLat, gpsLong, attachment.getTitle(), context, childFragmentManager);
                break;
            case AUDIO_PLAYER:
                UITrack.logUserAction("AlertAttachment.playAudio");
                // Conversion runs before getFile is read and outside the try, so an exception
                // thrown here is not caught by this method.
                attachment.convertToWav();
                try {
                    playAudio(attachment.getFile(),
                            childFragmentManager,
                            attachment.getTitle());
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("Open file failed!");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    logger.error("Open file failed", e);
                }
                break;
            case INLINE_IMAGE:
                UITrack.logUserAction("AlertAttachment.showImage");
                openImageAttachment(attachment, context, childFragmentManager);
                break;
            case PDF_VIEW:
                UITrack.logUserAction("AlertAttachment.showPdf");
                // The setting is read at open time, so a change takes effect on the next
                // attachment opened.
                boolean shouldOpenInternal = AlertApplication.getInstance().getAppSettings().isInternalViewerEnabled();
                if (shouldOpenInternal) {
                    openPdf(attachment.getTitle(), attachment.getFile(), childFragmentManager);
                } else {
                    openWithSystem(context, attachment, AlertApplication.getInstance().getMessages());
                }
                break;
            // IMAGE_PREVIEW goes to an external app here, while createFragment would wrap the same
            // mode in ImageViewFragment.
            case IMAGE_PREVIEW:
            case SYSTEM_VIEW:
                UITrack.logUserAction("AlertAttachment.showSystem");
                openWithSystem(context, attachment, AlertApplication.getInstance().getMessages());
                break;
            case WEB_VIEW:
                UITrack.logUserAction("AlertAttachment.showWebview");
                openWebView(attachment.getTitle(), attachment.getLocalPath(), childFragmentManager, context);
                break;
            case STREAM_VIEW:
                UITrack.logUserAction("AlertAttachment.showStreamView");
                openStream(attachment.getTitle(), attachment.getLocalPath(), childFragmentManager);
                break;
        }
    }

    public static void openAttachmentFromFragment(AlarmAttachmentViewModel attachment, double gpsLat, double gpsLong, Fragment parentFragment) {
        // Fragment.getContext returns null when the fragment is not attached, which then reaches
        // the mode-specific openers.
        openAttachment(attachment, gpsLat, gpsLong, parentFragment.getContext(), parentFragment.getChildFragmentManager());
    }

    public static void playAudio(File audioFile, FragmentManager fm, String title) {
        AudioPlayerFragment audioFragment = AudioPlayerFragment.newInstance(fm, audioFile, title);
        audioFragment.setCancelable(true);
        audioFragment.showPlayerDialog();
    }

    public static void openImageFromFragment(Uri imageUri, Fragment fragment) {
        try {
            String uriString = imageUri.toString();
            // Only a URI is known here, so source path and remote id are passed as empty strings.
            ImageViewFragment imageViewFragment = ImageViewFragment.newInstance(uriString, "", "");
            FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(fragment.getChildFragmentManager(), "", imageViewFragment);
            fragmentDialog.show();
        } catch (Exception e) {
            // The Crashlytics breadcrumb carries the failing URI so the report can be tied to the
            // input.
            FirebaseCrashlytics.getInstance().log("OpenImage: URI: " + imageUri);
            FirebaseCrashlytics.getInstance().recordException(e);

            Toast.makeText(fragment.getActivity(),
                    "Failed to open Image.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void openImageAttachment(AlarmAttachmentViewModel attachment, Context context, FragmentManager childFragmentManager) {
        try {
            ImageViewFragment imageViewFragment = ImageViewFragment.newInstance(Uri.fromFile(attachment.getFile()).toString(),
                    attachment.getSourcePath(), attachment.getRemoteId());

            FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(childFragmentManager, attachment.getTitle(), imageViewFragment);

            fragmentDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("OpenImage: URI: ");
            FirebaseCrashlytics.getInstance().recordException(e);

            Toast.makeText(context,
                    "Failed to open Image.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLocation(double gpsLat, double gpsLong, String location, Context context, FragmentManager childFragmentManager) {
        String uri = "http://maps.google.com/?q=" + Uri.encode(location) + "@" + gpsLat + "," + gpsLong;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pins the intent to the Maps app; when it does not resolve or the launch throws, the same
        // URL goes to openWebView with the label as title.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                logger.debug("Try to open location (" + gpsLat + "/" + gpsLong + ") in maps");
                context.startActivity(mapIntent);
            } else {
                logger.debug("Maps is not installed - Open location (" + gpsLat + "/" + gpsLong + ") in browser");
                openWebView(location, uri, childFragmentManager, context);
            }
        } catch (Exception e) {
            logger.error("Location could not be opened with maps - using internal webview" + e.getMessage(), e);
            openWebView(location, uri, childFragmentManager, context);
        }
    }

    public static void openPdf(String title, File pdfFile, FragmentManager childFragmentManager) {
        logger.debug("Open pdf file " + title);

        PdfViewerFragment pdfViewerFragment = PdfViewerFragment.newInstance("", pdfFile);

        FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(childFragmentManager, title, pdfViewerFragment);
        fragmentDialog.show();
    }

    public static void openStream(String title, String localPath, FragmentManager childFragmentManager) {
        VideoPlayerFragment streamViewFragment = VideoPlayerFragment.newInstance("", localPath);
        FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(childFragmentManager, title,streamViewFragment);
        fragmentDialog.show();
    }

    public static boolean tryOpenExternal(Uri uri, String extension, Context context) {
        // The MIME type comes from the extension alone, not from the file's content.
        String ft = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (AlertComponents.hasActivityForMimeType(context, ft)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, ft);
            // Grants the receiving app read access to the content URI for this intent only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
                // True only when startActivity returns normally; false means no handler was found
                // or the launch threw, and the caller decides what to show.
                return true;
            } catch (Exception ex) {
                logger.warn("Failed to open attachment with extension " + extension + " - " + ex.getMessage());
            }
        }
        return false;
    }

    /**
     * With the in-app viewer off, a failure from startActivity is logged and does not reach the
     * caller.
     */
    public static void openWebView(String title, String localPath, FragmentManager childFragmentManager, Context context) {
        // Internal viewer on: the path is shown in a WebViewerFragment inside a full-screen
        // dialog; off: it is parsed as a URI and handed to the system.
        boolean shouldOpenInternal = AlertApplication.getInstance().getAppSettings().isInternalViewerEnabled();
        if (shouldOpenInternal) {
            WebViewerFragment webViewerFragment = WebViewerFragment.newInstance("", localPath);
            FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(childFragmentManager, title, webViewerFragment);
            fragmentDialog.show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(localPath));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                logger.error("Web attachment could not be opened", e);
            }
        }
    }

    private static void openWithSystem(Context context, AlarmAttachmentViewModel alertAttachment, StringResources messages) {
        try {
            // The path branch is taken only when there is no local file; any other case, including
            // both being present, goes through FileProvider.
            if (alertAttachment.getFile() == null && alertAttachment.getLocalPath() != null) {
                //no local file but a path is available: let the system open the path
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertAttachment.getLocalPath())));
                } catch (Exception e) {
                    Toast.makeText(context, messages.getOpenFailedMessage(), Toast.LENGTH_LONG).show();
                    // Rethrowing lets the outer catch log and report the failure after the user
                    // has already seen the toast.
                    throw e;
                }
            } else {
                //hand the local file to other apps through the FileProvider
                Uri uri = FileProvider.getUriForFile(context,
                        "ch.welvemex.novaalert",
                        alertAttachment.getFile());

                // The extension is read from the URI string, so a file ending in "report.pdf"
                // yields "pdf".
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                if (!tryOpenExternal(uri, extension, context)) {
                    // The extension is quoted with its dot, so "pdf" appears as "'.pdf'" in the
                    // message.
                    Toast.makeText(context, messages.getUnsupportedTypeMessage("'." + extension + "'"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Open file failed!");
            FirebaseCrashlytics.getInstance().recordException(e);
            logger.error("Open file failed", e);
        }
    }

    /**
     * Modes in the first list open through AttachmentProgressDialog. All other modes go straight
     * to the viewer from createFragment.
     */
    public static void showAttachmentProgress(ch.welvemex.mobile.domain.Attachment attachment, AlarmAttachmentViewModel alertAttachment, FragmentManager childFragmentManager) {

        // The setting decides both which modes use the progress dialog and whether that dialog
        // closes itself.
        boolean shouldOpenInternal = AlertApplication.getInstance().getAppSettings().isInternalViewerEnabled();
        MediaView.ViewMode viewType = alertAttachment.getViewType();
        //These types are shown through the attachment progress dialog
        if (viewType == MediaView.ViewMode.AUDIO_PLAYER
                || viewType == MediaView.ViewMode.SYSTEM_VIEW
                || viewType == MediaView.ViewMode.PDF_VIEW
                || (viewType == MediaView.ViewMode.INLINE_IMAGE)
                || (viewType == MediaView.ViewMode.WEB_VIEW && !shouldOpenInternal)

        ) {
            logger.debug("AlertAttachmentProgress: create dialog");

            AttachmentProgressDialog attachmentDetailFragment
                    = AttachmentProgressDialog.newInstance(attachment, alertAttachment);
            FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(childFragmentManager, alertAttachment.getTitle(), attachmentDetailFragment);

            // For these modes the wrapping dialog is cancelled once the progress fragment reports
            // its detail as shown; INLINE_IMAGE and PDF with the internal viewer on keep it open.
            // Example: PDF_VIEW with the viewer off cancels, with it on stays.
            if (viewType == MediaView.ViewMode.AUDIO_PLAYER
                    || viewType == MediaView.ViewMode.SYSTEM_VIEW
                    || (viewType == MediaView.ViewMode.PDF_VIEW && !shouldOpenInternal)
                    || (viewType == MediaView.ViewMode.WEB_VIEW && !shouldOpenInternal)
            ) {
                attachmentDetailFragment.setOnDetailShown(fragmentDialog::cancelDialog);
            }
            fragmentDialog.show();
        } else {
            // Reached by modes outside the first list, such as IMAGE_PREVIEW, STREAM_VIEW or
            // WEB_VIEW with the internal viewer on; the fragment comes straight from
            // createFragment.
            FullScreenDialogFragment fragmentDialog = FullScreenDialogFragment.newInstanceWithFragment(childFragmentManager, alertAttachment.getTitle(), createFragment(alertAttachment));
            fragmentDialog.show();
        }
    }

    /**
     * Shows the URI in a simple cancelable dialog whose only button closes it.
     */
    public static void showImagePreview(Context context, Uri uri) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle("");
        builder.setCancelable(true);

        // Layout Dialog
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_media, null);
        builder.setView(view);

        // Fetch UI
        ImageView displayIv = view.findViewById(R.id.dialog_iv_media);

        RequestBuilder glideRequest = (RequestBuilder)
                Glide
                        .with(displayIv)
                        .load(uri)
                        .centerInside();
        glideRequest.into(displayIv);

        builder.setPositiveButton(R.string.button_Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        Dialog dialog = builder.create();
        AlertComponents.prepareDialog(dialog, context);
        dialog.show();
    }
}
