/*
 * Hosts one detail fragment for the alert whose id comes from the starting intent. The fragment is
 * added only on first creation, because after recreation the fragment manager restores the
 * fragment it already holds.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import android.content.Intent;
import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class TriggerableAlertsDetailActivity extends BaseActivity {

    public TriggerableAlertsDetailActivity() {
        // Passes -1 for both the menu item id and the int argument, where the other screens pass
        // real values.
        super(R.layout.triggerable_alerts_detail_activity, -1, -1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getTriggeringAlert());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // If the extra is missing this gives -1, and that value is passed to the fragment
        // unchanged.
        int id = intent.getIntExtra("ch.welvemex.alert-id", -1);

        if (savedInstanceState != null) {
            return;
        }

        TriggerableAlertsDetailFragment fragment = TriggerableAlertsDetailFragment.newInstance(id);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.triggerable_alert_container, fragment)
                .commit();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


}
