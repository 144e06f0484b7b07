/*
 * Shows route reports in a list and lets the user write a new report, with an optional photo, in a
 * full-screen dialog. The controller is created in onResume and dropped in onPause. It pushes the
 * list through setReportList into RouteReportAdapter, which binds check-in rows and report rows
 * and attaches an UploadProgressListener to each report whose image upload is not finished. A
 * photo comes back from the camera or the gallery through onActivityResult. It is compressed into
 * a local file and kept in reportFile and fileSize until uploadReport streams it to the controller
 * or the user discards it. Upload events are posted through handler and applied only while the row
 * still shows the same report.
 */
package ch.welvemex.novaalert.ui.route;

import app.alarm.AttachmentsView;
import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import app.media.ResultFuture;
import app.route.NextCheckpointFragment;
import app.route2.RouteReport;
import app.ui.binding.ItemImageBinding;
import app.ui.binding.ItemProgressBinding;
import app.ui.binding.RecyclerListBinding;

import alert.ui.AttachmentPopup;
import alert.ui.FullScreenDialogFragment;
import alert.ui.NavigationScreen;
import alert.ui.EmptyStateHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.RouteReportController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import app.diagnostics.AppFiles;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.StringUtils;
import app.diagnostics.TaskState;
import app.diagnostics.UITrack;

/**
 * Implements AttachmentsView so the controller created in onResume can deliver the report list
 * through setReportList.
 */
public class RouteReportFragment extends BaseFragment implements AttachmentsView
{

   private static final Logger2 LOG = LoggerFactory2.getLogger(NextCheckpointFragment.class);

   /**
    * These views belong to the most recently opened report dialog. They are reassigned in
    * showReportDialog and used by onActivityResult to show the chosen photo.
    */
   private FloatingActionButton cameraButton;
   private ImageView previewImage;
   /**
    * Photo attached to the draft report, or null when there is none. fileSize holds its length in
    * bytes after compression and is reset to 0 whenever reportFile is cleared.
    */
   private File reportFile;
   private long fileSize;
   private RecyclerListBinding binding;
   private RouteReportAdapter adapter;
   /**
    * Created in onCreateView and rebound to each new dialog's views. onActivityResult also reads
    * the camera photo file from it.
    */
   private AttachmentPopup attachmentPopup;

   /**
    * Set only between onResume and onPause and null otherwise, so code that can run in that gap
    * has to check it.
    */
   private RouteReportController controller;

   /**
    * Recreated on every showReportDialog call. The send callbacks and onDestroyView act on
    * whichever instance is current.
    */
   FullScreenDialogFragment reportDialog;

   /**
    * Adapts showReportDialog to the Kotlin function type that EmptyStateHelper takes, so the
    * empty-state panel can open the report dialog.
    */
   private Unit showReportDialogUnit()
   {
      showReportDialog();

      return null;
   }

   @Override
   protected BackgroundServiceController getServiceController()
   {
      return controller;
   }

   /**
    * setItems also toggles the empty state, so an empty list hides the recycler and the floating
    * button.
    */
   @Override
   public void setReportList(List routeReportList)
   {
      adapter.setItems(routeReportList);

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);

