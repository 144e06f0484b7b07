/*
 * Hosts the localization screen in one of two modes, chosen by a boolean intent extra: the debug
 * view with the map title, or the normal view with the localization title. The mode picks the
 * title before the base onCreate and is passed to LocalizationFragment.newInstance.
 */
package ch.welvemex.novaalert.ui.localization;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class LocalizationActivity extends BaseActivity {

    public LocalizationActivity() {
        super(R.layout.localization_activity, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isDebugView = false;
        Bundle extras = getIntent().getExtras();
        // With no extras at all, or no such key, the screen opens in normal mode.
        if (extras != null) {
            isDebugView = extras.getBoolean("ch.welvemex.localization-is-debug-view", false);
        }

        setTitle(isDebugView ? BaseMobileClientApplication.getBaseApplication().getMessages().getMapViewTitle()
                : BaseMobileClientApplication.getBaseApplication().getMessages().getLocalizationTitle());
        super.onCreate(savedInstanceState);

        LocalizationFragment fragment = LocalizationFragment.newInstance(isDebugView);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the first creation adds the fragment; a recreated activity keeps the restored
        // fragment together with the mode it was created with.
        if (savedInstanceState == null)
            transaction.add(R.id.localization_activity_container, fragment).commit();
    }
}
