/*
 * Shows one triggerable alert and lets the user trigger it, optionally with message text, one
 * picture, one voice recording and extra recipients. The controller is created in onResume and
 * dropped in onPause. It pushes the alert and the results of searches and contact creation back
 * through the WelcomeView callbacks (showTriggerAlert, setSearchResults, addUserToAddedUsers,
 * onAlertTriggered). Recipients picked in the add-user dialog go into the shared recipients list,
 * and the attachments go into the adapter's list. Every trigger control leads to
 * confirmAndTrigger, which can ask for a server-degraded confirmation, then biometric or PIN
 * authentication, and then calls triggerAlert. triggerAlert builds the message text and the
 * recipient keys from that shared state and hands them to the controller.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import app.ui.binding.ChatScreenBinding;
import app.ui.binding.GridBinding;
import app.ui.binding.ItemActionBinding;
import app.ui.binding.ItemMediaBinding;
import app.ui.binding.PlayerControlsBinding;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import app.alert3.Attachment;
import app.alert3.AlertContext;
import app.alert3.ReportGroup;
import app.alarm.WelcomeView;
import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;
import app.config.AppConfig;
import app.media.AudioRecorder;
import app.media.PttPlayer;
import app.media.ResultFuture;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import alert.ui.AttachmentOpener;
import alert.ui.AttachmentPopup;
import alert.ui.EmptyStateHelper;
import alert.ui.ViewUtils;
import alert.ui.FullScreenDialogFragment;
import alert.ui.HoldButton;
import alert.ui.IconResolver;
import alert.ui.NavigationScreen;
import alert.ui.ViewUtils;
import alert.ui.triggerable.TriggerableAlertsDetailArgs;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.TriggerableAlertDetailController;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.history.ToolbarImageBehavior;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.devlomi.record_view.OnRecordListener;
import com.ncorti.slidetoact.SlideToActView;

import connection.NovaAnalytics;
import connection.ProgressReporter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

import androidx.transition.TransitionManager;
import androidx.transition.Slide;
import androidx.transition.Transition;

/**
 * The fragment is the WelcomeView handed to the controller in onResume, so the controller's
 * results arrive through the overridden view methods further down.
 */
public class TriggerableAlertsDetailFragment extends BaseFragment implements WelcomeView {


    private static final Logger2 LOG = LoggerFactory2.getLogger(TriggerableAlertsDetailFragment.class);

    /**
     * Attached in onCreateView and detached and cleared in onDestroyView, so it lives exactly as
     * long as the view binding.
     */
    private ToolbarImageBehavior.ToolbarFadeListener toolbarBehavior;

    /**
     * A new instance is created on every onResume and set to null on every onPause, so code that
     * can run while paused has to handle null here; confirmAndTrigger checks for it.
     */
    private TriggerableAlertDetailController controller;
    /**
     * Null until the controller delivers the alert through showTriggerAlert. showLoading,
     * isUserTextAvailable and useDarkIcons test for null, while the trigger path dereferences it
     * directly.
     */
    private TriggerableAlert alert;
    /**
     * Set only when the arguments come from navigation args rather than the plain alert-id key.
     * When set, onResume passes this object to the controller instead of alertId.
     */
    private TriggerableAlert initialAlert;

    /**
     * Filled from the alert's predefined message in showTriggerAlert, with the first template
     * appended in one configuration.
     */
    private String predefinedText;
    /**
     * Written by the compose body through the setUserText callback; triggerAlert appends it to the
     * template text or sends it alone.
     */
    private String userText;
    /**
     * Null means no template is chosen, and triggerAlert then sends only the user text. The
     * compose callback or showTriggerAlert's first-template preselection sets it.
     */
    private String templateText = null;

    private ChatScreenBinding binding;

    /**
     * Only cancelled and cleared in onPause.
     */
    private AlertDialog alertDialog;
    private ActivityResultLauncher<String> permissionLauncher;

    private AttachmentPopup attachmentPopup;
    private PttPlayer pttPlayer;

    private FullScreenDialogFragment addUserDialog;
    private FullScreenDialogFragment addContactDialog;
    /**
     * Raw list of ContactGroup objects picked as extra recipients. SelectedRecipientsAdapter keeps
     * the same list object as its items, and triggerAlert reads one key from each group.
     */
    private List recipients;

    private SelectedRecipientsAdapter recipientsAdapter;
    private ContactRowBinder contactRows;

    private AttachmentsAdapter attachmentsAdapter;

    /**
     * Created only in the Hold trigger mode; onPause resets it so a hold in progress does not
     * carry over.
     */
    private HoldButton holdButton;
    /**
     * Stays -1 until onCreateView reads the arguments. onResume passes it to the controller when
     * no alert object was supplied.
     */
    private int alertId = -1;


    /**
     * Hands the base class the current controller, which is null between onPause and the next
     * onResume.
     */
    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    // ############################################################
    // These lines are for the AddUserSearch
    // ############################################################

    class ContactEntry {
        /**
         * Category code of a search result. setSearchResults treats "1" as a person, "2" as a
         * mailing list and "3" as a department, and drops any other value.
         */
        private String category;
        private String key;
        private String name;
        private String medium;

        private String getCategory() {
            return category;
        }

        private String getKey() {
            return key;
        }

        private String getMedium() {
            return medium;
        }

        private String getName() {
            return name;
        }

        /**
         * Parses one search-result string made of PREFIX=value parts joined by the separator
         * string. Parts with an unknown prefix are ignored, and fields whose prefix never appears
         * stay null. For example, the parts "KEY=42" and "NAME=Ann" give key "42", name "Ann" and
         * a null category and medium.
         */
        private ContactEntry(String text) {

            String[] entries = text.split("&#166;");

            for (String entry: entries) {
                if (entry.startsWith("CATEGORY=")) {
                    category = valueAfter("CATEGORY=", entry);
                } else if (entry.startsWith("KEY=")) {
                    key = valueAfter("KEY=", entry);
                } else if (entry.startsWith("NAME=")) {
                    name = valueAfter("NAME=", entry);
                } else if (entry.startsWith("MEDIUM=")) {
                    medium = valueAfter("MEDIUM=", entry);
                }
            }
        }

        /**
         * Builds an entry directly. addUserToAddedUsers uses this for contacts created on the
         * server, passing the person's name, category "1", the returned key and a medium label.
         */
        private ContactEntry(String name, String category, String key, String medium) {
            this.name = name;
            this.category = category;
            this.key = key;
            this.medium = medium;
        }

        /**
         * Only strips the prefix length and does not check the prefix itself; callers test
         * startsWith first. "NAME=Ann" with prefix "NAME=" gives "Ann".
         */
        private String valueAfter(String prefix, String text) {
            return text.substring(prefix.length());
        }
    }

    /**
     * One selectable row: key is the display name, mode is the category code ("1", "2" or "3") and
     * items holds the entries grouped under that name. triggerAlert and bindRecipient read the
     * first item, so every group is built with at least one.
     */
    class ContactGroup {
        private String key;
        private String mode;
        private List items;

        ContactGroup(String key, String mode, List items) {
            this.key = key;
            this.mode = mode;
            this.items = items;
        }

        private List getItems() {
            return items;
        }

        private String getMode() {
            return mode;
        }

        private String getKey() {
            return key;
        }

    }

    // ############################################################
    // This is the end of the AddUserSearch business object
    // ############################################################

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every later view access goes through this binding, which onDestroyView sets to null; the
        // callbacks that can fire after that check for null first.
        binding = ChatScreenBinding.inflate(inflater, container, false);

        toolbarBehavior = new ToolbarImageBehavior.ToolbarFadeListener(
            binding.appBarLayout,
            binding.toolbar,
            binding.sheetLayout,
            binding.headerCompose
        );
        // Starts the toolbar fade behaviour; onDestroyView detaches it again.
        toolbarBehavior.attach();

        Bundle bundle = getArguments();

        // Two argument forms are accepted: a bare int under the alert-id key, or navigation args
        // carrying both the id and the alert object. Only the second form sets initialAlert.
        if (bundle.containsKey("ch.welvemex.alert-id")) {
            alertId = bundle.getInt("ch.welvemex.alert-id", -1);
        } else {
            alertId = TriggerableAlertsDetailArgs.fromBundle(bundle).getAlertID();
            initialAlert = TriggerableAlertsDetailArgs.fromBundle(bundle).getAlert();
        }

        // The overlay covers the screen until showTriggerAlert has configured the controls and
        // hides it.
        binding.overlayLayout.setVisibility(View.VISIBLE);

        // Permission launchers have to be registered before the fragment reaches the started
        // state, which holds here in onCreateView. requestRecordPermission launches it later.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onRecordPermissionResult);

        setupClickHandler(binding.primaryButton);

        BaseFragment.hideKeyboardOnTouch(getActivity(), binding.coordinator);

        // A new view starts with no extra recipients, even if the fragment instance is reused.
        recipients = new ArrayList();

        // The popup is limited to image MIME types; its results come back through
        // onActivityResult.
        attachmentPopup = new AttachmentPopup(this, "image/*");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        binding.messagesList.setLayoutManager(layoutManager);
        // The adapter has to exist before updateAttachmentCount below, which reads its item count.
        attachmentsAdapter = new AttachmentsAdapter();
        binding.messagesList.setAdapter(attachmentsAdapter);
        binding.messagesList.setNestedScrollingEnabled(false);

