/*
 * Presents a bottom sheet for choosing an attachment from a file picker or the camera, and shrinks
 * and rotates picked images. bind attaches the sheet and its Compose buttons, and show
 * half-expands it. A tap collapses the sheet and either opens a content picker with request code
 * 0, or checks the camera permission and starts a capture into a new internal file with request
 * code 1. The capture target stays in photoFile and photoUri for the hosting fragment to read once
 * the result arrives. The static compress methods decode an image, scale it into a size bound,
 * apply its EXIF rotation and overwrite the source as JPEG.
 */
package alert.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.alert.AlertApplication;

import ch.welvemex.novaalert.ui.BaseActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import connection.Size;
import connection.StringResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;
import ch.welvemex.mobile.controller.ImageSize;

public class AttachmentPopup {
    private static final Logger2 log = LoggerFactory2.getLogger(AttachmentPopup.class);

    private final String mimeType;
    private final Fragment fragment;
    private final BaseActivity activity;
    /**
     * Registered in the constructor, so instances must be built before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> cameraLauncher;
    private BottomSheetBehavior bottomSheet;
    /**
     * photoFile and photoUri describe the pending capture. photoUri is cleared when a file pick or
     * permission check starts, so a previous capture Uri is not read back.
     */
    private File photoFile;
    private Uri photoUri;

    private final StringResources strings = AlertApplication.getInstance().getMessages();

