/*
 * Lists four chat actions, and entries keeps them in declaration order.
 */
package app.chat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChatAction {

  Navigate,
  Mute,
  Leave,
  OpenAlert;
  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

}
