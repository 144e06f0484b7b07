/*
 * Shows the attachments of one alert inside a child container, with a button that closes the
 * window. The alert guid comes from the "ch.welvemex.alert-guid" argument. If the guid is missing
 * or empty, the fragment logs an error, reports it to Crashlytics and closes. Otherwise it places
 * an AlertAttachmentFragment for that guid in the child container.
 */
package ch.welvemex.novaalert.ui.newalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.LinearButtonBinding;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.AlertAttachmentFragment;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class AlertAttachmentViewerFragment extends BaseFragment {

    /**
     * Log entries are tagged with AlertAttachmentFragment's class.
     */
    private static final Logger2 LOG = LoggerFactory2.getLogger(AlertAttachmentFragment.class);

    private void onCloseClicked(View v) {
        closeWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        LinearButtonBinding binding = LinearButtonBinding.inflate(inflater, parent, false);

        binding.actionButton.setOnClickListener(this::onCloseClicked);

        // The empty default covers a missing key, so both a missing and an empty guid take the
        // error branch.
        String guid = getArguments().getString("ch.welvemex.alert-guid", "");

        if (StringUtils.isNullOrEmpty(guid)) {
            LOG.error("AlertAttachmentActivity: Attachment list is null - this wasn't supposed to happen!");
            FirebaseCrashlytics.getInstance().recordException(new Exception("AlertAttachmentActivity: Attachment list is null - this wasn't supposed to happen!"));
            closeWindow();
        } else {
            // The child fragment manager ties the attachment fragment to this fragment. replace
            // swaps out anything already in the container.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.secondaryFragmentContainer, AlertAttachmentFragment.Companion.newInstanceByGuid(guid));
            transaction.commit();
        }

        return binding.getRoot();
    }
}
