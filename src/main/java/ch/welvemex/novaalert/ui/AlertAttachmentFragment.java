/*
 * Shows the attachments of one alert one at a time, with dot indicators, previous/next buttons and
 * horizontal swipes to move between them. Each onResume builds an AlertAttachmentsController,
 * either from a cached attachment list plus location or from the server GUID alone, and onPause
 * detaches and drops it. The controller passes the list in through setAttachments and later
 * per-item state changes through attachmentAtIndexHasChange. Both end in drawAttachmentInto, which
 * swaps the detail layout in the shared content presenter to match the item's state and view type.
 * An optional IProgress listener follows the download state of whichever item is drawn, and the
 * auto-open methods let the host jump to the item flagged openOnPositive.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ch.welvemex.androidbase.controller.AlertAttachmentsController;
import ch.welvemex.androidbase.ui.AlertAttachmentsUI;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.domain.Attachment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.AttachmentViewBinding;
import ch.welvemex.novaalert.ui.util.AttachmentHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class AlertAttachmentFragment extends BaseFragment implements AlertAttachmentsUI {
	private static final Logger log = LoggerFactory.getLogger(AlertAttachmentFragment.class);

	private String serverGUID;
	private double longitude;
	private double latitude;
	private boolean hasLocation;
	private AlertAttachmentsController controller;

	private List<UIAttachment> uiAttachments;

	/**
	 * Index into uiAttachments of the item on screen, and also the index of the highlighted dot in
	 * llStepView, so the two must move together.
	 */
	private int currentAttachment;
	/**
	 * Index of the last attachment with openOnPositive. It stays 0 when none is flagged or when
	 * there is only one attachment, because the loop that sets it runs only for two or more.
	 */
	private int autoOpenIndex;

	private AttachmentViewBinding b;
	private List<Attachment> attachmentList;
	private IProgress progressListener;

	/**
	 * Builds a fragment that will load attachments by server GUID alone. A null or empty GUID is
	 * logged and reported to Crashlytics and null is returned, so callers must check the result.
	 */
	public static AlertAttachmentFragment create(String serverGUID) {
		if (!StringUtilities.isNullOrEmpty(serverGUID)) {
			AlertAttachmentFragment fragment = new AlertAttachmentFragment();
			fragment.serverGUID = serverGUID;
			return fragment;
		}
		log.error("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!");
		FirebaseCrashlytics.getInstance().recordException(new Exception("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!"));
		return null;
	}

	/**
	 * Builds a fragment from an already loaded attachment list. A null list yields null after
	 * logging and reporting.
	 */
	public static AlertAttachmentFragment create(List<Attachment> attachmentListCache, double latitude, double longitude, String serverGUID) {
		if (attachmentListCache != null) {
			AlertAttachmentFragment fragment = new AlertAttachmentFragment();
			fragment.attachmentList = attachmentListCache;
			fragment.longitude = longitude;
			fragment.latitude = latitude;
			// A location counts as present only when both coordinates are non-zero, so a point
			// exactly on the equator or the prime meridian is treated as no location.
			fragment.hasLocation = latitude != 0 && longitude != 0;
			fragment.serverGUID = serverGUID;
			return fragment;
		}
		log.error("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!");
		FirebaseCrashlytics.getInstance().recordException(new Exception("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!"));
		return null;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		b = AttachmentViewBinding.inflate(inflater, container, false);

		b.btPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UITrack.trackUserAction("AlertAttachment.previous");
				changeCurrentAttachmentView(currentAttachment - 1);
			}
		});

		b.btNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UITrack.trackUserAction("AlertAttachment.next");
				changeCurrentAttachmentView(currentAttachment + 1);
			}
		});

		// Swipes across the main view move between attachments the same way the buttons do.
		final GestureDetector dect = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent motionEvent) {
				// Returning true from onDown is required, otherwise the detector does not receive
				// the rest of the gesture and onFling is not called.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// ignore mostly vertical flings
					if (Math.abs(e1.getY() - e2.getY()) > 250) return false;
					// A fling counts only when it travels more than 120 px horizontally at over
					// 200 px/s. For example, a finger moving from x=400 to x=250 (150 px
					// leftwards) goes to the previous item, and the same move rightwards goes to
					// the next.
					if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
						UITrack.trackUserAction("AlertAttachment.flingPrevious");
						changeCurrentAttachmentView(currentAttachment - 1);
					} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
						UITrack.trackUserAction("AlertAttachment.flingNext");
						changeCurrentAttachmentView(currentAttachment  + 1);
					}
				} catch (Exception e) {
					// nothing
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});

		b.llMainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					return dect.onTouchEvent(motionEvent);
			}
		});
		return b.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the binding together with the view hierarchy, so the fragment holds no views
		// between onDestroyView and a new onCreateView.
		b = null;
	}

	@Override
	public void onResume() {
		// A controller is built on every resume and released in onPause. The cached list takes
		// precedence over the GUID, and with neither the hosting activity is closed.
		if (attachmentList != null) {
			this.controller = createController(AlertAttachmentsController.class, AlertAttachmentsUI.class, this, attachmentList, hasLocation, serverGUID);
		} else{
			if (!StringUtilities.isNullOrEmpty(serverGUID)) {
				this.controller = createController(AlertAttachmentsController.class, AlertAttachmentsUI.class, this, serverGUID);
			} else {
				log.error("AttachmentViewer: Incoming alert is null - this wasn't supposed to happen!");
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching lets the controller stop its background work and stop calling back into this
		// fragment while it is paused.
		if (controller != null) {
			controller.detachBackgroundServiceAndUI();
			controller = null;
		}
	}

	@Override
	public void setAttachments(List<UIAttachment> attachments) {
		AssertUtils.ASSERT(attachments != null, "Attachments should be set only ever once!");
		this.uiAttachments = attachments;

		// With no attachments the whole fragment view is hidden and nothing is drawn.
		if (attachments.isEmpty()) {
			getView().setVisibility(View.GONE);
			return;
		}

		// A single attachment needs no dots or navigation. currentAttachment keeps its value (0
		// for a fresh fragment), since showFirst is not read in this branch.
		if (attachments.size() == 1) {
			b.vNavigationContainer.setVisibility(View.GONE);
		} else {
			b.vNavigationContainer.setVisibility(View.VISIBLE);
			// Just need to do this when there are more then 1 attachment
			LayoutInflater inflater = getActivity().getLayoutInflater(); //Gets the layout inflater
			b.llStepView.removeAllViews();
			int i = 0;
			// One dot is inflated per attachment in list order, so dot i matches attachment i. If
			// several items set showFirst or openOnPositive, the last one wins.
			for (UIAttachment a : attachments) {
				View dotImage = inflater.inflate(R.layout.attachment_icon,  b.llStepView, false);
				b.llStepView.addView(dotImage);
				if (a.showFirst) {
					this.currentAttachment = i;
				}
				if (a.openOnPositive) {
					this.autoOpenIndex = i;
				}
				i++;
			}
			b.llStepView.<ImageView>getChildAt(currentAttachment).setBackgroundResource(R.drawable.active_page);
		}

		// Draws the chosen start item whether or not navigation is shown.
		drawAttachmentInto(attachments.get(currentAttachment), b.vContentPresenter.getRoot());
	}

	@Override
	public void attachmentAtIndexHasChange(int index, AttachmentState state) {
		// Whether the fragment is attached to an activity. The new state is stored either way, so
		// it is shown when the user navigates to that item later.
		boolean isFragmentCurrentlyActive = this.getActivity() != null;
		log.debug("AlertAttachment: State has change to " + state + " - is visible " + isFragmentCurrentlyActive);

		UIAttachment a = uiAttachments.get(index);
		a.state = state;
		// Only the item on screen is redrawn; other items pick up their stored state when
		// changeCurrentAttachmentView draws them.
		if (index == currentAttachment && isFragmentCurrentlyActive) {
			drawAttachmentInto(a, b.vContentPresenter.getRoot());
		}
	}

	@Override
	public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		return getActivity().openFileOutput(name, mode);
	}

	/**
	 * Renders one attachment into the content presenter. It sets the title, then picks a detail
	 * layout from the state and, once the item is ready, from the view type, reporting progress to
	 * the listener along the way. States not handled here leave the content as it was.
	 */
	private void drawAttachmentInto(UIAttachment a, View target) {
		log.debug("AlertAttachment: Attachment " + a.name + " changed - State: " + a.state);
		// The view holder is cached in the target's tag, so the two findViewById lookups run only
		// once per presenter view.
		ContentPresenterViewHolder holder = (ContentPresenterViewHolder) target.getTag();
		if(holder == null) {
			holder = new ContentPresenterViewHolder(target);
			target.setTag(holder);
		}
		holder.titleView.setText(a.name);
		switch (a.state) {
		case DOWNLOADING:
			View container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_downloading, R.layout.attachment_detail_downloading);
			TextView progressText = container.findViewById(R.id.download_progress);
			if (a.downloadProgress > 0) {
				// The downloading message carries a <x> placeholder. With progress 42 the number
				// 42 replaces <x>; with 0 or less the whole <x>% token is removed, so no number is
				// shown.
				progressText.setText(StringUtilities.replace(msg.getDownloading(),"<x>", a.downloadProgress+""));
			} else {
				progressText.setText(StringUtilities.replace(msg.getDownloading(),"<x>%", ""));
			}

			if (progressListener != null) {
				progressListener.setProgress(a.downloadProgress);
			}
			break;
		case ERROR:
			container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_error, R.layout.attachment_detail_error);
			// Tapping the error view asks the controller to fetch the attachments again. The tap
			// is ignored unless the fragment is in the foreground.
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isInForeground()) {
						return;
					}
					controller.updateAttachments();
				}
			});
			TextView tv = container.findViewById(R.id.attachment_error);
			tv.setText(msg.getDownloadFailed(a.downloadError));

			if (progressListener != null) {
				progressListener.failed(a.downloadError);
			}

			break;
		case READY_FOR_DETAIL:
			log.debug("AlertAttachment: Attachment '" + a.name + "' is ready for detail");
			if (progressListener != null) {
				progressListener.setFinished();
			}
			switch(a.viewType) {
			case STREAM_VIEW:
				container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_stream, R.layout.attachment_detail_stream);
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UITrack.trackUserAction("AlertAttachment.showStreamView");
						AttachmentHelper.openStream(a.name, a.url, AlertAttachmentFragment.this);
					}
				});
				break;
			case WEB_VIEW:
				container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_web, R.layout.attachment_detail_web);

				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UITrack.trackUserAction("AlertAttachment.showWebview");
						AttachmentHelper.openUrl(a.name, a.url, AlertAttachmentFragment.this);
					}
				});
				break;
				case SYSTEM_VIEW:
					// The container is cleared first, so the system layout is inflated fresh each
					// time and a PDF icon set for one item does not carry over to the next.
					holder.contentView.removeAllViews();
					container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_system, R.layout.attachment_detail_system);
					if (a.isPdf()) {
						ImageView bt = container.findViewById(R.id.attachment_image);
						bt.setImageDrawable(getResources().getDrawable(R.drawable.attach_pdf));
					}

					container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UITrack.trackUserAction("AlertAttachment.showSystem");
							AttachmentHelper.openWithDefaultApp(AlertAttachmentFragment.this, a, msg);
						}
					});
					break;
			case INLINE_IMAGE:
				container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_image, R.layout.attachment_detail_image);

				InHouseMapView map = container.findViewById(R.id.attachment_map);
				ImageView image = container.findViewById(R.id.attachment_image);

				// Images with an in-house map position are shown in the zoomable map view with the
				// position preview. All others are loaded through Glide into the plain image view.
				if (a.inHouseMapPosition != null) {
					map.setPreview(a.inHouseMapPosition);

					map.setImage(ImageSource.uri(Uri.fromFile(a.file)));
					map.setVisibility(View.VISIBLE);
					image.setVisibility(View.GONE);
					map.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UITrack.trackUserAction("AlertAttachment.showImage");
							AttachmentHelper.openImage(a, AlertAttachmentFragment.this);
						}
					});
					// Returns instead of breaking, so the contentView visibility line after the
					// inner switch is skipped for this case.
					return;
				} else {
					container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UITrack.trackUserAction("AlertAttachment.showImage");
							AttachmentHelper.openImage(a, AlertAttachmentFragment.this);
						}
					});
					map.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
					image.refreshDrawableState();
					RequestBuilder<Drawable> loadedImage = Glide.with(this).load(Uri.fromFile(a.file));

					// The decode is capped at 500x500 px and centred inside the view, and the
					// generic image icon shows until the file has loaded.
					loadedImage.placeholder(R.drawable.attach_image)
							.centerInside()
							.override(500, 500)
							.into(image);
				}

				break;
			case AUDIO_PLAYER:
				container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_audio, R.layout.attachment_detail_audio);
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UITrack.trackUserAction("AlertAttachment.playAudio");
						try {
							// The file is exposed through a FileProvider content URI with this
							// authority so another app can play it. Failures are logged and
							// reported instead of being thrown.
							Uri fileUri = FileProvider.getUriForFile(getActivity(), "ch.welvemex.novaalert", a.file);
							AttachmentHelper.openAudioFile(fileUri, AlertAttachmentFragment.this, msg);
						} catch (Exception e) {
							FirebaseCrashlytics.getInstance().log("Open file failed!");
							FirebaseCrashlytics.getInstance().recordException(e);

							log.error("Open file failed", e);
						}
					}
				});
				break;
			case GPS_LOCATION:
				container = getOrCreateAttachmentDetail(holder.contentView, R.id.attachment_detail_gps_location, R.layout.attachment_detail_gps_location);
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UITrack.trackUserAction("AlertAttachment.showGpsLocation");
						// Uses the fragment's own coordinates given to create, not values taken
						// from the attachment.
						AttachmentHelper.openLocation(latitude, longitude, a.name, AlertAttachmentFragment.this);
					}
				});
			}

			holder.contentView.setVisibility(View.VISIBLE);
			break;
		default:
		}
	}

	/**
	 * Returns the detail view with detailID inside container, reusing it if it is already there.
	 * Otherwise it clears the container and inflates layout, so only one detail layout is present
	 * at a time.
	 */
	private View getOrCreateAttachmentDetail(LinearLayout container, int detailID, int layout) {
		View detail = container.findViewById(detailID);
		if (detail == null) {
			log.debug("Need to create View");
			container.removeAllViews();
			getActivity().getLayoutInflater().inflate(layout, container, true);
			detail = container.findViewById(detailID);
		}
		return detail;
	}

	private static class ContentPresenterViewHolder {
		private final TextView titleView;
		private final LinearLayout contentView;

		public ContentPresenterViewHolder(View v) {
			titleView = v.findViewById(R.id.attachements_title);
			contentView = v.findViewById(R.id.attachments_container);
		}
	}

	
	
	/**
	 * Moves to another attachment, wrapping around at both ends, then updates the dots and
	 * redraws. The equality check runs before the index is wrapped.
	 */
	public void changeCurrentAttachmentView(int wantedAttachment) {
		if (wantedAttachment == currentAttachment) {
			return;
		}
		
		// Java's % keeps the sign. With 3 items, going back from 0 gives -1 % 3 = -1, then +3 = 2;
		// going forward from 2 gives 3 % 3 = 0.
		wantedAttachment %= uiAttachments.size();
		if (wantedAttachment < 0) {
			wantedAttachment += uiAttachments.size();
		}
		b.llStepView.<ImageView>getChildAt(currentAttachment).setBackgroundResource(R.drawable.inactive_page);
		b.llStepView.<ImageView>getChildAt(wantedAttachment).setBackgroundResource(R.drawable.active_page);
		currentAttachment = wantedAttachment;
		
		drawAttachmentInto(uiAttachments.get(wantedAttachment), b.vContentPresenter.getRoot());
	}

	/**
	 * Requires setAttachments to have run. Returns the item at autoOpenIndex, which is the first
	 * item when none is flagged.
	 */
	public UIAttachment getAutoOpenAttachment() {
		return uiAttachments.get(autoOpenIndex);
	}

	/**
	 * True only when the auto-open item has finished downloading and is ready to show.
	 */
	public boolean isAutoOpenAttachmentDownloaded() {
		UIAttachment autoOpenAttachment = uiAttachments.get(autoOpenIndex);
		return autoOpenAttachment.state == AttachmentState.READY_FOR_DETAIL;
	}

	public void showAutoOpenAttachmenttInList() {
		changeCurrentAttachmentView(autoOpenIndex);
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one. Drawing reports to
	 * whichever listener is set at that moment.
	 */
	public void attachDownloadListener(IProgress progressListener) {
		this.progressListener = progressListener;
	}
}
