/*
 * Portrait barcode-scanning screen built on the ZXing embedded CaptureManager and
 * DecoratedBarcodeView, with a torch toggle. onCreate inflates the layout and registers this
 * activity as the torch listener. It hides the torch icon when the device lacks a camera flash,
 * then starts decoding with the options in the launching intent. The pause, resume, destroy and
 * save-state lifecycle calls are forwarded to CaptureManager. The torchOn flag and the icon change
 * only in the torch listener callbacks, so switchFlashlight acts on the last state the view
 * reported.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import ch.welvemex.novaalert.R;

import app.diagnostics.UITrack;

public class CaptureActivityPortrait extends Activity implements DecoratedBarcodeView.TorchListener {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;
    private ImageView torchIcon;
    /**
     * Mirrors the torch state reported through onTorchOn and onTorchOff, not the state that was
     * last requested.
     */
    boolean torchOn = false;

    private boolean hasFlash() {
        // This string is the Android camera-flash system feature name, the same value as
        // PackageManager.FEATURE_CAMERA_FLASH.
        return getApplicationContext().getPackageManager().hasSystemFeature(
                "android.hardware.camera.flash");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_activity_portrait);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);
        torchIcon = (ImageView) findViewById(R.id.torch);
        if (!hasFlash()) {
            torchIcon.setVisibility(View.GONE);
        }else {
            // Switches the torch off explicitly, so scanning starts from a known off state when a
            // flash exists.
            barcodeView.setTorchOff();
        }

        capture = new CaptureManager(this, barcodeView);
        // Reads the scan options from the intent and restores any saved capture state from the
        // bundle before decoding starts.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view handles each key first; only keys it does not consume fall through to
        // the default Activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
        UITrack.logNavigate("pause-activity " + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOff() {
        torchOn = false;
        torchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_light_off_white_24dp));
    }

    /**
     * Does not flip torchOn itself. The flag and the icon change only when the view calls
     * onTorchOn or onTorchOff back.
     */
    public void switchFlashlight(View view) {
        if (torchOn) {
            barcodeView.setTorchOff();
        } else {
            barcodeView.setTorchOn();
        }
    }

    @Override
    public void onTorchOn() {
        torchOn = true;
        torchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_light_on_white_24dp));
    }
}
