/*
 * Hosts the localisation tone screen. It reads the launching intent's extras, hands them to a
 * LocalisationToneFragment as its arguments, and adds that fragment to the container on first
 * creation. The back key is swallowed and only logged as a user action, so this screen cannot be
 * left with back.
 */
package ch.welvemex.novaalert.ui.localisation_tone;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class LocalisationToneActivity extends BaseActivity {

    public LocalisationToneActivity() {
        super(R.layout.localisation_tone_activity, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getLocalisationToneTitle());
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, which the fragment reads as its arguments (it
        // throws without them). A missing timestamp key reads as 0.
        LocalisationToneFragment fragment = new LocalisationToneFragment();
        fragment.setArguments(extras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Add the fragment only on first creation. After recreation the fragment manager restores
        // the one added before, and adding again would stack a second copy; the new instance built
        // above then goes unused.
        if (savedInstanceState == null)
            transaction.add(R.id.localisation_tone_activity_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Deliberately not calling super: back is recorded and nothing else happens, so the
        // activity stays open.
        UITrack.trackUserAction("LocalisationTone.onBackPressed.ignore");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
