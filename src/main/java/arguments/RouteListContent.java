package arguments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Typed navigation arguments for the macro detail screen. MacroID falls back to "" when absent.
 */
public class RouteListContent {
  private final HashMap arguments;

  private RouteListContent() {
    this.arguments = new HashMap();
  }

  @SuppressWarnings("unchecked")
  public static RouteListContent fromBundle(Bundle bundle) {
    RouteListContent __result = new RouteListContent();
    bundle.setClassLoader(RouteListContent.class.getClassLoader());
    if (bundle.containsKey("MacroID")) {
      String macroID;
      macroID = bundle.getString("MacroID");
      if (macroID == null) {
        throw new IllegalArgumentException("Argument \"MacroID\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("MacroID", macroID);
    } else {
      __result.arguments.put("MacroID", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getMacroId() {
    return (String) arguments.get("MacroID");
  }
}