        // Hidden until showTriggerAlert decides whether the Slide trigger mode applies.
        binding.slideToAct.setVisibility(View.GONE);

        updateAttachmentCount();

        binding.slideToAct.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        // Completing the slide routes into the same confirmAndTrigger path as the buttons.
        binding.slideToAct.setOnSlideCompleteListener(this::onSlideToSend);

        binding.secondaryButton.setOnClickListener(this::onTriggerButtonClick);
        // This button opens the add-user dialog, which searches for recipients and creates new
        // contacts.
        binding.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!canInteract()) {
                    return;
                }

                // A dialog that is still showing is closed first, so at most one add-user dialog
                // is tracked in addUserDialog.
                if (addUserDialog != null && addUserDialog.isVisible()) {
                    addUserDialog.cancelDialog();
                    addUserDialog = null;
                }

                UITrack.logUserAction("AddUserToAlertList.trigger");
                NovaAnalytics.trackCountable("Add User to Alert");


                View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_add_user_to_alert_list_dialog,
                    null
                );

                // The dialog's action button is bound further down to keep the edited recipients;
                // its cancel callback restores the snapshot taken below.
                addUserDialog = FullScreenDialogFragment.newInstanceWithViewAndText(
                    getChildFragmentManager(),
                    stringResources.addUserToAlertTitle(),
                    stringResources.saveLabel(),
                    view
                );

                RecyclerView contactRecycler = view.findViewById(R.id.recycler);
                View noResultsHint = view.findViewById(R.id.noSearchResults);
                RecyclerView selectedRecipients = view.findViewById(R.id.selectedRecyclerView);
                ComposeView searchBar = view.findViewById(R.id.searchBarCompose);
                View recipientsLayout = view.findViewById(R.id.recipientsLayout);

                // Fills the compose search bar through the helper; the callback returns null
                // because it has nothing to do.
                EmptyStateHelper.INSTANCE.showEmpty(
                    searchBar,
                    NavigationScreen.AlertList,
                    () -> null
                );

                LinearLayoutManager contactManager = new LinearLayoutManager(getActivity());
                contactManager.setOrientation(RecyclerView.VERTICAL);

                LinearLayoutManager selectedManager = new LinearLayoutManager(getActivity());
                selectedManager.setOrientation(RecyclerView.VERTICAL);

                contactRecycler.setLayoutManager(contactManager);
                selectedRecipients.setLayoutManager(selectedManager);

                // New adapters are created each time the dialog opens. The field recipientsAdapter
                // then points at the one in this dialog, which the search results and
                // addUserToAddedUsers use.
                contactRows = new ContactRowBinder();
                recipientsAdapter = new SelectedRecipientsAdapter();

                contactRecycler.setAdapter(contactRows);
                selectedRecipients.setAdapter(recipientsAdapter);

                noResultsHint.setVisibility(View.GONE);

                List activeRecipients;

                // With recipients already picked, the dialog opens on their list and hides the
                // search bar. Otherwise it opens on the search bar. In both cases the current
                // state is copied for a later cancel.
                if (recipients != null && !recipients.isEmpty()) {
                    recipientsAdapter.refresh();
                    activeRecipients = new ArrayList(recipients);
                    searchBar.setVisibility(View.GONE);
                    recipientsLayout.setVisibility(View.VISIBLE);
                } else {
                    activeRecipients = new ArrayList();
                    searchBar.setVisibility(View.VISIBLE);
                    recipientsLayout.setVisibility(View.GONE);
                }

                // Snapshot of the recipients when the dialog opened. The cancel callback copies it
                // back into recipients, which drops additions and removals made in the dialog.
                final List finalActiveRecipients = activeRecipients;
                Button saveButton = view.findViewById(R.id.addUserSave);
                EditText input = view.findViewById(R.id.addUserSearchInput);
                Button addButton = view.findViewById(R.id.addUserButton);

                // The addUserSave button starts a search, not a save. It stays disabled until the
                // input holds non-blank text.
                saveButton.setEnabled(false);

                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        BaseFragment.hideKeyboard(getActivity(), input);
                        return false;
                    }
                });

                // Shared by the IME search action and the addUserSave button. A blank term only
                // shows a toast. Otherwise the progress is shown, the result list is cleared and
                // the controller searches.
                Runnable searchUsers = new Runnable() {
                    @Override
                    public void run() {

                        if (!canInteract()) {
                            return;
                        }

                        UITrack.logUserAction("AddUserToAlertList.search");
                        ViewUtils.hideKeyboard(input);

                        String hint = input.getText().toString().trim();

                        if (StringUtils.isNullOrEmpty(hint)) {
                            postToast(stringResources.enterSearchTermMessage());

                        } else {
                            setDialogProgress(true, stringResources.searchingMessage());
                            contactRows.setLoading();
                            // Results arrive later through setSearchResults, which hides the progress
                            // again.
                            controller.searchAlerts(hint);
                        }

                    }
                };

                // Enables the search button only while the trimmed input is non-empty; for example
                // "  " keeps it disabled.
                input.addTextChangedListener(new SimpleTextWatcher(input) {
                    @Override
                    public void a(TextView view, String text) {
                        if (StringUtils.isNullOrEmpty(text.trim())) {
                            saveButton.setEnabled(false);
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                });

                // Only the IME search action is consumed; other editor actions return false and
                // keep their default handling.
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchUsers.run();
                            handled = true;
                        }
                        return handled;
                    }
                });

                // Without route capability the search input and button are made invisible, so only
                // the recipients list and the add button remain usable.
                if (!appConfig.isRouteCapable()) {
                    saveButton.setVisibility(View.INVISIBLE);
                    input.setVisibility(View.INVISIBLE);
                }

                // The create-contact button appears only when the config's isValviRoState flag is
                // set.
                if (!appConfig.isValviRoState()) {
                    addButton.setVisibility(View.INVISIBLE);
                }

                // Cancelling restores recipients from the snapshot. The new list is a copy, so
                // later changes through the adapter do not affect the snapshot.
                addUserDialog.setCallback(dialog -> {

                    if (!canInteract()) {
                        return;
                    }

                    UITrack.logUserAction("AddUserToAlertList.cancel");
                    recipients = new ArrayList(finalActiveRecipients);
                    addUserDialog.cancelDialog();
                    addUserDialog = null;
                });

                // Saving only closes the dialog; recipients already holds the edited selection
                // because the adapter changes that list in place.
                addUserDialog.setActionListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!canInteract()) {
                                return;
                            }

                            UITrack.logUserAction("AddUserToAlertList.save");

                            addUserDialog.dismiss();
                            addUserDialog = null;
                        }
                    }
                );

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchUsers.run();
                    }
                });

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!canInteract()) {
                            return;
                        }

                        UITrack.logUserAction("AddUserToAlertList.addUser");

                        // Posted to the handler so the second full-screen dialog is built after
                        // the current click has been handled.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                View view = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.fragment_create_new_user_alert_list,
                                    null
                                );

                                addContactDialog = FullScreenDialogFragment.newInstanceWithViewAndText(
                                    getChildFragmentManager(),
                                    stringResources.createUserTitle(),
                                    stringResources.getOkText(),
                                    view
                                );

                                addContactDialog.show();

                                view.setOnClickListener(ViewUtils::hideKeyboard);

                                EditText nameField = view.findViewById(R.id.addUserNameField);
                                EditText phoneField = view.findViewById(R.id.addUserPhoneField);
                                EditText mailField = view.findViewById(R.id.addUserMailField);
                                EditText smsField = view.findViewById(R.id.addUserSMSField);

                                // Marks the name field as soon as it turns blank. The save handler
                                // repeats the check because the watcher does not block saving.
                                nameField.addTextChangedListener(new SimpleTextWatcher(nameField) {
                                    @Override
                                    public void a(TextView view, String text) {
                                        if (StringUtils.isNullOrEmpty(text.trim())) {
                                            view.setError(stringResources.nameRequiredMessage());
                                        }
                                    }
                                });

                                // The three config flags decide which contact fields are offered:
                                // FlagBit8 the mail field, FlagBit2 phone and FlagBit4 SMS. The
                                // save check below uses the same flags.
                                if (!appConfig.canAddUserFlagBit8()) {
                                    mailField.setVisibility(View.GONE);
                                } else {
                                    // Shows an error while the text does not match the platform
                                    // email pattern; saving does not apply this pattern.
                                    mailField.addTextChangedListener(new SimpleTextWatcher(mailField) {
                                        @Override
                                        public void a(TextView view, String text) {
                                            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                                                view.setError(stringResources.invalidEmailMessage());
                                            }
                                        }
                                    });
                                }
                                if (!appConfig.canAddUserFlagBit2()) {
                                    phoneField.setVisibility(View.GONE);
                                }
                                if (!appConfig.canAddUserFlagBit4()) {
                                    smsField.setVisibility(View.GONE);
                                }


                                addContactDialog.setActionListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (!canInteract()) {
                                           return;
                                        }

                                        UITrack.logUserAction("CreateNewUserAlertList.Save");

                                        // The values are trimmed, so fields holding only spaces
                                        // count as empty in the checks below.
                                        String name = nameField.getText().toString().trim();
                                        String phone = phoneField.getText().toString().trim();
                                        String mail = mailField.getText().toString().trim();
                                        String sms = smsField.getText().toString().trim();

                                        // Saving needs a name and at least one enabled contact
                                        // field with content. For example, a name plus an SMS
                                        // number passes only when FlagBit4 is set. A hidden
                                        // field's text is not counted because its flag is off.
                                        if (StringUtils.isNullOrEmpty(name)) {
                                            nameField.setError(stringResources.nameRequiredMessage());
                                            postToast(stringResources.nameRequiredMessage());

                                        } else if ((appConfig.canAddUserFlagBit4() && !StringUtils.isNullOrEmpty(sms)) || (appConfig.canAddUserFlagBit2() && !StringUtils.isNullOrEmpty(phone)) || (appConfig.canAddUserFlagBit8() && !StringUtils.isNullOrEmpty(mail))) {
                                            // Creating a person needs the controller to be online;
                                            // otherwise only a toast is shown and the dialog stays
                                            // open.
                                            if (controller.isOnline()) {
                                                // This targets the add-user dialog's progress views,
                                                // which sit under this dialog. addUserToAddedUsers
                                                // hides them again.
                                                setDialogProgress(true, stringResources.getOkText());

                                                controller.addPerson(name, phone, mail, sms);
                                                // The dialog closes as soon as the request is sent.
                                                // The outcome is reported later through addUserToAddedUsers.
                                                addContactDialog.dismiss();

                                            } else {
                                                postToast(stringResources.addPersonNotSupportedMessage());
                                            }
                                        } else {
                                            postToast(stringResources.contactDetailRequiredMessage());
                                        }
                                    }
                                });

                            }
                        });
                    }
                });

                addUserDialog.show();

            }
        });

        // Binds the popup to the header and bottom bar before the attach button below can show it.
        attachmentPopup.bind(binding.composeHeader, binding.bottomBar);

        binding.attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap is logged before the interaction check, so taps made while the screen
                // cannot interact are logged as well.
                UITrack.logUserAction("TriggerableAlertsDetail.takePicture");

                if (!canInteract()) {
                    return;
                }

                // When the server cannot take attachments, the controller's alert state is reset
                // and an info dialog is shown instead of the picker.
                if (!controller.hasAlarmAttachment()) {
                    onAttachmentUploadUnsupported();
                    return;
                }

                // type 1: picture attachment
                Attachment removeAttachment = findAttachment(1);

                // Only one picture is offered. If one exists, confirming removes it and the picker
                // is not opened; the user taps again to pick a new one.
                if (removeAttachment != null) {

                    showConfirmDialog(
                        stringResources.replacePictureQuestion(),
                        getResources().getString(R.string.app_name),
                        stringResources.getCancel()
                    ).addSuccessCallback(new ResultFuture.Callback() {
                        @Override
                        public void onResult(Object given) {
                            attachmentsAdapter.deleteAttachment(removeAttachment);
                        }
                    });

                } else {
                    NovaAnalytics.trackCountable("Add Attachment");
                    attachmentPopup.show();
                }
            }

        });

        RecordView recordView = binding.recordPanel;
        RecordButton recordButton = binding.recordButton;
        // The button drives the record view, which handles the slide-to-cancel and lock gestures.
        recordButton.setRecordView(recordView);
        recordButton.setSoundEffectsEnabled(false);
        // Both sound effects are off; startVoiceRecording plays its own beep and click through the
        // alarm stream.
        recordView.setSoundEnabled(false);
        recordView.setSmallMicColor(ContextCompat.getColor(getContext(), R.color.grey_500));
        recordView.setTrashIconColor(ContextCompat.getColor(getContext(), R.color.black));
        recordView.setCounterTimeColor(ContextCompat.getColor(getContext(), R.color.grey_500));

        recordView.setSlideToCancelTextColor(ContextCompat.getColor(getContext(), R.color.black));
        recordView.setSlideToCancelArrowColor(ContextCompat.getColor(getContext(), R.color.black));

        // Lock lets the user release the button and keep recording; binding.recordLock is the lock
        // image.
        recordView.setLockEnabled(true);
        recordView.setRecordLockImageView(binding.recordLock);

        // Shared by onFinish, onLessThanSecond and the basket animation end to put the footer
        // buttons back.
        Runnable resetRecord = () -> resetRecordUi(recordButton, recordView);

        // Recording may start only when the microphone permission is already granted. Otherwise a
        // request or rationale is started and false is returned, so the user presses again after
        // granting.
        recordView.setRecordPermissionHandler(() -> checkRecordPermission());

        recordView.setOnRecordListener(new OnRecordListener() {

            @Override
            public void onStart() {
                // The binding check covers gestures that end after the view was destroyed.
                if (!canInteract() || binding == null) {
                    return;
                }

                if (!controller.hasAlarmAttachment()) {
                    onAttachmentUploadUnsupported();
                    return;
                }

                // Stops the scroll view from intercepting the drag while the record gesture is in
                // progress.
                binding.scrollView.requestDisallowInterceptTouchEvent(true);
                recordButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.overlay_rect));

                // type 2: voice attachment
                Attachment removeAttachment = findAttachment(2);
                // Only one voice attachment is offered. If one exists, confirming removes it and
                // no new recording starts in this gesture.
                if (removeAttachment != null) {

                    showConfirmDialog(
                        stringResources.replaceVoiceQuestion(),
                        getResources().getString(R.string.app_name),
                        stringResources.getCancel()
                    ).addSuccessCallback(new ResultFuture.Callback() {
                        @Override
                        public void onResult(Object given) {
                            attachmentsAdapter.deleteAttachment(removeAttachment);
                        }
                    });

                } else {
                    // Runs off the main thread because the recorder's start callback plays a beep
                    // and then sleeps 600 ms.
                    AsyncRunner.runAsync("Start voice recording", this::startRecording);
                }

            }

            private void startRecording() {
                startVoiceRecording();
            }

            @Override
            public void onFinish(long recordTime, boolean limitReached) {
                // The footer is reset before the recording stops.
                resetRecord.run();
                AudioRecorder.getInstance().stopRecording();
            }

            @Override
            public void onLessThanSecond() {
                // Recordings shorter than a second are cancelled instead of stopped, after a
                // toast.
                resetRecord.run();
                postToast(stringResources.getRecordingTooShort());
                AudioRecorder.getInstance().cancelRecording();
            }

            @Override
            public void onCancel() {
                // A gesture can end after the view was destroyed, so both the binding and the
                // context are checked before views are touched.
                Context context = getContext();
                if (binding == null || context == null) {
                    return;
                }

                binding.scrollView.requestDisallowInterceptTouchEvent(false);
                recordButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_action_voice));
                AudioRecorder.getInstance().cancelRecording();
            }

        });

        // Once the trash animation of a cancelled recording ends, the footer is reset as after a
        // finished one.
        recordView.setOnBasketAnimationEndListener(resetRecord::run);

        // With quick message templates enabled, the template dialog button is not shown.
        if (appConfig.isQuickMsgTemplateEnabled()) {
            binding.sendButton.setVisibility(View.GONE);
        } else {
            binding.sendButton.setVisibility(View.VISIBLE);
            binding.sendButton.setOnClickListener(v -> showTemplateDialog(v));
        }

        return binding.getRoot();
    }

    /**
     * Releasing the view; every callback that can outlive it checks binding for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (toolbarBehavior != null) {
            toolbarBehavior.detach();
            toolbarBehavior = null;
        }

        binding = null;
    }

    /**
     * The slider is reset right away, so it can be used again if the confirmation or
     * authentication that follows is declined.
     */
    private void onSlideToSend(SlideToActView view) {
        if (binding == null) {
            return;
        }

        binding.slideToAct.resetSlider();
        UITrack.logUserAction("TriggerableAlertsDetail.slider.trigger");
        confirmAndTrigger();
    }

    private void onTriggerButtonClick(View view) {
        UITrack.logUserAction("TriggerableAlertsDetail.button.trigger");
        confirmAndTrigger();
    }

    /**
     * Returns null as Kotlin Unit so the compose helper can take it as a function callback.
     */
    private Unit setUserText(String text) {
        userText = text;
        return null;
    }

    /**
     * Same Unit-returning callback shape as setUserText, used for the chosen template.
     */
    private Unit setTemplateText(String text) {
        templateText = text;
        return null;
    }

    /**
     * Acts only on the add-user dialog, and only while it exists and the fragment can interact.
     * Showing the progress disables the addUserSave button and hiding it enables it again.
     * setSearchResults, showToastFromController and addUserToAddedUsers call this with false.
     */
    public void setDialogProgress(boolean show, String text) {

        if (canInteract()) {
            if (addUserDialog != null) {

                View v = addUserDialog.getCustomView();

                ProgressBar progressBar = v.findViewById(R.id.addUserSearchProgress);
                TextView progress = v.findViewById(R.id.addUserSearchProgressText);
                Button confirmButton = v.findViewById(R.id.addUserSave);
                View progressLayout = v.findViewById(R.id.addUserSearchProgressLayout);

                progress.setText(text);

                if (progressBar == null || progressLayout == null || confirmButton == null) {
                    return;
                }
                if (show) {
                    progressBar.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * A grant does nothing further; the user presses the record button again. A denial shows the
     * permission hint, posted to the handler.
     */
    private void onRecordPermissionResult(Boolean isGranted) {
        if (!canInteract()) {
            return;
        }

        if (!isGranted) {
            handler.post(() -> showPermissionDenied());
        }
    }


    /**
     * Undoes showRecordingUi. The buttons it hid come back only where the alert and config allow
     * them, and the record panel is hidden.
     */
    private void resetRecordUi(RecordButton recordButton, RecordView recordView) {
        Context context = getContext();
        if (binding == null || context == null) {
            return;
        }

        binding.scrollView.requestDisallowInterceptTouchEvent(false);
        recordButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_action_voice));
        // Restores 10 dp of padding on all sides after the recording background was swapped.
        int padding = ViewUtils.dpToPx(getContext(),10);
        recordButton.setPadding(padding, padding, padding, padding);
        recordView.setVisibility(View.INVISIBLE);

        // alert is dereferenced here, so a reset only happens after showTriggerAlert has set it.
        if(appConfig.canSendPicture(alert.getId())) {
            binding.attachButton.setVisibility(View.VISIBLE);
        }

        if (alert.isAlertListExtensionEnabled() && appConfig.isAnyWorkerMode()) {
            binding.backButton.setVisibility(View.VISIBLE);
        }

        if (isUserTextAvailable()) {
            binding.sendButton.setVisibility(View.VISIBLE);
        }

    }

    private boolean isUserTextAvailable() {
        // The send button applies only outside quick-template mode, when the alert allows user
        // text and has at least one template.
        return alert != null && !appConfig.isQuickMsgTemplateEnabled() && alert.isUserTextPossible() && !alert.getMessageTemplates().isEmpty();
    }

    /**
     * Returns true only when the microphone permission is granted. Otherwise it starts the request
     * path and returns false.
     */
    private boolean checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        requestRecordPermission();
        return false;
    }

    private void requestRecordPermission() {
        // If the platform wants a rationale, the app's hint is shown instead of the system
        // request; otherwise the launcher from onCreateView asks the system.
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

            handler.post(() -> showPermissionRationale());

        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);

        }
    }

    private void showPermissionRationale() {
        ((BaseActivity)getActivity()).showPermissionHint(stringResources.permissionMissing(stringResources.getMicrophoneName()));
    }

    private void showPermissionDenied() {
        ((BaseActivity)getActivity()).showPermissionHint(stringResources.permissionMissing(stringResources.getMicrophoneName()));
    }

    /**
     * Builds one radio button per template of the alert. Pressing OK sends the checked template
     * into the compose body through onTemplateSelected.
     */
    private void showTemplateDialog(View view) {

        if(!canInteract()) {
            return;
        }

        List<String> messageTemplates = alert.getMessageTemplates();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.template_view, null);

        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.chat_view_choose_template));
        builder.setCancelable(true);

        RadioGroup radioGroup = (RadioGroup)dialogView.findViewById(R.id.templateGroup);

        // The loop variable is a local that hides the templateText field; the field is not changed
        // here.
        for (String templateText : messageTemplates) {
            RadioButton radioButton = new RadioButton(builder.getContext());
            radioButton.setText(templateText);
            radioButton.setTextColor(getColorCompat(R.color.black));
            radioButton.setTextSize(18);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each option gets a top margin of 20, so the options do not touch.
            layoutParams.setMargins(0, 20,0,0);
            radioButton.setLayoutParams(layoutParams);

            radioGroup.addView(radioButton);
        }

        radioGroup.setVisibility(View.VISIBLE);

        builder.setPositiveButton(stringResources.getOkText(), (dialog,which) -> onTemplateSelected(dialogView, radioGroup, dialog, which));
        builder.setNegativeButton(stringResources.getCancel(), (dialog, which) -> onTemplateDialogCancel(dialog, which));

        Dialog dialog = builder.create();

        // The dialog is prepared by the shared component helper before it is shown.
        AlertComponents.prepareDialog(dialog, getContext());
        dialog.show();
    }

    private void onTemplateSelected(View dialogView, RadioGroup radioGroup, DialogInterface dialog, int which) {
        // With nothing checked the group returns -1, the lookup finds no view and the dialog only
        // closes. Otherwise the template text becomes the compose body's starting text.
        RadioButton radioButton = dialogView.findViewById(radioGroup.getCheckedRadioButtonId());
        if (radioButton != null) {
            refreshAlertUi(radioButton.getText().toString());
        }

        dialog.dismiss();
    }

    private void onTemplateDialogCancel(DialogInterface dialog, int which) {
        // The dialog is dismissed only while the fragment can interact.
        if (canInteract()) {
            dialog.dismiss();
        }
    }

    /**
     * Holds the picture and voice attachments that triggerAlert sends. Each attachment's type
     * doubles as its view type: 2 uses the player row and any other value the picture tile.
     */
    private class AttachmentsAdapter extends RecyclerView.Adapter {

        private final List attachments = new ArrayList();

        /**
         * Appends and redraws everything; callers update the size hint through
         * updateAttachmentCount.
         */
        public void addAttachment(Attachment attachment) {
            attachments.add(attachment);
            notifyDataSetChanged();
        }

        /**
         * Removes the attachment only after the user confirms the dialog; declining leaves it in
         * place.
         */
        public void confirmRemove(Attachment attachment) {
            showConfirmDialog(
                stringResources.removeAttachmentQuestion(),
                getResources().getString(R.string.app_name),
                stringResources.getCancel()
            ).addSuccessCallback(new ResultFuture.Callback() {
                @Override
                public void onResult(Object given) {
                    deleteAttachment(attachment);
                }
            });
        }

        /**
         * The file is deleted first. A failure there is only logged, and the entry is still
         * removed from the list and the size hint updated.
         */
        public void deleteAttachment(Attachment attachment) {
            try {
                File file = attachment.getFile();
                if (file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                LOG.error("Failed to delete attachment! - " + e.getMessage(), e);
            }

            attachments.remove(attachment);
            notifyDataSetChanged();
            updateAttachmentCount();
        }

        /**
         * Returns the live list, not a copy; triggerAlert passes it straight to the controller.
         */
        public List getItems() {
            return attachments;
        }

        @Override
        public int getItemViewType(int position) {
            Attachment attachment = (Attachment) attachments.get(position);
            return attachment.getType();
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Type 2 (voice) gets the player controls. Every other type, in practice type 1
            // pictures, gets the grid tile.
            if (viewType == 2) {
                return new AttachmentViewHolder(PlayerControlsBinding.inflate(inflater, parent, false));
            } else {
                return new AttachmentViewHolder(GridBinding.inflate(inflater, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((AttachmentViewHolder) holder, position);
        }

        public void bind(AttachmentViewHolder holder, int position) {

            // Binding stops early when the fragment has no activity, leaving the recycled row as
            // it was.
            Attachment attachment = (Attachment) attachments.get(position);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            int type = attachment.getType();

            if (type == 2) {
                // voice attachment

                holder.playerBinding.durationText.setText(stringResources.formatByteSize((int)attachment.getSize()));

                // The seek bar works in percent, matching the values the progress reporter posts.
                holder.playerBinding.seekBar.setMax(100);

                if (pttPlayer != null) {
                    holder.playerBinding.seekBar.setProgress(pttPlayer.getProgress());
                } else {
                    holder.playerBinding.seekBar.setProgress(0);
                }

                // Player callbacks can arrive off the main thread, so seek bar and icon changes
                // are posted to the handler. Completion releases the shared player, so the next
                // tap starts a fresh one.
                ProgressReporter reporter = new ProgressReporter() {
                    @Override
                    public void onProgress(int percent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.playerBinding.seekBar.setProgress(percent);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        pttPlayer.release();
                        pttPlayer = null;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.playerBinding.seekBar.setProgress(0);
                                holder.playerBinding.artwork.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_play));
                            }
                        });
                    }
                };

                // When this row is rebound while its own recording is loaded, the listener is
                // moved to the new holder and the icon shows the current play state.
                if (pttPlayer != null && pttPlayer.getPath().equals(attachment.getGuid())) {
                    pttPlayer.setListener(reporter);

                    holder.playerBinding.artwork.setImageDrawable(
                            ContextCompat.getDrawable(
                                    requireContext(), pttPlayer.isPlaying() ? R.drawable.ic_action_pause : R.drawable.ic_action_play
                            )
                    );

                }

                // Consuming every touch makes the seek bar display-only.
                holder.playerBinding.seekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                holder.playerBinding.artwork.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UITrack.logUserAction("TriggerableAlertsDetail.playAudio");

                        if (!canInteract()) {
                            return;
                        }

                        // Tapping the recording that is already loaded toggles pause and play. Any
                        // other recording stops and releases the old player before a new one is
                        // created, so only one player exists.
                        if (pttPlayer != null && pttPlayer.getPath().equals(attachment.getGuid())) {
                            pttPlayer.setListener(reporter);

                            if (pttPlayer.isPlaying()) {
                                pttPlayer.pause();
                                holder.playerBinding.artwork.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_play));

                            } else {
                                pttPlayer.play();
                                holder.playerBinding.artwork.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_pause));

                            }

                        } else {
                            if (pttPlayer != null) {
                                pttPlayer.pause();
                                pttPlayer.release();
                            }

                            // The player is created with the parameters 8000 and true for this
                            // attachment's guid.
                            pttPlayer = new PttPlayer(8000, attachment.getGuid(), true, reporter);

                            pttPlayer.play();
                            holder.playerBinding.artwork.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_pause));

                        }
                    }
                });

                int duration = AudioRecorder.fileDurationSeconds(attachment.getGuid());
                // Formats whole seconds as minutes and two-digit seconds; for example 75 becomes
                // "1:15".
                holder.playerBinding.elapsedText.setText(String.format("%d:%02d", duration / 60, duration % 60));

                holder.playerBinding.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UITrack.logUserAction("TriggerableAlertsDetail.remoteAttachment");

                        // Playback is stopped and the player released before asking, so a
                        // confirmed removal does not delete a file that is still playing.
                        if (pttPlayer != null) {
                            pttPlayer.pause();
                            pttPlayer.release();
                            pttPlayer = null;
                        }
                        confirmRemove(attachment);
                    }
                });

            } else if (type == 1) {
                // picture attachment

                holder.gridBinding.gridSubtitle.setText(stringResources.formatByteSize((int) attachment.getSize()));
                // Glide loads the picture scaled to 300 by 300 pixels and center-cropped into the
                // tile.
                com.bumptech.glide.Glide.with(activity).load(attachment.getFile()).override(300, 300).centerCrop().into(holder.gridBinding.gridIcon);
                holder.gridBinding.gridIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!canInteract()) {
                            return;
                        }

                        // Tapping the thumbnail opens a full preview of the local file.
                        AttachmentOpener.showImagePreview(activity, Uri.fromFile(attachment.getFile()));
                    }
                });

                holder.gridBinding.gridButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UITrack.logUserAction("TriggerableAlertsDetail.remoteAttachment");
                        confirmRemove(attachment);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }
    }

    /**
     * Only one of the two bindings is set, depending on the constructor; the adapter reads the one
     * matching the attachment type.
     */
    private static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        private GridBinding gridBinding;
        private PlayerControlsBinding playerBinding;

        private AttachmentViewHolder(PlayerControlsBinding binding) {
            super(binding.getRoot());
            this.playerBinding = binding;

        }

        private AttachmentViewHolder(GridBinding binding) {
            super(binding.getRoot());
            this.gridBinding = binding;

        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Dropping the controller stops controller work while paused; onResume creates a new one.
        controller = null;

        if (holdButton != null) {
            holdButton.reset();
        }

        // Open dialogs are closed on pause. addUserDialog is dismissed without its cancel
        // callback, so recipients keep their edited state.
        if (addContactDialog != null) {
            addContactDialog.dismiss();
            addContactDialog = null;
        }

        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }

        if (addUserDialog != null) {
            addUserDialog.dismiss();
            addUserDialog = null;

        }

        // Playback is stopped and released, so no audio continues in the background.
        if (pttPlayer != null) {
            pttPlayer.pause();
            pttPlayer.release();
            pttPlayer = null;
        }

        // A recording in progress is discarded, and a visible record panel is closed and hidden.
        if (AudioRecorder.isAvailable()) {
            AudioRecorder.getInstance().cancelRecording();
            if (binding != null && binding.recordPanel.getVisibility() == View.VISIBLE) {
                binding.recordPanel.finishRecord();
                binding.recordPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {

        // The controller is built before super.onResume runs, so it already exists during the base
        // class's resume handling. It gets the full alert when navigation supplied one, otherwise
        // only the id.
        if (initialAlert != null) {
            controller = (TriggerableAlertDetailController) createController(
                TriggerableAlertDetailController.class,
                WelcomeView.class,
                this,
                new Object[]{initialAlert}
            );
        } else {
            controller = (TriggerableAlertDetailController) createController(
                TriggerableAlertDetailController.class,
                WelcomeView.class,
                this,
                new Object[]{alertId}
            );
        }

        super.onResume();
    }


    /*
     * Results of the alert list user search
     */

    @Override
    public void setSearchResults(ReportGroup group) {

        // Results matter only while the add-user dialog is open; otherwise they are dropped.
        if (addUserDialog == null) return;

        if (canInteract()) {

            // Ends the progress shown by the search runnable.
            setDialogProgress(false, "");
            View view = addUserDialog.getCustomView().findViewById(R.id.noSearchResults);
            List results = group.getItems();

            // An empty or inactive group shows the no-results hint and a toast. The contact list
            // stays empty because setLoading cleared it.
            if (results.isEmpty() || !group.isActive()) {
                view.setVisibility(View.VISIBLE);
                postToast(stringResources.noSearchResultsMessage());
                LOG.info("AlertListSearch: No search results found: " + group.getDescription());

            } else {
                view.setVisibility(View.GONE);
                LOG.info("AlertListSearch: Search results found -> " + results.size());

                List contacts = new ArrayList();

                // turn the returned list of strings into a list of ContactEntry
                for (Object entry : results) {
                    // Each result is one separator-delimited string that ContactEntry parses.
                    contacts.add(new ContactEntry((String) entry));
                }

                // create a list of ContactGroup elements, which can be bundled in List items
                List groups = new ArrayList();

                // Persons and departments are grouped by name, so one name with several entries
                // becomes a single row. For example, two category "1" entries named Ann form one
                // group holding two entries.
                Map personContacts = new HashMap();
                Map departmentContacts = new HashMap();
                List mailingLists = new ArrayList();


                for (Iterator i = contacts.iterator(); i.hasNext();) {

                    ContactEntry contact = (ContactEntry) i.next();
                    // The category must be present in every result string, since it is compared
                    // without a null check.
                    String key = contact.getCategory();

                    // disentangle person contacts and department contacts, as well as mailing lists

                    if (key.equals("1")) {
                        if (!personContacts.containsKey(contact.getName())) {

                            List values = new ArrayList();
                            values.add(contact);

                            personContacts.put(contact.getName(), values);

                        } else {

                            List values = (List) personContacts.get(contact.getName());
                            values.add(contact);
                        }

                    } else if (key.equals("3")) {
                        if (!departmentContacts.containsKey(contact.getName())) {

                            List values = new ArrayList();
                            values.add(contact);

                            departmentContacts.put(contact.getName(), values);

                        } else {

                            List values = (List) departmentContacts.get(contact.getName());
                            values.add(contact);
                        }

                    } else if (key.equals("2")) {

                        // Mailing lists are not grouped; each becomes its own row in the loop
                        // further down.
                        mailingLists.add(contact);
                    }


                }

                // convert the grouped-up contact entries into ContactGroup objects

                Iterator it = personContacts.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry pair = (Map.Entry) it.next();
                    String name = (String) pair.getKey();
                    List items = (List) pair.getValue();
                    // Person groups get mode "1", which picks the phone icon in both adapters.
                    ContactGroup g = new ContactGroup(name, "1", items);

                    groups.add(g);
                }

                it = departmentContacts.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry pair = (Map.Entry) it.next();
                    String name = (String) pair.getKey();
                    List items = (List) pair.getValue();
                    // Department groups get mode "3", which picks the contact-group icon.
                    ContactGroup g = new ContactGroup(name, "3", items);

                    groups.add(g);
                }

                // each mailing list becomes its own group

                for (Iterator i = mailingLists.iterator(); i.hasNext();) {

                    ContactEntry contact = (ContactEntry) i.next();

                    ContactEntry[] items = {contact};

                    String name = contact.getName();

                    // A mailing list group holds just its own entry, wrapped in a fixed-size list.
                    ContactGroup g = new ContactGroup(name, "2", Arrays.asList(items));
                    groups.add(g);
                }

                // The HashMap order does not matter because setItems sorts the groups by name.
                contactRows.setItems(groups);
            }
        }
    }

    /**
     * Search result rows. Tapping a row's action button adds the whole group to the selected
     * recipients.
     */
    class ContactRowBinder extends RecyclerView.Adapter {

        private List contacts = new ArrayList();

        /**
         * Returns a comparison between labels of two contact rows.
         *
         * @param c1 left row
         * @param c2 right row
         * @return int comparison result
         */
        private static int compareByLabel(ContactGroup c1, ContactGroup c2) {
            // Case is ignored, so "ann" and "Ann" compare as equal and "Bob" sorts after "ann".
            return c1.getKey().compareToIgnoreCase(c2.getKey());
        }

        public void setItems(List items) {

            // Sorts the passed list in place and then keeps it as the adapter's data.
            items.sort((Comparator<ContactGroup>) (c1, c2) -> compareByLabel(c1, c2));

            contacts = items;
            notifyDataSetChanged();
        }

        @Override
        public ContactRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactRowViewHolder(
                ItemMediaBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false),
                true
            );
        }

        public void bindContact(ContactRowViewHolder holder, int position) {

            ContactGroup group = (ContactGroup) contacts.get(position);

            holder.binding.captionText.setText(group.getKey());

            if (group.getMode().equals("2")) {
                holder.binding.iconView.setImageResource(R.drawable.ic_dialog_button_mailinglist);
            } else if (group.getMode().equals("3")) {
                holder.binding.iconView.setImageResource(R.drawable.ic_dialog_button_contactgroup);
            } else {
                holder.binding.iconView.setImageResource(R.drawable.ic_dialog_button_mobile_phone);
            }
            holder.binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!canInteract()) {
                        return;
                    }

                    // No duplicate check is made, so adding the same group twice lists it twice.
                    recipientsAdapter.addRecipient(group);
                }
            });
        }

        /**
         * Clears the rows while a search runs, so old results do not stay next to the progress.
         */
        public void setLoading() {
            contacts = new ArrayList();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindContact((ContactRowViewHolder)holder, position);
        }

    }

    /**
     * Wraps the media row binding; the boolean argument is not stored.
     */
    static class ContactRowViewHolder extends RecyclerView.ViewHolder {

        private final ItemMediaBinding binding;

        ContactRowViewHolder(ItemMediaBinding binding, boolean b) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    /**
     * Shows the chosen recipients. After any add, remove or refresh, items is the same list object
     * as the fragment's recipients field, so both always show the same content.
     */
    class SelectedRecipientsAdapter extends RecyclerView.Adapter {

        private List items = new ArrayList();

        @Override
        public SelectedRecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedRecipientViewHolder(
                ItemActionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false),
                    false
            );
        }

        // shows the search bar when no recipient is selected, the recipient list otherwise
        private void updateEmptyState() {

            // The count is read before posting, and the posted task reads addUserDialog when it
            // runs, so the dialog is expected to still be open by then.
            int count = getItemCount();

            handler.post(new Runnable() {
                @Override
                public void run() {

                    View searchPanel = addUserDialog.getCustomView().findViewById(R.id.searchBarCompose);
                    View selectedRecipients = addUserDialog.getCustomView().findViewById(R.id.recipientsLayout);

                    if (count == 0) {
                        searchPanel.setVisibility(View.VISIBLE);
                        selectedRecipients.setVisibility(View.GONE);

                    } else {
                        searchPanel.setVisibility(View.GONE);
                        selectedRecipients.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        private void removeRecipient(ContactGroup item) {
            // remove relies on object identity in this case, so only the first occurrence of that
            // exact group is removed.
            recipients.remove(item);
            this.items = recipients;
            notifyDataSetChanged();
            updateEmptyState();
        }

        public void refresh() {
            // Points the adapter at the current recipients after the dialog has been rebuilt over
            // an existing selection.
            this.items = recipients;
            notifyDataSetChanged();
            updateEmptyState();
        }

        public void addRecipient(ContactGroup item) {
            // Adds to the shared recipients list that triggerAlert reads.
            recipients.add(item);
            this.items = recipients;
            notifyDataSetChanged();
            updateEmptyState();
        }

        public void bindRecipient(SelectedRecipientViewHolder holder, int position) {

            ContactGroup group = (ContactGroup) items.get(position);

            holder.binding.secondaryText.setText(group.getKey());

            if (group.getMode().equals("2")) {
                holder.binding.statusIcon.setImageResource(R.drawable.ic_dialog_button_mailinglist);
            } else if (group.getMode().equals("3")) {
                holder.binding.statusIcon.setImageResource(R.drawable.ic_dialog_button_contactgroup);
            } else {
                holder.binding.statusIcon.setImageResource(R.drawable.ic_dialog_button_mobile_phone);
            }
            holder.binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!canInteract()) {
                        return;
                    }

                    UITrack.logUserAction("AddUserToAlertList.removeUser");

                    removeRecipient(group);
                }
            });

            // The secondary line shows the medium of the group's first entry, or stays blank for
            // an empty group.
            if (!group.getItems().isEmpty()) {
                ContactEntry person = (ContactEntry)group.getItems().get(0);
                holder.binding.primaryText.setText(person.getMedium());
            } else {
                holder.binding.primaryText.setText("");
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecipient((SelectedRecipientViewHolder)holder, position);
        }

    }

    static class SelectedRecipientViewHolder extends RecyclerView.ViewHolder {
        private final ItemActionBinding binding;

        public SelectedRecipientViewHolder(ItemActionBinding binding, boolean b) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    @Override
    public void showLoading() {

        // Before the alert arrives, the add-user button and the compose footer stay hidden.
        if (alert == null) {

            binding.backButton.setVisibility(View.GONE);
            binding.composeFooter.setVisibility(View.GONE);

        } else {

            // The add-user button needs the alert's list extension and a worker mode.
            if (alert.isAlertListExtensionEnabled() && appConfig.isAnyWorkerMode()) {
                binding.backButton.setVisibility(View.VISIBLE);
            } else {
                binding.backButton.setVisibility(View.GONE);
            }

            // The footer is shown only when at least one of its four buttons is visible.
            // showTriggerAlert therefore calls this after setting the attachment buttons.
            if (binding.backButton.getVisibility() == View.VISIBLE
                || binding.attachButton.getVisibility() == View.VISIBLE
                || binding.sendButton.getVisibility() == View.VISIBLE
                || binding.recordButton.getVisibility() == View.VISIBLE
            ) {
                binding.composeFooter.setVisibility(View.VISIBLE);
            } else {
                binding.composeFooter.setVisibility(View.GONE);
            }

            // When recording is the only input, with no user text and no templates, the footer
            // gets a margin of 10, 60, 10, 10.
            if (binding.recordButton.getVisibility() == View.VISIBLE && !alert.isUserTextPossible() && alert.getMessageTemplates().isEmpty()) {
                ViewUtils.setMargins(binding.composeFooter, 10, 60, 10, 10);
            }
        }

    }

    /**
     * Used by the add-person result to report a failure as a toast.
     */
    public void showNotice(String text) {
        postToast(text);
    }

    @Override
    public void showTriggerAlert(TriggerableAlert alert) {

        // Stores the alert first, because the helpers called below (showLoading, refreshAlertUi,
        // useDarkIcons) read the field.
        this.alert = alert;
        predefinedText = alert.getPredefinedMessage();

        TriggerableAlertComposeHelper.Companion.setHeader(binding.headerCompose, alert, appConfig);
        binding.iconImage.setImageResource(IconResolver.getIconResId(alert.getImageID(), useDarkIcons()));
        binding.titleText.setText(alert.getDescription());

        // Template handling depends on the config. In quick-template mode the first template can
        // be preselected as templateText. Otherwise an alert without user text hides the send
        // button, and one with user text can get the first template appended to the predefined
        // text. For example, "Fire: " and "Floor 2" give "Fire: Floor 2".
        if (!alert.getMessageTemplates().isEmpty()) {
            if (appConfig.isQuickMsgTemplateEnabled()) {
                if (appConfig.isFirstAlertTemplateSelected()){
                    templateText = alert.getMessageTemplates().get(0);
                }
            } else {
                if (!alert.isUserTextPossible()) {
                    binding.sendButton.setVisibility(View.GONE);

                } else {
                    if (appConfig.isFirstAlertTemplateSelected()) {
                        predefinedText += alert.getMessageTemplates().get(0);
                    }
                }
            }

        } else {
            binding.sendButton.setVisibility(View.GONE);
        }

        // All shows both the record and picture buttons, Voice only the record button and Picture
        // only the attach button. None hides the attachment controls layout and both buttons.
        AppConfig.AllowedAttachmentType allowedType = appConfig.getAllowedAttachment(alert.getId());

        if (allowedType != AppConfig.AllowedAttachmentType.None) {
            if (allowedType == AppConfig.AllowedAttachmentType.All || allowedType == AppConfig.AllowedAttachmentType.Voice) {
                binding.recordButton.setVisibility(View.VISIBLE);
            } else {
                binding.recordButton.setVisibility(View.GONE);
            }

            if (allowedType == AppConfig.AllowedAttachmentType.All || allowedType == AppConfig.AllowedAttachmentType.Picture) {
                binding.attachButton.setVisibility(View.VISIBLE);
            } else {
                binding.attachButton.setVisibility(View.GONE);
            }

        } else {

            binding.controlsLayout.setVisibility(View.GONE);

            binding.attachButton.setVisibility(View.GONE);
            binding.recordButton.setVisibility(View.GONE);
        }

        // For a continuing alert the button names the action: update, stop, or stop as false
        // alarm.
        if (alert.isContinuingAlert()) {
            switch (alert.getContinuingAlarmAction()) {
                case UPDATE: {
                    binding.secondaryButton.setText(R.string.action_alarm_update);
                    break;
                }

                case STOP: {
                    binding.secondaryButton.setText(R.string.action_alarm_stop);
                    break;
                }

                case STOP_AS_FALSE_ALARM: {
                    binding.secondaryButton.setText(R.string.action_alarm_stop_as_false);
                    break;
                }

                default:
                    break;
            }
        }

        // All trigger controls are hidden first, and the checks below show only those for the
        // chosen mode.
        binding.secondaryButton.setVisibility(View.GONE);
        binding.slideToAct.setVisibility(View.GONE);
        binding.buttonContainer.setVisibility(View.GONE);

        // showLoading sets the footer visibility before refreshAlertUi reads it as the
        // flat-background flag.
        showLoading();
        refreshAlertUi("");

        // An alert that needs a PIN always uses the plain button. The mode switch is skipped, and
        // the PIN is asked for during authentication.
        if (alert.isNeedPin()) {
            binding.secondaryButton.setVisibility(View.VISIBLE);
            binding.overlayLayout.setVisibility(View.GONE);
            return;
        }

        // With biometric authentication for triggering, the plain button is used as well.
        if (appConfig.isBiometricAuthenticationEnabled(AppConfig.BiometricType.AlertTriggering, alert.isNeedPin())) {
            binding.secondaryButton.setVisibility(View.VISIBLE);

        } else {
            switch (appConfig.getAlertTriggerMode()) {
                // The slider replaces the primary button; the margins are set even though the
                // button is hidden.
                case Slide: {
                    binding.slideToAct.setVisibility(View.VISIBLE);
                    binding.primaryButton.setVisibility(View.GONE);
                    ViewUtils.setMargins(binding.primaryButton, 25, 0, 20, 0);
                    break;
                }

                case Tap: {
                    binding.secondaryButton.setVisibility(View.VISIBLE);
                    binding.primaryButton.setVisibility(View.VISIBLE);
                    break;
                }

                // Hold mode calls confirmAndTrigger once the button has been held for the
                // configured duration.
                case Hold: {

                    binding.primaryButton.setVisibility(View.VISIBLE);
                    binding.buttonContainer.setVisibility(View.VISIBLE);
                    binding.loadingLayout.setVisibility(View.GONE);
                    holdButton = new HoldButton(
                        binding.buttonContainer,
                        binding.loadingLayout,
                        binding.progressBar,
                        appConfig.getAlertHoldDuration(),
                        () -> confirmAndTrigger()
                    );
                    break;
                }

                default:
                    break;
            }
        }

        // Removes the overlay set in onCreateView now that the controls are configured.
        binding.overlayLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAlertTriggered() {

        // The default text applies to new alerts; continuing alerts get the text for their action.
        String text = stringResources.alertTriggeredMessage();

        if (alert.isContinuingAlert()) {

            switch (alert.getContinuingAlarmAction()) {
                case UPDATE: {
                    text = stringResources.alertUpdatedMessage();
                    break;
                }
                case STOP: {
                    text = stringResources.alertStoppedMessage();
                    break;
                }
                case STOP_AS_FALSE_ALARM: {
                    text = stringResources.alertStoppedAsFalseAlarmMessage();
                    break;
                }
                default:
                    break;
            }
        }

        postToast(text);
        // After a successful trigger the screen closes.
        navigateBack();
    }

    @Override
    public void dismiss() {

        // A dismissal that arrives while the fragment cannot interact is ignored.
        if(!canInteract()) {
            return;
        }

        postToast(stringResources.alertDismissedMessage());

        navigateBack();
    }

    @Override
    public void showToastFromController(String title) {
        // Clears any add-user progress so the dialog becomes usable again after the controller
        // reports.
        setDialogProgress(false, "");

        postToast(title);
    }


    private void triggerAlert() {

        if(!canInteract()) {
            return;
        }

        binding.secondaryButton.onEditorAction(EditorInfo.IME_ACTION_DONE);

        String fullText;

        // Text rules: a template comes first and user text is added on a new line only when the
        // alert allows it. For example, "Gas leak" and "Room 5" give "Gas leak\nRoom 5". Without a
        // template, the user text alone is sent, or "" when there is none.
        boolean usesUserText = alert.isUserTextPossible();
        if (templateText != null) {
            fullText = templateText;

            if (usesUserText && !StringUtils.isNullOrEmpty(userText)) {
                fullText += "\n" + userText;
            }

        } else {
            if (StringUtils.isNullOrEmpty(userText)) {
                fullText = "";
            } else {
                fullText = userText;
            }
        }

        List keys = new ArrayList();

        // Each recipient group contributes only the key of its first entry. Every group built in
        // setSearchResults and addUserToAddedUsers holds at least one entry, and this indexing relies on that. A
        // person group with several entries of the same name still yields a single key.
        for (ContactGroup contact: (List<ContactGroup>)recipients) {
            keys.add(((ContactEntry)contact.getItems().get(0)).getKey());
        }

        // The attachment list is the adapter's live list, passed together with one key per
        // selected recipient group.
        controller.triggerAlert(
            fullText,
            attachmentsAdapter.getItems(),
            keys
        );
    }

    /**
     * Picks the authentication action that matches a continuing alert's action, then triggers once
     * authentication succeeds.
     */
    private void authenticateAndTrigger() {

        if (!canInteract()) {
            LOG.warn("Unable to trigger alert - activity went to background while triggering");
            return;
        }

        BiometricAuth.AuthAction biometricAction = BiometricAuth.AuthAction.AlertTriggering;

        if (alert.isContinuingAlert()) {
            switch (alert.getContinuingAlarmAction()) {
                case UPDATE: {
                    biometricAction = BiometricAuth.AuthAction.AlertTriggeringUpdate;
                    break;
                }
                case STOP: {
                    biometricAction = BiometricAuth.AuthAction.AlertTriggeringStop;
                    break;
                }
                case STOP_AS_FALSE_ALARM: {
                    biometricAction = BiometricAuth.AuthAction.AlertTriggeringStopAsFalse;
                    break;
                }
                default:
                    break;
            }
        }

        BiometricAuth.authenticateFromFragment(biometricAction, this, appConfig, alert.isNeedPin(), new AuthCallback() {
            @Override
            public void onSuccess(boolean isBiometricLogin) {
                // A biometric success triggers at once. Any other success goes through the PIN
                // prompt first when the alert needs a PIN.
                if (isBiometricLogin) {
                    triggerAlert();
                    return;
                }

                if (alert.isNeedPin()) {
                    askForPin(
                        binding.secondaryButton.getText().toString(), stringResources.getConfirm(), stringResources.getCancel(), alert.getPIN())
                        .addSuccessCallback(new ResultFuture.Callback() {
                            @Override
                            public void onResult(Object given) {
                                TriggerableAlertsDetailFragment.this.triggerAlert();
                            }
                        }
                    );
                } else {
                    TriggerableAlertsDetailFragment.this.triggerAlert();
                }
            }

            @Override
            public void onFailure(boolean isBiometricLogin) {
                // A non-biometric failure ends the attempt. A biometric failure falls back to the
                // PIN prompt.
                if (!isBiometricLogin) {
                    return;
                }

                askForPin(binding.secondaryButton.getText().toString(), stringResources.getConfirm(), stringResources.getCancel(), alert.getPIN())
                    .addSuccessCallback(new ResultFuture.Callback() {
                        @Override
                        public void onResult(Object given) {
                            TriggerableAlertsDetailFragment.this.triggerAlert();
                        }
                    }
                );
            }
        });
    }

    /**
     * Runs only after the user has chosen to trigger despite the degradation notice.
     */
    private void onDegradedConfirmed(Void given) {
        UITrack.logUserAction("TriggerableAlertsDetail.askDegraded.confirmed");

        authenticateAndTrigger();
    }

    private void confirmAndTrigger() {

        // Guards against triggers from the slider, hold button or dialogs that arrive after
        // onPause cleared the controller.
        if (!canInteract() || controller == null) {
            LOG.warn("Unable to trigger alert - activity went to background while triggering");
            return;
        }

        // When canTriggerAlert returns true, the degradation dialog with the controller's title
        // and alert info is shown first. Authentication follows only if the user confirms.
        if (controller.canTriggerAlert()) {
            UITrack.logUserAction("TriggerableAlertsDetail.askDegraded");

            LOG.debug("Show server degradation dialog before alert triggering");

            showConfirmDialog(
                stringResources.serverDegradedMessage(controller.getTitle(), controller.getAlertInfo()),
                stringResources.serverDegradedTitle(),
                stringResources.triggerAnywayLabel()
            ).addSuccessCallback(given -> onDegradedConfirmed((Void) given));

        } else {
            authenticateAndTrigger();
        }
    }

    private void startVoiceRecording() {
        if (!canInteract()) {
            return;
        }

        // A random UUID plus ".vox" names the file. The same name later finds the file and becomes
        // the attachment's guid.
        String remoteFile = UUID.randomUUID().toString() + ".vox";

        AudioRecorder.getInstance().startFileRecording(remoteFile, true, getContext(), () -> requestRecordPermission(), new ProgressListener() {

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError(String code) {

                // Errors reported with code 631 are ignored without a message.
                if ("631".equals(code)) {
                    return;
                }

                // The message for -1 is the fallback. A numeric code replaces it; for example "12"
                // gives the text for 12, while a non-numeric code keeps the -1 text.
                String message = stringResources.getErrorText(-1);

                try {
                    int errorCode = Integer.parseInt(code);
                    message = stringResources.getErrorText(errorCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Failures play the alarm sound and a toast, and the record panel is finished on
                // the main thread.
                AlertComponents.playAlarmSound(getContext());

                postToast(message);
                handler.post(() -> restoreRecordButton());
            }

            @Override
            public void onComplete() {

                AlertComponents.playRawResource(getActivity(), R.raw.click5, false, AudioManager.STREAM_ALARM);

                // The click confirms completion, and the file is attached on the main thread.
                handler.post(() -> attachRecording(remoteFile));
            }

            @Override
            public void start() {
                // If the button was already released when recording starts, the recording UI is
                // not shown.
                if (binding == null || !binding.recordButton.isPressed()) {
                    return;
                }

                handler.post(() -> showRecordingUi());

                try {
                    // The beep plays and this thread then blocks for 600 ms, which is why the
                    // recording is started through runAsync.
                    AlertComponents.playRawResource(getActivity(), R.raw.beep, false, AudioManager.STREAM_ALARM);
                    Thread.sleep(600);

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

            }

            // Hides the other footer buttons and slides the record panel in from the end over 300
            // ms.
            private void showRecordingUi() {
                binding.attachButton.setVisibility(View.GONE);
                binding.backButton.setVisibility(View.GONE);
                binding.sendButton.setVisibility(View.GONE);

                Transition transition = new Slide(Gravity.END);
                transition.setDuration(300);
                transition.addTarget(binding.recordPanel);
                TransitionManager.beginDelayedTransition(binding.controlsLayout, transition);

                binding.recordPanel.setVisibility(View.VISIBLE);
            }


            private void restoreRecordButton() {
                binding.recordPanel.finishRecord();
            }

            private void attachRecording(String remoteFile) {
                File file = AppFiles.getAttachment(remoteFile);
                // A missing output file is signalled only by the alarm sound; nothing is attached.
                if (file.exists()) {
                    Attachment attachment = new Attachment(file, remoteFile, 2);
                    attachmentsAdapter.addAttachment(attachment);
                    updateAttachmentCount();

                } else {
                    AlertComponents.playAlarmSound(getContext());
                }
            }

        });
    }

    /**
     * Resets the controller's alert state and tells the user attachments cannot be uploaded.
     */
    private void onAttachmentUploadUnsupported() {
        LOG.warn("Attachment upload is not supported by server");
        controller.resetAlertState();
        showInfoDialog(stringResources.getAttachmentUploadNotSupported(), stringResources.getConfirm());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored without calling super.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 1 reads the photo file prepared by the popup, and code 0 reads the content
        // URI in the returned intent. A result without that file or URI returns without calling
        // super.
        if (requestCode == 1) {

            if (attachmentPopup.getPhotoFile() != null) {

                try (InputStream in = new FileInputStream(attachmentPopup.getPhotoFile())) {
                    addImageAttachment(in);

                } catch (Exception ex) {
                    LOG.error("Attachment: Unexpected exception while adding image file! " + ex.getMessage(), ex);
                }

            } else {
                return;
            }

        } else if (requestCode == 0) {

           if (data.getData() != null) {
                Uri imageUri = data.getData();

                try (InputStream in = AlertApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(imageUri)) {
                    addImageAttachment(in);

                } catch (Exception ex) {
                    LOG.error("Attachment: Unexpected exception while adding image file! " + ex.getMessage(), ex);
                }

            } else {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the image into a new ".jpg" attachment file and shrinks it in place to the configured
     * maximum upload size. If shrinking fails, the error is logged and the copied file is still
     * attached.
     */
    private void addImageAttachment(InputStream in) throws IOException {
        String remoteFile = UUID.randomUUID().toString() + ".jpg";

        try (FileOutputStream out = AppFiles.createOutputStream(remoteFile)) {
            AppFiles.copy(in, out);
        }

        // Callers open the stream in try-with-resources, so it is also closed after this method
        // returns.
        in.close();

        File attachmentFile = AppFiles.getAttachment(remoteFile);

        try {
            AttachmentPopup.compressImageFile(
                attachmentFile,
                MobileClientApplication.getStartedInstance().getApplicationContext(),
                attachmentFile.getPath(),
                appConfig.getMaxUploadImageSize()
            );

        } catch (Exception e) {
            LOG.error("Attachment: Failed to rotate & rescale image! " + e.getMessage(), e);
        }

        Attachment attachment = new Attachment(attachmentFile, remoteFile, 1);
        attachmentsAdapter.addAttachment(attachment);
        updateAttachmentCount();
    }


    private void updateAttachmentCount() {

        // INVISIBLE keeps the layout's space when there are no attachments.
        int visibility = attachmentsAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE;

        binding.controlsLayout.setVisibility(visibility);

        // Sums the sizes of all attachments. For example, 1000 and 2500 give 3500, which is shown
        // through attachmentSizeText; a total of 0 clears the hint.
        int size = 0;
        for (Attachment attachment : (List<Attachment>) attachmentsAdapter.getItems()) {
            size += attachment.getSize();
        }

        String sizeText = size > 0 ? stringResources.attachmentSizeText(size) : "";
        binding.hintText.setText(sizeText);
    }

    /**
     * Returns the first attachment of the given type, or null; the buttons use it to offer one
     * picture and one recording.
     */
    private Attachment findAttachment(int type) {

        for (Attachment attachment : (List<Attachment>) attachmentsAdapter.getItems()) {
            if (attachment.getType() == type) {
                return attachment;
            }
        }

        return null;
    }

    private String formatMediumLabel(String label, String medium) {
        // Drops every colon from the label and appends the medium in parentheses; for example,
        // "SMS:" and "123" give "SMS(123)".
        return label.replace(":", "") + "(" + medium + ")";
    }

    private void refreshAlertUi(String userText) {

        ComposeView composeView = binding.composeBody;
        TriggerableAlert sendableAlert = alert;
        AppConfig appConfig = this.appConfig;
        // A visible footer tells the compose helper to use the flat background.
        boolean hasFlatBackground = binding.composeFooter.getVisibility() == View.VISIBLE;

        // The compose body reports text and template choices back through the two Unit callbacks,
        // which fill userText and templateText for triggerAlert.
        TriggerableAlertComposeHelper.Companion.setTriggerableAlertsUi(
            composeView,
            sendableAlert,
            appConfig,
            userText,
            hasFlatBackground,
            this::setUserText,
            this::setTemplateText
        );
    }

    @Override
    public void addUserToAddedUsers(AlertContext result, String key, String phone, String sms, String mail) {

        // The result of creating a contact applies only while the add-user dialog is open.
        if (addUserDialog == null) return;

        if (canInteract()) {

            // Progress is hidden through the handler, since this callback may not run on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setDialogProgress(false, "");
                }
            });

            if (!result.isConfirmed()) {
                showNotice(stringResources.addPersonFailedMessage());
                LOG.warn("AddPerson: Failed to add person - " + result.getText());
                return;
            }

            LOG.info("AddPerson: Succeeded");

            Map map = result.getExtras();

            // Each returned extra becomes its own person recipient, named after the key argument.
            // The extra's value is stored as the entry key, and the label pairs the medium with
            // the number or address entered. Unknown extra names get an empty label.
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {

                Map.Entry row = (Map.Entry) it.next();

                String label;

                switch ((String) row.getKey()) {
                    case "SMS_NUMBER_KEY": {
                        label = formatMediumLabel(stringResources.smsLabel(), sms);
                        break;
                    }
                    case "MAIL_ADDRESS_KEY": {
                        label = formatMediumLabel(stringResources.mailLabel(), mail);
                        break;
                    }
                    case "PHONE_NUMBER_KEY": {
                        label = formatMediumLabel(stringResources.phoneLabel(), phone);
                        break;
                    }
                    default: {
                        label = "";
                        break;
                    }
                }

                final ContactEntry item = new ContactEntry(key, "1", (String) row.getValue(), label);

                // An anonymous ArrayList subclass initialised with the single entry, so the group
                // holds exactly one item.
                ContactGroup contact = new ContactGroup(key, "1", new ArrayList() {{
                    add(item);
                }});

                recipientsAdapter.addRecipient(contact);
            }
        }
    }

    /*
     * This abstract class provides a skeleton implementation of the TextWatcher
     * interface. Only afterTextChanged is forwarded to a(); the other methods
     * are empty.
     */

    private abstract class SimpleTextWatcher implements TextWatcher {

        /**
         * The watched view; afterTextChanged reads its full current text rather than the Editable.
         */
        private final TextView textView;

        public SimpleTextWatcher(TextView tv) {
            textView = tv;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            String text = textView.getText().toString();
            a(textView, text);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Receives the view and its full text after every change.
         */
        public abstract void a(TextView view, String text);

    }

    /**
     * The header icon sits on the alert's own colour (as on the trigger grid): a dark colour takes
     * the dark icon set. Without a colour, or when alarm colours are ignored, the default is used.
     */
    private boolean useDarkIcons() {
        // Null and empty colours are ruled out before isDark is called, so it only receives a
        // non-empty colour value.
        return alert != null && !appConfig.isIgnoreAlarmColor()
                && alert.getColor() != null && !alert.getColor().isEmpty()
                && app.media.ColorUtils.isDark(alert.getColor());
    }
}
