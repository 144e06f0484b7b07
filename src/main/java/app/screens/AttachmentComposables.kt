/*
 * Compose screens that show an alarm's attachments, one page per attachment. AttachmentViewer is
 * the entry point: with two or more attachments it wraps them in a repeating horizontal pager with
 * back and forward buttons, a dot indicator and a counter, and with one attachment it shows that
 * preview alone. Every preview goes through GetAttachmentPreview, which watches the attachment's
 * load state and picks DownloadPreview, ReadyPreview or ErrorView. Taps and retry requests are not
 * handled here: they go back to the caller through the onClick and refreshAttachment lambdas. The
 * only state held here is the pager position and the current wrapped page index.
 */
package app.screens

import android.net.Uri
import android.view.GestureDetector
import android.view.ViewGroup
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.alarm.AlarmAttachmentViewModel
import app.alarm.MediaView
import connection.StringResources
import app.widgets.ProgressTrack
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.InHouseMapView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.davemorrissey.labs.subscaleview.ImageSource
import com.google.accompanist.pager.HorizontalPagerIndicator
import kotlinx.coroutines.launch

/**
 * Shows the attachment title centred in black at 18sp, or an empty string when the title is null.
 * Every preview state reuses it, so the caller's modifier decides where it sits.
 */
@Composable
fun AttachmentName(modifier: Modifier, attachment: AlarmAttachmentViewModel) {
    Text(
        modifier = modifier,
        text = attachment.title ?: "",
        color = colorResource(R.color.black),
        fontSize = 18.sp,
        textAlign = TextAlign.Center
    )
}


/**
 * Shows the attachments and lets the user page between them. pageChanged receives an index into
 * attachments, never a raw pager position; onClick and refreshAttachment are passed through to
 * each page's preview.
 */
@Composable
fun AttachmentViewer(
    attachments: List<AlarmAttachmentViewModel>,
    initialPage: Int, msg: StringResources,
    onClick: (AlarmAttachmentViewModel) -> Unit,
    pageChanged: (Int) -> Unit,
    refreshAttachment: (AlarmAttachmentViewModel) -> Unit,
) {
    // When the list is empty, pages is 0 and the single-attachment branch runs, where firstOrNull
    // draws nothing, so the modulo by pages below is never reached.
    val pages = attachments.size

    // GO MAD on INFINITE !!
    val infinite = 20
    // The list is repeated infinite times so paging seems to wrap. With 3 attachments there are 60
    // pager pages; for initialPage 1 the pager opens at 10 * 3 + 1 = 31, and 31 % 3 = 1 is the
    // second attachment again.
    val pageCount = pages * infinite

    // start in the middle of the repeated pages, on the requested attachment
    val pagerState = rememberPagerState(infinite / 2 * pages + initialPage) { pageCount }
    val coroutineScope = rememberCoroutineScope()
    // Holds the wrapped index (0 until pages) of the pager's current page; the dot indicator and
    // the counter text read it, so it must stay in that range.
    var page by remember { mutableStateOf(initialPage) }
    Surface(color = colorResource(R.color.alert)) {
        // A single attachment skips the pager, the buttons and the counter.
        if (attachments.size > 1) {
            Box(Modifier.fillMaxSize()) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Pages are built lazily, and each composed page index is folded back with %
                    // pages to choose the attachment it shows.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.weight(1f)
                    ) { count ->
                        page = pagerState.currentPage % pages
                        // The reported value comes from pagerState.currentPage, not from the page
                        // being composed, so neighbouring pages built for scrolling report the
                        // same settled index.
                        pageChanged(page)
                        GetAttachmentPreview(
                            attachments[count % pages],
                            msg, onClick,
                            refreshAttachment
                        )
                    }
                    // A 50dp bar below the pager holding the back button, the indicator and the
                    // forward button.
                    Row(
                        modifier = Modifier
                            .height(50.dp)
                            .fillMaxWidth()
                    ) {
                        Button(
                            onClick = {
                                coroutineScope.launch {
                                    // Moves one raw pager page back. Because the list repeats,
                                    // going back from the first attachment reaches the last one.
                                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                                }
                            },
                            modifier = Modifier.width(60.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.alert)),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Text(text = "<")
                        }
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) {
                            // The indicator draws one dot per real attachment. pageIndexMapping
                            // returns the wrapped page, so the active dot follows the attachment
                            // index rather than the raw position, which can reach pageCount - 1.
                            HorizontalPagerIndicator(
                                pagerState = pagerState,
                                pageCount = pages,
                                modifier = Modifier.align(Alignment.Center),
                                pageIndexMapping = { page },
                                activeColor = Color.DarkGray,
                                inactiveColor = Color.LightGray
                            )
                        }
                        Button(
                            onClick = {
                                coroutineScope.launch {
                                    // Moves one raw pager page forward, so going past the last
                                    // attachment shows the first again.
                                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                                }
                            },
                            modifier = Modifier.width(60.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.alert)),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Text(text = ">")
                        }
                    }
                }
                // The counter is one-based: a wrapped page of 1 with 3 attachments reads "2/3". It
                // sits in the top-end corner over the pager.
                if (pages > 1) {
                    Text(
                        modifier =
                            Modifier
                                .padding(dimensionResource(2131166078))
                                .align(Alignment.TopEnd)
                                .background(colorResource(R.color.alert), RoundedCornerShape(5.dp))
                                .alpha(0.75f),
                        text = ((page + 1).toString() + "/" + pages),
                        color = colorResource(R.color.black)
                    )
                }
            }
        } else {
            // Covers both the one-attachment and the empty case. An empty list produces no content
            // inside the Surface.
            attachments.firstOrNull()?.let {
                GetAttachmentPreview(
                    it,
                    msg, onClick,
                    refreshAttachment
                )
            }
        }
    }
}

