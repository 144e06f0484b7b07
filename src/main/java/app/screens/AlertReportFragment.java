/*
 * Shows the report for one alert, identified by the guid passed to newInstance. On each resume a
 * controller is created with this fragment as its SourceView, and it reports progress through
 * setLoading and setReport. Both calls post to handler before touching any view. A shimmer
 * placeholder is shown until the first report arrives. bindAlert then swaps in the content, writes
 * the accepted and rejected breakdowns and the four totals, and passes the per-entry list to the
 * adapter unless the config is anonymized. The binding is cleared in onDestroyView, so every
 * posted step first checks it for null.
 */
package app.screens;

import app.ui.binding.ItemImageBinding;
import app.ui.binding.ShimmerListBinding2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.SourceView;
import app.alert3.AlarmReport;

import ch.welvemex.androidbase.controller.AlertReportController;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.diagnostics.StringUtils;

public class AlertReportFragment extends BaseFragment implements SourceView {
    /**
     * Read from the arguments in onCreate and handed to the controller on every resume.
     */
    private String alertGuid;
    private ShimmerListBinding2 binding;
    /**
     * Ensures contentLayout is made visible only on the first finished load.
     */
    private boolean firstVisit = true;
    /**
     * Created fresh in each onCreateView; bindAlert reaches it only through a non-null binding, so
     * it is always set by then.
     */
    private AlertItemAdapter adapter = null;
    /**
     * Non-null only between onResume and onPause; getServiceController returns whatever it holds
     * at the moment.
     */
    private AlertReportController reportController = null;

    private static class AlertItemViewHolder extends RecyclerView.ViewHolder {
        private final ItemImageBinding itemBinding;

        public AlertItemViewHolder(ItemImageBinding alertItemBinding) {
            super(alertItemBinding.getRoot());
            this.itemBinding = alertItemBinding;
        }
    }

    /**
     * Extends the raw Adapter type, which is why onBindViewHolder has to cast the holder. It keeps
     * its own list of entries.
     */
    private static class AlertItemAdapter extends RecyclerView.Adapter {
        private final List<AlarmReport.ReportEntry> items = new ArrayList<>();

        @Override
        public AlertItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new AlertItemViewHolder(ItemImageBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        }

        /**
         * Clears the list and copies the given entries into it, so a caller changing its list
         * later has no effect until the next setItems. notifyDataSetChanged then rebinds every
         * row.
         */
        public void setItems(List<AlarmReport.ReportEntry> list) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }

