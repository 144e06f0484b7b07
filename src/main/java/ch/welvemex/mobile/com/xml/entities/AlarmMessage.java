/*
 * Wraps one alarm plus the names of users who already answered it, and converts both to and from
 * XML. readFrom resolves the alarm's missed and triggered alert ids into alert objects through the
 * IndMissedAlerts given to the constructor, so that object must be non-null before reading.
 * writeTo emits an IndAlarm element followed by an AlreadyAnsweredBy list of string elements. It
 * needs alarm and the list to be set first, and only readFrom sets them.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * Carries an alarm together with the list of those who already answered it.
 */
public class AlarmMessage implements XmlEntity {

    private IndAlarm alarm;
    private List alreadyAnsweredBy;
    private IndMissedAlerts missedAlerts;

    public AlarmMessage(final IndMissedAlerts ma) {
        this.missedAlerts = ma;
    }

    @Override
    public void writeTo(XmlWriter fieldContainer) throws MessageTooLargeException {
        fieldContainer.startElement("IndAlarm");
        alarm.writeTo(fieldContainer);
        fieldContainer.endElement("IndAlarm");
        fieldContainer.startElement("AlreadyAnsweredBy");

        // The raw list is cast to List<String>; readFrom only ever adds getText results to it.
        for (String user : (List<String>) alreadyAnsweredBy) {
            fieldContainer.startElement("string");
            fieldContainer.writeText(user);
            fieldContainer.endElement("string");
        }

        fieldContainer.endElement("AlreadyAnsweredBy");
    }

    @Override
    public void readFrom(XmlNavigator example) throws XmlException {
        // Reading expects IndAlarm nested inside an Alarm element. If several IndAlarm children
        // occur, the last one read becomes the alarm; with none, the field keeps its previous
        // value.
        example.forEachChild("Alarm", new XmlNavigator.NodeAction() {
            @Override
            public void apply(XmlNavigator navigator) throws XmlException {
                navigator.forEachChild("IndAlarm", new XmlNavigator.NodeAction() {
                    @Override
                    public void apply(XmlNavigator navigator) throws XmlException {
                        IndAlarm alarm = new IndAlarm();
                        alarm.readFrom(navigator);

                        alarm.setMissedAlert(missedAlerts.getAlert(alarm.getMissedAlertId()));

                        long idOfTriggered = alarm.getTriggeredAlertId();
                        // Zero means no triggered alert, so the lookup is skipped and the
                        // triggered alert stays unset.
                        if (idOfTriggered != 0) {
                            alarm.setTriggeredAlert(missedAlerts.getAlert(idOfTriggered));
                        }
                        AlarmMessage.this.alarm = alarm;
                    }
                });
            }
        });

        // A fresh list on each read keeps repeated readFrom calls from piling up names.
        alreadyAnsweredBy = new ArrayList();
        example.forEachChild("AlreadyAnsweredBy", new XmlNavigator.NodeAction() {
            @Override
            public void apply(XmlNavigator navigator) throws XmlException {
                navigator.forEachChild("string", new XmlNavigator.NodeAction() {
                    @Override
                    public void apply(XmlNavigator navigator) {
                        alreadyAnsweredBy.add(navigator.getText());
                    }
                });
            }
        });
    }

    public IndAlarm getAlarm() {
        return alarm;
    }

    @SuppressWarnings("UnusedDeclaration")
    public List getAlreadyAnsweredBy() {
        return alreadyAnsweredBy;
    }
}
