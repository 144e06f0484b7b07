/*
 * Builds a list with one row per sound resource: a Play button followed by the resource's entry
 * name. All rows share a single ResourceTestSoundManager, so playback goes through that one
 * player. Clicks flow through PlayClickListener to background tasks, which log failures through
 * the package-level logger().
 */
package ch.welvemex.novaalert.ui.resource_test;

import app.ui.binding.ComposeScrollBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import alert.ui.EmptyScreenViews;

import ch.welvemex.novaalert.ui.BaseFragment;

import sound.SoundResources;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class ResourceTestFragment extends BaseFragment {
    private static final Logger2 LOG = LoggerFactory2.getLogger(ResourceTestFragment.class);

    /**
     * Package-private so PlaySoundTask can log through this fragment's logger.
     */
    static Logger2 logger() {
        return LOG;
    }

    private ComposeScrollBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ComposeScrollBinding.inflate(inflater, container, false);

        int[] resourceIds = SoundResources.getResourceIds();
        // One player serves every row, and PlaySoundTask locks on it, so starting a sound first
        // stops any other one that is playing.
        ResourceTestSoundManager soundPlayer = new ResourceTestSoundManager();
        for (int resourceId : resourceIds) {
            // Each row is built in its own try. A resource id that cannot be resolved, for which
            // getResourceEntryName throws, is logged and skipped, and the remaining rows are still
            // added.
            try {
                TextView textView = new TextView(getActivity());
                textView.setText(getActivity().getApplicationContext().getResources().getResourceEntryName(resourceId));
                textView.setTextSize(20);
                textView.setPadding(40, 10, 0, 10);

                LinearLayout linearLayout = new LinearLayout(getActivity());

                Button button = new Button(getActivity());
                button.setText("Play");
                button.setOnClickListener(new PlayClickListener(this, soundPlayer, resourceId, button));
                linearLayout.addView(button);
                linearLayout.addView(textView);
                binding.contentLayout.addView(linearLayout);
            } catch (Exception e) {
                LOG.error("Exception while setting up Buttons: ", e);
            }
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the binding does not keep the destroyed view hierarchy reachable.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EmptyScreenViews.Companion.install(binding.composeView);
    }
}
