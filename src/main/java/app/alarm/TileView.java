package app.alarm;

import java.util.ArrayList;
import java.util.List;

import app.alert3.AlertContext;
import app.alert3.KeyValue;
import app.alert3.TriggerHandler;

public interface TileView extends BaseView {

    /**
     * Takes a List and an ArrayList; activeGroupsChanged also takes an ArrayList.
     */
    void showGrid(List<TriggerHandler> macros, ArrayList<KeyValue> activeGroups);

    void doMacroFinished(AlertContext result, TriggerHandler macro);

    void activeGroupsChanged(ArrayList<KeyValue> activeGroups, boolean updateItems);

    void macrosChanged(List<TriggerHandler> macros);
}
