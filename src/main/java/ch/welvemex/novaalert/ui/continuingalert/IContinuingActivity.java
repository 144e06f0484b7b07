/*
 * Callback for a chosen continuing action. ContinuingAlertDetailActivity implements it by handing
 * a preloaded alert to a TriggerableAlertsDetailFragment.
 */
package ch.welvemex.novaalert.ui.continuingalert;

import ch.welvemex.mobile.domain.ContinuingAlertAction;

import java.util.Map;

public interface IContinuingActivity {
    void onContinuingActionClicked(ContinuingAlertAction continuingAction, String processId, Map<String, String> additionalInfo);
}
