/*
 * Maps each wire element name to the BaseXmlMessage class that represents it, and builds a fresh
 * instance of that class by reflection on request. The name is what getName reports, and
 * XmlStreamWriter uses it for the element it opens inside RSPMD, so these strings must match the
 * protocol text exactly. Creation never throws: a failure is logged and turned into null.
 */
package app.xml;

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
import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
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
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.IndChatUpdate;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ReqChatStatus;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public enum MessageType implements NamedMessageType {
    /**
     * Has neither name nor class, so getName returns null and createMessage fails on the null
     * class, logs a warning and returns null.
     */
    UNKNOWN(null, null),
    /**
     * Declaration order fixes ordinal() and the order of values(); adding a constant in the middle
     * shifts the ordinals of all that follow.
     */
    IND_ALARM("IndAlarm", IndAlarm.class),
    REQ_AUTHENTICATION("ReqAuthentification", ReqAuthentification.class),
    RSP_AUTHENTIFICATION("RspAuthentification", RspAuthentification.class),
    IND_ALARM_DESCRIPTION("IndAlarmDescription", IndAlarmDescription.class),
    REQ_USER_ALARM("ReqUserAlarm", ReqUserAlarm.class),
    RSP_USER_ALARM("RspUserAlarm", RspUserAlarm.class),
    REQ_ALARM_REPORT("ReqAlarmReport", ReqAlarmReport.class),
    RSP_ALARM_REPORT("RspAlarmReport", RspAlarmReport.class),
    RSP_ALARM("RspAlarm", RspAlarm.class),
    IND_LOGOUT("IndLogout", IndLogout.class),
    IND_SHUTDOWN("IndShutdown", IndShutdown.class),
    IND_ERROR("IndError", IndError.class),
    IND_CONFIG("IndConfig", IndConfig.class),
    REQ_ENCRYPTION("ReqEncryption", ReqEncryption.class),
    RSP_ENCRYPTION("RspEncryption", RspEncryption.class),
    IND_ENCRYPTION_PARAMS("IndEncryptionParams", IndEncryptionParams.class),
    IND_SERVER_STATUS("IndServerStatus", IndServerStatus.class),
    IND_LOCATION_DATA("IndLocationData", IndLocationData.class),
    REQ_LOCATION_SCAN("ReqLocationScan", ReqLocationScan.class),
    IND_ABORT_ALARM("IndAbortAlarm", IndAbortAlarm.class),
    IND_MACRO_DESCRIPTION("IndMacroDescription", IndMacroDescription.class),
    REQ_RUN_MACRO("ReqRunMacro", ReqRunMacro.class),
    RSP_RUN_MACRO("RspRunMacro", RspRunMacro.class),
    IND_ROUTE_DESCRIPTION("IndRouteDescription", IndRouteDescription.class),
    IND_ROUTE_CHECKPOINT_REACHED("IndRouteCheckpointReached", IndRouteCheckpointReached.class),
    REQ_NEW_ROUTE_CHECKPOINT("ReqNewRouteCheckpoint", ReqNewRouteCheckpoint.class),
    REQ_ROUTE_ACTION("ReqRouteAction", ReqRouteAction.class),
    RSP_NEW_ROUTE_CHECKPOINT("RspNewRouteCheckpoint", RspNewRouteCheckpoint.class),
    RSP_ROUTE_ACTION("RspRouteAction", RspRouteAction.class),
    /**
     * These three classes come from a separate chat subpackage of the entities.
     */
    IND_CHAT_ACTION("IndChatAction", IndChatAction.class),
    IND_CHAT_UPDATE("IndChatUpdate", IndChatUpdate.class),
    REQ_CHAT_STATUS("ReqChatStatus", ReqChatStatus.class),
    REQ_STORE_STATISTICS("ReqStoreStatistics", ReqStoreStatistics.class),
    RSP_STORE_STATISTICS("RspStoreStatistics", RspStoreStatistics.class),
    IND_MISSED_ALERTS("IndMissedAlerts", IndMissedAlerts.class),
    IND_DEVICE_WARNING("IndDeviceWarning", IndDeviceWarning.class),
    REQ_ALERT_LIST_SEARCH_RESULT("ReqAlertListSearchResult", ReqAlertListSearchResult.class),
    RSP_ALERT_LIST_SEARCH_RESULT("RspAlertListSearchResult", RspAlertListSearchResult.class);

    /**
     * Enum static fields are set only after all constants exist, so the constructor must not use
     * logger; createMessage runs later and can.
     */
    private static final Logger2 logger = LoggerFactory2.getLogger(MessageType.class);
    /**
     * Wire element name; null only for UNKNOWN.
     */
    private String typeName;
    /**
     * Needs an accessible no-argument constructor and must be a BaseXmlMessage subtype for
     * createMessage to succeed.
     */
    private Class messageClass;

    /**
     * Both arguments are stored as given, with no check that the class matches the name.
     */
    MessageType(String typeName, Class messageClass) {
        this.typeName = typeName;
        this.messageClass = messageClass;
    }

    /**
     * Returns the string given to the constructor, such as IndAlarm for IND_ALARM.
     */
    @Override
    public String getName() {
        return this.typeName;
    }

    @Override
    public BaseXmlMessage createMessage() {
        // Each call builds a new object with the no-argument constructor; a missing or failing
        // constructor, a class that is not a BaseXmlMessage, or the null class of UNKNOWN all land
        // in the catch below.
        try {
            return (BaseXmlMessage) this.messageClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            // The warning names the constant through its toString, for example IND_ALARM; callers
            // must handle the null result.
            logger.warn("Could not create an instance of XMLMessage " + this, e);
            return null;
        }
    }
}
