/*
 * Navigation directions for the home-to-macro-details action, with one string argument stored
 * under the key "MacroID". actionHomeToMacroDetails returns an instance with no arguments, and
 * setMacroId fills in the argument and returns the same instance for chaining. getArguments copies
 * the argument into a fresh Bundle, and getActionId supplies the destination action. equals,
 * hashCode and toString use the argument together with the action id, so two instances with the
 * same MacroID compare equal.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.R;
import androidx.navigation.NavDirections;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public abstract class MacroDetailsDirections {
        @NonNull
        public static ToMacroDetails actionHomeToMacroDetails() {
            return new ToMacroDetails();
        }

        public static class ToMacroDetails implements NavDirections {
                /**
                 * Raw map keyed by argument name. It holds at most the "MacroID" entry, and only
                 * after setMacroId has been called.
                 */
                private final HashMap arguments = new HashMap();

                private ToMacroDetails() {
                }

                public ToMacroDetails setMacroId(@NonNull String macroId) {
                    // The NonNull annotation does not stop a null at runtime, so a null is
                    // rejected here with an exception instead of being stored.
                    if(macroId == null) {
                        throw new IllegalArgumentException("Argument \"MacroID\" is marked as non-null but was passed a null value.");
                    } else {
                        this.arguments.put("MacroID", macroId);
                        return this;
                    }
                }

                @Override
                @NonNull
                public Bundle getArguments() {
                    Bundle bundle = new Bundle();
                    if(this.arguments.containsKey("MacroID")) {
                        String macroId = (String)this.arguments.get("MacroID");
                        bundle.putString("MacroID", macroId);
                    } else {
                        // When setMacroId was never called, the bundle gets an empty string, while
                        // getMacroId still returns null.
                        bundle.putString("MacroID", "");
                    }

                    return bundle;
                }

                @Override
                public int getActionId() {
                    return R.id.action_dest_home_to_dest_macro_details;
                }

                @NonNull
                public String getMacroId() {
                    return (String)this.arguments.get("MacroID");
                }

                @Override
                public boolean equals(Object other) {
                    if(this == other) {
                        return true;
                    }
                    if(other != null && this.getClass() == other.getClass()) {
                        ToMacroDetails that = (ToMacroDetails)other;
                        // Whether the argument was set is compared separately from its value. An
                        // unset argument therefore differs from any instance on which setMacroId
                        // was called.
                        if(this.arguments.containsKey("MacroID") != that.arguments.containsKey("MacroID")) {
                            return false;
                        }
                        if(this.getMacroId() != null ? !this.getMacroId().equals(that.getMacroId()) : that.getMacroId() != null) {
                            return false;
                        }
                        return this.getActionId() == that.getActionId();
                    }
                    return false;
                }

                @Override
                public int hashCode() {
                    int result = 0;
                    if(this.getMacroId() != null) {
                        result = this.getMacroId().hashCode();
                    }

                    // With no macro id the hash is (31 + 0) * 31 + actionId, which equals 961 +
                    // actionId.
                    return (31 + result) * 31 + this.getActionId();
                }

                @Override
                public String toString() {
                    return "ActionDestHomeToDestMacroDetails(actionId=" + this.getActionId() + "){" + "MacroID=" + this.getMacroId() + "}";
                }
            }
    }
