/*
 * Lists the message kinds of the XML protocol layer and pairs each one with the element name
 * written inside the RSPMD envelope and the entity class that represents it. XMLConstructor reads
 * getXMLTagName when it opens and closes the message element, so each tag string is the exact text
 * that goes out. getEmptyMessage uses reflection to build a new blank instance of the paired class
 * on every call, so callers never share one object. The fields are assigned only in the
 * constructor, and UNKNOWN is the single entry with neither a tag nor a class.
 */
package ch.welvemex.mobile.com.xml;

import ch.welvemex.mobile.com.xml.entities.IndAbortAlarm;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;
import ch.welvemex.mobile.com.xml.entities.IndAlarmDescription;
import ch.welvemex.mobile.com.xml.entities.IndConfig;
import ch.welvemex.mobile.com.xml.entities.IndDeviceWarning;
import ch.welvemex.mobile.com.xml.entities.IndEncryptionParams;
import ch.welvemex.mobile.com.xml.entities.IndError;
import ch.welvemex.mobile.com.xml.entities.IndLocationData;
import ch.welvemex.mobile.com.xml.entities.IndLogout;
import ch.welvemex.mobile.com.xml.entities.IndMacroDescription;
import ch.welvemex.mobile.com.xml.entities.IndMissedAlerts;
import ch.welvemex.mobile.com.xml.entities.IndRouteCheckpointReached;
import ch.welvemex.mobile.com.xml.entities.IndRouteDescription;
import ch.welvemex.mobile.com.xml.entities.IndServerStatus;
import ch.welvemex.mobile.com.xml.entities.IndShutdown;
import ch.welvemex.mobile.com.xml.entities.ReqAlarmReport;
import ch.welvemex.mobile.com.xml.entities.ReqAlertListSearchResult;
import ch.welvemex.mobile.com.xml.entities.ReqAuthentification;
import ch.welvemex.mobile.com.xml.entities.ReqEncryption;
import ch.welvemex.mobile.com.xml.entities.ReqLocationScan;
import ch.welvemex.mobile.com.xml.entities.ReqNewRouteCheckpoint;
import ch.welvemex.mobile.com.xml.entities.ReqRouteAction;
import ch.welvemex.mobile.com.xml.entities.ReqRunMacro;
import ch.welvemex.mobile.com.xml.entities.ReqStoreStatistics;
import ch.welvemex.mobile.com.xml.entities.ReqUserAlarm;
import ch.welvemex.mobile.com.xml.entities.RspAlarm;
import ch.welvemex.mobile.com.xml.entities.RspAlarmReport;
import ch.welvemex.mobile.com.xml.entities.RspAlertListSearchResult;
import ch.welvemex.mobile.com.xml.entities.RspAuthentification;
import ch.welvemex.mobile.com.xml.entities.RspEncryption;
import ch.welvemex.mobile.com.xml.entities.RspNewRouteCheckpoint;
import ch.welvemex.mobile.com.xml.entities.RspRouteAction;
import ch.welvemex.mobile.com.xml.entities.RspRunMacro;
import ch.welvemex.mobile.com.xml.entities.RspStoreStatistics;
import ch.welvemex.mobile.com.xml.entities.RspUserAlarm;
import ch.welvemex.mobile.com.xml.entities.XMLMessage;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ReqChatStatus;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

public enum MessageType implements IMessageType {

