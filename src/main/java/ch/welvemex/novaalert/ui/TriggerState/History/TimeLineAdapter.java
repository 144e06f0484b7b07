/*
 * Binds a list of TimeLineModel entries to RecyclerView rows of a timeline. Each row's marker
 * drawable comes from the entry's TimelineItemState. Its date and message text are produced by the
 * ITimeLineAdapter callback that the host supplies. The view type marks the last row and is handed
 * to each holder when it is created, so that TimelineView can draw its line differently for that
 * row.
 */
package ch.welvemex.novaalert.ui.TriggerState.History;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.novaalert.R;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {
    /**
     * Held by reference, not copied, so the caller's list object is the one read by getItemCount
     * and onBindViewHolder.
     */
    private List<TimeLineModel> feedList;
    /**
     * Host callback that turns a timestamp and a TriggerState into display strings.
     */
    private final ITimeLineAdapter timeLineAdapter;

    public TimeLineAdapter(List<TimeLineModel> feedList, ITimeLineAdapter timeLineAdapter) {
        this.feedList = feedList;
        this.timeLineAdapter = timeLineAdapter;
    }

    public void updateFeed(List<TimeLineModel> feedList) {
        // clear() empties the list object held until now, which is the list the caller passed in
        // earlier, before the reference is switched to the new list.
        this.feedList.clear();
        this.feedList = feedList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last item gets a different line type than the others
        return (position == feedList.size() - 1) ? 2 : 0;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timeline, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        TimeLineModel timeLineModel = feedList.get(position);

        // The four cases cover every TimelineItemState constant, so each row gets one of four
        // marker drawables.
        switch (timeLineModel.getState()) {
            case INACTIVE:
                holder.timelineView
                        .setMarker(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_marker_inactive));
                break;
            case ACTIVE:
                holder.timelineView
                        .setMarker(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_marker_active));
                break;
            case COMPLETED:
                holder.timelineView
                        .setMarker(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_marker));
                break;
            case FAILED:
                holder.timelineView
                        .setMarker(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_marker_negative));
                break;
        }

        // The callback may return null or an empty date, in which case setDate hides the date
        // view.
        holder.setDate(timeLineAdapter.getDateTime(timeLineModel.getTimestamp()));
        holder.setMessage(timeLineAdapter.getAlertStateText(timeLineModel.getTriggerState()));
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    /**
     * Lets the hosting screen own date formatting and alert text, so the adapter needs no
     * formatting logic of its own.
     */
    public interface ITimeLineAdapter {
        String getDateTime(long time);

        String getAlertStateText(TriggerState triggerState);
    }

    public static class TimeLineViewHolder extends RecyclerView.ViewHolder {

        public TimelineView timelineView;
        public AppCompatTextView titleText;
        public AppCompatTextView timestampText;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            timelineView = itemView.findViewById(R.id.timeline);
            // Runs once per holder. Rows of one view type share a line style, which is why the
            // type has to be fixed when the holder is created.
            timelineView.initLine(viewType);
            timelineView.setMarkerColor(ContextCompat.getColor(itemView.getContext(), R.color.alert_state_positive));
            titleText = itemView.findViewById(R.id.text_timeline_title);
            timestampText = itemView.findViewById(R.id.text_timeline_date);
        }

        public void setMessage(String title) {
            titleText.setText(title);
        }

        /**
         * INVISIBLE rather than GONE keeps the date's space in the layout, so rows with and
         * without a date keep the same height.
         */
        public void setDate(String date) {

            if (!StringUtilities.isNullOrEmpty(date)) {
                timestampText.setText(date);
                timestampText.setVisibility(View.VISIBLE);
            } else {
                timestampText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