/**
 * Shown while an attachment downloads: its title, a faded type icon, a progress ring and the
 * percentage in text.
 */
@Composable
fun DownloadPreview(
    attachment: AlarmAttachmentViewModel
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Progress is read from LiveData as a whole-number percent and is 0 until the first value
        // arrives.
        val progressPercent by attachment.progress.observeAsState(0)
        // Turns the percent into the 0..1 fraction the indicator needs, for example 45 becomes
        // 0.45. It is animated so the ring moves smoothly between updates.
        val progressF by animateFloatAsState(
            progressPercent / 100f,
            ProgressIndicatorDefaults.ProgressAnimationSpec
        )
        Column(modifier = Modifier.align(Alignment.Center)) {
            AttachmentName(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 20.dp),
                attachment
            )
            Box {
                Image(
                    painter = painterResource(attachmentTypeIcon(attachment.viewType)),
                    contentDescription = "",
                    modifier = Modifier
                        .size(100.dp)
                        .alpha(0.3f)
                        .align(Alignment.Center)
                )
                // While no progress has been reported, an indeterminate spinner runs. Once the
                // animated fraction is above zero, a determinate ring of the same 140dp size is
                // drawn over a ProgressTrack.
                if (progressF > 0.0f) {
                    ProgressTrack(
                        Modifier
                            .size(140.dp)
                            .align(Alignment.Center),
                        colorResource(2131099681),
                        10
                    )
                    CircularProgressIndicator(
                        progress = progressF,
                        modifier = Modifier
                            .size(140.dp)
                            .align(Alignment.Center),
                        color = colorResource(R.color.spinner_color_active),
                        strokeWidth = 10.dp
                    )
                } else {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(140.dp)
                            .align(Alignment.Center),
                        color = colorResource(R.color.spinner_color_active),
                        strokeWidth = 10.dp
                    )
                }
                // Shows the raw observed percent, such as "45 %", not the animated value. It is
                // centred over the icon on a semi-transparent alert-coloured background.
                Text(
                    text = ("$progressPercent %"), fontSize = 25.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .background(
                            colorResource(R.color.alert).copy(alpha = 0.75f),
                            RoundedCornerShape(5.dp)
                        ),
                    color = colorResource(R.color.black)
                )
            }
        }
    }
}

/**
 * Shown when a download failed: the title, a retry button and a failure message.
 */
