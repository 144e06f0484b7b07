/*
 * Screen for configuring alert devices, using the Bluetooth button registration layout and a
 * localized title.
 */
package ch.welvemex.novaalert.ui.alert_device_configurations;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class AlertDeviceConfigurationsActivity extends BaseActivity {
    public AlertDeviceConfigurationsActivity() {
        // Layout, highlighted footer menu item and a numeric value that the BaseActivity
        // constructor consumes.
        super(R.layout.register_bt_button_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAlertDeviceConfigurationTitle());
        super.onCreate(savedInstanceState);
    }
}
