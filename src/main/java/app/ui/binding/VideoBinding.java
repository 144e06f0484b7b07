/*
 * Binds the video layout, rooted at a ConstraintLayout, to a controls container, a nested
 * ConstraintLayout, a title text view and a VideoView. inflate builds the tree from R.layout.video
 * and defers to bind. bind verifies each child in a fixed order and throws a NullPointerException
 * naming the first missing ID rather than returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class VideoBinding implements ViewBinding {
    public final LinearLayout controlsLayout;

    public final ConstraintLayout videoContainer;

    public final TextView videoTitle;

    public final VideoView videoView;

    private final ConstraintLayout root;

    public static VideoBinding inflate(LayoutInflater layoutInflater,
                                              ViewGroup viewGroup, boolean attachToParent) {
        // The parent is used only for layout params, and the addView below needs a non-null
        // viewGroup whenever attachToParent is true.
        View root = layoutInflater.inflate(R.layout.video, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return VideoBinding.bind(root);
    }

    public static VideoBinding bind(View rootView) {
        int id;
        // Checks run controls_layout, video_container, video_title, video_view. A layout lacking
        // video_title leaves id at R.id.video_title and skips video_view.
        missingId:
        {
            id = R.id.controls_layout;
            LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlsLayout != null) {
                id = R.id.video_container;
                ConstraintLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
                if (videoContainer != null) {
                    id = R.id.video_title;
                    TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
                    if (videoTitle != null) {
                        id = R.id.video_view;
                        VideoView videoView = ViewBindings.findChildViewById(rootView, id);
                        if (videoView != null) {
                            // The root must itself be a ConstraintLayout. Because lookups only
                            // search beneath the root, videoContainer is always a separate view
                            // inside it.
                            return new VideoBinding((ConstraintLayout) rootView, controlsLayout,
                                    videoContainer, videoTitle, videoView);
                        }
                    }
                }
            }
            break missingId;
        }
        // Resolves the failed ID to its resource name for the message, for example a name ending
        // in id/video_title in the case traced above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private VideoBinding(ConstraintLayout root, LinearLayout controlsLayout,
                         ConstraintLayout videoContainer, TextView videoTitle, VideoView videoView) {
        this.root = root;
        this.controlsLayout = controlsLayout;
        this.videoContainer = videoContainer;
        this.videoTitle = videoTitle;
        this.videoView = videoView;
    }

    /**
     * Returns the root cast in bind, the same view that was passed to bind.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
