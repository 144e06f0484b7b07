/*
 * Feeds the triggerable alerts from the attached service to a TagsView: once on attach, and again
 * whenever the service reports new entries.
 */
package ch.welvemex.androidbase.controller;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alarm.TagsView;

import java.util.List;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class TriggerableAlertsController extends BackgroundServiceController
{

	private final static Logger2 	log		= LoggerFactory2.getLogger(TriggerableAlertsController.class);

	private final TagsView			view;

	public TriggerableAlertsController(TagsView view){
		this.view = view;
	}

	@Override
	public void onEntries(List alerts){
		this.view.setTriggerableAlerts(alerts);
	}

	@Override
	protected void onAttached(){
		this.view.setTriggerableAlerts(this.service.getTriggerableAlerts());
	}

	/**
	 * Hands the alert to service.onAlertReceived without touching the view; the list shown changes
	 * only through onEntries.
	 */
	public void removeAlert(TriggerableAlert alert){
		this.service.onAlertReceived(alert);
	}
}
