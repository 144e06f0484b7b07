/*
 * Builds the navigation action that opens the triggerable alert detail screen. The action stores
 * its arguments in a map: "Alert", which may be null, is always set, and "AlertID" is set only
 * through setAlertId. getArguments turns them into a Bundle, using -1 when no id was set. equals,
 * hashCode and toString are based on the id, the alert and the action id.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.R;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.NavDirections;

public abstract class TriggerableAlertsDetailFragmentDirections {

    @NonNull
    public static ActionToTriggerableAlertsDetail actionToTriggerableAlertsDetail(@Nullable TriggerableAlert Alert) {
        return new ActionToTriggerableAlertsDetail(Alert);
    }

    public static class ActionToTriggerableAlertsDetail implements NavDirections {
        @NonNull
        private final HashMap arguments = new HashMap<>();

        @SuppressWarnings("unchecked")
        private ActionToTriggerableAlertsDetail(@Nullable TriggerableAlert Alert) {
            this.arguments.put("Alert", Alert);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ActionToTriggerableAlertsDetail setAlertId(int AlertID) {
            // The int is stored boxed in the map; getArguments and getAlertId unbox it again.
            this.arguments.put("AlertID", AlertID);
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_to_TriggerableAlertsDetail;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Without a stored id the bundle gets -1, so the destination always finds an "AlertID"
            // int.
            if (this.arguments.containsKey("AlertID")) {
                int AlertID = (int) this.arguments.get("AlertID");
                __result.putInt("AlertID", AlertID);
            } else {
                __result.putInt("AlertID", -1);
            }
            if (this.arguments.containsKey("Alert")) {
                TriggerableAlert Alert = (TriggerableAlert) this.arguments.get("Alert");
                // A null alert takes the Parcelable branch whatever the class implements, so a
                // null entry is put in the bundle.
                if (Parcelable.class.isAssignableFrom(TriggerableAlert.class) || Alert == null) {
                    __result.putParcelable("Alert", (Parcelable) Parcelable.class.cast(Alert));
                } else if (Serializable.class.isAssignableFrom(TriggerableAlert.class)) {
                    __result.putSerializable("Alert", (Serializable) Serializable.class.cast(Alert));
                } else {
                    // Thrown only for a non-null alert whose class is neither Parcelable nor
                    // Serializable.
                    throw new UnsupportedOperationException(TriggerableAlert.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        public int getAlertId() {
            return (int) this.arguments.get("AlertID");
        }

        @Nullable
        public TriggerableAlert getAlert() {
            return (TriggerableAlert) this.arguments.get("Alert");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else {
                if (object != null && this.getClass() == object.getClass()) {
                    TriggerableAlertsDetailFragmentDirections.ActionToTriggerableAlertsDetail that = (TriggerableAlertsDetailFragmentDirections.ActionToTriggerableAlertsDetail) object;
                    // Actions differ if only one of them has an id set, even before the values are
                    // compared.
                    if (this.arguments.containsKey("AlertID") != that.arguments.containsKey("AlertID")) {
                        return false;
                    } else if (this.getAlertId() != that.getAlertId()) {
                        return false;
                    } else if (this.arguments.containsKey("Alert") != that.arguments.containsKey("Alert")) {
                        return false;
                    } else {
                        // Alerts are compared with equals, and two null alerts count as equal.
                        if (this.getAlert() != null) {
                            if (!this.getAlert().equals(that.getAlert())) {
                                return false;
                            }
                        } else if (that.getAlert() != null) {
                            return false;
                        }

                        if (this.getActionId() != that.getActionId()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
        }

        @Override
        public int hashCode() {
            int _result = 1;
            // Example: id 3, null alert: 31*1+3 = 34, then 34*31+0 = 1054, then 1054*31 = 32674
            // plus the action id.
            _result = 31 * _result + this.getAlertId();
            _result = 31 * _result + (this.getAlert() != null ? this.getAlert().hashCode() : 0);
            _result = 31 * _result + this.getActionId();
            return _result;
        }

        @Override
        public String toString() {
            // Prints the action id, the id and the alert, which is useful in navigation logs.
            return "ActionToTriggerableAlertsDetail(actionId=" + this.getActionId() + "){" + "AlertID=" + this.getAlertId() + ", Alert=" + this.getAlert() + "}";
        }
    }
}
