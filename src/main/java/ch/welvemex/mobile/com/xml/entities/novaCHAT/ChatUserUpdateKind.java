/*
 * Scope of a chat user update: none, partial or full.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

public enum ChatUserUpdateKind {

  NONE,
  PARTIAL,
  FULL

}
