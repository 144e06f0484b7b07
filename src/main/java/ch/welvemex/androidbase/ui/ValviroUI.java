package ch.welvemex.androidbase.ui;

import android.content.Context;

import ch.welvemex.mobile.controller.valviRo.UIState;

/**
 * UI für ceq_lw_main_layout
 */
public interface ValviroUI extends BaseUI{

    /**
     * On Valviro result (async)
     */
    void configHasChanged();

    /**
     * Changed state to ACK_TEXT
     *
     * @param ackTextState
     *            UIState mit to show
     */
    void stateAckText(UIState.AckTextState ackTextState);

    /**
     * Changed state to PRE ALERTING
     *
     * @param preAlertingState
     *            UIState to show
     */
    void statePreAlerting(UIState.PreAlertingState preAlertingState);

    /**
     * Changed state to Uninitialized
     */
    void stateUninitialized ();

    /**
     * Changed state to standBy
     * @param standByState
     *            UIState to show
     */
    void stateStandBy(UIState.StandByState standByState);

    /**
     * Changed state to SelfTestInfo
     * @param selfTestInfoState
     *            UIState to show
     */
    void stateSelfTestInfo(UIState.SelfTestInfoState selfTestInfoState);

    /**
     * Changed State to  Inservice
     * @param inServiceState
     *            UIState to show
     */
    void stateInService(UIState.InServiceState inServiceState);

    /**
     * Changed State to Endloneworkeralert
     * @param endValviRoAlertState
     *            UIState to show
     */
    void stateEndValviroAlert(UIState.EndValviRoAlert endValviRoAlertState);
    
    /**
     * Zeige Info - Meldung
     * @param consoleMessage  zu Zeigender text
     */
    void showShortMessage(String consoleMessage);

    /**
     * Show State with message and semaphore image
     * @param title
     *            Titel of Message
     * @param message
     *            Text of Message
     * @param semaphoreIconId
     *            Icon of semaphore
     */
    void stateShowInfo(String title, String message, int semaphoreIconId);

    /**
     * To show Dialog get Context
     * @return Context
     */
    Context getAndroidContext();
    
}
