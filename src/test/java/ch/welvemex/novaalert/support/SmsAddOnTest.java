package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.novaalert.controller.SmsController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.EcomButtonReceiver;
import ch.welvemex.novaalert.testing.AppSession;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The SMS add-on bridge (SmsController). The add-on asks the running app for its
 * configuration and is handed the SMS fallback numbers; while the add-on is missing, a configured
 * fallback number makes the app say so; an SMS the add-on forwards raises the local SMS alert.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsAddOnTest {
    private static final String ADD_ON = "ch.welvemex.novaalertsms";
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void theAddOnGetsTheFallbackNumbers() throws Exception {
        session = AppSession.start("alice", "secret1", "SMS_FALLBACK_NUMBER", "+41790000001");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppSession.await(() -> "+41790000001".equals(
                MobileClientApplication.getStartedInstance().getControllerConfiguration().getSMSFallbackNumber())));
        Intent configRequest = new Intent(ADD_ON + ".ACTION_CONFIG_REQUEST");

        context.sendBroadcast(configRequest);
        String notInstalled = context.getString(R.string.na_sms_not_installed);
        assertTrue("the missing add-on is reported", AppSession.await(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast())));

        ComponentName addOn = installAddOn(context);
        context.sendBroadcast(configRequest);
        List<Intent> started = new ArrayList<>();
        assertTrue("the add-on is started with the configuration", AppSession.await(() -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(i);
            return started.stream().anyMatch(i -> addOn.equals(i.getComponent()));
        }));
        Intent configuration = started.stream().filter(i -> addOn.equals(i.getComponent())).findFirst().get();
        assertTrue(configuration.hasExtra("EXTRA_CONFIGURE"));
        assertEquals("+41790000001", configuration.getStringExtra("EXTRA_SMS_NUMBERS"));
    }

    /** Installs the add-on (its launcher activity) and returns that activity. */
    private static ComponentName installAddOn(Context context) throws Exception {
        ComponentName addOn = new ComponentName(ADD_ON, ADD_ON + ".MainActivity");
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(addOn);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(addOn, launcher);
        return addOn;
    }

    @Test(timeout = 120000)
    public void aPanicAlertTheServerMissesGoesBySmsOnlyAfterItsTries() throws Exception {
        session = AppSession.start("alice", "secret1", "SMS_FALLBACK_NUMBER", "+41790000001",
                "PANIC_BUTTON_ALERT_CONFIG", "3", "MAX_RESEND_TRIES", "3");
        assertTrue(AppSession.await(() -> MobileClientApplication.getStartedInstance().getAppSettings().isPanicConfigured()
                && MobileClientApplication.getStartedInstance().getControllerConfiguration().getMaxResendTries() == 3));
        // a phone with a ready SIM and the add-on, whose server has gone
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Shadows.shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        ComponentName addOn = installAddOn(context);
        session.server.stop();
        assertTrue(AppSession.await(() -> !session.service.isRegisteredWithServer()));

        long pressed = System.currentTimeMillis();
        context.sendBroadcast(new Intent(context, EcomButtonReceiver.class));
        List<Intent> started = new ArrayList<>();
        assertTrue("the alert goes to the add-on as an SMS", AppSession.await(() -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(i);
            return started.stream().anyMatch(i -> addOn.equals(i.getComponent()) && i.hasExtra("EXTRA_SEND_SMS"));
        }));
        long waited = System.currentTimeMillis() - pressed;
        // each failed try is followed by a 2 s wait before the next
        assertTrue("the SMS goes out once the three tries have failed, not after " + waited + " ms", waited >= 3 * 2000);
        Intent sms = started.stream().filter(i -> i.hasExtra("EXTRA_SEND_SMS")).findFirst().get();
        assertEquals("+41790000001", sms.getStringExtra("EXTRA_NUMBERS"));
    }

    @Test(timeout = 120000)
    public void theBridgeRegistersAsAndroid14Asks() throws Exception {
        session = AppSession.start("alice", "secret1");
        // Android 14 refuses a receiver of another app's broadcasts that does not say it is exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            new SmsController(RuntimeEnvironment.getApplication(), (sender, content) -> { }).shutdown();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test(timeout = 120000)
    public void aForwardedSmsRaisesTheLocalAlert() throws Exception {
        session = AppSession.start("alice", "secret1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ADD_ON + ".SMS_RECEIVED")
                .putExtra("EXTRA_NUMBER", "+41790000002").putExtra("EXTRA_CONTENT", "Pump 3 failed"));
        assertTrue("the local SMS alert is raised", AppSession.await(() -> {
            IncommingAlert sms = session.service.getController().getLocalAlert("__SMS_LOCAL_ALARM__");
            return sms != null && sms.getMessage().contains("+41790000002") && sms.getMessage().contains("Pump 3 failed");
        }));
    }

    @Test(timeout = 120000)
    public void aLowerCaseQuietTypeRaisesAQuietSmsAlert() throws Exception {
        session = AppSession.start("alice", "secret1", "SMS_ALERT_CONFIG", "SMS Alert;10;30;#ff0000;__quiet__");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ADD_ON + ".SMS_RECEIVED")
                .putExtra("EXTRA_NUMBER", "+41790000002").putExtra("EXTRA_CONTENT", "Pump 3 failed"));
        assertTrue("the local SMS alert is raised", AppSession.await(() ->
                session.service.getController().getLocalAlert("__SMS_LOCAL_ALARM__") != null));
        assertEquals(IncommingAlert.NotificationType.QUIET,
                session.service.getController().getLocalAlert("__SMS_LOCAL_ALARM__").getNotificationType());
    }

    @Test(timeout = 120000)
    public void everyDigitGroupOfAForwardedSmsBecomesANumber() throws Exception {
        session = AppSession.start("alice", "secret1", "CALL_IN_MESSAGE_ENABLED", "true");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ADD_ON + ".SMS_RECEIVED")
                .putExtra("EXTRA_NUMBER", "+41790000002").putExtra("EXTRA_CONTENT", "Call 044 123 4567 now"));
        assertTrue("the local SMS alert is raised", AppSession.await(() ->
                session.service.getController().getLocalAlert("__SMS_LOCAL_ALARM__") != null));
        List<String> numbers = new ArrayList<>();
        for (IncommingAlert.Phonenumber n : session.service.getController().getLocalAlert("__SMS_LOCAL_ALARM__").getPhonenumbers()) {
            numbers.add(n.getNumber());
        }
        assertTrue(numbers.toString(), numbers.contains("044") && numbers.contains("123") && numbers.contains("4567"));
    }
}