    /**
     * Each constant passes its element name first and its entity class second. The name is used
     * verbatim, so changing a string changes what XMLConstructor writes, while renaming a constant
     * does not. Declaration order fixes ordinal() and the order of values(), with UNKNOWN at index
     * 0. UNKNOWN carries null for both, so getXMLTagName returns null for it and getEmptyMessage
     * logs a warning and returns null. For getEmptyMessage to succeed, a new kind needs a class
     * with a no-argument constructor that Class.newInstance can reach, and that class must be an
     * XMLMessage.
     */
    UNKNOWN(null, null), IND_ALARM("IndAlarm", IndAlarm.class), REQ_AUTHENTICATION("ReqAuthentification",
            ReqAuthentification.class), RSP_AUTHENTIFICATION("RspAuthentification", RspAuthentification.class), IND_ALARM_DESCRIPTION(
                    "IndAlarmDescription", IndAlarmDescription.class), REQ_USER_ALARM("ReqUserAlarm", ReqUserAlarm.class), RSP_USER_ALARM(
                            "RspUserAlarm", RspUserAlarm.class), REQ_ALARM_REPORT("ReqAlarmReport",
                                    ReqAlarmReport.class), RSP_ALARM_REPORT("RspAlarmReport",
                                            RspAlarmReport.class), RSP_ALARM("RspAlarm", RspAlarm.class), IND_LOGOUT(
                                                    "IndLogout", IndLogout.class), IND_SHUTDOWN("IndShutdown",
                                                            IndShutdown.class), IND_ERROR("IndError",
                                                                    IndError.class), IND_CONFIG(
                                                                            "IndConfig",
                                                                            IndConfig.class), REQ_ENCRYPTION(
                                                                                    "ReqEncryption",
                                                                                    ReqEncryption.class), RSP_ENCRYPTION(
                                                                                            "RspEncryption",
                                                                                            RspEncryption.class), IND_ENCRYPTION_PARAMS(
                                                                                                    "IndEncryptionParams",
                                                                                                    IndEncryptionParams.class), IND_SERVER_STATUS(
                                                                                                            "IndServerStatus",
                                                                                                            IndServerStatus.class), IND_LOCATION_DATA(
                                                                                                                    "IndLocationData",
                                                                                                                    IndLocationData.class), REQ_LOCATION_SCAN(
                                                                                                                            "ReqLocationScan",
                                                                                                                            ReqLocationScan.class), IND_ABORT_ALARM(
                                                                                                                                    "IndAbortAlarm",
                                                                                                                                    IndAbortAlarm.class), IND_MACRO_DESCRIPTION(
                                                                                                                                            "IndMacroDescription",
                                                                                                                                            IndMacroDescription.class), REQ_RUN_MACRO(
                                                                                                                                                    "ReqRunMacro",
                                                                                                                                                    ReqRunMacro.class), RSP_RUN_MACRO(
                                                                                                                                                            "RspRunMacro",
                                                                                                                                                            RspRunMacro.class), IND_ROUTE_DESCRIPTION(
                                                                                                                                                                    "IndRouteDescription",
                                                                                                                                                                    IndRouteDescription.class), IND_ROUTE_CHECKPOINT_REACHED(
                                                                                                                                                                            "IndRouteCheckpointReached",
                                                                                                                                                                            IndRouteCheckpointReached.class), REQ_NEW_ROUTE_CHECKPOINT(
                                                                                                                                                                                    "ReqNewRouteCheckpoint",
                                                                                                                                                                                    ReqNewRouteCheckpoint.class), REQ_ROUTE_ACTION(
                                                                                                                                                                                            "ReqRouteAction",
                                                                                                                                                                                            ReqRouteAction.class), RSP_NEW_ROUTE_CHECKPOINT(
                                                                                                                                                                                                    "RspNewRouteCheckpoint",
                                                                                                                                                                                                    RspNewRouteCheckpoint.class), RSP_ROUTE_ACTION(
                                                                                                                                                                                                            "RspRouteAction",
                                                                                                                                                                                                            RspRouteAction.class), IND_CHAT_ACTION(
                                                                                                                                                                                                                    "IndChatAction",
                                                                                                                                                                                                                    IndChatAction.class), IND_CHAT_UPDATE(
                                                                                                                                                                                                                            "IndChatUpdate",
                                                                                                                                                                                                                            IndChatUpdate.class), REQ_CHAT_STATUS(
                                                                                                                                                                                                                                    "ReqChatStatus",
                                                                                                                                                                                                                                    ReqChatStatus.class), REQ_STORE_STATISTICS(
                                                                                                                                                                                                                                            "ReqStoreStatistics",
                                                                                                                                                                                                                                            ReqStoreStatistics.class), RSP_STORE_STATISTICS(
                                                                                                                                                                                                                                                    "RspStoreStatistics",
                                                                                                                                                                                                                                                    RspStoreStatistics.class), IND_MISSED_ALERTS(
                                                                                                                                                                                                                                                            "IndMissedAlerts",
                                                                                                                                                                                                                                                            IndMissedAlerts.class), IND_DEVICE_WARNING(
                                                                                                                                                                                                                                                                    "IndDeviceWarning",
                                                                                                                                                                                                                                                                                    IndDeviceWarning.class), REQ_ALERT_LIST_SEARCH_RESULT(
                                                                                                                                                                                                                                                                                            "ReqAlertListSearchResult",
                                                                                                                                                                                                                                                                                                                    ReqAlertListSearchResult.class), RSP_ALERT_LIST_SEARCH_RESULT(
                                                                                                                                                                                                                                                                                                                            "RspAlertListSearchResult",
                                                                                                                                                                                                                                                                                                                                                    RspAlertListSearchResult.class);

    /**
     * One logger shared by all constants and used only in getEmptyMessage. As a static field of an
     * enum it is initialised after all constants are built, which causes no problem because the
     * constructor never touches it.
     */
    private static final Logger log = LoggerFactory.getLogger(MessageType.class);

    /**
     * Element name for this kind, for example "IndAlarm" for IND_ALARM; null only for UNKNOWN.
     */
    private String xmlTagName;

    /**
     * Null only for UNKNOWN. Every other constant names the concrete message class that is
     * instantiated on demand; getEmptyMessage yields null for one that is no XMLMessage.
     */
    private Class<?> clazz;

    /**
     * Stores both arguments as given, with no checks. A wrong class or a missing constructor
     * therefore shows up only when getEmptyMessage is first called for that constant.
     */
    private MessageType(String xmlTagName, Class<?> clazz) {
        this.xmlTagName = xmlTagName;
        this.clazz = clazz;
    }

    /**
     * Returns the stored tag unchanged. XMLConstructor uses it in both writeStartXML and
     * writeEndXML, so one message must pass the same constant to both calls for its open and close
     * tags to match.
     */
    @Override
    public String getXMLTagName() {
        return xmlTagName;
    }

    /**
     * Creates a new instance on each call through the class's no-argument constructor. Any
     * Exception raised along the way is caught, logged at warn level with the constant's name, and
     * turned into a null result, so callers must check for null. Errors, as opposed to Exceptions,
     * are not caught and propagate to the caller.
     */
    @Override
    public XMLMessage getEmptyMessage() {
        try {
            // Example: IND_ALARM yields a new IndAlarm. Class.newInstance rethrows anything the
            // constructor throws, checked exceptions included, without wrapping. Those exceptions
            // land in the catch below, together with the NullPointerException raised for UNKNOWN
            // and the InstantiationException or IllegalAccessException raised for a class that
            // lacks an accessible no-argument constructor.
            return (XMLMessage) clazz.newInstance();
        } catch (Exception e) {
            // Concatenating this calls the enum's toString, which yields the constant name, such
            // as "UNKNOWN". The caught exception is handed to the logger alongside the text.
            log.warn("Could not create an instance of XMLMessage " + this, e);
            // Null is the only failure signal here, because no Exception reaches the caller.
            return null;
        }
    }
}
