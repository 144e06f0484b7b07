package maps;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Typed navigation arguments for the localization (map) screen. fullScreen falls back to false
 * when absent.
 */
public class MapsFragmentArgs {
  private final HashMap arguments;

  private MapsFragmentArgs() {
    this.arguments = new HashMap();
  }

  @SuppressWarnings("unchecked")
  public static MapsFragmentArgs fromBundle(Bundle bundle) {
    MapsFragmentArgs __result = new MapsFragmentArgs();
    bundle.setClassLoader(MapsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("fullScreen")) {
      boolean fullScreen;
      fullScreen = bundle.getBoolean("fullScreen");
      __result.arguments.put("fullScreen", fullScreen);
    } else {
      __result.arguments.put("fullScreen", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean isFullScreen() {
    return (boolean) arguments.get("fullScreen");
  }
}
