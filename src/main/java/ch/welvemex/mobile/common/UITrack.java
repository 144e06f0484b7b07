/*
 * Logs each navigation, UI update, user action or system event at info level. When a collector has
 * been set, it also forwards the identifier to the collector's matching method.
 */
package ch.welvemex.mobile.common;

public class UITrack {
	
	private final static Logger log = LoggerFactory.getLogger(UITrack.class);
	
	public interface IUITrackReport {
		public void reportUiUpdate(String identifier);
		public void reportNavigateApp(String identifier);
		public void reportUserAction(String identifier);
		public void reportSystemEvent(String identifier);
	}
	
	/**
	 * Stays null until setStatisticsCollector is called, and passing null stops the forwarding
	 * again.
	 */
	private static IUITrackReport statsCollector = null;
	
	public static void setStatisticsCollector(IUITrackReport collector){
		statsCollector = collector;
	}
	
	public static void trackNavigateApp(String identifier){
		log.info("UITrack-Navigate: " + identifier);
		if (statsCollector != null)
			statsCollector.reportNavigateApp(identifier);
	}
	
	public static void trackUiUpdate(String identifier){
		log.info("UITrack-UI-Update: " + identifier);
		if (statsCollector != null)
			statsCollector.reportUiUpdate(identifier);
	}
	
	public static void trackUserAction(String identifier){
		log.info("UITrack-User-Action: " + identifier);
		if (statsCollector != null)
			statsCollector.reportUserAction(identifier);
	}
	
	public static void trackSystemEvent(String identifier){
		log.info("UITrack-System-Event: " + identifier);
		if (statsCollector != null)
			statsCollector.reportSystemEvent(identifier);
	}
	
}
