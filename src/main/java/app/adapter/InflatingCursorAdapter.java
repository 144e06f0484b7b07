/*
 * Supplies rows for a CursorAdapter by inflating one fixed layout resource for both list and
 * drop-down views. Subclasses still have to bind each cursor row into the inflated view.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class InflatingCursorAdapter extends CursorAdapter {

    private int layoutId;
    private int dropDownLayoutId;
    private LayoutInflater inflater;

    public InflatingCursorAdapter(Context context, int layoutId, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutId = layoutId;
        // The drop-down layout starts out as the list layout, so both kinds of row look the same.
        this.dropDownLayoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the adapter's caller adds the row to the parent, while
        // passing the parent still lets its layout params apply.
        return this.inflater.inflate(layoutId, viewGroup, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return this.inflater.inflate(dropDownLayoutId, viewGroup, false);
    }

}
