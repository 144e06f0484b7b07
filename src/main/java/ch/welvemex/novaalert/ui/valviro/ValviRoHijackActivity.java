package ch.welvemex.novaalert.ui.valviro;

import valviro.ui.TouchBlocker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.diagnostics.UITrack;

/**
 * Full-screen black activity that stays over the lock screen, keeps the display on and blocks
 * touches through TouchBlocker while it is shown.
 */
public class ValviRoHijackActivity extends Activity
{

    public static Activity instance;
    TouchBlocker hijackHelper;

    @Override
    public void onAttachedToWindow()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // Only one instance is kept: a new one finishes the previous.
        if (instance != null)
        {
            instance.finish();
        }
        instance = this;

        hijackHelper = new TouchBlocker();
        hijackHelper.show(this);
    }

    @Override
    protected void onDestroy()
    {
        instance = null;

        hijackHelper.hide();

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key-up is consumed, back included, so keys never reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UITrack.logNavigate("pause-activity " + getClass().getSimpleName());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
    }
}
