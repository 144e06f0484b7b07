/*
 * Builds the navigation action to the debug view with one boolean argument, IsDebugView, kept in a
 * map until getArguments copies it into a Bundle. An unset flag goes into the Bundle as false.
 * Equality and hash code combine the flag with the action id.
 */
package ch.welvemex.novaalert.ui.debug_location;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class DebugLocationFragmentDirections {
    public static ActionToDebugView toDebugView() {
        return new ActionToDebugView();
    }

    public static class ActionToDebugView implements NavDirections {
        /**
         * Raw map keyed by argument name, which records whether the flag was set at all.
         */
        private final HashMap values = new HashMap();

        private ActionToDebugView() {
        }

        /**
         * Returns this so the call can be chained onto toDebugView().
         */
        public ActionToDebugView setDebugView(boolean IsDebugView) {
            this.values.put("IsDebugView", IsDebugView);
            return this;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // An unset flag is written as false, so the destination always receives the key.
            if (values.containsKey("IsDebugView")) {
                boolean IsDebugView = (Boolean) values.get("IsDebugView");
                __result.putBoolean("IsDebugView", IsDebugView);
            } else {
                __result.putBoolean("IsDebugView", false);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_to_debug_view;
        }

        /**
         * Requires setDebugView to have been called first, because the stored Boolean is unboxed.
         */
        public boolean isDebugView() {
            return (Boolean) values.get("IsDebugView");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionToDebugView that = (ActionToDebugView) object;
            // Two actions are unequal when only one of them has the flag set, even before the
            // values are compared.
            if (values.containsKey("IsDebugView") != that.values.containsKey("IsDebugView")) {
                return false;
            }
            if (isDebugView() != that.isDebugView()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Combines the flag and the action id with the usual 31 multiplier, matching the
            // fields equals compares.
            result = 31 * result + (isDebugView() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionToLocalization(actionId=" + getActionId() + "){"
                    + "IsDebugView=" + isDebugView()
                    + "}";
        }
    }
}
