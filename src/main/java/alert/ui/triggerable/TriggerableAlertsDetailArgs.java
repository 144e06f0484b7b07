/*
 * Reads the arguments of the triggerable-alert detail screen from a Bundle into a private map and
 * gives typed, value-compared access to them. Instances come only from fromBundle, which always
 * stores both keys, so getAlertID never unboxes a missing value.
 */
package alert.ui.triggerable;

import android.os.Bundle;
import android.os.Parcelable;

import ch.welvemex.mobile.domain.TriggerableAlert;

import java.io.Serializable;
import java.util.HashMap;

public class TriggerableAlertsDetailArgs{
    private final HashMap values = new HashMap();

    private TriggerableAlertsDetailArgs(){
    }

    public static TriggerableAlertsDetailArgs fromBundle(Bundle bundle){
        TriggerableAlertsDetailArgs args = new TriggerableAlertsDetailArgs();
        // The class loader is set before reading, so the stored Alert object can be restored with
        // this app's classes.
        bundle.setClassLoader(TriggerableAlertsDetailArgs.class.getClassLoader());

        int id;
        // AlertID is optional and defaults to -1 when the bundle lacks it.
        if(bundle.containsKey("AlertID")){
            id = bundle.getInt("AlertID");
            args.values.put("AlertID", Integer.valueOf(id));
        }else{
            args.values.put("AlertID", Integer.valueOf(-1));
        }

        // Alert is required: a missing key throws IllegalArgumentException, and a TriggerableAlert
        // type that is neither Parcelable nor Serializable throws UnsupportedOperationException; a
        // key that is present with a null value is stored as null.
        if(!bundle.containsKey("Alert")){
            throw new IllegalArgumentException("Required argument \"Alert\" is missing and does not have an android:defaultValue");
        }else if(!Parcelable.class.isAssignableFrom(TriggerableAlert.class) && !Serializable.class.isAssignableFrom(TriggerableAlert.class)){
            throw new UnsupportedOperationException(TriggerableAlert.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }else{
            TriggerableAlert alert = (TriggerableAlert)bundle.get("Alert");
            args.values.put("Alert", alert);
            return args;
        }
    }

    public TriggerableAlert getAlert(){
        return (TriggerableAlert)this.values.get("Alert");
    }

    public int getAlertID(){
        return ((Integer)this.values.get("AlertID")).intValue();
    }

    @Override
    public boolean equals(Object object){
        if(this == object) {
            return true;
        } else if(object != null && this.getClass() == object.getClass()) {
            TriggerableAlertsDetailArgs other = (TriggerableAlertsDetailArgs)object;
            // Two instances are equal when they hold the same keys, the same AlertID, and Alerts
            // that are equal or both null.
            if(this.values.containsKey("AlertID") != other.values.containsKey("AlertID")) {
                return false;
            } else if(this.getAlertID() != other.getAlertID()) {
                return false;
            } else if(this.values.containsKey("Alert") != other.values.containsKey("Alert")) {
                return false;
            } else {
                if(this.getAlert() != null) {
                    if(!this.getAlert().equals(other.getAlert())) {
                        return false;
                    }
                } else if(other.getAlert() != null) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode(){
        // Example: AlertID -1 with a null Alert gives (-1 + 31) * 31 + 0 = 930.
        int alertId = this.getAlertID();
        return (alertId + 31) * 31 + (this.getAlert() != null ? this.getAlert().hashCode() : 0);
    }

    @Override
    public String toString(){
        return "TriggerableAlertsDetailFragmentArgs{AlertID=" + this.getAlertID() + ", Alert=" + this.getAlert() + "}";
    }
}
