/*
 * Decides at launch how to reach BaseActivity. A launch intent with a non-empty alert GUID goes
 * straight to the alarm details screen. If the app is already alive or the device runs Android 12
 * or later, BaseActivity starts at once. Otherwise a fullscreen logo is shown while a background
 * thread waits up to 1500 ms in 100 ms sleeps. A touch clears splashActive so the wait ends early,
 * and either way the thread then launches BaseActivity.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;

import com.bumptech.glide.Glide;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

/**
 * Shows a simple splash screen for a short while and then launches the BaseActivity.
 * <p>
 * Touching the screen stops the countdown.
 */
public class SplashScreen extends Activity
{
    private static final Logger2 LOG = LoggerFactory2.getLogger(SplashScreen.class);

    /**
     * Written on the UI thread by onTouchEvent and read by the splash thread. volatile makes the
     * change visible to that thread.
     */
    protected volatile boolean splashActive;
    /**
     * Set only in the splash branch of onCreate, which is also the only place isHoneywellDevice is
     * called.
     */
    private SharedPreferences preferences;
    private ImageView logoView;

    private boolean isHoneywellDevice()
    {
        // True if the application reports a Honeywell device or the stored OEM_IDENTIFIER
        // preference equals "Honeywell", ignoring case. A missing preference reads as "" and so
        // gives false.
        return MobileClientApplication.isHoneywellDevice() ||
               "Honeywell".equalsIgnoreCase(preferences.getString("OEM_IDENTIFIER", ""));
    }

    /**
     * Started from a push notification: open the alarm details right away
     */
    private void startFromPushNotification(String guid, String preparedAlert)
    {
        LOG.debug("PushNotification: App started. Alarm ID: " + guid + ", Preserialized alert: " + preparedAlert);

        // This activity finishes first. The details screen then opens through
        // BaseActivity.openScreen with the GUID, the prepared alert (empty if none was sent) and
        // both notification flags set to true.
        finish();

        final Bundle bundle = new Bundle();
        bundle.putString("ch.welvemex.alert-guid", guid);
        bundle.putString("novaalert-prepared-ind-alarm", preparedAlert);
        bundle.putBoolean("ch.welvemex.alert-notification", true);
        bundle.putBoolean("ch.welvemex.from-push-notification", true);

        BaseActivity.openScreen(this, R.id.alarm_details_fragment, bundle);
    }

    /**
     * Launches the MainActivity and closes this one.
     */
    private void launchMainActivity()
    {
        Intent i = new Intent(this, BaseActivity.class);
        // CLEAR_TOP brings an existing BaseActivity in the task to the front and closes the
        // activities above it, instead of stacking a second instance.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The resource flag chooses between sensor-driven rotation and fixed portrait.
        if (getResources().getBoolean(R.bool.enable_sensoric_rotation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            String guid = intent.getExtras().getString("ch.welvemex.alert-guid", "");
            // A non-empty GUID takes the push path and skips the splash entirely.
            if (!StringUtils.isEmpty(guid))
            {
                // launched from push notification
                startFromPushNotification(guid, intent.getExtras().getString("novaalert-prepared-ind-alarm", ""));
                return;
            }
        }

        if (MobileClientApplication.isAppAlive() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // just go in directly
            launchMainActivity();
        }
        else
        {
            // Display Splash-Screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature above must come before setContentView, so the no-title and
            // fullscreen setup happens before the layout is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            splashActive = true;
            setContentView(R.layout.activity_splashscreen);
            logoView = (ImageView) findViewById(R.id.action_bar_icon);

            ConstraintLayout relativeLayout = findViewById(R.id.contextView);
            // Honeywell devices get their own logo on a black background. Other devices get the
            // app icon scaled with centerCrop.
            if (isHoneywellDevice())
            {
                Glide.with(this)
                .load(R.drawable.honeywell_splash)
                .dontAnimate()
                .into(logoView);
                relativeLayout.setBackgroundColor(Color.BLACK);
            }
            else
            {
                Glide.with(this)
                .load(R.drawable.braille_app_icon_splash)
                .dontAnimate()
                .centerCrop()
                .into(logoView);
            }

            // Show the Splash-Screen for a while, then hand over to the main activity
            System.out.println("Showing SplashScreen");
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        int waited = 0;
                        int splashTimeOut = 1500;
                        // Each pass sleeps 100 ms and counts it only while splashActive is still
                        // true. With no touch, waited reaches 1500 after 15 passes and the loop
                        // ends. After a touch, the condition fails on the next check.
                        while (SplashScreen.this.splashActive && (waited < splashTimeOut))
                        {
                            Thread.sleep(100);
                            if (SplashScreen.this.splashActive)
                            {
                                waited += 100;
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The finally block launches BaseActivity on a normal end, after a touch,
                        // and after an interrupt alike.
                        SplashScreen.this.launchMainActivity();
                    }
                }
            };
            splashTread.start();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (logoView != null)
        {
            // Clearing the drawable drops the view's reference to the image Glide loaded.
            logoView.setImageDrawable(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Only the initial press clears the flag. Every touch event is consumed by returning true.
        if (evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            splashActive = false;
        }
        return true;
    }
}
