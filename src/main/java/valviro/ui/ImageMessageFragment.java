/*
 * Shows a title, subtitle and image that must be set through the setters before the view is
 * created. onCreateView copies them into a freshly inflated binding. If no title was set, it
 * reports missing state to the presenter and returns the unfilled layout.
 */
package valviro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.binding.ImageTextBinding;

import ch.welvemex.novaalert.ui.BaseFragment;

public class ImageMessageFragment extends BaseFragment {

    private String title;
    private String subtitle;
    private int imageResource;

    private ImageTextBinding binding;

    private ValviroEndPresenter callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setCallback(ValviroEndPresenter callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ImageTextBinding.inflate(inflater, container, false);

        // Verify the required state is there.
        if (title == null) {
            // Only the title is checked; the subtitle and image are applied as they are. If the
            // callback is null too, the empty layout is shown without any report.
            if (callback != null) { callback.onMissingState(); }
            return binding.getRoot();
        }

        binding.titleView.setText(title);
        binding.subtitleView.setText(subtitle);
        binding.iconView.setImageResource(imageResource);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is no longer referenced.
        binding = null;
    }
}
