/*
 * Activity showing the g_sensor_calibrator_activity layout under the settings menu item, with the
 * value 10 passed to BaseActivity. onCreate takes its title from the application's message
 * provider before the base onCreate runs.
 */
package ch.welvemex.novaalert.ui.g_sensor_calibrator;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class GSensorCalibratorActivity extends BaseActivity {

    public GSensorCalibratorActivity() {
        super(R.layout.g_sensor_calibrator_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(((BaseMobileClientApplication) BaseMobileClientApplication.getBaseApplication()).getMessages().getGSensorCalibratorScreenTitle());
        super.onCreate(savedInstanceState);
    }

}