        public void bindItem(AlertItemViewHolder alertItemViewHolder, int position) {
            AlarmReport.ReportEntry reportEntry = this.items.get(position);
            // With an empty id the title text is cleared. A non-empty reason is appended in
            // parentheses, e.g. "A12 (busy)".
            if (!reportEntry.getAlertId().isEmpty()) {
                String reasonSuffix = StringUtils.isEmpty(reportEntry.getReason()) ? "" : " (" + reportEntry.getReason() + ")";
                alertItemViewHolder.itemBinding.title.setText(reportEntry.getAlertId() + reasonSuffix);
            } else {
                alertItemViewHolder.itemBinding.title.setText("");
                Log.w("AlertReport", "No name");
            }
            // ACCEPTED and REJECTED each get their own icon. Every other reaction shares a third
            // icon.
            switch (reportEntry.getReaction()) {
                case ACCEPTED:
                    alertItemViewHolder.itemBinding.icon.setImageResource(2131231068);
                    break;
                case REJECTED:
                    alertItemViewHolder.itemBinding.icon.setImageResource(2131231055);
                    break;
                default:
                    alertItemViewHolder.itemBinding.icon.setImageResource(2131231165);
                    break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((AlertItemViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * The guid is stored under "alert-guid", the key onCreate reads back. onCreate calls
     * getArguments() without a null check, so the fragment must be built through this factory.
     */
    public static AlertReportFragment newInstance(String alertGuid) {
        AlertReportFragment alertReportFragment = new AlertReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("alert-guid", alertGuid);
        alertReportFragment.setArguments(bundle);
        return alertReportFragment;
    }

    @Override
    public BackgroundServiceController getServiceController() {
        return this.reportController;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.alertGuid = getArguments().getString("alert-guid");
    }

    @Override
    public void setReport(final AlarmReport alarmReport) {
        // Posting to handler moves bindAlert onto the handler's thread. Because it runs later, the
        // view may already be destroyed by then, which bindAlert checks.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                AlertReportFragment.this.bindAlert(alarmReport);
            }
        });
    }

    @Override
    public void setLoadingError() {
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // Posted for the same reason as setReport; updateLoading also returns early once the
        // binding is null.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                AlertReportFragment.this.updateLoading(isLoading);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The list and its label are hidden together when the setting hides the report list.
        ShimmerListBinding2 inflate = ShimmerListBinding2.inflate(layoutInflater, viewGroup, false);
        this.binding = inflate;
        inflate.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AlertItemAdapter alertItemAdapter = new AlertItemAdapter();
        this.adapter = alertItemAdapter;
        this.binding.listView.setAdapter(alertItemAdapter);
        if (appConfig.isAnonymized()) {
            this.binding.listView.setVisibility(View.GONE);
            this.binding.labelFive.setVisibility(View.GONE);
        } else {
            this.binding.labelFive.setVisibility(View.VISIBLE);
            this.binding.listView.setVisibility(View.VISIBLE);
        }
        // The back button toggles the accepted and rejected detail texts.
        this.binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertReportFragment.this.toggleDetails(view);
            }
        });
        // Shows the shimmer placeholder; bindAlert hides rightLayout and stops the shimmer when
        // the first report is bound.
        this.binding.rightLayout.setVisibility(View.VISIBLE);
        this.binding.shimmerLayout.startShimmer();
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches first, then drops the reference, so getServiceController returns null until the
        // next resume creates a new controller.
        this.reportController.detachService();
        this.reportController = null;
    }

    @Override
    public void onResume() {
        // Created before super.onResume(), so getServiceController() already returns it while the
        // base resume runs.
        this.reportController = (AlertReportController) createController(AlertReportController.class, SourceView.class, this, new Object[]{this.alertGuid});
        super.onResume();
    }

    private void toggleDetails(View view) {
        // The new state is taken from statusText alone and headerText is given the same value, so
        // the two texts always show or hide together. The button image matches the new state.
        int visibility = this.binding.statusText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        this.binding.statusText.setVisibility(visibility);
        this.binding.headerText.setVisibility(visibility);
        this.binding.backButton.setImageResource(visibility == View.VISIBLE ? 2131231182 : 2131231183);
        this.binding.backButton.setColorFilter(-1);
    }

    /**
     * Does nothing while loading (isLoading true) or once the view is gone. After the first finished load,
     * later calls only keep firstVisit false.
     */
    private void updateLoading(boolean isLoading) {
        if (this.binding == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (this.firstVisit) {
            this.binding.contentLayout.setVisibility(View.VISIBLE);
        }
        this.firstVisit = false;
    }

    private void bindAlert(AlarmReport alarmReport) {
        String name;
        if (this.binding == null) {
            return;
        }
        // Replaces the placeholder with the real content.
        this.binding.rightLayout.setVisibility(View.GONE);
        this.binding.shimmerLayout.stopShimmer();
        this.binding.leftLayout.setVisibility(View.VISIBLE);
        // The details toggle is offered only when the report has reports.
        this.binding.backButton.setVisibility(alarmReport.hasReports() ? View.VISIBLE : View.GONE);
        StringBuilder sb = new StringBuilder();
        // Produces one bullet line per entry in the map's iteration order. For example, {"Ops": 3,
        // "": 1} gives " • 3 Ops" and " • 1 " followed by the default accepted name, joined by a
        // newline.
        if (!alarmReport.getAcceptedCounts().isEmpty()) {
            int i = 0;
            for (Map.Entry<String, Integer> entry : ((Map<String, Integer>) alarmReport.getAcceptedCounts()).entrySet()) {
                if (StringUtils.isEmpty(entry.getKey())) {
                    name = stringResources.getDefaultAcceptedName();
                } else {
                    name = entry.getKey();
                }
                if (i > 0) {
                    sb.append("\n");
                }
                sb.append(" • ");
                sb.append(entry.getValue());
                sb.append(" ");
                sb.append(name);
                i++;
            }
        }
        // When there are no accepted counts the builder is empty, which clears the text.
        this.binding.statusText.setText(sb);
        StringBuilder sb2 = new StringBuilder();
        if (!alarmReport.getRejectedCounts().isEmpty()) {
            int i2 = 0;
            for (Map.Entry<String, Integer> entry2 : ((Map<String, Integer>) alarmReport.getRejectedCounts()).entrySet()) {
                // Rejected entries follow the same format as accepted ones. Entries with no name
                // fall back to the default rejected name.
                String key = StringUtils.isEmpty(entry2.getKey()) ? stringResources.getDefaultRejectedName() : entry2.getKey();
                if (i2 > 0) {
                    sb2.append("\n");
                }
                sb2.append(" • ");
                sb2.append(entry2.getValue());
                sb2.append(" ");
                sb2.append(key);
                i2++;
            }
        }
        this.binding.headerText.setText(sb2);
        // Each int is concatenated into a String so that TextView.setText(int) does not treat the
        // count as a resource id.
        this.binding.labelFour.setText("" + alarmReport.getPendingCount());
        this.binding.labelTwo.setText("" + alarmReport.getRejectedCount());
        this.binding.labelSix.setText("" + alarmReport.getAcceptedCount());
        this.binding.labelThree.setText("" + alarmReport.getTimeoutCount());
        // Once nothing is pending (zero or below), labelOne is switched to a fixed string resource
        // and the progress bar is hidden.
        if (alarmReport.getPendingCount() <= 0) {
            this.binding.labelOne.setText(2131886159);
            this.binding.progressBar.setVisibility(View.GONE);
        }
        if (!appConfig.isAnonymized()) {
            // Matches onCreateView, which hides the list when the config is anonymized.
            this.adapter.setItems(alarmReport.getEntries());
        }
    }
}
