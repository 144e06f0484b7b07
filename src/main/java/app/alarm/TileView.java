package app.alarm;

import java.util.ArrayList;
import java.util.List;

import app.alert3.AlertContext;
import app.alert3.KeyValue;
import app.alert3.TriggerHandler;

public interface TileView extends BaseView {

    /**
     * Takes a List and an ArrayList; setRows also takes an ArrayList.
     */
    void showGrid(List<TriggerHandler> graphs, ArrayList<KeyValue> alerts);

    void showTransferred(AlertContext alert, TriggerHandler content);

    void setRows(ArrayList<KeyValue> rows, boolean show);

    void showTiles(List<TriggerHandler> tiles);
}
