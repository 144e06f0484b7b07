/*
 * Runs one QR scan for a pending location request and stores the outcome in that request's shared
 * latch. A scanned code is stored as a QrCodeLocation; a timeout, the back key, an empty scan or a
 * denied permission leads to Location2.NO_LOCATION. onCreate takes the latch from
 * QrCodeLocationCollector.pendingResult and arms a timeout. onResume checks the camera permission:
 * it shows a rationale dialog, requests the permission, or starts the zxing scanner.
 * onActivityResult stores the result and finishes, and onDestroy cancels the timeout and fills the
 * latch if it is still empty.
 */
package ch.welvemex.novaalert.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import app.alert.AlertApplication;

import app.alert2.AlertComponents;

import ch.welvemex.novaalert.R;

import app.movement.QrCodeLocationCollector;

import java.util.concurrent.atomic.AtomicBoolean;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.Timing2.TimingTaskHandle;
import app.diagnostics.UITrack;
import app.diagnostics.ValueLatch;

import connection.StringResources;

import app.beacon2.LocationCollector.Location2;
import app.beacon2.QrCodeLocation;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Starts the QR code scanner and hands the result over to the pending scan event.
 */
public class ScannerActivity extends Activity
{
    private static final Logger2 LOG = LoggerFactory2.getCheckedLogger(ScannerActivity.class);

    /**
     * Latch of the pending scan request. Each exit path stores a value here, and onDestroy fills
     * it only while it still holds null.
     */
    private ValueLatch scanEvent;
    /**
     * Handle of the scheduled timeout. It is cleared when the timeout fires or when onDestroy
     * cancels it.
     */
    private TimingTaskHandle timeoutTask;
    /**
     * The camera-permission rationale dialog, if one was created. It is dismissed on pause, on
     * destroy and before a new one replaces it.
     */
    private AlertDialog dialog;
    /**
     * Text source for the rationale dialog, fetched once in onCreate.
     */
    private StringResources session;

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        setTitle(R.string.caption_activity_simple_scanner);
        LOG.info("Scanner Activity Started...");

        scanEvent = QrCodeLocationCollector.pendingResult;
        // Without a pending request there is nothing to deliver a result to, so the activity
        // closes at once. onDestroy then logs the missing latch.
        if (scanEvent == null)
        {
            LOG.error("Scanner-Activity was started but not scanEvent present. Something is wrong!!!");
            finish();
            return;
        }
        session = AlertApplication.getInstance().getMessages();