      // A cancelled pick leaves any previously attached photo unchanged.
      if(resultCode == Activity.RESULT_OK)
      {
         // Request code 1 is the camera. The photo was written into the popup's file, which is
         // compressed in place with the configured maximum upload image size. Its length is read
         // only afterwards, so fileSize matches the compressed file.
         if(requestCode == 1) // photo taken with the camera
         {
            if(attachmentPopup.getPhotoUri() == null) return;

            AttachmentPopup.compressImageFile(attachmentPopup.getPhotoFile(), MobileClientApplication.getStartedInstance().getApplicationContext(), attachmentPopup.getPhotoFile().getPath(), appConfig.getMaxUploadImageSize());
            reportFile = attachmentPopup.getPhotoFile();

            fileSize = reportFile.length();
         }
         else if(requestCode == 0) // image picked from the gallery
         {
            // Request code 0 is a gallery pick. The content URI is copied into a fresh local image
            // file so it can be compressed and later reopened as a file stream.
            if(data.getData() == null) return;
            Uri uri = data.getData();
            try (InputStream in = AlertApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(uri))
            {
               File uploadFile = AttachmentPopup.createImageFile(getContext());
               AppFiles.copy(in, new FileOutputStream(uploadFile));

               // A failed compression is only logged, and the uncompressed copy is still attached.
               try
               {
                  // rotate and resize picture from file
                  AttachmentPopup.compressImageFile(uploadFile, MobileClientApplication.getStartedInstance().getApplicationContext(), uploadFile.getPath(), appConfig.getMaxUploadImageSize());
               }
               catch(Exception e)
               {
                  // rotate failed! Are we even having a real image file..?
                  LOG.error("Failed to rotate & rescale image! " + e.getMessage(), e);
               }

               fileSize = uploadFile.length();
               reportFile = uploadFile;
            }
            catch(Exception e)
            {
               // A failure to open or copy the source returns before the preview is updated,
               // leaving reportFile as it was.
               LOG
                  .error("Unexpected exception while creating local uplaod file! " + e.getMessage(), e);
               return;
            }
         }

         // Switches the camera button to a cancel icon, so the next tap offers to remove the
         // photo, and shows the attached file as a cropped preview.
         if(reportFile != null)
         {
            cameraButton.setImageResource(R.drawable.ic_cancel_light);
            Glide.with(previewImage).load(reportFile).centerCrop().into(previewImage);
         }
      }
   }

   /**
    * Sends the draft text and the optional photo through the controller. The outcome arrives in
    * ReportSentListener.
    */
   private void uploadReport(TextView editText, View v)
   {
      if(!canInteract())
         return;

      // Empty text is rejected with a message even when a photo is attached.
      if(editText.getText() == null || StringUtils.isEmpty(editText.getText().toString()))
      {

         showMessage(stringResources.getEmptyMessageError());
         return;
      }

      // Without a photo, the controller gets an empty filename, a null stream and the current
      // fileSize.
      String filename = "";
      FileInputStream in = null;

      if(reportFile != null)
      {
         // Each uploaded photo gets a random UUID name with a .jpg extension, independent of the
         // local file name.
         filename = UUID.randomUUID().toString() + ".jpg";

         try
         {
            in = new FileInputStream(reportFile);
         }
         catch(FileNotFoundException e)
         {
            LOG.error("RouteReport: Unable to send route report - File with uri " + reportFile.getPath()
               + "could not be found!", e);
            showMessage(stringResources.getFileNotFoundError());
            return;
         }
      }

      // The dialog is hidden rather than dismissed while sending, so a failure can show the same
      // dialog again with its text still filled in.
      reportDialog.hideDialog();
      controller.sendReport(editText.getText().toString(), filename, in, fileSize, new RouteReportController.ReportSentListener()
      {

         @Override
         public void onReportSent(boolean success)
         {
            // On success the draft photo is dropped and the dialog is closed for good.
            if(success)
            {
               reportFile = null;
               fileSize = 0;
               reportDialog.dismiss();
            }
            else
            {
               // Re-showing the dialog and the toast are posted through handler instead of running
               // inside the listener call.
               handler.post(new ErrorToastRunnable());
            }
         }

         class ErrorToastRunnable implements Runnable {

            @Override
            public void run()
            {
               reportDialog.show();
               Toast.makeText(getContext(), stringResources.getReportSendFailed(), Toast.LENGTH_LONG).show();
            }
         }
      });
   }

   /**
    * Success callback of the discard confirmation: drops the draft photo and closes the dialog.
    * The argument is ignored.
    */
   private void clearReportFile(Void aVoid)
   {
      reportFile = null;
      fileSize = 0;
      reportDialog.dismiss();
   }

   private void onConfirmAction(TextView editText, FullScreenDialogFragment dialog)
   {
      if(!canInteract())
         return;

      // Because && binds tighter than ||, this asks before closing when there is non-empty text or
      // an attached photo. For example, empty text with a photo still asks, while empty text
      // without a photo closes at once.
      if(editText.getText() != null && !StringUtils.isEmpty(editText.getText().toString()) || reportFile != null)
      {
         showConfirmation(stringResources.getDiscardReportQuestion(), stringResources.getYes(), stringResources.getNo())
            .addSuccessCallback(result -> clearReportFile((Void) result));
      }
      else
      {
         reportDialog.dismiss();
      }
   }

   private void showReportDialog()
   {
      if(!canInteract())
         return; // prevent crash after fragment detach

      // Inflated without a parent because it becomes the content of the full-screen dialog.
      View sendReport = LayoutInflater.from(getActivity()).inflate(R.layout.route_report, null);

      reportDialog = FullScreenDialogFragment.newInstanceWithViewAndText(getChildFragmentManager(),
         stringResources.getRouteReportTitle(),
         getString(R.string.Route_Enter_Report_Message),
         sendReport);

      TextView editText = sendReport.findViewById(R.id.route_report_enter_message);
      cameraButton = sendReport.findViewById(R.id.route_report_camera_button);
      previewImage = sendReport.findViewById(R.id.route_report_preview_image);

      // Each call inflates new views, so the shared popup is rebound to this dialog's error and
      // popup views.
      attachmentPopup.bind(sendReport.findViewById(R.id.route_report_attachment_error),
         sendReport.findViewById(R.id.route_report_attachment_popup));
      BaseFragment.setupView(getActivity(), sendReport);

      cameraButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            UITrack.logUserAction("RouteActivity.cameraButton");

            if(!canInteract())
               return;

            // The same button toggles. With no photo it opens the picker popup, whose result
            // arrives in onActivityResult. With a photo it asks for removal and, on yes, restores
            // both icons and clears reportFile and fileSize.
            if(reportFile == null)
            {
               attachmentPopup.show();
            }
            else
            {
               showConfirmation(stringResources.getRemovePhotoQuestion(), stringResources.getYes(), stringResources.getNo())
                  .addSuccessCallback(new ResultFuture.Callback()
                  {
                     @Override
                     public void onResult(Object aVoid)
                     {
                        previewImage.setImageResource(R.drawable.ic_take_photo);
                        cameraButton.setImageResource(R.drawable.ic_menu_camera);
                        reportFile = null;
                        fileSize = 0;
                     }
                  });
            }
         }
      });

      // The send action hands the live text view to uploadReport, which reads its text at that
      // moment.
      reportDialog.setActionListener(v -> {
         uploadReport(editText, v);

      });

      // Routes the dialog's callback to onConfirmAction, which decides whether discarding the
      // draft needs confirmation.
      reportDialog.setCallback((FullScreenDialogFragment dialog) -> {
         onConfirmAction(editText, dialog);
      });

      editText.addTextChangedListener(new TextWatcher()
      {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after)
         {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count)
         {
         }

         @Override
         public void afterTextChanged(Editable s)
         {
            // Send is enabled only while the text is non-empty. A photo alone does not enable it,
            // matching the check in uploadReport.
            boolean enabled = (editText.getText() != null && !StringUtils.isEmpty(editText.getText().toString()));
            reportDialog.setActionEnabled(enabled);
         }
      });
      // Starts disabled because the freshly inflated text view is empty.
      reportDialog.setActionEnabled(false);

      reportDialog.show();
   }

   /**
    * Shows the uploaded image of a report in a cancelable dialog. The image is looked up through
    * the controller by the report's guid.
    */
   private void showPreviewDialog(RouteReport report)
   {
      if(!canInteract())
         return; // prevent crash after fragment detach

      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

      builder.setTitle("");
      builder.setCancelable(true);

      View sendReport = LayoutInflater.from(getActivity()).inflate(R.layout.route_report_preview, null);
      builder.setView(sendReport);

      ImageView previewImage = sendReport.findViewById(R.id.route_report_dialog_preview_image);

      Glide.with(previewImage).load(controller.getReportFile(report.getGuid())).centerCrop().into(previewImage);

      builder.setPositiveButton(R.string.Dialog_Closed, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int whichButton)
         {
            dialog.dismiss();
         }
      });

      Dialog dialog = builder.create();

      AlertComponents.prepareDialog(dialog, getContext());

      dialog.show();

      addDialog(dialog);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Builds the list screen. The adapter and the attachment popup are created here, once per
      // view.
      binding = RecyclerListBinding.inflate(inflater, container, false);
      setupClickHandler(binding.addButton);

      binding.floatingAction.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            showReportDialog();
         }
      });

      // The list size changes are not allowed to resize the recycler itself, so only its children
      // are laid out again.
      binding.listRecycler.setHasFixedSize(true);

      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
      binding.listRecycler.setLayoutManager(layoutManager);

      adapter = new RouteReportAdapter();

      binding.listRecycler.setAdapter(adapter);

      // The empty-state panel offers the same report dialog as the floating button.
      EmptyStateHelper.INSTANCE.showEmpty(binding.searchPanel,
         NavigationScreen.RouteReports,
         this::showReportDialogUnit);

      // The popup accepts image MIME types only.
      attachmentPopup = new AttachmentPopup(this, "image/*");

      return binding.getRoot();
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      // Dismisses an open report dialog so it does not stay up after the fragment's views are
      // gone.
      if(reportDialog != null && reportDialog.isDialogShowing())
      {
         reportDialog.dismiss();
      }
      // setItems dereferences binding, so setReportList must only arrive between onCreateView
      // and onDestroyView.
      binding = null; // onDestroyView removes all views that belong to the fragment,
      // so all view references in the binding context are also removed
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // While this is null, bindItem and showFinished skip loading images.
      controller = null;
   }

   @Override
   public void onResume()
   {
      // Created before super.onResume() runs, so getServiceController already returns it during
      // the base class's resume.
      controller = (RouteReportController) createController(RouteReportController.class, AttachmentsView.class, this);
      super.onResume();
   }

   class RouteReportAdapter extends RecyclerView.Adapter<RouteReportAdapter.ReportViewHolder>
   {
      /**
       * Raw list of RouteReport objects that setItems replaces wholesale.
       */
      private final List items;

      public RouteReportAdapter()
      {
         items = new ArrayList();
      }

      @Override
      public @NonNull ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
         // Type 200, a full report (see getItemViewType), gets the progress layout, and anything
         // else, such as 100 for a check-in, gets the image layout. Each holder fills only the
         // matching binding and leaves the other one null.
         if (viewType == 200) {
            return new ReportViewHolder(
               ItemProgressBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
         }

         return new ReportViewHolder(ItemImageBinding
            .inflate(LayoutInflater.from(parent.getContext()), parent, false));
      }

      @Override
      public void onBindViewHolder(@NonNull ReportViewHolder holder, int position)
      {
         bindItem(holder, position);
      }

      public void bindItem(ReportViewHolder holder, int position)
      {
         RouteReport report = (RouteReport)items.get(position);
         // Recorded so upload callbacks can tell whether this holder was rebound to another report
         // before they ran.
         holder.boundReport = report;

         // Check-in rows show only the checkpoint name in the image layout.
         if (report.isCheckinOnly()) {
            holder.imageBinding.title.setText(report.getCheckpointName());
            return;
         }

         holder.progressBinding.subtitleText.setText(report.getText());
         holder.progressBinding.footerText.setText(stringResources.formatDateTime(new Date(report.getCreatedAt())));

         // Every optional part is reset first because a recycled holder may still show the state
         // of an earlier report.
         holder.progressBinding.badge.setVisibility(View.GONE);
         holder.progressBinding.badge.setOnClickListener(null);
         holder.progressBinding.thumbnail.setVisibility(View.GONE);
         holder.progressBinding.progress.setVisibility(View.GONE);
         holder.progressBinding.actionRow.setVisibility(View.GONE);

         // Only reports with a guid have an image. Without one, the row shows just the text and
         // the date.
         if(!StringUtils.isEmpty(report.getGuid()))
         {
            // The retry row asks the controller to upload this report's image again.
            holder.progressBinding.actionRow.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
               {
                  if(!canInteract())
                     return;

                  controller.reuploadImage(report);
               }
            });

            holder.progressBinding.badge.setVisibility(View.VISIBLE);
            if(controller != null)
            {
               Glide.with(holder.progressBinding.badge)
                  .load(controller.getReportFile(report.getGuid())).centerCrop().into(holder.progressBinding.badge);
            }

            // Finished uploads get a green check and a tappable preview. Any other state gets a
            // progress listener, and FAILED also shows the retry row right away.
            if(report.getState() == TaskState.FINISHED)
            {
               holder.progressBinding.thumbnail.setVisibility(View.VISIBLE);
               holder.progressBinding.thumbnail.setImageResource(R.drawable.ok_green);

               holder.progressBinding.badge.setOnClickListener(new View.OnClickListener()
               {
                  @Override
                  public void onClick(View v)
                  {
                     showPreviewDialog(report);
                  }
               });
            }
            else
            {
               if(report.getState() == TaskState.FAILED)
               {
                  holder.progressBinding.actionRow.setVisibility(View.VISIBLE);
               }
               // The listener captures this holder and report. If the holder is later rebound, its
               // events are ignored through the identity check on boundReport.
               report.setListener(new RouteReportAdapter.UploadProgressListener(holder, report));
            }
         }
      }

      /**
       * Copies the given reports, switches between the list and the empty panel, and then redraws
       * every row. For example, zero reports hide the list and the floating button and show the
       * empty panel.
       */
      public void setItems(List attachment)
      {
         items.clear();
         items.addAll(attachment);

         if(items.isEmpty())
         {
            binding.listRecycler.setVisibility(View.GONE);
            binding.searchPanel.setVisibility(View.VISIBLE);
            binding.floatingAction.setVisibility(View.GONE);
         }
         else
         {
            binding.listRecycler.setVisibility(View.VISIBLE);
            binding.searchPanel.setVisibility(View.GONE);
            binding.floatingAction.setVisibility(View.VISIBLE);
         }

         notifyDataSetChanged();
      }

      @Override
      public int getItemCount()
      {
         return items.size();
      }

      @Override
      public int getItemViewType(int position)
      {
         // This must agree with onCreateViewHolder and bindItem, because the type decides which of
         // the two bindings exists in the holder.
         RouteReport report = (RouteReport)items.get(position);

         // 100: check-in entry, 200: report entry
         return report.isCheckinOnly() ? 100 : 200;
      }

      class ReportViewHolder extends RecyclerView.ViewHolder
      {

         /**
          * Exactly one of the two bindings is set, depending on which constructor was used.
          */
         private ItemImageBinding imageBinding;
         private ItemProgressBinding progressBinding;
         /**
          * Report last bound to this holder, compared by identity in UploadProgressListener.
          */
         private RouteReport boundReport;

         public ReportViewHolder(ItemImageBinding binding) {
            super(binding.getRoot());
            imageBinding = binding;
         }

         public ReportViewHolder(ItemProgressBinding binding) {
            super(binding.getRoot());
            progressBinding = binding;
         }
      }

      /**
       * Upload events can arrive after detach. Each one checks canInteract() and then posts the view
       * change through handler.
       */
      class UploadProgressListener implements ProgressListener
      {

         final ReportViewHolder holder;
         final RouteReport report;

         UploadProgressListener(ReportViewHolder holder, RouteReport report)
         {
            this.holder = holder;
            this.report = report;
         }

         /**
          * Hides progress and the check, shows the retry row, and adds an upload-failed message.
          */
         private void showError(ReportViewHolder holder)
         {
            holder.progressBinding.progress.setVisibility(View.GONE);
            holder.progressBinding.thumbnail.setVisibility(View.GONE);
            holder.progressBinding.actionRow.setVisibility(View.VISIBLE);
            showMessage(RouteReportFragment.this.stringResources.getUploadFailed());
         }

         /**
          * Turns the row into the finished state that bindItem would produce for a FINISHED
          * report, including the preview click.
          */
         private void showFinished(ReportViewHolder holder, RouteReport report)
         {
            holder.progressBinding.progress.setVisibility(View.GONE);
            holder.progressBinding.actionRow.setVisibility(View.GONE);
            holder.progressBinding.thumbnail.setVisibility(View.VISIBLE);
            holder.progressBinding.thumbnail.setImageResource(R.drawable.ok_green);

            // Called from onComplete. When a controller is bound, the thumbnail is loaded with it.
            if(controller != null)
            {
               Glide.with(holder.progressBinding.badge)
                    .load(controller.getReportFile(report.getGuid())).centerCrop().into(holder.progressBinding.badge);
            }

            holder.progressBinding.badge.setOnClickListener(new PreviewClickListener(report));
         }

         /**
          * Shows the bar with the given value and hides the retry row while an upload is running.
          */
         private void showProgress(ReportViewHolder holder, int progress)
         {
            holder.progressBinding.progress.setVisibility(View.VISIBLE);
            holder.progressBinding.actionRow.setVisibility(View.GONE);
            holder.progressBinding.progress.setProgress(progress);
         }

         /**
          * Shows the bar without setting a value, for the start of an upload.
          */
         private void showIndeterminate(ReportViewHolder holder)
         {
            holder.progressBinding.progress.setVisibility(View.VISIBLE);
            holder.progressBinding.actionRow.setVisibility(View.GONE);
         }

         @Override
         public void start()
         {
            if(!RouteReportFragment.this.canInteract())
               return; // ignore events early after fragment detach

            handler.post(() -> { if(holder.boundReport == report) showIndeterminate(holder); });
         }

         @Override
         public void onProgress(int progress)
         {
            if(!RouteReportFragment.this.canInteract())
               return; // ignore events early after fragment detach

            handler.post(() -> { if(holder.boundReport == report) showProgress(holder, progress); });
         }

         /**
          * Unlike the other events, an error is never dropped. After detach the message is shown
          * directly, and when the row now shows another report only the message is shown.
          */
         @Override
         public void onError(String msg)
         {
            if(!RouteReportFragment.this.canInteract())
            {
               showMessage(RouteReportFragment.this.stringResources.getUploadFailed());
            }
            else
            {
               handler.post(() -> {
                  if(holder.boundReport == report)
                     showError(holder);
                  else
                     showMessage(RouteReportFragment.this.stringResources.getUploadFailed());
               });
            }
         }

         @Override
         public void onComplete()
         {
            if(!RouteReportFragment.this.canInteract())
               return; // ignore events early after fragment detach

            handler.post(() -> { if(holder.boundReport == report) showFinished(holder, report); });
         }

         /**
          * Opens the preview dialog for the report it was built with, regardless of what the
          * holder shows later.
          */
         class PreviewClickListener implements View.OnClickListener
         {

            final RouteReport report;

            PreviewClickListener(RouteReport report)
            {
               this.report = report;
            }

            @Override
            public void onClick(View v)
            {
               showPreviewDialog(report);
            }
         }
      }
   }

}
