/*
 * Holds one fixed integer resource identifier, assigned in a static initializer.
 */
package app.res;

public abstract class ResourceIds {
   public static final int contentId;

   static {
      contentId = 2131296439;
   }
}
