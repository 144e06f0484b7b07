package ch.welvemex.novaalert.ui.valviro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ch.welvemex.novaalert.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that puts a full-screen portrait overlay with a clock over everything, lock
 * screen included, until the stop broadcast arrives or the service is destroyed.
 */
public class LockService extends Service
{
    private View lockView;
    private WindowManager windowManager;
    private TimerTask clockTask;
    private TextView clockView;

    /**
     * Action string matched by stopReceiver. Broadcasts with this action make the service stop
     * itself.
     */
    public static String stopAction = "ch.welvemex.androidClient.ui.valviro.SEND_STOP_SERVICE";

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(stopAction))
            {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        LayoutInflater inflater = LayoutInflater.from(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockView = inflater.inflate(R.layout.layout_valviro_lock, null);

        clockView = lockView.findViewById(R.id.timeview);

        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O on; older
        // versions get TYPE_SYSTEM_OVERLAY.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.RGBA_8888);

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The overlay is added in onCreate and removed in onDestroy, so exactly one view exists
        // per service instance.
        windowManager.addView(lockView, params);

        // Created on the service's main thread, so posted work may touch the views.
        final Handler handler = new Handler();
        lockView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Whenever the system bars become visible, they are hidden again 2000 ms later.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }, 2000);
            }
        });

        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // The time is shown at once; the timer only starts updating after the first 60000 ms.
        clockView.setText(timeFormat.format(Calendar.getInstance().getTime()));

        clockTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on the Timer's own thread, so the text change is posted to the
                // main-thread handler.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        clockView.setText(timeFormat.format(Calendar.getInstance().getTime()));
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(clockTask, 60000, 60000);

    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(stopReceiver);

        if (clockTask != null)
        {
            clockTask.cancel();
            clockTask = null;
        }

        // Immediate removal takes the overlay off the screen before the service finishes
        // destroying.
        windowManager.removeViewImmediate(lockView);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // The flag overload exists from API 33 on. Not exported limits delivery to broadcasts
            // from this app.
            registerReceiver(stopReceiver, new IntentFilter(stopAction), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(stopReceiver, new IntentFilter(stopAction));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Start-only service; binding is not supported.
        return null;
    }
}
