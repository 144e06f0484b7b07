/*
 * Lists the routes a user can start. The host activity, reached as IRouteActivity, feeds the list
 * in through setRoutes. If the view is built before any list has arrived, the fragment asks the
 * activity to reload and shows an empty layout. Each row shows the route description and an icon
 * for its additional start type. A tap hands the route and the tapped view to onShowStartRoute.
 */
package ch.welvemex.novaalert.ui.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.RouteFragmentBinding;
import ch.welvemex.novaalert.databinding.RouteListItemBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AvailableRoutesFragment extends BaseFragment {

    private RouteFragmentBinding binding;
    private List<Route> routes;
    private RouteListAdapter routeListAdapter;


    /**
     * Stores the list for the next onCreateView and, while the view exists, pushes it into the
     * adapter at once.
     */
    public void setRoutes(List<Route> routes) {
        this.routes = routes;

        if (routeListAdapter != null) {
            routeListAdapter.updateItems(routes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        binding = RouteFragmentBinding.inflate(inflater, container, false);

        // Without a list the adapter is never created, so a setRoutes call before the view is
        // rebuilt only stores the list.
        if (routes == null) {
            IRouteActivity activity = (IRouteActivity) getActivity();
            activity.reload();
            return binding.getRoot();
        }

        RecyclerView recyclerView = binding.rcRouteList;
        setupRecyclerView(recyclerView);
        routeListAdapter = new RouteListAdapter();
        binding.rcRouteList.setAdapter(routeListAdapter);

        if (routes != null) {
            routeListAdapter.updateItems(routes);
        }

        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter together with the binding keeps setRoutes from touching a destroyed
        // view.
        routeListAdapter = null;
        binding = null;
    }


    /**
     * Keeps its own copy of the routes; updateItems replaces the whole copy and redraws every row.
     */
    private class RouteListAdapter extends RecyclerView.Adapter<RouteItem> {

        private final List<Route> dataset;

        public RouteListAdapter() {
            super();
            dataset = new ArrayList<>();
        }

        @Override
        public RouteItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RouteItem(RouteListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RouteItem holder, int position) {
            // Icon visibility is set again on every bind because rows are recycled. The icon shows
            // unless the route starts from the list, and it is hidden again below when the start
            // type is null or has no icon. Example: a route not started from the list with NFC_TAG
            // shows the NFC icon; with a null type it shows none.
            Route route = dataset.get(position);
            holder.binding.tvDescription.setText(route.getDescription());
            holder.binding.ivActionIcon.setVisibility(route.isStartFromList() ? View.GONE : View.VISIBLE);
            if (route.getAdditionalStartType() != null) {
                switch (route.getAdditionalStartType()){
                    case QR_CODE:
                        holder.binding.ivActionIcon.setImageResource(R.drawable.small_icon_route_qr);
                        break;
                    case NFC_TAG:
                        holder.binding.ivActionIcon.setImageResource(R.drawable.small_icon_route_nfc);
                        break;
                    case BTLE_BEACON:
                        holder.binding.ivActionIcon.setImageResource(R.drawable.small_icon_route_btle);
                        break;
                    case WIFI_ACCESS_POINT:
                        holder.binding.ivActionIcon.setImageResource(R.drawable.small_icon_route_wifi);
                        break;
                    default:
                        holder.binding.ivActionIcon.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.binding.ivActionIcon.setVisibility(View.GONE);
            }

            // A new listener on each bind captures this row's route, so a recycled view never
            // starts the route it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("AvailableRoutes.startRoute");

                    IRouteActivity activity = (IRouteActivity) getActivity();
                    activity.onShowStartRoute(route, view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataset.size();
        }

        /**
         * Copies the items instead of keeping the caller's list, and switches between the list and
         * the empty-list view. An empty list shows only the empty view. It uses the fragment's
         * binding, so it must only run while the view exists.
         */
        public void updateItems(List<Route> items) {
            dataset.clear();
            dataset.addAll(items);
            if (dataset.isEmpty()) {
                binding.rcRouteList.setVisibility(View.GONE);
                binding.vEmptyView.emptyList.setVisibility(View.VISIBLE);
            } else {
                binding.rcRouteList.setVisibility(View.VISIBLE);
                binding.vEmptyView.emptyList.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }
    }

    private static class RouteItem extends RecyclerView.ViewHolder {

        private final RouteListItemBinding binding;

        public RouteItem(RouteListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }



}
