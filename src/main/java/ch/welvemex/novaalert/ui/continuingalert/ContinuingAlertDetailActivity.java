/*
 * Shows the details of one continuing alert process and lets the user trigger one of its follow-up
 * actions. onCreate reads the process id from the launching intent and puts a
 * ContinuingAlertDetailFragment in the container. When an action is chosen through
 * IContinuingActivity, onContinuingActionClicked copies the action's fields into a
 * TriggerableAlert tied to that process. It then swaps the container to a
 * TriggerableAlertsDetailFragment that receives the alert.
 */
package ch.welvemex.novaalert.ui.continuingalert;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.controller.CommunicationController;
import ch.welvemex.mobile.domain.ContinuingAlertAction;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailFragment;

import java.util.Map;

public class ContinuingAlertDetailActivity extends BaseActivity implements IContinuingActivity {

    public ContinuingAlertDetailActivity() {
        super(R.layout.continuingalert_detail_activity, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set before super.onCreate, so it is already in place when the base
        // activity's onCreate runs.
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAlertDetailsTitle());

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras. If this key is absent, processId is null and is passed to
        // the fragment as null.
        String processId = bundle.getString("ch.welvemex.alert-process-id");

        ContinuingAlertDetailFragment listFragment = ContinuingAlertDetailFragment.newInstance(processId);
        // On recreation the fragment manager restores the fragment added earlier, so adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.continuingalert_container, listFragment).commit();
    }

    @Override
    public void onContinuingActionClicked(ContinuingAlertAction continuingAction, String processId, Map<String, String> additionalInfo) {
        // es wurde ein bestimmtes Continuing-Alert ausgewählt
        TriggerableAlert preloadedAlert = new TriggerableAlert(
                continuingAction.getAlarmID(),
                continuingAction.getAlarmName(),
                continuingAction.getPin(),
                continuingAction.isMayEditMessage(),
                continuingAction.getAlarmImage(),
                continuingAction.getAlarmColor(),
                true,
                CommunicationController.toMessageTemplateList(continuingAction.getMessageTemplates()),
                false,
                false);
        // The process id comes from this screen, not from the action, and links the alert to its
        // process. The constructor's three boolean literals are the same for every action.
        preloadedAlert.setContinuingProcessID(processId);
        preloadedAlert.setContinuingAlarmAction(continuingAction.getAlarmAction());
        preloadedAlert.setContinuingAlertTitle(continuingAction.getTitle());
        preloadedAlert.setContinuingBehaviour(continuingAction.getAlarmBehaviour());
        preloadedAlert.setAdditionalInfo(additionalInfo);
        preloadedAlert.setPredefinedMessage(continuingAction.getPredefinedMessage());
        preloadedAlert.setPrependPredefindedMessage(continuingAction.isPrependPredefinedMessage());
        preloadedAlert.setRemoveContinuingFromList(continuingAction.isRemoveFromContinuingList());

        // um den gewählten Alert auszuführen, muss auf das TriggerableAlertsDetailFragment
        // umgeschaltet werden.
        // Dem neuen Fragment muss das TriggerableAlert-Objekt mitgegeben werden, um den Alert
        // punktgenau auszulösen

        TriggerableAlertsDetailFragment detailFragment = new TriggerableAlertsDetailFragment();
        detailFragment.setPreloadedAlertToTrigger(preloadedAlert);

        // Replace removes the detail fragment from the container. The transaction is not added to
        // the back stack, so no pop restores that fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.continuingalert_container, detailFragment)
                .commit();
    }

}
