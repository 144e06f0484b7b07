package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.CaptureActivityPortrait;
import ch.welvemex.novaalert.ui.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The manual position screen's scan opens the scanner (ScannerActivity, then the zxing camera screen
 * CaptureActivityPortrait); the code its camera decodes reaches the stand-in as the own location (IndLocationData).
 */
@RunWith(RobolectricTestRunner.class)
public class QrLocationTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void aScannedQrCodeIsSentAsTheOwnLocation() throws Exception {
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the scanner's beep lasts 200 ms in the stand-in media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        app = AppSession.start("bob", "secret2", "MANUAL_LOCATIONS", "Lobby\u00a6QR_CODE",
                "MANUAL_LOCATION_ENTRY", "ANYTIME", "LOCALIZATION_MODE", "ALWAYS");
        app.open(R.id.menu_manual_location);
        View root = app.activity.getWindow().getDecorView();
        String scan = app.activity.getString(R.string.btn_scan_location);
        assertTrue("the position screen shows: " + ComposeProbe.texts(root), AppSession.await(() -> ComposeProbe.texts(root).contains("Lobby")));
        ComposeProbe.tap(root, scan);
        Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(25);
            Screens.settle();
            started = Shadows.shadowOf(context).getNextStartedActivity();
        }
        assertNotNull("the scanner screen opens", started);
        assertEquals(ScannerActivity.class.getName(), started.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), camera.intent.getComponent().getClassName());
        CaptureActivityPortrait capture = Robolectric.buildActivity(CaptureActivityPortrait.class, camera.intent).setup().get();
        DecoratedBarcodeView view = capture.findViewById(R.id.zxing_barcode_scanner);
        assertTrue("the camera view shows", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);

        // The camera's decoder thread reads ROOM-117 and hands it to the barcode view's result handler.
        Handler decoded = field(BarcodeView.class, view.getBarcodeView(), "resultHandler");
        Result code = new Result("ROOM-117", null, new ResultPoint[0], BarcodeFormat.QR_CODE);
        Message.obtain(decoded, com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(code, null)).sendToTarget();
        assertTrue("the camera screen closes with the code", AppSession.await(capture::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(capture).getResultCode());
        Shadows.shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());

        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains("ROOM-117"));
        assertNotNull("the stand-in got the scanned place", sent);
        assertTrue(sent, sent.contains("<QRCodeLocation>"));
    }

    @org.junit.After
    public void noCamera() {
        ShadowMediaPlayer.resetStaticState();
        ShadowCamera.clearCameraInfo();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
