/*
 * Passes at once when the service is already registered with the server. Otherwise it shows an
 * alert and tries a reconnect tagged with the self-test disconnect reason, advancing on success or
 * failing with the connection failure text.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;

public class ConnectionTest extends SelfTestState
{
	protected ConnectionTest(SelfTestController controller, int index)
	{
		super(controller, index, SelfTestStep.SELF_TEST_CONNECTION);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
	}

	@Override
	public void doState()
	{
		// Already connected, the step passes without showing an alert.
		if (context.getServiceConfig().isRegisteredWithServer())
		{
			completeState();
			return;
		}
		setCurrentTask(createAlert(SelfTestStep.SELF_TEST_CONNECTION, texts.selfTestConnectionText(), context.isActiveFlag()));
		if (context.getServiceConfig().reconnect(DisconnectReason.VALVIRO_SELFTEST))
		{
			getUiController().nextState();
			completeState();
			return;
		}
		fail(texts.selfTestConnectionFailedText());
	}
}
