/*
 * Shows a static information screen whose header text, context text and icon are set through the
 * setters before the view is created. If contextText is still null at that point, the fragment
 * asks the hosting activity to reload instead of filling the views.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.novaalert.databinding.ValviroInfoFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

public class ValviroInfoFragment extends BaseFragment {

    private ValviroInfoFragmentBinding b;
    private String headerText;
    private int iconId;
    private String contextText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        b = ValviroInfoFragmentBinding.inflate(inflater, container, false);


        // Only contextText is checked here; headerText may still be null, and iconId keeps its
        // default of 0 when never set.
        if (contextText == null) {
            ((IValviroActivity) getActivity()).reloadFragment();
            return b.getRoot();
        }
        b.tvContextText.setText(contextText);
        b.tvStatus.setText(headerText);
        b.ivContextIcon.setImageResource(iconId);
        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view and recreated on the next onCreateView.
        b = null;
    }

    public void setContextText(String textToDisplay) {
        this.contextText = textToDisplay;
    }

    public void setHeaderText(String textToDisplay) {
        this.headerText = textToDisplay;
    }

    public void setIconId(int drawableId) {
        this.iconId = drawableId;
    }
}