        // Timeout: make sure to release the event latch, even if the scan never returns
        final Handler threadHandler = new Handler();
        // Scheduled once through Timing2 with a delay of 25000. onDestroy cancels it if the
        // activity ends first.
        timeoutTask = Timing2.runOnce(25000, new Runnable()
        {
            @Override
            public void run()
            {
                // The Handler was created in onCreate on the UI thread. Posting through it moves
                // the latch update and finish() from the timer's thread onto the UI thread.
                threadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UITrack.logUserAction("QR-Scan timeout");
                        scanEvent.setValue(Location2.NO_LOCATION);
                        // Clearing the handle keeps onDestroy from cancelling a task that has
                        // already run.
                        timeoutTask = null;
                        finish();
                    }
                });
            }
        }, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cleanup: All callbacks might not be finished as the users aborts

        if (timeoutTask != null)
        {
            // Cancelling keeps a late timeout from storing NO_LOCATION after a scan result was
            // already delivered.
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (scanEvent != null)
        {
            // Only an empty latch is filled, so a QR result stored by onActivityResult is not
            // replaced. This covers exits such as a denied permission or a finish from elsewhere.
            if (scanEvent.getValue() == null)
            {
                scanEvent.setValue(Location2.NO_LOCATION);
            }
        }
        else
        {
            LOG.error("Scanner-Activity was destroyed but not scanEvent present. Something was wrong");
        }

        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here as well.
        dismissDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back answers the request with NO_LOCATION immediately instead of waiting for the
        // timeout, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            UITrack.logUserAction("QR-Scan aborted with back");
            scanEvent.setValue(Location2.NO_LOCATION);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
        // This runs on every resume. Returning from the permission prompt or from the app settings
        // screen therefore re-checks the camera permission and starts the scan once it is granted.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // The system asks for a rationale when the user declined before. Otherwise the
            // permission is requested directly with request code 111.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
            {
                showPermissionRationale();
            }
            else
            {
                // No explanation needed, we can request the permission
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 111);
            }
        }
        else
        {
            startScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 111 is the code passed to requestPermissions in onResume. Results for other codes are
        // left to the superclass.
        if (requestCode == 111)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission was granted, yay!
                UITrack.logUserAction("QR-Permission granted");
                // The resume that follows sees the granted permission and starts the scanner.
            }
            else
            {
                // Permission denied, boo!
                UITrack.logUserAction("QR-Permission denied");
                // Finishing leads to onDestroy, which stores NO_LOCATION in the still-empty latch.
                finish();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dismissDialog();
        UITrack.logNavigate("pause-activity " + getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult returns null for results that do not belong to the scanner's
        // request, so those are ignored.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null)
        {
            // Null contents mean the scanner returned without a code, for example because it was
            // cancelled.
            if (scanResult.getContents() != null)
            {
                // Wraps the scanned text together with the name of the barcode format that was
                // read.
                QrCodeLocation result = new QrCodeLocation(scanResult.getContents(), scanResult.getFormatName());
                UITrack.logUserAction("QR-Scan result " + result.getCode());
                scanEvent.setValue(result);
            }
            else
            {
                UITrack.logUserAction("QR-Scan result empty");
                scanEvent.setValue(Location2.NO_LOCATION);
            }
            // Finishing right after storing the value means onDestroy finds the latch set and
            // leaves it alone.
            finish();
        }
    }

    private void startScanner()
    {
        // using IntentIntegrator instead of Intent:
        // This guy handles the Android Permission for Camera in a safe way

        IntentIntegrator builder = new IntentIntegrator(this);
        // Scanner settings: beep on success, no barcode image kept, orientation not locked, and
        // CaptureActivityPortrait as the capture screen.
        builder.setBeepEnabled(true);
        // The back camera (id 0). The result comes back under the library's own request code,
        // which parseActivityResult in onActivityResult expects.
        builder.setCameraId(0);
        builder.setBarcodeImageEnabled(false);
        builder.setOrientationLocked(false);
        builder.setCaptureActivity(CaptureActivityPortrait.class);
        // Launches the capture screen. Its result arrives later in onActivityResult.
        builder.initiateScan();
    }

    public void showPermissionRationale()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ScannerActivity.this, R.style.myDialog));

        builder.setMessage(session.getText(session.getCameraPermissionRationale()));
        // The dialog is not cancelable, so it closes only through the settings button or when the
        // activity pauses.
        builder.setCancelable(false);
        // This flag is shared with openAppSettings, so repeated clicks open the settings screen at
        // most once for this dialog.
        final AtomicBoolean opened = new AtomicBoolean(false);
        builder.setPositiveButton(session.getOpenSettingsLabel(), (dialog, which) -> openAppSettings(opened, dialog, which));
        // Any earlier dialog is dismissed before the field is overwritten, so a showing dialog
        // never loses its only reference.
        dismissDialog();
        dialog = builder.create();
        AlertComponents.setDialogBackground(dialog, ScannerActivity.this);
        dialog.show();
    }

    private void openAppSettings(AtomicBoolean opened, DialogInterface dialog, int which)
    {
        dialog.cancel();
        if (!opened.get())
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package: URI points the settings screen at this app's own details page, where
            // the camera permission can be granted.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recent apps. On return, onResume re-checks the permission.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            opened.set(true);
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    public void dismissDialog()
    {
        // Dismisses the dialog if it is showing.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
