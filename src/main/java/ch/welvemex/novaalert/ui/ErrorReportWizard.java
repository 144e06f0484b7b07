/*
 * Runs a four-page bottom-sheet wizard that collects an error report and then uploads it or saves
 * it as a zip. The pages are a category, the date and time of the problem with an optional image,
 * a free-text description, and an upload page. Each page fragment reports its values back through
 * small listener interfaces, and the host stores them in its own fields. The adapter hands these
 * listeners to each page when it creates that page. Swiping is disabled, so pages change only
 * through the footer buttons and code. Selecting the last page starts a background upload, which
 * either builds a new support archive from the stored fields or sends an earlier archived report
 * that the user chose to upload when the wizard opened.
 */
package ch.welvemex.novaalert.ui;

import app.alert2.AlertComponents;
import app.alert2.FileLogger;
import app.alert.AlertApplication;
import app.ui.binding.BottomSheetPagerBinding;
import app.screens.StorageAction;

import alert.ui.AttachmentPopup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.DateFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import connection.StringResources;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import app.diagnostics.ErrorReport;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

/**
 * Host fragment that owns the pager, the bottom sheet and the footer buttons, and keeps the report
 * values gathered from the pages. The handler, appConfig, isActive, exitWizard, finishWizard and
 * showSuccess members it uses are inherited.
 */
public class ErrorReportWizard extends BaseFragment {

    private static final Logger2 LOG = LoggerFactory2.getLogger(BaseActivity.class);

    /**
     * The adapter calls this after it creates any page. It is used to start the upload when the
     * upload page did not yet exist at the moment it was selected.
     */
    interface PageListener {
        void onPageCreated(int pos);
    }

    /**
     * Lets the upload page report outcomes to the host: success, an error, or an archive file kept
     * after a failure or a cancel, which the host then offers to archive.
     */
    private interface UploadCallback {
        void onUploadFinished();
        void onUploadError(String msg);
        void onArchiveReady(File file);
    }

    /**
     * Fired by the description page on every edit, with whether the trimmed text has at least 30
     * characters and with the raw, untrimmed text.
     */
    private interface StatusListener {
        void onStatusChanged(boolean valid, String text);
    }

    /**
     * Receives the label text of the checked category radio button.
     */
    private interface CategoryListener {
        void onCategorySelected(String category);
    }

    /**
     * Receives the combined date-time text whenever either part changes, and the picked image. A
     * null Uri with size 0 means the attachment was removed.
     */
    private interface AttachmentListener {
        void onDateTimeChanged(String dateTime);
        void onAttachmentSelected(Uri uri, long size);
    }

    /**
     * Set only when the user chooses to upload an earlier archived report from the opening dialog.
     * While it is non-null, uploadReport sends this file instead of building a new report.
     */
    private File archivedFile = null;

    private LinearLayout footerLayout;
    private BottomSheetPagerBinding binding;
    private BottomSheetBehavior bottomSheetBehavior;
    private ViewPager2 viewPager;
    private Button nextButton;
    private Button backButton;
    private ErrorReportPagerAdapter pagerAdapter;
    /**
     * Create-document launcher for a zip file; the Uri the user picks is passed to
     * saveSupportFile.
     */
    private ActivityResultLauncher<String> saveFileLauncher;
    private StringResources messages;

    /**
     * Chosen in the bottom sheet. Save sends the built archive to the save launcher; any other
     * value, including null, uploads it.
     */
    private StorageAction storageAction;
    /**
     * Set by the attachment page; it stays null when no image is picked or the image is removed.
     */
    private Uri attachmentUri;
    /**
     * Description text as typed, untrimmed; it stays null until the first edit on the description
     * page.
     */
    private String userText;
    /**
     * Category label from page 0; it stays null if no radio button was ever checked.
     */
    private String category;
    /**
     * Combined date and time text pushed by the attachment page when it creates its view and on
     * every change.
     */
    private String dateTime;

    /**
     * Zip built by buildReport. It is kept in a field because saving finishes later, in the
     * asynchronous create-document result handled by saveSupportFile.
     */
    private File supportArchive;

    /**
     * Collapses the sheet first and posts the page change 100 ms later. Moving to page 3 fires
     * onPageSelected, which starts the upload.
     */
    private void onStorageActionSelected(StorageAction action) {
        storageAction = action;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        handler.postDelayed(() -> showUploadPage(), 100);
    }

