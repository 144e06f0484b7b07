/*
 * Shows the server degradation history as a RecyclerView list. In onResume the fragment passes
 * itself as a HistoryView to createController, and onPause drops that controller again. Lists
 * delivered through showHistory go to HistoryAdapter.setItems, which copies them and switches
 * between the list and the included empty-state container. Each row shows the entry's message, a
 * severity label, a date or clock time, and a first-row background picked from the severity.
 */
package ch.welvemex.novaalert.ui.server_status_history;

import ch.welvemex.novaalert.R;
import app.ui.binding.ItemHeaderBinding;
import app.ui.binding.RecyclerBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.ServerStatusHistoryController;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.alarm.HistoryView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.alert3.LogLevel;
import ch.welvemex.mobile.domain.ServerDegradation;

public class ServerStatusHistoryFragment extends BaseFragment implements HistoryView {

    private RecyclerBinding binding;
    private ServerStatusHistoryController controller;
    private HistoryAdapter adapter;

    @Override
    public void showHistory(List items) {
        // Needs the adapter from onCreateView, and setItems also writes to the fragment binding,
        // so this only works while the view exists.
        adapter.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecyclerBinding.inflate(inflater, container, false);

        adapter = new HistoryAdapter();
        setupRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view binding once the view is gone, so the fragment holds no views between
        // onDestroyView and the next onCreateView.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        controller = null;
    }

    @Override
    public void onResume() {
        // The controller is registered before super.onResume runs and dropped again in onPause, so
        // getServiceController returns null while the fragment is paused.
        controller = (ServerStatusHistoryController) createController(ServerStatusHistoryController.class, HistoryView.class, this);

        super.onResume();
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    private class HistoryAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * The adapter's own copy of the shown entries; setItems refills it and does not keep the
         * caller's list.
         */
        private final List<ServerDegradation> items;

        public HistoryAdapter() {
            this.items = new ArrayList<>();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemHeaderBinding binding = ItemHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ServerDegradation item = items.get(position);

            // When isSameDay holds for the timestamp, only the clock time goes to detailText and
            // the footer is hidden; otherwise detailText gets the date and the footer gets the
            // time. Both branches set the footer's visibility because holders are reused for other
            // positions.
            if (isSameDay(new Date(item.getTimestamp()))) {
                holder.getBinding().detailText.setText(stringResources.formatClockOnly(new Date(item.getTimestamp())));
                holder.getBinding().footerText.setVisibility(View.GONE);
            } else
            {
                holder.getBinding().detailText.setText(stringResources.formatDateOnly(new Date(item.getTimestamp())));
                holder.getBinding().footerText.setVisibility(View.VISIBLE);
                holder.getBinding().footerText.setText(stringResources.formatClockOnly(new Date(item.getTimestamp())));
            }

            holder.getBinding().headerText.setText(item.getMessage());
            // Severity is mapped to LogLevel by constant name, so Enum.valueOf throws
            // IllegalArgumentException if LogLevel has no constant of that name.
            holder.getBinding().subtitleText.setText( stringResources.formatLevelLabel(LogLevel.valueOf(item.getSeverity().name())));

            // Degraded entries get a background color chosen by severity; non-degraded entries get
            // one fixed color resource.
            if (!item.isNotDegraded()) {
                switch (item.getSeverity()) {
                    case INFO:
                        holder.getBinding().firstRow.setBackgroundColor(getResources().getColor(R.color.server_status_info_color));
                        break;
                    case WARN:
                        holder.getBinding().firstRow.setBackgroundColor(getResources().getColor(R.color.server_status_warn_color));
                        break;
                    case ERROR:
                        holder.getBinding().firstRow.setBackgroundColor(getResources().getColor(R.color.server_status_error_color));
                        break;
                    case FATAL:
                        holder.getBinding().firstRow.setBackgroundColor(getResources().getColor(R.color.server_status_fatal_color));
                        break;
                }
            } else {
                holder.getBinding().firstRow.setBackgroundColor(getResources().getColor(2131100526));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The list is cleared first, so null empties it and only triggers a redraw, leaving the
         * list and container visibility unchanged. For a non-null argument, an empty result hides
         * the RecyclerView and shows the included container; notifyDataSetChanged comes last so
         * rows are rebound after that switch.
         */
        public void setItems(List items) {
            this.items.clear();

            if (items == null) {
                notifyDataSetChanged();
                return;
            }

            this.items.addAll(items);

            if (this.items.isEmpty()) {
                binding.recyclerView.setVisibility(View.GONE);
                binding.includedLayout.container.setVisibility(View.VISIBLE);
            } else {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.includedLayout.container.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ItemHeaderBinding binding;

        private ItemViewHolder(ItemHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // Every holder makes secondRow visible once at creation, and binding never hides it
            // again.
            this.binding.secondRow.setVisibility(View.VISIBLE);
        }

        public ItemHeaderBinding getBinding() {
            return binding;
        }
    }
}
