/*
 * Builds the navigation directions for the action that opens macro details, carrying one optional
 * string argument, MacroID. A caller gets an instance from actionToMacroDetails, may chain
 * setMacroId, and then hands it to the navigation component, which reads getActionId and
 * getArguments. The argument is held in a map until getArguments copies it into a Bundle. If
 * MacroID was never set, that Bundle gets an empty string for it.
 */
package ch.welvemex.novaalert.ui.makros;

import androidx.navigation.NavDirections;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ch.welvemex.novaalert.R;

import java.util.HashMap;

public abstract class MakroDetailDirections {

  @NonNull
  public static ActionToMacroDetails actionToMacroDetails() {
    return new ActionToMacroDetails();
  }

  public static class ActionToMacroDetails implements NavDirections {
    /**
     * Maps argument names to values. Only the MacroID key is ever stored, and only by setMacroId.
     */
    private final HashMap arguments = new HashMap();

    private ActionToMacroDetails() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMacroId() {
      // Returns null until setMacroId has been called, because nothing is put in the map before
      // that.
      return (String) arguments.get("MacroID");
    }

    @Override
    public int getActionId() {
      return R.id.action_to_MacroDetails;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("MacroID")) {
        String MacroID = (String) arguments.get("MacroID");
        __result.putString("MacroID", MacroID);
      }
      else {
        // Puts an empty string when no id was set, so the destination always finds a MacroID key.
        __result.putString("MacroID", "");
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
      int result = 1;
      // Folds the id into the hash first (0 when unset), then the action id, each time multiplying
      // by 31.
      result = 31 * result + (getMacroId() != null ? getMacroId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionToMacroDetails that = (ActionToMacroDetails) object;
      // setMacroId never stores null, so a difference in key presence means one instance has an id
      // and the other has none.
      if (arguments.containsKey("MacroID") != that.arguments.containsKey("MacroID")) {
        return false;
      }
      if (getMacroId() != null ? !getMacroId().equals(that.getMacroId()) : that.getMacroId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionToMacroDetails setMacroId(@NonNull String MacroID) {
      // The @NonNull annotation is not enforced at runtime, so a null id is rejected here.
      if (MacroID == null) {
        throw new IllegalArgumentException("Argument \"MacroID\" is marked as non-null but was passed a null value.");
      }
      // Returns this so further setters can be chained on the same directions object.
      this.arguments.put("MacroID", MacroID);
      return this;
    }

    @Override
    public String toString() {
      return "ActionToMacroDetails(actionId=" + getActionId() + "){"
          + "MacroID=" + getMacroId()
          + "}";
    }
  }
}