    /**
     * Index 3 is the upload page. Selecting it triggers the upload through the page-change
     * callback.
     */
    private void showUploadPage() {
        viewPager.setCurrentItem(3);
    }

    /**
     * Stores the text and makes the next button clickable only while the description is valid.
     */
    private void setUserText(boolean enabled, String text) {
        userText = text;
        updateNextButtonEnabled(enabled);
    }

    private void setCategory(String category) {
        this.category = category;
    }

    private void showHalfSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    /**
     * On the description page (index 2), next does not move forward. It hides the soft keyboard if
     * a view has focus and then half-expands the sheet so the user can pick a storage action. On
     * pages 0 and 1 it moves forward by one page.
     */
    private void onNextClicked(View v) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 2) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager systemService = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }

            e_postDelayedHalfSheet();
        } else {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    private void e_postDelayedHalfSheet() {
        handler.postDelayed(() -> showHalfSheet(), 100);
    }

    /**
     * Shows the 30-character hint when the user touches the next button while it is not clickable.
     * It returns false, so the touch still goes on to the button's normal handling.
     */
    private boolean onNextTouched(View view, MotionEvent event) {
        if (!nextButton.isClickable()) {
            showNotice(messages.getMinLengthHint(30));
        }
        return false;
    }

    /**
     * Does nothing when the host is inactive. On the upload page, or on page 0 where the button
     * reads cancel, it leaves the wizard. On pages 1 and 2 it goes back one page, for example from
     * 2 to 1.
     */
    private void onBackClicked(View v) {
        if (!isActive()) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 2) {
            exitWizard();
        } else if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
        } else {
            exitWizard();
        }
    }

    /**
     * Creates the four pages on demand and passes each one the listener it needs. A listener must
     * be set before its page is created, because pages receive listeners only at creation. Each
     * created instance is kept by position so the host and the description page can look pages up
     * later.
     */
    public static class ErrorReportPagerAdapter extends FragmentStateAdapter {

        private StatusListener statusListener;
        private UploadCallback uploadCallback;
        private CategoryListener categoryListener;
        private PageListener pageListener;
        private AttachmentListener attachmentListener;
        /**
         * Keyed by page position. A page that is created again replaces the earlier entry, and an
         * out-of-range position stores null.
         */
        private final Map fragments = new HashMap<>();

        public ErrorReportPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = CategoryFragment.newInstance(categoryListener);
                    break;
                case 1:
                    fragment = AttachmentFragment.newInstance(attachmentListener);
                    break;
                case 2:
                    fragment = DescriptionFragment.newInstance(this, statusListener);
                    break;
                case 3:
                    fragment = UploadFragment.newInstance(uploadCallback);
                    break;
                default:
                    fragment = null;
                    break;
            }
            // The fragment is stored before the page listener runs, so onFragmentReady can already
            // fetch it through getFragment.
            fragments.put(position, fragment);

            if (pageListener != null) {
                pageListener.onPageCreated(position);
            }

            return fragment;
        }

        @Override
        public int getItemCount() {
            return 4;  // number of dialog Pages
        }

        public void setPageListener(PageListener listener) {
            pageListener = listener;
        }

        /**
         * Returns null for a page the adapter has not created yet.
         */
        public Fragment getFragment(int pos) {
            return (Fragment) fragments.get(pos);
        }

        public void setAttachmentListener(AttachmentListener listener) {
            attachmentListener = listener;
        }

        public void setCategoryListener(CategoryListener listener) {
            categoryListener = listener;
        }

        public void setUploadCallback(UploadCallback callback) {
            uploadCallback = callback;
        }

        public void setStatusListener(StatusListener listener) {
            statusListener = listener;
        }
    }

    /**
     * First page; it turns the checked radio button's label into the report category.
     */
    public static class CategoryFragment extends Fragment {

        private RadioGroup radioGroup;
        private String category;
        private CategoryListener listener;

        private void onCategoryChecked(RadioGroup group, int checkedId) {
            selectCategory(checkedId);
        }

        public static CategoryFragment newInstance(CategoryListener listener) {
            CategoryFragment fragment = new CategoryFragment();
            fragment.setListener(listener);
            return fragment;
        }

        /**
         * Reports the label text of the given button only if it is checked. An unchecked button
         * leaves the stored category as it was.
         */
        private void selectCategory(int checkedId) {
            RadioButton category = (RadioButton) radioGroup.findViewById(checkedId);
            boolean checked = category.isChecked();
            if (checked) {
                this.category = category.getText().toString();
                if (listener != null) {
                    listener.onCategorySelected(this.category);
                }
            }
        }

        private void setListener(CategoryListener listener) {
            this.listener = listener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.wizard_category, container, false);

            radioGroup = view.findViewById(R.id.radio_group);
            radioGroup.setOnCheckedChangeListener((group, id) -> onCategoryChecked(group, id));
            // Reports the button that is checked when the view is created, so a preselected
            // category reaches the host without any user action.
            selectCategory(radioGroup.getCheckedRadioButtonId());
            return view;
        }

        public String getCategory() {
            return category;
        }
    }

    /**
     * Second page. It lets the user set the date and time of the problem and optionally attach one
     * image. The floating button switches between picking an image and removing it.
     */
    public static class AttachmentFragment extends Fragment {

        private TextView dateText;
        private TextView timeText;
        private AttachmentListener attachmentListener;
        private ImageView previewImage;
        private FloatingActionButton attachButton;
        private Uri attachmentUri = null;
        private long attachmentSize;

        /**
         * The Calendar starts at the current moment and only year, month and day are replaced.
         * Month is zero-based, as both the picker and Calendar use it.
         */
        private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, dayOfMonth);
            setDateText(c);
        }

        private void onDateClicked(View v) {
            // The maximum date is the current time, so no future date can be chosen.
            final DatePickerDialog mDatePicker = new DatePickerDialog(getContext());
            mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            mDatePicker.setOnDateSetListener((view, year, month, dayOfMonth) -> onDateSet(view, year, month, dayOfMonth));
            mDatePicker.show();
        }

        /**
         * Only the hour and minute are replaced; the short time format shows nothing finer.
         */
        private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            setTimeText(c);
        }

        /**
         * The dialog always opens at the hour and minute captured when the view was created, not
         * at the last time chosen. It uses the 24-hour mode.
         */
        private void onTimeClicked(int hour, int minute, View v) {
            new TimePickerDialog(getContext(), (view, hourOfDay, minute1) -> onTimeSet(view, hourOfDay, minute1), hour, minute, true).show();
        }

        /**
         * With no attachment, it opens a chooser for openable images. With an attachment, it
         * resets the preview and icon, clears the Uri and size, and reports null with 0 to the
         * host.
         */
        private void onAttachClicked(ActivityResultLauncher<Intent> activityResultLauncher, View v) {
            if (getActivity() == null) {
                return;
            }

            if (attachmentUri == null) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    activityResultLauncher.launch(Intent.createChooser(i, "Select a File to Upload"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            } else {
                previewImage.setImageResource(R.drawable.ic_no_thumbnail);
                attachButton.setImageResource(R.drawable.ic_cm_plus);
                attachmentUri = null;
                attachmentSize = 0;
                attachmentListener.onAttachmentSelected(null, 0);
            }
        }

        public static AttachmentFragment newInstance(AttachmentListener listener) {
            AttachmentFragment fragment = new AttachmentFragment();
            fragment.setAttachmentListener(listener);
            return fragment;
        }

        private void setAttachmentListener(AttachmentListener listener) {
            this.attachmentListener = listener;
        }

        /**
         * Uses the default date format. Every change pushes the combined date-time text to the
         * host, so the listener must be set before the view is created.
         */
        private void setDateText(Calendar c) {
            DateFormat df = DateFormat.getDateInstance();
            dateText.setText(df.format(c.getTime()));
            attachmentListener.onDateTimeChanged(getDateTimeText());
        }

        private void setTimeText(Calendar c) {
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeText.setText(tf.format(c.getTime()));
            attachmentListener.onDateTimeChanged(getDateTimeText());
        }

        /**
         * Joins the two shown texts with a comma and a space, in the form date text, comma, space,
         * time text.
         */
        public String getDateTimeText() {
            return dateText.getText().toString() + ", " + timeText.getText().toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.wizard_attachment, container, false);
            // The current moment supplies both the initial date and time texts and the start time
            // for the time dialog.
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            dateText = view.findViewById(R.id.wizard_date_text_view);
            dateText.setOnClickListener(v -> onDateClicked(v));
            timeText = view.findViewById(R.id.wizard_time_text_view);
            timeText.setOnClickListener(a -> onTimeClicked(hour, minute, a));

            // Both text views are looked up before these calls because each setter reads both
            // through getDateTimeText. As a result, the host receives the initial date-time text
            // twice.
            setDateText(mcurrentTime);
            setTimeText(mcurrentTime);

            // The picker result is handled here. A cancel or missing data is ignored. A returned
            // Uri is stored, its size is read from a file descriptor, and then the icon, preview
            // and host are updated.
            ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    handleResult(result);
                }

                public void handleResult(ActivityResult result) {
                    final int resultCode = result.getResultCode();
                    final Intent data = result.getData();

                    if (resultCode == Activity.RESULT_CANCELED) {
                        return;
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            return;
                        }
                        if (data.getData() != null) {
                            attachmentUri = data.getData();
                            try {
                                // The size comes from the descriptor's stat size. Any failure to
                                // open or read it leaves the size at 0 instead of failing the
                                // pick.
                                final ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(attachmentUri, "r");
                                attachmentSize = parcelFileDescriptor.getStatSize();
                                parcelFileDescriptor.close();
                            } catch (Exception ex) {
                                attachmentSize = 0;
                            }

                            if (attachmentUri != null) {
                                attachButton.setImageResource(R.drawable.ic_cm_delete_white);
                                // Loads the picked image into the preview, center-cropped.
                                Glide.with(previewImage).load(attachmentUri).centerCrop().into(previewImage);
                                attachmentListener.onAttachmentSelected(attachmentUri, attachmentSize);
                            }
                        }
                    }
                }
            });

            previewImage = view.findViewById(R.id.screen_shot_view);
            attachButton = (FloatingActionButton) view.findViewById(R.id.attach_button);
            attachButton.setOnClickListener(v -> onAttachClicked(activityResultLauncher, v));
            return view;
        }
    }

    /**
     * Third page. It shows the chosen category, takes the free-text description, and reports
     * validity on every edit.
     */
    public static class DescriptionFragment extends Fragment {

        private EditText descriptionInput;
        private TextView categoryText;
        private ErrorReportPagerAdapter pagerAdapter;
        private StatusListener statusListener;

        public static DescriptionFragment newInstance(ErrorReportPagerAdapter pagerAdapter, StatusListener listener) {
            DescriptionFragment fragment = new DescriptionFragment();
            fragment.setPagerAdapter(pagerAdapter);
            fragment.setStatusListener(listener);
            return fragment;
        }

        private void setPagerAdapter(ErrorReportPagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
        }

        private void setStatusListener(StatusListener listener) {
            this.statusListener = listener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.wizard_description, container, false);

            categoryText = view.findViewById(R.id.category_view);
            descriptionInput = view.findViewById(R.id.description_input);
            descriptionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable textField) {
                    // Validity is computed from the trimmed text, but the untrimmed text is what
                    // the host stores.
                    statusListener.onStatusChanged(isDescriptionValid(), textField.toString());
                }
            });

            return view;
        }

        /**
         * Reads the category from page 0 every time this page resumes, so going back and choosing
         * a different category updates the label.
         */
        @Override
        public void onResume() {
            super.onResume();

            CategoryFragment categoryFragment = (CategoryFragment) pagerAdapter.getFragment(0);
            String category = categoryFragment.getCategory();

            categoryText.setText(getResources().getText(R.string.category) + ": " + category);
        }

        /**
         * Valid means at least 30 characters after trimming. For example, 29 letters padded with
         * spaces is still invalid.
         */
        public boolean isDescriptionValid() {
            String userText = descriptionInput.getText().toString().trim();
            return userText.length() >= 30;
        }
    }

    /**
     * Last page. It shows the progress and outcome of the upload. The host passes its listener to
     * the upload code, and each callback that touches views first checks that the fragment is
     * attached and that its views exist, then posts the view change to the UI thread.
     */
    public static class UploadFragment extends Fragment {

        private TextView statusText;
        private TextView detailText;
        private ProgressBar progressBar;
        private Button cancelButton;
        /**
         * Filled by the upload code through setCancelCallback. Every entry runs, in the order it
         * was added, when the cancel button is pressed.
         */
        private final List<Runnable> cancelCallbacks = new ArrayList<>();
        private final AlertApplication.ReportUploadListener uploadListener = new AlertApplication.ReportUploadListener() {

            private void setStatusText(String msg) {
                statusText.setText(msg);
            }

            // Hides the cancel button and progress bar, shows the cancelled text, and hands the
            // kept archive to the host so it can offer archive or discard.
            private void showCancelled(File file) {
                cancelButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                detailText.setText("");
                statusText.setText(getResources().getText(R.string.error_report_cancelled));
                uploadCallback.onArchiveReady(file);
            }

            // The cancel button is shown only while a current file name is given. For example,
            // showProgress with the detail text logs and 40 shows the detail text logs, sets the
            // bar to 40 in determinate mode, and makes cancel visible.
            private void showProgress(String detail, int percent) {
                cancelButton.setVisibility(StringUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                detailText.setText(StringUtils.isEmpty(detail) ? "" : detail);
            }

            // Hides the progress bar, hands the kept archive to the host, and shows the failure
            // text.
            private void showFailed(File file) {
                progressBar.setVisibility(View.GONE);
                uploadCallback.onArchiveReady(file);
                statusText.setText(getResources().getText(R.string.error_report_failed));
            }

            private void showFinished() {
                progressBar.setVisibility(View.GONE);
                statusText.setText(getResources().getText(R.string.error_report_finished));
                cancelButton.setVisibility(View.GONE);
            }

            @Override
            public void setCancelCallback(Runnable callback) {
                cancelCallbacks.add(callback);
            }

            @Override
            public void start() {
            }

            // Skipped when the views are not created yet or the fragment is detached; otherwise
            // the text is set on the UI thread.
            @Override
            public void showMessage(String message) {
                Activity activity = getActivity();
                if (statusText == null || activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    setStatusText(message);
                });
            }

            // The first argument is used directly as the progress bar value.
            @Override
            public void onProgress(int total, String currentFile) {
                Activity activity = getActivity();
                if (activity == null || progressBar == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    showProgress(currentFile, total);
                });
            }

            @Override
            public void onProgress(int total) {

            }

            @Override
            public void onError(String msg) {

            }

            // The host is told about the error before the attach check, so the host's back button
            // comes back even if this page is already detached.
            @Override
            public void onFailed(String msg, File archivedFile) {
                uploadCallback.onUploadError(msg);
                Activity activity = getActivity();
                if (activity == null || progressBar == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    cancelButton.setVisibility(View.GONE);
                    showFailed(archivedFile);
                });
            }

            @Override
            public void onCancelled(File archivedFile) {
                Activity activity = getActivity();
                if (activity == null || progressBar == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    showCancelled(archivedFile);
                });
            }

            // The host hears about success only while this page is attached. The view update is
            // queued, and the host callback runs right away on the calling thread.
            @Override
            public void onFinished() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    showFinished();
                });
                uploadCallback.onUploadFinished();
            }

            @Override
            public void onComplete() {

            }
        };

        /**
         * Supplied through newInstance; the no-argument constructor leaves it null.
         */
        private final UploadCallback uploadCallback;

        public UploadFragment() {
            this(null);
        }

        public UploadFragment(UploadCallback callback) {
            this.uploadCallback = callback;
        }

        public static UploadFragment newInstance(UploadCallback callback) {
            return new UploadFragment(callback);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.wizard_upload, container, false);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            statusText = (TextView) view.findViewById(R.id.statusText);
            detailText = (TextView) view.findViewById(R.id.detailText);
            cancelButton = (Button) view.findViewById(R.id.cancelButton);
            cancelButton.setText(getResources().getText(R.string.cancel));
            cancelButton.setOnClickListener(v -> runCancelCallbacks(v));

            return view;
        }

        private void runCancelCallbacks(View v) {
            for (Runnable callback : cancelCallbacks) {
                callback.run();
            }
        }

        public AlertApplication.ReportUploadListener getUploadListener() {
            return uploadListener;
        }
    }

    /**
     * The active step gets the orange background with white text; inactive steps get the plain
     * background and the muted text color.
     */
    private void updateStepStyle(TextView text, boolean active) {
        if (active) {
            text.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_bg_orange));
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            text.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_bg));
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.cm_consent_change));
        }
    }

    /**
     * Sets the clickable flag and dims the button to half alpha when it is disabled. Touches on a
     * non-clickable button produce the length hint through onNextTouched.
     */
    private void updateNextButtonEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        nextButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Highlights the step indicator for pages 0 to 2 and sets the button labels, with cancel on
     * page 0 and back after that. Page 2 does not set the next button's state here because
     * onPageSelected derives it from the description's validity. Page 3 is not handled because the
     * footer is hidden during the upload.
     */
    private void setPageState(int position) {
        TextView categoryText = binding.titleText;
        TextView attachmentText = binding.subtitleText;
        TextView descriptionText = binding.hintText;

        switch (position) {
            case 0:
                updateStepStyle(categoryText, true);
                updateStepStyle(attachmentText, false);
                updateStepStyle(descriptionText, false);
                updateNextButtonEnabled(true);
                backButton.setText(getResources().getText(R.string.cancel));
                nextButton.setText(R.string.next);
                break;
            case 1:
                updateStepStyle(categoryText, false);
                updateStepStyle(attachmentText, true);
                updateStepStyle(descriptionText, false);
                updateNextButtonEnabled(true);
                backButton.setText(getResources().getText(R.string.back));
                nextButton.setText(R.string.next);
                break;
            case 2:
                updateStepStyle(categoryText, false);
                updateStepStyle(attachmentText, false);
                updateStepStyle(descriptionText, true);
                backButton.setText(getResources().getText(R.string.back));
                nextButton.setText(R.string.next);
                break;
        }
    }

    /**
     * Builds the wizard in order: the sheet, the save launcher, the sheet actions, the adapter and
     * its listeners, the pager, the buttons, the initial page state, and then the check for an
     * archived report.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BottomSheetPagerBinding.inflate(inflater, container, false);
        View bottomSheet = binding.tabsLayout;
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet starts collapsed. It opens half-expanded only after next is pressed on the
        // description page.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Registered while the view is being created, because the activity-result API requires
        // registration before the fragment is started.
        saveFileLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("application/zip"), uri -> saveSupportFile(uri));

        // A storage action chosen in the sheet's content is forwarded to onStorageActionSelected.
        ErrorReportWizardUI.Companion.setActions(binding.composeView, appConfig, storageAction -> {
            onStorageActionSelected((StorageAction) storageAction);
            return null;
        });

        // All listeners are set on the adapter before it is attached to the pager, so every page
        // receives them when it is created.
        pagerAdapter = new ErrorReportPagerAdapter(getActivity());
        messages = AlertApplication.getInstance().getMessages();
        pagerAdapter.setStatusListener((valid, text) -> setUserText(valid, text));
        pagerAdapter.setUploadCallback(new UploadCallback() {
            private void showBackButton() {
                backButton.setVisibility(View.VISIBLE);
            }

            private void showMessage() {
                Toast.makeText(MobileClientApplication.getInstanceOrNull().getApplicationContext(), messages.getReportSentText(), Toast.LENGTH_LONG).show();
            }

            private void onUploadSucceeded() {
                showSuccess();
            }

            private void closeWizard() {
                handler.post(() -> finishWizard());
            }

            // If the wizard is no longer active, only a report-sent toast is posted, using the
            // application context. Otherwise the success view is posted and the wizard closes
            // after 2000 ms.
            @Override
            public void onUploadFinished() {
                if (!isActive()) {
                    handler.post(() -> showMessage());
                    return;
                }
                handler.post(() -> onUploadSucceeded());

                Timing2.runOnce(2000, () -> {
                    closeWizard();
                }, true);
            }

            // Brings back the back button so the user can leave after a failed upload.
            @Override
            public void onUploadError(String msg) {
                handler.post(() -> showBackButton());
            }

            // Archives the kept report file and then finishes the wizard.
            private void onArchiveClicked(File archiveFile, View v) {
                AppFiles.archiveErrorReport(archiveFile);
                finishWizard();
            }

            // Reuses the footer buttons: next becomes archive, bound to the kept file, and back
            // becomes discard. Back still runs onBackClicked, which leaves the wizard from the
            // upload page.
            private void showArchiveButton(File file) {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(getResources().getText(R.string.archive));
                backButton.setText(messages.getDiscardText());
                nextButton.setOnClickListener(v -> onArchiveClicked(file, v));
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onArchiveReady(File file) {
                // The footer change is posted to the host's handler rather than done in the
                // caller.
                handler.post(() -> showArchiveButton(file));
            }
        });
        pagerAdapter.setCategoryListener(category -> setCategory(category));
        pagerAdapter.setAttachmentListener(new AttachmentListener() {
            @Override
            public void onDateTimeChanged(String dateTime) {
                ErrorReportWizard.this.dateTime = dateTime;
            }

            @Override
            public void onAttachmentSelected(Uri uri, long size) {
                // Only the Uri is kept; the size is not used by the host.
                attachmentUri = uri;
            }
        });

        footerLayout = binding.footerLayout;
        viewPager = binding.viewPager;
        viewPager.setAdapter(pagerAdapter);

        viewPager.setUserInputEnabled(false);  // disable swiping
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // The page listener is cleared before the upload starts, so later page creations
            // cannot start a second upload. Only positions above 2 act.
            private void onFragmentReady(int selected, int pos) {

                if (pos > 2) {
                    pagerAdapter.setPageListener(null);
                    UploadFragment uploadFragment = (UploadFragment) pagerAdapter.getFragment(selected);
                    AlertApplication.ReportUploadListener uploadListener = uploadFragment.getUploadListener();
                    startUploadFrom(uploadListener);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The upload page either starts the upload now, if it already exists, or waits for
                // the adapter to create it.
                if (position > 2) {
                    UploadFragment uploadFragment = (UploadFragment) pagerAdapter.getFragment(position);
                    if (uploadFragment != null) {
                        AlertApplication.ReportUploadListener uploadListener = uploadFragment.getUploadListener();
                        startUploadFrom(uploadListener);
                    } else {
                        // upload page not created yet: start once the adapter has created it
                        pagerAdapter.setPageListener(pos -> onFragmentReady(position, pos));
                    }
                } else {
                    // Pages 0 to 2 only update the step indicators and buttons.
                    setPageState(position);
                    // On entering the description page, next is enabled only if existing text is
                    // already valid. A page not yet created counts as invalid.
                    if (position == 2) {
                        DescriptionFragment descriptionFragment = (DescriptionFragment) pagerAdapter.getFragment(position);
                        boolean valid = descriptionFragment != null && descriptionFragment.isDescriptionValid();
                        updateNextButtonEnabled(valid);
                    }
                }
            }
        });
        nextButton = binding.confirmButton;
        nextButton.setOnClickListener(view -> onNextClicked(view));
        // The touch listener only shows the hint and lets the click handling go on.
        nextButton.setOnTouchListener((view, event) -> onNextTouched(view, event));
        backButton = binding.cancelButton;
        backButton.setOnClickListener(view -> onBackClicked(view));

        // Applies page 0's state directly, without waiting for a page-selection callback.
        setPageState(0);

        // If an earlier archived report exists, a dialog asks whether to upload it or discard it
        // before the wizard is used.
        File file = AppFiles.findFirstErrorReport();
        if (file != null) {
            showArchiveDialog(file);
        }

        return binding.getRoot();
    }

    /**
     * Hides the footer and its buttons and then runs uploadReport on a background task named
     * SendErrorReport.
     */
    private void startUploadFrom(AlertApplication.ReportUploadListener uploadListener) {
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);

        AsyncRunner.runAsync("SendErrorReport", () -> uploadReport(uploadListener));
    }

    /**
     * When uploadErrorReport returns true, the wizard finishes at once. Otherwise it stays open
     * and the listener drives the upload page.
     */
    private void uploadFile(AlertApplication.ReportUploadListener reportUploadListener, File sendFile, String name) {
        boolean succeeded = AlertApplication.getInstance().uploadErrorReport(reportUploadListener, sendFile, name);
        if (succeeded) {
            LOG.debug("ErrorReport: Upload report in background");
            finishWizard();
        }
    }

    /**
     * An archived report is sent under its own file name; otherwise a new report is built. Any
     * exception is logged and passed to the listener's onError.
     */
    private void uploadReport(AlertApplication.ReportUploadListener reportUploadListener) {
        try {
            if (archivedFile != null) {
                LOG.debug("ErrorReport: Upload archived error report");
                uploadFile(reportUploadListener, archivedFile, archivedFile.getName());
            } else {
                buildReport(reportUploadListener);
            }
        } catch (Exception e) {
            LOG.error("Error uploading error report: " + e);
            reportUploadListener.onError("Error uploading support.zip to examplehub: " + e.getMessage());
        }
    }

    /**
     * Writes the report text file and adds the processed attachment if there is one. It packages
     * them into a support archive, with the listener receiving progress, and then dumps the
     * current logcat. A null archive is reported through onError and stops here. Save opens the
     * create-document picker with the archive's name; otherwise the archive is uploaded with a
     * null name.
     */
    private void buildReport(AlertApplication.ReportUploadListener reportUploadListener) {
        final ErrorReport report = new ErrorReport(category, dateTime, userText, createAttachmentFile());
        final List files = new ArrayList();
        files.add(report.writeReport());
        if (report.getFile() != null) {
            files.add(report.getFile());
        }

        supportArchive = AlertApplication.getInstance().buildSupportArchive(getContext(), true, files, reportUploadListener);
        FileLogger.dumpCurrentLogcat();

        if (supportArchive == null) {
            reportUploadListener.onError("Zip File not created!");
            return;
        }

        if (storageAction == StorageAction.Save) {
            saveFileLauncher.launch(supportArchive.getName());
        } else {
            uploadFile(reportUploadListener, supportArchive, null);
        }
    }

    /**
     * Reads the whole file into one buffer sized from its length and writes that buffer to the
     * Uri's stream. Both streams are closed by try-with-resources. An IOException is logged and
     * returns false.
     */
    private boolean copyFileToUri(File file, Uri uri) {
        try (OutputStream os = getActivity().getContentResolver().openOutputStream(uri)) {
            try (FileInputStream is = new FileInputStream(file)) {
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                is.read(bytes, 0, bytes.length);
                os.write(bytes);
            }
            os.flush();
        } catch (IOException e) {
            LOG.error("ErrorReport: Failed to copy file to shared folder " + uri);
            return false;
        }
        LOG.debug("ErrorReport: Support file successfully saved");
        return true;
    }

    /**
     * A null Uri, meaning the picker was dismissed, counts as a failure. A toast reports the
     * result either way, and then the wizard finishes.
     */
    private void saveSupportFile(Uri uri) {
        LOG.debug("Start saving support file");
        boolean success = uri != null && copyFileToUri(supportArchive, uri);
        Toast.makeText(getContext(), success ? getString(R.string.save_support_file_success) : getString(R.string.save_support_file_failure), Toast.LENGTH_LONG).show();
        finishWizard();
    }

    /**
     * Copies the picked image into a new image file, then compresses it to the configured maximum
     * upload size. If compression fails, the error is logged and the uncompressed copy is
     * returned. An IOException while opening or copying returns null, and the report is then built
     * without an attachment.
     */
    private File createAttachmentFile() {
        if (attachmentUri == null) {
            return null;
        }

        try (InputStream input = AlertApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(attachmentUri)) {
            File file = AttachmentPopup.createImageFile(getContext());
            FileOutputStream out = new FileOutputStream(file);
            AppFiles.copy(input, out);

            try {
                AttachmentPopup.compressImageFile(file, getContext(), file.getPath(), AlertApplication.getInstance().getAppSettings().getMaxUploadImageSize());
            } catch (Exception e) {
                LOG.error("Failed to rotate & rescale image! " + e.getMessage(), e);
            }

            return file;

        } catch (IOException ex) {
            LOG.error("Failed to crate screenshot image! " + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * The discard button deletes the archived file and closes the dialog. The wizard then
     * continues at page 0 to build a new report.
     */
    private static void deleteArchive(File file, DialogInterface dialog, int which) {
        file.delete();
        dialog.cancel();
    }

    /**
     * Stores the file so uploadReport sends it instead of building a new report, closes the
     * dialog, and selects the upload page, which starts the upload.
     */
    private void keepArchivedReport(AtomicBoolean cancelled, File file, DialogInterface dialog, int which) {
        if (!cancelled.get()) {
            cancelled.set(true);
        }

        archivedFile = file;
        dialog.cancel();
        viewPager.setCurrentItem(3);
    }

    /**
     * The dialog cannot be dismissed without a choice. Its message is built from the file's
     * last-modified time.
     */
    private void showArchiveDialog(File file) {
        final long created = file.lastModified();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext());
        dialogBuilder.setMessage(messages.getArchivedReportMessage(created));
        dialogBuilder.setCancelable(false);
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        dialogBuilder.setPositiveButton(messages.getUploadText(), (dialog, which) -> keepArchivedReport(cancelled, file, dialog, which));
        dialogBuilder.setNegativeButton(messages.getDiscardText(), (dialog, which) -> deleteArchive(file, dialog, which));
        Dialog alertDialog = dialogBuilder.create();
        AlertComponents.prepareDialog(alertDialog, getContext());
        alertDialog.show();
    }
}
