package ch.welvemex.novaalert.ui.localization;

import ch.welvemex.novaalert.databinding.LocalizationFragmentBinding;

import alert.ui.AttachmentOpener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.alarm.BannerView;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.LocalizationController;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import connection.NovaAnalytics;
import connection.PositionReading;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

import maps.MapsFragmentArgs;

/**
 * Screen that shows the current position, either as a marker on a zoomable map image or through an
 * external location view. All view updates are posted through handler and skip work once the
 * binding is gone.
 */
public class LocalizationFragment extends BaseFragment implements BannerView
{
    private LocalizationFragmentBinding binding;

    private PositionReading location;

    private static final Logger2 LOG = LoggerFactory2.getLogger(LocalizationFragment.class);

    private LocalizationController controller;
    private boolean fullScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The binding is cleared in onDestroyView, so every callback that touches a view checks it
        // for null first.
        binding = LocalizationFragmentBinding.inflate(inflater, container, false);

        fullScreen = MapsFragmentArgs.fromBundle(getArguments()).isFullScreen();

        NovaAnalytics.trackCountable("Localization");

        // Hide refresh of view
        binding.vNotSupported.setVisibility(View.GONE);

        // The refresh panel is shown again only through onRefreshAvailable, which calls showTitle.
        binding.ibRefreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!canInteract())
                {
                    return;
                }
                LOG.debug("LocalizationView: Refresh localization");
                binding.pgLocalizationProgress.setVisibility(View.VISIBLE);
                binding.vNotSupported.setVisibility(View.GONE); // hide refresh again
                controller.refreshLocalization(true);
            }
        });

        binding.ibGoToButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!canInteract())
                {
                    return;
                }
                // Stays null until onFinished delivers a non-null reading, so tapping before the
                // first result does nothing.
                if (location == null)
                {
                    return;
                }

                // A reading with a map position is centred on the shown image. Any other reading
                // is handed over as latitude and longitude.
                if (location.hasMapPosition())
                {
                    binding.mapView.zoomToPosition(location.getMapPosition());
                }
                else
                {
                    AttachmentOpener.openLocation(location.getLatitude(), location.getLongitude(), location.getLabel(),
                        getContext(), getChildFragmentManager());
                }

            }
        });
        binding.ibCenterButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!canInteract())
                {
                    return;
                }
                binding.mapView.resetScaleAndCenter();
            }
        });

        // Start state: only the loading text and the placeholder are visible. Buttons and map
        // appear once showMapResult runs.
        binding.tvMapDownloadProgressText.setVisibility(View.VISIBLE);
        binding.pgMapDownloadProgress.setVisibility(View.VISIBLE);
        binding.tvMapDownloadProgressText.setText(stringResources.loading());

        binding.ibGoToButton.setVisibility(View.GONE);
        binding.ibCenterButton.setVisibility(View.GONE);
        binding.mapView.setVisibility(View.GONE);
        binding.pgLocalizationProgress.setVisibility(View.GONE);

        // updateElapsedTime tolerates a missing binding or controller, because it keeps firing
        // across pause and view teardown.
        scheduleTask(1000, this::updateElapsedTime);

        return binding.getRoot();
    }

    private void updateElapsedTime()
    {
        // The controller is nulled in onPause and bound again in onResume.
        if ((binding == null) || (controller == null))
        {
            return;
        }
        if (controller.hasLocalization())
        {
            long now = Timing2.nanoTime();
            // This is the time since the controller's location timestamp, on the same
            // Timing.nanoTime clock, divided by 1000 before formatting.
            binding.tvLastUpdated.setText(stringResources.elapsedSince((now - controller.getLocationTimestamp()) / 1000));
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Posted runnables that arrive after this point see null and return.
        binding = null;
    }

    @Override
    public void onLocalizationStart()
    {
        handler.post(this::showProgress);
    }

    @Override
    public void onLocalizationFailed()
    {
        if (canInteract())
        {
            showMessage(stringResources.localizationUnavailable());
        }
        handler.post(this::hideProgress);
    }

    @Override
    public void onMapDownload(int progress)
    {
        handler.post(() -> updateProgress(progress));
    }

    @Override
    public void onMapDownloadStart()
    {
        handler.post(this::showPlaceholder);
    }

    @Override
    public void onLocalizationNotSupported()
    {
        handler.post(this::showUnavailable);
    }

    @Override
    public void onMapDownloadFinished(PositionReading location, String mapUri, boolean imagePreloaded)
    {
        if (location == null)
        {
            return;
        }
        // Stored before posting, so the locate button and showLocationUpdate already see the new
        // reading.
        this.location = location;
        handler.post(() -> showMapResult(location, imagePreloaded, mapUri));
    }

    @Override
    public void onLocalizationReceived(String requestId, String address, int resultCode)
    {
        handler.post(() -> showLocationUpdate(requestId, address));
    }

    // hide progress bar and show address
    private void showMapResult(PositionReading location, boolean imagePreloaded, String mapUri)
    {
        if (binding == null)
        {
            return;
        }

        binding.pgLocalizationProgress.setVisibility(View.GONE);

        binding.tvMapDownloadProgressText.setVisibility(View.GONE);
        binding.pgMapDownloadProgress.setVisibility(View.GONE);

        binding.ibGoToButton.setVisibility(View.VISIBLE);
        binding.ibCenterButton.setVisibility(View.VISIBLE);
        binding.mapView.setVisibility(View.VISIBLE);

        // If we know the location set it text to both, map and view
        if (location.hasMapPosition())
        {
            if (imagePreloaded)
            {
                // The address is written here only for a preloaded image. Otherwise it comes later
                // through showLocationUpdate.
                showAddress(location.getLabel(), location.getMapPosition().MapName);
            }
            binding.mapView.setRemotePosition(location.getMapPosition(), fullScreen);
        }
        else
        {
            binding.mapView.clear();
        }

        // Display location on picture
        if (!imagePreloaded)
        {
            binding.mapView.invalidate();
            return;
        }
        binding.mapView.setImage(ImageSource.uri(mapUri).tilingEnabled());
        binding.mapView.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);

        // if we have a location in the map move image to it
        if (location.hasMapPosition())
        {
            binding.mapView.zoomToPosition(location.getMapPosition());
        }
        else
        {
            binding.mapView.invalidate();
            binding.mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        }
    }

    // hide progress bar and set address as text
    private void showLocationUpdate(String requestId, String address)
    {
        if (binding == null)
        {
            return;
        }

        binding.pgLocalizationProgress.setVisibility(View.GONE);

        String subAddress = "";

        // The map name is appended only when the request id matches the stored map position's
        // address, ignoring case. Answers for other requests show the bare address.
        if ((location != null) && (location.hasMapPosition()) && (requestId.equalsIgnoreCase(location
            .getMapPosition().Address)))
        {
            subAddress = location.getMapPosition().MapName;
        }

        showAddress(address, subAddress);
    }

    private void showPlaceholder()
    {
        if (binding == null)
        {
            return;
        }

        binding.mapView.setVisibility(View.GONE);
        binding.pgMapDownloadProgress.setVisibility(View.VISIBLE);
    }

    private void showTitle()
    {
        if (!canInteract())
        {
            return;
        }
        if (binding == null)
        {
            return;
        }

        binding.tvMapDownloadProgressText.setVisibility(View.GONE);
        binding.pgMapDownloadProgress.setVisibility(View.GONE);
        binding.ibRefreshButton.setVisibility(View.GONE);

        binding.pgLocalizationProgress.setVisibility(View.GONE);

        // Requires an attached activity; the isFragmentActive check above guards getActivity().
        binding.tvNotSupportedText.setText(stringResources.refreshHint(getActivity().getTitle().toString()));
        binding.vNotSupported.setVisibility(View.VISIBLE);
    }

    private void showUnavailable()
    {
        if (binding == null)
        {
            return;
        }

        binding.tvMapDownloadProgressText.setVisibility(View.GONE);
        binding.pgMapDownloadProgress.setVisibility(View.GONE);
        binding.mapView.setVisibility(View.GONE);

        if (canInteract())
        {
            showMessage(stringResources.localizationUnavailable());
        }
    }

    /**
     * Callers must have checked that binding is non-null. An empty or null subAddress leaves out
     * the map line.
     */
    private void showAddress(String streetName, String subAddress)
    {
        String textLabel = stringResources.addressLabel(streetName);
        if (!StringUtils.isNullOrEmpty(subAddress))
        {
            textLabel += "\n" + stringResources.mapLabel() + ": " + subAddress;
        }

        binding.tvLocationDescription.setText(textLabel);
    }

    public void showProgress()
    {
        if (binding == null)
        {
            return;
        }
        binding.pgLocalizationProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress()
    {
        if (binding == null)
        {
            return;
        }
        binding.pgLocalizationProgress.setVisibility(View.GONE);
    }

    private void updateProgress(int progress)
    {
        if (binding == null)
        {
            return;
        }
        binding.tvMapDownloadProgressText.setVisibility(View.VISIBLE);
        binding.tvMapDownloadProgressText.setText(progress + "%");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared so the periodic updater stops reading from a controller that belongs to a paused
        // screen.
        controller = null;
    }

    @Override
    public void onMapDownloadFailed()
    {
        handler.post(this::showTitle);
    }

    @Override
    public void onResume()
    {
        // Assigned before super.onResume() so getServiceController() already returns it during
        // the base class resume.
        controller = (LocalizationController) createController(LocalizationController.class, BannerView.class, this, fullScreen);
        super.onResume();
    }

    @Override
    protected BackgroundServiceController getServiceController()
    {
        return controller;
    }

}