    public AttachmentPopup(Fragment fragment, String mimeType) {
        if (StringUtils.isNullOrEmpty(mimeType))
            mimeType = "*/*";
        this.mimeType = mimeType;
        this.fragment = fragment;
        activity = (BaseActivity) fragment.getActivity();
        cameraLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));
    }

    /**
     * Fits the original into maxWidth by maxHeight, keeping its aspect ratio and never enlarging
     * it; the final int cast truncates. Example: for 4000x3000 into 1024x768 the width is set to
     * 1024, but the height of 3000 still exceeds 768. scaledWidth is 768*1.333=1024, which is not
     * above 1024, so the result is 1024x768.
     */
    private static Size computeTargetSize(int maxWidth, int maxHeight, int originalWidth, int originalHeight) {
        double newWidth = originalWidth;
        double newHeight = originalHeight;
        double aspectRatio;

        // Stays inside of the max Value's
        if (originalWidth == originalHeight) {
            int side;
            if (maxWidth > maxHeight)
                side = maxHeight;
            else
                side = maxWidth;
            return new Size(Math.min(side, originalWidth), Math.min(side, originalHeight));
        }

        aspectRatio = originalWidth / (double) originalHeight;
        // Landscape wider than the bound: 2000x500 into 1024x768 gives 1024x256, because the
        // derived height already fits.
        if (originalWidth > originalHeight) {
            if (originalWidth > maxWidth) {
                newWidth = maxWidth;
                // If the height also overflows, it keeps its original value here, and the block
                // below picks the tighter bound.
                if (originalHeight <= maxHeight)
                    newHeight = newWidth / aspectRatio;

                if (newHeight > maxHeight) {
                    double scaledWidth = maxHeight * aspectRatio;
                    if (scaledWidth > newWidth)
                        newHeight = newWidth / aspectRatio;
                    else {
                        newHeight = maxHeight;
                        newWidth = scaledWidth;
                    }
                }
            }
            else if (originalHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = newHeight * aspectRatio;
                if (newWidth > maxWidth) {
                    newHeight = maxWidth / aspectRatio;
                    newWidth = maxWidth;
                }
            }
        }
        else if (originalHeight > maxHeight) {
            newHeight = maxHeight;
            if (originalWidth < maxWidth)
                newWidth = newHeight * aspectRatio;

            if (newWidth > maxWidth) {
                double scaledHeight = maxWidth / aspectRatio;
                if (scaledHeight > newHeight)
                    newWidth = newHeight * aspectRatio;
                else {
                    newWidth = maxWidth;
                    newHeight = scaledHeight;
                }
            }
        }
        else if (originalWidth > maxWidth) {
            newWidth = maxWidth;
            newHeight = newWidth / aspectRatio;
            if (newHeight > maxHeight) {
                newWidth = maxHeight * aspectRatio;
                newHeight = maxHeight;
            }
        }

        return new Size((int) newWidth, (int) newHeight);
    }

    /**
     * Creates a uniquely named empty file in the app's internal files directory. Returns null if
     * that fails, which launchCamera checks.
     */
    public static File createImageFile(Context context) {
        File file = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            file = File.createTempFile(imageFileName, ".png", context.getFilesDir());
        }
        catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return file;
    }

    /**
     * Compose button callback; returns null as the Kotlin Unit value.
     */
    private Unit onAttachmentOption(RouteListContent route) {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        switch (route) {
            case File:
                UITrack.logUserAction("AttachmentPopup.fileButton");
                launchFilePicker();
                break;
            case Camera:
                UITrack.logUserAction("AttachmentPopup.cameraButton");
                requestCameraPermission();
                break;
        }
        return null;
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            launchCamera();
        } else {
            this.activity.showInfo(strings.cameraPermissionDenied(), strings.getOkText());
        }
    }

    /**
     * Scales to fit targetSize and rotates by degrees through one Matrix in a single filtered
     * createBitmap pass; 90 and 270 swap the output sides. With no target and no rotation, the
     * input object itself is returned.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees, Size targetSize) {
        if (targetSize == null && degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();

        if (targetSize != null) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            Size size = computeTargetSize(targetSize.getWidth(), targetSize.getHeight(), originalWidth, originalHeight);
            matrix.postScale((float) size.getWidth() / originalWidth, (float) size.getHeight() / originalHeight);
        }
        if (degrees > 0)
            matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the EXIF orientation from a second stream on the same Uri. A missing tag, or any
     * orientation other than the three rotations, only scales. An IOException yields null, and
     * callers then skip writing.
     */
    private static Bitmap correctOrientation(Bitmap bitmap, Uri attachmentData, Context context, String mimeType, Size targetSize) {
        try {
            try (InputStream inputStream = context.getContentResolver().openInputStream(attachmentData)) {
                ExifInterface ei = new ExifInterface(inputStream);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return rotateBitmap(bitmap, 90, targetSize);
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return rotateBitmap(bitmap, 180, targetSize);
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return rotateBitmap(bitmap, 270, targetSize);
                    default:
                        return rotateBitmap(bitmap, 0, targetSize);
                }
            }
        }
        catch (IOException e) {
            log.error("Failed to rotate image");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the image behind a content Uri, corrects its orientation and size, then overwrites
     * the same Uri in "w" mode as JPEG at the configured quality, or 100 without options. The file
     * variant below does the same but writes back through a FileOutputStream.
     */
    public static void compressImageUri(Uri attachmentData, Context context, String mimeType, ImageSize options) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), attachmentData);
            Bitmap rotatedBitmap = correctOrientation(bitmap, attachmentData, context, mimeType, options != null ? options.getSize(): null);
            if (rotatedBitmap == null) {
                bitmap.recycle();
                return;
            }
            try (OutputStream imageStream = AlertApplication.getInstance().getApplicationContext().getContentResolver().openOutputStream(attachmentData, "w")) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, options != null ? options.getQuality(): 100, imageStream);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            bitmap.recycle();
            rotatedBitmap.recycle();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void compressImageFile(File source, Context context, String mimeType, ImageSize options) {
        try {
            Uri uri = Uri.fromFile(source);
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            Bitmap rotatedBitmap = correctOrientation(bitmap, uri, context, mimeType, options != null ? options.getSize(): null);
            if (rotatedBitmap == null) {
                bitmap.recycle();
                return;
            }
            try (OutputStream imageStream = new FileOutputStream(source)) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, options != null ? options.getQuality(): 100, imageStream);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            bitmap.recycle();
            rotatedBitmap.recycle();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exposes the new file through FileProvider and grants every app that resolves the capture
     * intent read and write access to that Uri, so the camera can store the photo there. Nothing
     * starts if the file cannot be created, and a missing camera app is only logged.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = createImageFile(fragment.getContext());

        // Continue only if the File was successfully created
        if (photoFile == null)
            return;
        photoUri = FileProvider.getUriForFile(activity, "ch.welvemex.novaalert", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            fragment.startActivityForResult(takePictureIntent, 1);
        }
        catch (ActivityNotFoundException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Without permission and with a rationale due, the message is shown and no request is made.
     * Otherwise the system dialog runs and onPermissionResult continues.
     */
    private void requestCameraPermission() {
        photoUri = null;
        int permission = this.activity.checkSelfPermission(android.Manifest.permission.CAMERA);

        if (permission == PackageManager.PERMISSION_DENIED) {
            if (fragment.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                this.activity.showMessage(this.strings.permissionRationale(this.strings.cameraName()));
                return;
            }

            cameraLauncher.launch(android.Manifest.permission.CAMERA);
        }
        else
            launchCamera();
    }

    /**
     * Lists only openable content of mimeType. The result returns with request code 0 and a null
     * photoUri, and a toast appears when no app handles the intent.
     */
    public void launchFilePicker() {
        Intent intent;
        photoUri = null;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            fragment.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 0);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(fragment.getContext(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    /**
     * Must run before show, which does nothing while bottomSheet is null. Starts collapsed and
     * passes onAttachmentOption to the Compose buttons.
     */
    public void bind(ComposeView view, LinearLayout layout) {
        bottomSheet = BottomSheetBehavior.from(layout);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        AttachmentPopUpUi.Companion.setAttachmentButtons(view, this::onAttachmentOption);
    }

    public void show() {
        if (bottomSheet == null)
            return;
        bottomSheet.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }
}
