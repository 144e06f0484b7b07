/*
 * Static helpers that decide how an alert attachment, web link, stream or map location is shown to
 * the user. They take a file extension from a URI or file name and map it to an AttachmentType.
 * Depending on the type they start one of the app's own viewer activities or hand an ACTION_VIEW
 * intent with a MIME type to another installed app. For URL strings the main path runs from
 * openAttachment through getFileExtension and openAttachmentWithType to getType, and then to
 * openSystemView or openImage. Most open methods use the given Fragment both to start the activity
 * and as the context for a toast, and they turn failures into a log entry, a Crashlytics record or
 * a toast instead of throwing.
 */
package ch.welvemex.novaalert.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.ui.AlertAttachmentsUI;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.ImageViewActivity;
import ch.welvemex.novaalert.ui.ImageViewActivityOld;
import ch.welvemex.novaalert.ui.StreamViewActivity;
import ch.welvemex.novaalert.ui.WebViewActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AttachmentHelper {
    /**
     * Keys for the extras on the intents built here; only EXTRA_URL, EXTRA_TITLE, EXTRA_FILE,
     * EXTRA_SERVER_GUID and EXTRA_ATTACHMENT_ID are set in this class.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_SERVER_GUID = "serverguid";
    public static final String EXTRA_ATTACHMENT_ID = "attachment_id";
    public static final String EXTRA_LOCATION_DESCRIPTION = "location_description";
    public static final String EXTRA_IS_UPDATE_ALLOWED = "isUpdateAllowed";
    public static final String EXTRA_IN_HOUSE_POSITION = "inHousePosition";
    public static final String EXTRA_IMAGE_CENTER_TO = "imageCenter";

    private static final Logger log = LoggerFactory.getLogger(AttachmentHelper.class);

    /**
     * Coarse category that selects the branch taken in openAttachmentWithType.
     */
    public enum AttachmentType {
        Audio,
        Image,
        Pdf,
        Other
    }

    /**
     * For content URIs the extension comes from the MIME type the ContentResolver reports, so
     * "application/pdf" gives "pdf". It can be null when the type has no known extension, and it
     * stays "" if the lookup throws. Other URIs that contain a dot use the text after the last dot
     * of the whole string, which can include a query string. With no dot the result is "".
     */
    public static String getFileExtension(final Uri uri, final Context context) {
        String extension = "";
        final String uriString = uri.toString();
        // The scheme is checked by a prefix match on the whole URI string.
        if (uriString.startsWith("content")) {
            try {
                final ContentResolver contentResolver = context.getContentResolver();

                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(contentResolver.getType(uri));
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        } else if (uriString.contains(".")) {
            extension = getFileExtension(uriString);
        }
        return extension;
    }

    /**
     * Returns everything after the last dot with its case kept, so "report.final.PDF" gives "PDF",
     * which getType would not match. A trailing dot gives "", and a name without a dot gives null.
     */
    public static String getFileExtension(final String fileName) {
        if (fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "JPG" falls to Other. A null argument makes the
     * string switch throw, which is why openAttachment passes "" instead of null.
     */
    public static AttachmentType getType(final String fileExtension) {
        final AttachmentType type;
        switch (fileExtension) {
            case "pdf":
                type = AttachmentType.Pdf;
                break;
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
                type = AttachmentType.Image;
                break;
            case "wav":
            case "mpeg":
            case "mp3":
                type = AttachmentType.Audio;
                break;
            default:
                type = AttachmentType.Other;
        }
        return type;
    }

    /**
     * A local file takes priority. If the attachment has a file, or has no url, the file is shared
     * through the FileProvider and opened by an external app; otherwise the url is opened with
     * ACTION_VIEW. Every exception ends in the outer catch, so nothing reaches the caller.
     */
    public static void openWithDefaultApp(final Fragment fragment, final AlertAttachmentsUI.UIAttachment attachment,
            final MessageProvider messages) {

        try {
            if ((attachment.file != null) || (attachment.url == null)) {
                // The authority string has to match a FileProvider declared in the app manifest,
                // or getUriForFile throws.
                final Uri uri = FileProvider.getUriForFile(fragment.getActivity(), "ch.welvemex.novaalert",
                        attachment.file);
                // The extension is read from the content URI string, so it comes from the file
                // name at the end of its path.
                final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                final boolean mediaWasFound = openSystemView(uri, extension, fragment);
                if (!mediaWasFound) {
                    Toast.makeText(fragment.getActivity(), messages.getErrorOpenFile("'." + extension + "'"),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url)));
                } catch (final Exception e) {
                    Toast.makeText(fragment.getActivity(), messages.getErrorOpenUrl(), Toast.LENGTH_LONG).show();
                    // Rethrown so that, after the user sees the URL error, the outer catch also
                    // records the failure to Crashlytics and the log.
                    throw e;
                }

            }
        } catch (final Exception ex) {
            FirebaseCrashlytics.getInstance().log("Open file failed!");
            FirebaseCrashlytics.getInstance().recordException(ex);
            log.error("Open file failed", ex);
        }
    }

    /**
     * Unlike openSystemView, this does not check for a handling app first; a failed start, such as
     * having no matching app, is logged and shown as a toast that names the extension. The MIME
     * type is null when the extension is unknown.
     */
    public static void openAudioFile(final Uri aUri, final Fragment fragment, final MessageProvider messages) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(aUri.toString());
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        try {
            final Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(aUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        } catch (final Exception ex) {
            log.error("Failed to open audio file! " + aUri + " - " + ex.getMessage(), ex);
            Toast.makeText(fragment.getActivity(), messages.getErrorOpenFile("'." + extension + "'"), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Starts the in-app image viewer with a file URI string, the server GUID and the attachment id
     * as extras. Any failure is recorded to Crashlytics and shown as a short toast.
     */
    public static void openImage(final AlertAttachmentsUI.UIAttachment attachment, final Fragment fragment) {
        try {
            final Intent intent = new Intent(fragment.getActivity(), ImageViewActivity.class);
            intent.putExtra(EXTRA_FILE, Uri.fromFile(attachment.file).toString());
            intent.putExtra(EXTRA_SERVER_GUID, attachment.serverGUID);
            intent.putExtra(EXTRA_ATTACHMENT_ID, attachment.attachmentID);
            fragment.startActivity(intent);
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().log("OpenImage: URI: ");
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(fragment.getActivity(), "Failed to open Image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Variant for a bare URI. It starts the other image activity with an empty title and records
     * the URI to Crashlytics on failure.
     */
    public static void openImage(final Uri aUri, final Fragment fragment) {
        try {
            final Intent intent = new Intent(fragment.getActivity(), ImageViewActivityOld.class);
            intent.putExtra(EXTRA_FILE, aUri.toString());
            intent.putExtra(EXTRA_TITLE, "");
            fragment.startActivity(intent);
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().log("OpenImage: URI: " + aUri);
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(fragment.getActivity(), "Failed to open Image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the MIME type from the extension and starts ACTION_VIEW with read permission
     * granted only if AndroidUtils.canOpenFile accepts that type. Returns true only when
     * startActivity returns normally; a failed check or a thrown start gives false, and the
     * callers then show an error toast.
     */
    public static boolean openSystemView(final Uri aUri, final String extension, final Fragment aFragment) {
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        final String mimeType = mime.getMimeTypeFromExtension(extension);
        if (AndroidUtils.canOpenFile(aFragment.getActivity(), mimeType)) {
            final Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(aUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                aFragment.startActivity(intent);
                return true;
            } catch (final Exception ex) {
                log.error("Failed to open attachment with extension " + extension + " - " + ex.getMessage());
            }
        }

        return false;
    }

    /**
     * An empty URI string is logged and ignored. Images go to the in-app viewer through
     * openImage(Uri, Fragment). Audio, Pdf and Other all go through openSystemView and show the
     * localized open-file error, with the extension, when no app takes the file.
     */
    public static void openAttachmentWithType(final Uri aUri, final Fragment fragment, final String extension) {
        if (StringUtilities.isNullOrEmpty(aUri.toString())) {
            log.error("File can not be opened - uri is null");
            return;
        }

        final AttachmentType type = getType(extension);
        switch (type) {
            case Audio:
                final boolean mediaWasFound = openSystemView(aUri, extension, fragment);
                if (!mediaWasFound) {
                    Toast.makeText(fragment.getActivity(),
                            MobileClientApplication.getApplication().getMessages().getErrorOpenFile("'." + extension + "'"),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case Image:
                try {
                    // openImage already turns its own failures into a toast, so this catch only
                    // sees exceptions it does not handle.
                    openImage(aUri, fragment);
                } catch (final Exception e) {
                    Toast.makeText(fragment.getActivity(), "Error open file", Toast.LENGTH_LONG).show();
                }
                break;

            case Pdf:
                try {
                    final boolean found = openSystemView(aUri, extension, fragment);

                    if (!found) {
                        Toast.makeText(fragment.getActivity(),
                                MobileClientApplication.getApplication().getMessages().getErrorOpenFile("'." + extension + "'"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ex) {
                    Toast.makeText(fragment.getActivity(), "Error open file", Toast.LENGTH_LONG).show();
                }
                break;

            case Other:
                try {
                    final boolean found = openSystemView(aUri, extension, fragment);

                    if (!found) {
                        Toast.makeText(fragment.getActivity(),
                                MobileClientApplication.getApplication().getMessages().getErrorOpenFile("'." + extension + "'"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ex) {
                    Toast.makeText(fragment.getActivity(), "Error open file", Toast.LENGTH_LONG).show();
                }
                break;

            // None of the four current enum values reaches this branch.
            default:
                // ignore this unknown type
                break;
        }
    }

    public static void openAttachment(final String url, final Fragment fragment) {
        final Uri aUri = Uri.parse(url);
        String attachmentExtension = getFileExtension(aUri, fragment.getActivity());
        // Content URIs take the type from the resolver; other URIs from the last path segment,
        // so a query string is not part of the extension.
        if (!url.startsWith("content")) {
            final String lastSegment = aUri.getLastPathSegment();
            attachmentExtension = lastSegment != null ? getFileExtension(lastSegment) : null;
        }
        // getType switches on the string, so null is replaced by "", which maps to Other.
        if (attachmentExtension == null) {
            attachmentExtension = "";
        }

        openAttachmentWithType(aUri, fragment, attachmentExtension);
    }

    /**
     * Opens the URL in the in-app web view activity; a failed start is handled by
     * tryToStartActivity.
     */
    public static void openUrl(final String title, final String url, final Fragment fragment) {
        final Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);

        tryToStartActivity(intent, fragment);
    }

    /**
     * Same as openUrl but targets the stream viewer activity.
     */
    public static void openStream(final String title, final String url, final Fragment fragment) {
        final Intent intent = new Intent(fragment.getActivity(), StreamViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);

        tryToStartActivity(intent, fragment);
    }

    /**
     * Any exception from startActivity, such as having no matching activity, is logged and shown
     * as the no_suitable_app_found text; the caller gets no result.
     */
    private static void tryToStartActivity(final Intent intent, final Fragment fragment) {
        try {
            fragment.startActivity(intent);
        } catch (final Exception ex) {
            log.error("Attachment could not be opened. " + ex.getMessage(), ex);
            Toast.makeText(fragment.getActivity(), fragment.getResources().getText(R.string.no_suitable_app_found), Toast.LENGTH_LONG).show();
        }
    }

    public static void openLocation(final double latitude, final double longitude, final String description, final Fragment fragment) {
        final String uriString = "http://maps.google.com/?q=" + description + "@" + latitude + "," + longitude;
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
        tryToStartActivity(intent, fragment);
    }

    /**
     * Reads OpenableColumns.SIZE from the first row of the query result. Any exception from the
     * query or the cursor, including a null cursor or an empty result, is logged and leaves 0, so
     * 0 covers both an empty file and an unknown size.
     */
    public static long getFileSize(final Activity activity, final Uri aUri) {
        long size = 0;
        try (Cursor cursor = activity.getContentResolver().query(aUri, null, null, null, null)) {
            final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            size = cursor.getLong(sizeIndex);
        } catch (final Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return size;
    }

    /**
     * Shows a cancelable dialog holding the image and a close button that dismisses it.
     * AndroidUtils sets the dialog background before it is shown.
     */
    public static void showDetailedImage(final Context context, final Uri aUri) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setCancelable(true);

        final View layout = LayoutInflater.from(context).inflate(R.layout.detailed_image_view, null);
        builder.setView(layout);

        final ImageView detailedImage = layout.findViewById(R.id.detailed_image);
        // Glide loads the image asynchronously, so the dialog may appear before the picture does;
        // centerInside scales it to fit without cropping.
        Glide.with(detailedImage).load(aUri).centerInside().into(detailedImage);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        final Dialog alertDialog = builder.create();
        AndroidUtils.setDialogBackground(alertDialog, context);
        alertDialog.show();
    }

    /**
     * An instance method, unlike the rest of the class. Content URIs ask the resolver. Other URIs
     * take the extension from the URL and lower-case it, so "photo.JPG" gives "image/jpeg". The
     * result is null when the type is unknown.
     */
    public String getMimeType(final Context context, final Uri uri) {
        String mimeType = null;
        if ("content".equals(uri.getScheme())) {
            final ContentResolver cR = context.getContentResolver();
            mimeType = cR.getType(uri);
        } else {
            final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }
}
