/*
 * Callback that receives each new DebugConnectionData object through onNewData.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.domain.DebugConnectionData;

public interface IDebugConnectionDataListener {

  void onNewData(DebugConnectionData data);

}
