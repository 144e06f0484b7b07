/*
 * Shows the reaction report for one alert: counts of pending, rejected, accepted and timed-out
 * responses, plus a per-person list unless anonymization is on. The alert GUID travels in the
 * fragment arguments and is read in onCreate. Each onResume creates an AlertReportController for
 * it, and onPause detaches that controller. The controller calls setLoading and setReport, and the
 * reload button asks it to load again.
 */
package ch.welvemex.novaalert.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.AlertReportController;
import ch.welvemex.androidbase.ui.AlertReportUI;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.domain.AlarmReport;
import ch.welvemex.mobile.domain.AlarmReport.AlarmReaction;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.ProtocolListItemBinding;
import ch.welvemex.novaalert.databinding.ProtocolViewBinding;

import java.util.ArrayList;
import java.util.List;

public class AlertReportFragment extends BaseFragment implements AlertReportUI {
	private ProtocolViewBinding b;
	private AlertReportController reportController;
	private ReactionsAdapter reactionsAdapter;

	private String alertGUID;
	private boolean firstReportLoading = true;

	public static AlertReportFragment create(String guid) {
		AlertReportFragment fragment = new AlertReportFragment();

		Bundle arguments = new Bundle();
		// Stored in the arguments bundle so that onCreate can read the GUID back.
		arguments.putString("alert-guid", guid);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertGUID = getArguments().getString("alert-guid");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		b = ProtocolViewBinding.inflate(inflater, container, false);

		b.rcPersonList.setLayoutManager(new LinearLayoutManager(getActivity()));
		reactionsAdapter = new ReactionsAdapter();
		b.rcPersonList.setAdapter(reactionsAdapter);

		b.btQuitUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UITrack.trackUserAction("AlertReport.reload");
				if (reportController != null) {
					reportController.startLoadingAlertReport();
				}
			}
		});

		// With anonymization on, the person list and its heading are hidden, and setReport does
		// not fill the adapter either.
		if (config.isAnonymizationEnabled()) {
			b.rcPersonList.setVisibility(View.GONE);
			b.tvPersonText.setVisibility(View.GONE);
		} else {
			b.tvPersonText.setVisibility(View.VISIBLE);
			b.rcPersonList.setVisibility(View.VISIBLE);
		}

		return b.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		b = null;
	}

	@Override
	public void onResume() {
		reportController = createController(AlertReportController.class, AlertReportUI.class, this, alertGUID);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching stops callbacks while the fragment is not resumed; the next onResume builds a
		// new controller.
		reportController.detachBackgroundServiceAndUI();
		reportController = null;
	}

	@Override
	public void setReport(AlarmReport report) {
		// Reports that arrive while no view exists are dropped.
		if (b == null) {
			return;
		}

		b.tvPendingCount.setText(report.getPendingCount() + "");
		b.tvNegQuitCount.setText(report.getRejectedCount() + "");
		b.tvPosQuitCount.setText(report.getAcceptedCount() + "");
		b.tvNoReactionCount.setText(report.getTimeoutCount() + "");

		// Once no responses are pending the alert is over, so the activity indicator and the
		// reload button are hidden. Nothing here shows them again within the same view.
		if (report.getPendingCount() <= 0) {
			b.tvAlertOver.setText(R.string.alert_over);
			b.pgAlertActive.setVisibility(View.GONE);
			b.btQuitUpdateButton.setVisibility(View.GONE);
		}

		if (!config.isAnonymizationEnabled()) {
			reactionsAdapter.updateItems(report.getReactions());
		}
	}

	@Override
	public void setLoading(boolean loading) {
		if (b == null) {
			return;
		}

		if (loading) {
			b.btQuitUpdateButton.setText(msg.getLoading());
			b.btQuitUpdateButton.setEnabled(false);
		} else {
			b.btQuitUpdateButton.setText(msg.getUpdateNow());
			b.btQuitUpdateButton.setEnabled(true);

			// The content container stays hidden until the first load finishes. After that, later
			// loads only change the button.
			if (firstReportLoading) {
				b.llContainer.setVisibility(View.VISIBLE);
			}
			firstReportLoading = false;
		}
	}

	@Override
	public void setLoadingError() {
	}


	private static class ReactionOfPerson extends RecyclerView.ViewHolder {

		private final ProtocolListItemBinding b;

		public ReactionOfPerson(ProtocolListItemBinding binding) {
			super(binding.getRoot());
			b = binding;
		}
	}

	/**
	 * Adapter that holds its own copy of the reactions; each update replaces the whole list.
	 */
	private static class ReactionsAdapter extends RecyclerView.Adapter<ReactionOfPerson> {

		private final List<AlarmReaction> dataset = new ArrayList<>();

		public ReactionsAdapter() {
		}

		@Override
		public ReactionOfPerson onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ReactionOfPerson(ProtocolListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
		}

		@Override
		public void onBindViewHolder(ReactionOfPerson holder, int position) {
			AlarmReaction e = dataset.get(position);
			// An empty name clears the name view and logs a warning.
			if (!e.getName().isEmpty()) {
				holder.b.tvPersonName.setText(e.getName());
			} else {
				holder.b.tvPersonName.setText("");
				Log.w("AlertReport", "No name");
			}

			// ACCEPTED and REJECTED get their own icons, and every other reaction shows the
			// not-required icon.
			switch (e.getReaction()) {
				case ACCEPTED:
					holder.b.ivResponseImage.setImageResource(R.drawable.response_positive);
					break;
				case REJECTED:
					holder.b.ivResponseImage.setImageResource(R.drawable.response_negative);
					break;
				default:
					holder.b.ivResponseImage.setImageResource(R.drawable.response_not_required);
					break;
			}
		}

		@Override
		public int getItemCount() {
			return dataset.size();
		}

		public void updateItems(List<AlarmReaction> newItems) {
			dataset.clear();
			dataset.addAll(newItems);
			// A full refresh is signalled because the list is replaced as a whole, not compared
			// item by item.
			notifyDataSetChanged();
		}
	}
}
