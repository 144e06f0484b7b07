/*
 * A single callback that receives each ConnectivityEvent handed to it.
 */
package connection;

import app.alert3.ConnectivityEvent;

public interface AlarmListener {
    
    void onEvent(final ConnectivityEvent alertEvent);
    
}
