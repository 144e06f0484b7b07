/*
 * Receives a master URI string through a single setter.
 */
package ch.welvemex.mobile.controller;

public interface IMasterUriValidation {
  void setMasterUri(String masterUri);
}
