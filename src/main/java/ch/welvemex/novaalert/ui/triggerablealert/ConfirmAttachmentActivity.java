/*
 * Lets the user confirm an attachment and give it a title. Hint, single- or multi-line input, and
 * the attachment come from the launching intent's extras. The attachment type selects a thumbnail.
 * Save returns the typed text and the same attachment with RESULT_OK.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.alert3.Attachment;

import ch.welvemex.novaalert.R;

import com.bumptech.glide.Glide;

import app.diagnostics.UITrack;

import alert.ui.ViewUtils;

public class ConfirmAttachmentActivity extends Activity {

    private EditText input;
    private Attachment attachment;

    /**
     * The result carries the typed title under "Title" and the attachment passed in under
     * "attachment".
     */
    private void finishWithResult(String res) {
        Intent output = new Intent();
        output.putExtra("Title", res);
        output.putExtra("attachment", attachment);
        setResult(RESULT_OK, output);
        finish();
    }

    private void hideKeyboard(View view) {
        ViewUtils.hideKeyboard(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_attachment_activity);

        View mainLayout = findViewById(R.id.confirm_attachment_main_layout);
        // Tapping anywhere on the main layout hides the soft keyboard.
        mainLayout.setOnClickListener(this::hideKeyboard);
        ImageView thumbnail = findViewById(R.id.confirm_attachment_image_view);
        ImageButton save = findViewById(R.id.confirm_attachment_image_button);
        input = findViewById(R.id.confirm_attachment_edit_text);

        Intent launchIntent = getIntent();

        // The launch intent must carry extras; getExtras() is read without a null check here and
        // below.
        if (launchIntent.getExtras().containsKey("Hint")) {
            input.setHint(launchIntent.getExtras().getString("Hint"));
        }

        // Input is single-line unless "MultiLine" is present and true.
        if (!launchIntent.getExtras().containsKey("MultiLine") || !launchIntent.getExtras().getBoolean("MultiLine")) {
            input.setMaxLines(1);
            input.setSingleLine(true);
        }

        attachment = (Attachment) launchIntent.getSerializableExtra("attachment");

        // 1: image, 2: sound, anything else: document
        switch (attachment.getType()) {
            case 1: {
                // Images are loaded by Glide, scaled to 500 by 500 and center-cropped into the
                // thumbnail.
                Glide.with(this).load(attachment.getFile()).override(500, 500).centerCrop().into(thumbnail);
                break;
            }
            case 2: {
                Drawable myDrawable = ContextCompat.getDrawable(this, R.drawable.baseline_record_voice_over_24);
                thumbnail.setImageDrawable(myDrawable);
                break;
            }
            default: {
                Drawable myDrawable = ContextCompat.getDrawable(this, R.drawable.outline_description_24);
                thumbnail.setImageDrawable(myDrawable);
            }
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("ConfirmAttachment.confirm");
                // finish() does not end this method, so the focus and keyboard steps below still
                // run.
                finishWithResult(input.getText().toString());
                input.clearFocus();
                hideKeyboard(v);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are logged with the simple class name for navigation tracking.
        UITrack.logNavigate("pause-activity " + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
    }

}
