/*
 * Turns a launcher shortcut's extras into an app action and then finishes without showing any UI.
 * If the app is not alive, it shows a restart message, calls
 * MobileClientApplication.getStartedInstance() and stops there. Otherwise the type extra picks the
 * action. SOS sends a broadcast limited to the app package. Trigger either forwards all extras as
 * a FastTrigger broadcast or opens the new-alarm screen.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.alert.AlertApplication;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;

public class ShortcutBroadcastActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            finish();
            return;
        }

        if (!MobileClientApplication.isAppAlive())
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.restart_shortcut_message), Toast.LENGTH_LONG).show();
            MobileClientApplication.getStartedInstance();
            finish();
            return;
        }

        // A missing type defaults to "", which matches no case, so the activity just finishes.
        String type = bundle.getString("ShortcutBroadcastActivity.Type", "");
        switch (type)
        {
            case "ShortcutBroadcastActivity.Type.SOS":
            {
                Intent intent = new Intent().setAction("ch.welvemex.novaalert.sos_app")
                                            .setPackage(AlertApplication.packageName);
                sendBroadcast(intent);
                break;
            }
            case "ShortcutBroadcastActivity.Type.Trigger":
            {
                if (getIntent().getBooleanExtra("ShortcutBroadcastActivity.FastTrigger", false))
                {
                    // All extras of the shortcut intent are copied, so the receiver sees the same
                    // keys, including the FastTrigger flag.
                    Intent intent = new Intent().setAction("ch.welvemex.novaalert.Action.FastTrigger")
                                                .setPackage(AlertApplication.packageName)
                                                .putExtras(getIntent().getExtras());
                    sendBroadcast(intent);
                }
                else
                {
                    // If the alert id extra is absent, -1 is passed on to the new-alarm screen.
                    int id = getIntent().getIntExtra("ch.welvemex.alert-id", -1);
                    Bundle b = new Bundle();
                    b.putInt("ch.welvemex.alert-id", id);
                    BaseActivity.openScreen(this, R.id.alarm_new_fragment, b);
                }
                break;
            }
        }
        finish();
    }
}
