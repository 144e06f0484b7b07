/*
 * Alert list screen set up entirely through the base activity: a layout, a menu item id, the value
 * 4, and a title from the application's messages that is set before super.onCreate.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class TriggerableAlertsActivity extends BaseActivity {
    public TriggerableAlertsActivity() {
        super(R.layout.triggerable_alerts_activity, R.id.menu_item_triggerable_alerts, 4);
        // Called in the constructor, so the flag is already set when any of the base class's
        // lifecycle methods run.
        setPreventBackwardAnimation();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getTriggerableScreenTitle());

        super.onCreate(savedInstanceState);

    }



}