@Composable
fun ErrorView(
    attachment: AlarmAttachmentViewModel,
    msg: StringResources,
    refreshAttachment: (AlarmAttachmentViewModel) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.align(Alignment.Center)
        ) {
            AttachmentName(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 20.dp),
                attachment
            )
            // Retrying only passes the attachment back to the caller. The state LiveData must
            // change for this view to be replaced.
            Button(
                onClick = { refreshAttachment(attachment) },
                modifier = Modifier
                    .size(100.dp)
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.alert)),
                contentPadding = PaddingValues(0.dp)
            ) {
                Icon(Icons.Filled.Refresh, "")
            }
            // The failure text is built by msg from the attachment's mediaId.
            Text(
                text = msg.downloadFailed(attachment.mediaId),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Maps each view mode to its placeholder drawable, and both DownloadPreview and ReadyPreview use
 * it. The when has no else branch, so a new view mode value will not compile until it gets an icon
 * here.
 */
fun attachmentTypeIcon(type: MediaView.ViewMode): Int = when (type) {
    MediaView.ViewMode.GPS_LOCATION -> {
        R.drawable.baseline_photo_location_24
    }

    // IMAGE_PREVIEW and INLINE_IMAGE share the same image icon.
    MediaView.ViewMode.IMAGE_PREVIEW -> {
        R.drawable.baseline_image_24
    }

    MediaView.ViewMode.INLINE_IMAGE -> {
        R.drawable.baseline_image_24
    }

    MediaView.ViewMode.AUDIO_PLAYER -> {
        R.drawable.baseline_multitrack_audio_24
    }

    MediaView.ViewMode.PDF_VIEW -> {
        R.drawable.baseline_picture_as_pdf_24
    }

    MediaView.ViewMode.STREAM_VIEW -> {
        R.drawable.baseline_video_stable_24
    }

    MediaView.ViewMode.WEB_VIEW -> {
        R.drawable.baseline_web_24
    }

    MediaView.ViewMode.SYSTEM_VIEW -> {
        R.drawable.download_grey_24x24
    }
}

/**
 * Chooses which view to show from the attachment's load state, and recomposes when that state
 * changes.
 */
@Composable
fun GetAttachmentPreview(
    attachment: AlarmAttachmentViewModel,
    msg: StringResources,
    onClick: (AlarmAttachmentViewModel) -> Unit,
    refreshAttachment: (AlarmAttachmentViewModel) -> Unit
) {
    // Starts as null until the LiveData delivers a value.
    val downloadState by attachment.state.observeAsState(null)

    downloadState.let { state ->
        when (state) {
            MediaView.LoadState.DOWNLOADING -> {
                DownloadPreview(attachment)
            }

            MediaView.LoadState.READY_FOR_DETAIL -> {
                ReadyPreview(attachment, onClick)
            }

            MediaView.LoadState.ERROR -> {
                ErrorView(
                    attachment,
                    msg,
                    refreshAttachment
                )
            }

            // With no state yet, nothing is drawn for this page.
            null -> {
            }
        }
    }
}

/**
 * Shows a downloaded attachment. The whole area is clickable and calls onClick with the
 * attachment.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ReadyPreview(
    attachment: AlarmAttachmentViewModel, onClick: (AlarmAttachmentViewModel) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize().clickable {
        onClick(attachment)
    }) {
        when (attachment.viewType) {
            // Both image modes show the downloaded file itself, and only a mapPosition decides
            // between the map view and a plain image.
            MediaView.ViewMode.IMAGE_PREVIEW, MediaView.ViewMode.INLINE_IMAGE -> {
                if (attachment.mapPosition != null) {
                    val context = LocalContext.current
                    // The platform map view does not pass its taps through the Compose clickable,
                    // so its touch events are fed to a GestureDetector whose listener calls
                    // onClick.
                    val gestureDetector =
                        GestureDetector(
                            context,
                            ClickGestureListener { onClick(attachment) }
                        )
                    // The factory builds the view once. Because update is empty, later changes to
                    // mapPosition or file are not applied to a view that already exists.
                    AndroidView(
                        factory = { ctx ->
                            InHouseMapView(ctx).apply {
                                this.layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                // Focus and click handling on the map view are turned off, so taps
                                // reach onClick only through the touch listener below.
                                this.isFocusable = false
                                this.isClickable = false
                                setPreview(attachment.mapPosition)
                                // The image is read from the local file, which must exist once the
                                // state is READY_FOR_DETAIL.
                                setImage(ImageSource.uri(Uri.fromFile(attachment.file)))
                                // taps on the map are forwarded to the gesture detector
                                setOnTouchListener { _, event ->
                                    gestureDetector.onTouchEvent(event)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = {}
                    )
                } else {
                    // Without a map position, Glide loads the same local file to fill the area.
                    GlideImage(
                        model = Uri.fromFile(attachment.file),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // Over either image kind, the title is laid in the top-start corner on a
                // semi-transparent background.
                AttachmentName(
                    Modifier
                        .align(Alignment.TopStart)
                        .background(
                            colorResource(R.color.alert).copy(alpha = 0.75f),
                            RoundedCornerShape(5.dp)
                        ),
                    attachment
                )
            }

            else -> {
                // Modes that are not images show no content preview, only the title above a 100dp
                // type icon.
                Column(modifier = Modifier.align(Alignment.Center)) {
                    AttachmentName(
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(bottom = 20.dp),
                        attachment
                    )
                    Box(modifier = Modifier.size(100.dp)) {
                        Image(
                            painterResource(attachmentTypeIcon(attachment.viewType)),
                            "",
                            Modifier.fillMaxSize()
                        )
                        // A second drawable, given by its numeric resource id, is drawn as a 30dp
                        // badge in the icon's bottom-end corner.
                        Image(
                            painterResource(2131231146),
                            "",
                            Modifier
                                .align(Alignment.BottomEnd)
                                .size(30.dp)
                                .background(colorResource(R.color.alert), RoundedCornerShape(5.dp))
                        )
                    }
                }
            }
        }
    }
}
