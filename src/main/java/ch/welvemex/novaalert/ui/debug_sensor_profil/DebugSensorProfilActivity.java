/*
 * Activity showing the debug_sensor_profil_activity layout under the settings menu item, with the
 * value 10 passed to BaseActivity. onCreate takes its title from the application's message
 * provider before the base onCreate runs.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class DebugSensorProfilActivity extends BaseActivity {

    public DebugSensorProfilActivity() {
        super(R.layout.debug_sensor_profil_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(((BaseMobileClientApplication) BaseMobileClientApplication.getBaseApplication()).getMessages().getDebugSensorProfilScreenTitle());
        super.onCreate(savedInstanceState);
    }

}
