package timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.alert3.TriggerPhase;
import app.diagnostics.StringUtils;

import ch.welvemex.novaalert.R;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

/**
 * Shows one row per step: the marker follows the step's status, the title and time text come from
 * the Formatter of the host. The last row gets its own line type.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.StepViewHolder> {
    private List<OperationQueue> items;
    private final Formatter formatter;

    public TimelineAdapter(List<OperationQueue> items, Formatter formatter) {
        this.items = items;
        this.formatter = formatter;
    }

    /**
     * Replaces the shown steps and redraws every row.
     */
    public void setItems(List<OperationQueue> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == items.size() - 1) ? 2 : 0;
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false);
        return new StepViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        OperationQueue step = items.get(position);
        int marker;
        switch (step.getStatus()) {
            case INACTIVE:
                marker = R.drawable.ic_marker_inactive;
                break;
            case ACTIVE:
                marker = R.drawable.ic_marker_active;
                break;
            case FAILED:
                marker = R.drawable.ic_marker_negative;
                break;
            default:
                marker = R.drawable.ic_marker;
                break;
        }
        holder.timelineView.setMarker(ContextCompat.getDrawable(holder.itemView.getContext(), marker));
        holder.setDate(formatter.formatTime(step.getTimestamp()));
        holder.titleText.setText(formatter.labelFor(step.getPhase()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Supplied by the host: the title of a phase and the text of a time (null for no time).
     */
    public interface Formatter {
        String labelFor(TriggerPhase state);

        String formatTime(long ts);
    }

    public static class StepViewHolder extends RecyclerView.ViewHolder {
        final TimelineView timelineView;
        final TextView titleText;
        final TextView timestampText;

        StepViewHolder(View itemView, int viewType) {
            super(itemView);
            timelineView = itemView.findViewById(R.id.timeline);
            timelineView.initLine(viewType);
            titleText = itemView.findViewById(R.id.text_timeline_title);
            timestampText = itemView.findViewById(R.id.text_timeline_date);
        }

        /**
         * An empty time hides the field but keeps its space.
         */
        void setDate(String date) {
            if (!StringUtils.isEmpty(date)) {
                timestampText.setText(date);
                timestampText.setVisibility(View.VISIBLE);
            } else {
                timestampText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
