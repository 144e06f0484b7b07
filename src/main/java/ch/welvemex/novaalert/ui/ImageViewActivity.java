/*
 * Shows one attachment image on a screen without the toolbar, reading the file, server and
 * attachment identifiers from the launching intent and putting an image fragment built from them
 * into the layout container.
 */
package ch.welvemex.novaalert.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;

public class ImageViewActivity extends BaseActivity {

    public ImageViewActivity() {
        super(R.layout.image_view_activity, -1, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set before the base class onCreate runs.
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages()
                .getAttachments());

        super.onCreate(savedInstanceState);

        hideToolBar();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle extras = getIntent().getExtras();
        String file = extras.getString("file");
        String serverGuid = extras.getString("serverguid");
        String attachmentId = extras.getString("attachment_id");

        Fragment fragment = ImageViewFragment.create(file, serverGuid, attachmentId);
        // After recreation the fragment manager restores the earlier fragment, so adding it only
        // on first creation avoids stacking a duplicate.
        if (savedInstanceState == null) {
            ft.add(R.id.image_view_container, fragment);

            ft.commit();
        }
    }
}
