/*
 * A zoomable map image that draws a localization position on top of it, along with the nested
 * positions under it: a tinted disc, a label box, and rings and icons for the main or own-address
 * entry. Callers set the state through setLocalization, setRemotePosition or setPreview. onDraw
 * then draws either the preview disc or the whole position tree. While drawing, the entry whose
 * Address matches ownAddress is stored in highlightedPosition, so zoomToHighlighted only succeeds
 * after a draw pass. The scratch points, Paint and Rect fields are shared by every drawn entry, so
 * each drawing step sets the paint properties it relies on.
 */
package ch.welvemex.novaalert.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import app.media.LocalizationHelper;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils.InHouseMapPosition;
import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils.LocalizationType;
import ch.welvemex.mobile.com.xml.entities.BtleBeacon;
import ch.welvemex.mobile.com.xml.entities.WifiAccessPoint;
import ch.welvemex.novaalert.R;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.List;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class InHouseMapView extends SubsamplingScaleImageView {

	private final static Logger2 LOG = LoggerFactory2.getLogger(InHouseMapView.class);
	/**
	 * Scratch source and view coordinates, overwritten for each entry drawn.
	 */
	private final PointF sourceCenter = new PointF();
	private final PointF viewCenter = new PointF();
	private final Paint paint = new Paint();
	private final Rect textBounds = new Rect();
	private InHouseMapPosition currentPosition;
	/**
	 * The last drawn entry whose Address equals ownAddress ignoring case; setLocalization and
	 * clear reset it to null.
	 */
	private InHouseMapPosition highlightedPosition;
	private String ownAddress = null;

	private AnimatedVectorDrawable debugIcon;
	private AnimatedVectorDrawable localizationIcon;
	private boolean preview;
	private boolean debug;
	/**
	 * Set to true by setRemotePosition; no shown method sets it back to false.
	 */
	private boolean remote;

	public InHouseMapView(Context context) {
		this(context, null);
	}

	public InHouseMapView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Recurses into OtherPositions first, with onMap false, so nested entries are painted
	 * underneath p. Recursion also runs when p itself has no position.
	 */
	private void drawPosition(Canvas canvas, InHouseMapPosition p, boolean onMap) {
		// When an own address is set, p.Address must be non-null.
		boolean isOnOwnAddress = hasOwnAddress() && p.Address.equalsIgnoreCase(ownAddress);
		if (isOnOwnAddress) {
			highlightedPosition = p;
		}
		List<InHouseMapPosition> otherPositions = p.OtherPositions;
		// In remote mode without debug, nested entries are skipped and only the top entry is
		// drawn.
		if (otherPositions != null && (!remote || debug)) {
			for (InHouseMapPosition otherPosition : otherPositions) {
				drawPosition(canvas, otherPosition, false);
			}
		}
		if (!p.hasPosition()) {
			return;
		}
		// In plain local mode, a nested entry is drawn only if the top entry's ShowOtherPositions
		// flag is set or it sits at the own address. The check reads currentPosition, not p.
		if (!remote && !debug && !onMap && !currentPosition.ShowOtherPositions && !isOnOwnAddress) {
			return;
		}
		// Colours: red for the top entry in local mode, green for own address when nested or
		// remote, black and grey for other remote entries, amber for other nested local entries.
		int contentStrokeColor = Color.argb(255, 255, 0, 0);
		int contentFillColor = Color.argb(100, 255, 0, 0);
		if (!onMap || remote) {
			if (isOnOwnAddress) {
				contentStrokeColor = Color.argb(255, 56, 184, 28);
				contentFillColor = Color.argb(100, 56, 184, 28);
			} else {
				if (remote) {
					contentStrokeColor = Color.BLACK;
					contentFillColor = Color.argb(150, 192, 192, 192);
				} else {
					contentStrokeColor = Color.argb(255, 242, 174, 0);
					contentFillColor = Color.argb(100, 242, 174, 0);
				}
			}
		}

		BtleBeacon beacon = p.getMappedBeacon();
		WifiAccessPoint wlan = p.getVisibleAccessPoint();

		// The fill is replaced by a signal-quality colour. Beacon: stronger than -80 is green, -80
		// to -95 is yellow, weaker is red. WLAN: -50 or stronger is green, down to -70 is yellow,
		// weaker is red. The beacon wins when both exist. For example, a beacon at -85 dBm gives
		// yellow at alpha 150.
		if ((debug && beacon != null) || wlan != null) {
			int tmpBack = Color.argb(150, 192, 192, 192);
			if (beacon != null) {
				int s = beacon.getStrength();
				if (s <= -80) {
					if (s >= -95) {
						tmpBack = Color.rgb(255, 225, 0);
					} else {
						tmpBack = Color.RED;
					}
				} else {
					tmpBack = Color.GREEN;
				}
			} else {
				int s = wlan.getSignalStrength();
				if (s < -50) {
					if (s >= -70) {
						tmpBack = Color.rgb(255, 225, 0);
					} else {
						tmpBack = Color.RED;
					}
				} else {
					tmpBack = Color.GREEN;
				}
			}
			contentFillColor = Color.argb(150, Color.red(tmpBack), Color.green(tmpBack), Color.blue(tmpBack));
		}

		sourceCenter.set(p.PosX, p.PosY);
		sourceToViewCoord(sourceCenter, viewCenter);
		// A radius of 0 falls back to 10 unscaled view pixels. Otherwise the source radius is
		// scaled, e.g. PosRadius 30 at scale 0.5 gives 15.
		float radius = p.PosRadius == 0 ? 10 : p.PosRadius * getScale();

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(contentFillColor);
		canvas.drawCircle(viewCenter.x, viewCenter.y, radius, paint);

		paint.setTextSize(20 * getScale());
		// Measures the description at the 20×scale size used to draw it; LocationDescription must
		// be non-null.
		paint.getTextBounds(p.LocationDescription, 0, p.LocationDescription.length(), textBounds);


		paint.setColor(Color.rgb(255, 255, 255));
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);

		//virtuelles Rechteck anlegen (Kreis + Beschreibung + Debuginfo [optional])
		int heightTxt0 = textBounds.height();
		int measuredHeight = heightTxt0;
		int measuredWidth = textBounds.width();
		float padding = 4 * getScale();
		float doublePadding = padding * 2;
		// vertical padding around and between the text lines
		float extraHeight = doublePadding;

		// Debug text lines. Empty ones are skipped when drawn, but only line2 and line4 are
		// checked.
		String line1 = "";
		String line2 = "";
		String line3 = "";
		String line4 = "";

		float density = getScale();

		int heightTxt1 = 0;
		int heightTxt2 = 0;
		int heightTxt3 = 0;
		int heightTxt4 = 0;


		// WLAN details take precedence over beacon details, and the type line appears only when
		// neither exists. Each added line adds its height plus one padding to the box, and the box
		// width grows to the widest line.
		if (debug) {
			if (wlan != null) {
				paint.setTextSize(16 * density);
				String ws = ("WLAN AP: ") + wlan.getSsid();
				paint.getTextBounds(ws, 0, ws.length(), textBounds);
				line1 = ws;
				heightTxt1 = textBounds.height();
				measuredHeight += heightTxt1;
				measuredWidth = Math.max(textBounds.width(), measuredWidth);
				extraHeight += padding;
				ws = wlan.getBssid();
				paint.getTextBounds(ws, 0, ws.length(), textBounds);
				line2 = ws;
				heightTxt2 = textBounds.height();
				measuredHeight += heightTxt2;
				extraHeight += padding;
				measuredWidth = Math.max(textBounds.width(), measuredWidth);
				ws = wlan.getSignalStrength() + "dBm";
				paint.getTextBounds(ws, 0, ws.length(), textBounds);
				line3 = ws;
				heightTxt3 = textBounds.height();
				measuredHeight += heightTxt3;
				measuredWidth = Math.max(textBounds.width(), measuredWidth);
				extraHeight += padding;
			} else if (beacon != null) {
				paint.setTextSize(16 * density);
				String bs = "Beacon ID: " + beacon.getShortId();
				paint.getTextBounds(bs, 0, bs.length(), textBounds);
				line1 = bs;
				heightTxt1 = textBounds.height();
				measuredHeight += heightTxt1;
				measuredWidth = Math.max(textBounds.width(), measuredWidth);
				extraHeight += padding;
				// The battery line is added only for a level above 0; otherwise line2 stays empty
				// and is not drawn.
				if (beacon.getBatteryLevel() > 0) {
					String bat = getResources().getString(R.string.beacon_battery_long);
					bs = bat + ": " + beacon.getBatteryLevel() + "%";
					paint.getTextBounds(bs, 0, bs.length(), textBounds);
					line2 = bs;
					heightTxt2 = textBounds.height();
					measuredHeight += heightTxt2;
					measuredWidth = Math.max(textBounds.width(), measuredWidth);
					extraHeight += padding;
				}
				bs = beacon.getStrength() + "dBm " + Math.round(beacon.getProximity()) + "m";
				paint.getTextBounds(bs, 0, bs.length(), textBounds);
				line3 = bs;
				heightTxt3 = textBounds.height();
				measuredHeight += heightTxt3;
				measuredWidth = Math.max(textBounds.width(), measuredWidth);
				extraHeight += padding;
			} else if (p.getLocalizationType() != LocalizationType.UNKNOWN) {
				paint.setTextSize(16 * density);
				String ws = "Typ: " + LocalizationHelper.getTypeName(getContext(), p.getLocalizationType());
				paint.getTextBounds(ws, 0, ws.length(), textBounds);
				line4 = ws;
				heightTxt4 = textBounds.height();
				measuredHeight += heightTxt4;
				measuredWidth = Math.max(textBounds.width(), measuredWidth);
				extraHeight += padding;
			}
		}

		// Centres the box under the disc, one padding below its edge. For example, a text width of
		// 100 and padding 4 gives centre ±54.
		float bW = (measuredWidth / 2f);
		float top = viewCenter.y + radius + padding;
		float left = viewCenter.x - bW - padding;
		// With the description only, the box height is its text height plus two paddings.
		float bottom = extraHeight + (top + measuredHeight);
		float right = viewCenter.x + bW + padding;

		// The paint is still the white fill set above.
		canvas.drawRect(left, top, right, bottom, paint);

		// Schwarzer Rand
		paint.setColor(Color.rgb(0, 0, 0));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getScale());
		canvas.drawRect(left, top, right, bottom, paint);

		// Vordergrund
		// Beschreibung
		paint.setColor(contentStrokeColor);
		paint.setTextSize(20 * getScale());
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		// The description baseline sits at top + its height + padding, aligned to the left edge of
		// the text area.
		float textY = top + heightTxt0;
		canvas.drawText(p.LocationDescription, viewCenter.x - bW, textY + padding, paint);

		if (debug) {
			if (beacon != null || wlan != null) {
				paint.setTextSize(16 * density);
				// The first debug line sits one padding further below the description baseline
				// plus its own height; each following line stacks by its height plus padding.
				float lineY = textY + doublePadding + heightTxt1;
				canvas.drawText(line1, viewCenter.x - bW, lineY, paint);
				if (!StringUtils.isEmpty(line2)) {
					lineY = lineY + heightTxt2 + padding;
					canvas.drawText(line2, viewCenter.x - bW, lineY, paint);
				}
				// line3 is always filled for WLAN and beacon entries, so it is drawn without a
				// check.
				lineY += heightTxt3;
				canvas.drawText(line3, viewCenter.x - bW, lineY + padding, paint);
			} else if (!StringUtils.isEmpty(line4)) {
				paint.setTextSize(16 * density);
				canvas.drawText(line4, viewCenter.x - bW, textY + doublePadding + heightTxt4, paint);
			}
		}

		// Nested entries not at the own address get only the disc and label; the centre dot, ring
		// and icons are kept for the top entry and own-address entries.
		if (!onMap && !isOnOwnAddress) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(contentStrokeColor);
		canvas.drawCircle(viewCenter.x, viewCenter.y, getScale() * 5, paint);

		float baseStrokeWidth = getScale() * 2;
		float strokeWidth = baseStrokeWidth;

		// When the top entry is the own address, its ring is thicker (6×scale) and green.
		if (onMap && isOnOwnAddress) {
			paint.setColor(Color.argb(255, 56, 184, 28));
			strokeWidth = getScale() * 6;
		} else {
			paint.setColor(contentStrokeColor);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// Insets the ring by half the stroke width so it stays inside the disc radius.
		canvas.drawCircle(viewCenter.x, viewCenter.y, radius - strokeWidth / 2, paint);

		// Only setRemotePosition loads debugIcon; once loaded, it is drawn over every entry that
		// reaches this point.
		if (debugIcon != null) {
			float cx = viewCenter.x;
			float cy = viewCenter.y;
			debugIcon.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
			debugIcon.draw(canvas);
		}
		if (onMap && localizationIcon != null) {
			float cx = viewCenter.x;
			float cy = viewCenter.y;
			localizationIcon.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
			localizationIcon.draw(canvas);
		}
	}

	/**
	 * Preview draws only the red disc and the localization icon, with no label or nested entries.
	 */
	private void drawPreview(Canvas canvas) {
		if (!currentPosition.hasPosition()) {
			return;
		}
		int contentFillColor = Color.argb(100, 255, 0, 0);

		sourceCenter.set(currentPosition.PosX, currentPosition.PosY);
		sourceToViewCoord(sourceCenter, viewCenter);
		float radius = currentPosition.PosRadius == 0 ? 10 : currentPosition.PosRadius * getScale();

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(contentFillColor);
		canvas.drawCircle(viewCenter.x, viewCenter.y, radius, paint);
		if (localizationIcon != null) {
			float cx = viewCenter.x;
			float cy = viewCenter.y;
			localizationIcon.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
			localizationIcon.draw(canvas);
		}
	}

	/**
	 * Stops and drops the animated icons so that the next setter loads and starts them again.
	 */
	public void clear() {
		currentPosition = null;
		highlightedPosition = null;
		ownAddress = "<Unknown>";
		if (debugIcon != null) {
			debugIcon.stop();
			debugIcon = null;
		}
		if (localizationIcon != null) {
			localizationIcon.stop();
			localizationIcon = null;
		}
	}

	public boolean hasOwnAddress() {
		return !StringUtils.isEmpty(ownAddress);
	}

	/**
	 * Leaves the preview, remote and debug flags as they are. The icon is loaded once, cast to
	 * AnimatedVectorDrawable and started.
	 */
	public void setLocalization(InHouseMapPosition map, String ownAddress) {
		currentPosition = map;
		this.ownAddress = ownAddress;
		highlightedPosition = null;
		LOG.debug("InHouseMap: Set localization OwnAddress=" + this.ownAddress + ", IsDebug=" + debug + ", Map=" + map);
		if (currentPosition == null) {
			return;
		}

		if (localizationIcon == null) {
			localizationIcon = (AnimatedVectorDrawable) androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.localization_unknown);
			if (localizationIcon != null) {
				localizationIcon.start();
			}
		}
	}

	/**
	 * map must be non-null because its Address is read. Making it the own address marks this entry
	 * as own-address, which colours it green.
	 */
	public void setRemotePosition(InHouseMapPosition map, boolean debug) {
		currentPosition = map;
		this.ownAddress = map.Address;
		this.remote = true;
		this.debug = debug;
		LOG.debug("InHouseMap: Set localization OwnAddress=" + this.ownAddress + ", IsDebug=" + debug + ", Map=" + map);

		if (debugIcon == null) {
			debugIcon = (AnimatedVectorDrawable) androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.watch);
			if (debugIcon != null) {
				debugIcon.start();
			}
		}
	}

	public boolean zoomToHighlighted() {
		if (highlightedPosition == null) {
			return false;
		}
		zoomToPosition(highlightedPosition);
		return true;
	}

	public String getOwnAddress() {
		return ownAddress;
	}

	/**
	 * With PosRadiusVisible > 0, scale fits the larger of the visible and actual radius across the
	 * screen width; e.g. width 1080 and radius 200 give 2.7, and the max and min scales are
	 * widened to allow it. Otherwise, in portrait the scale reduces to MapHeight / screenHeight
	 * (4000 / 2000 gives 2), and otherwise it is ZoomF / 100. The size used is the system display
	 * size, not the view's.
	 */
	public void zoomToPosition(InHouseMapPosition position) {
		if (!position.hasPosition()) {
			return;
		}
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		final int screenHeight = metrics.heightPixels;
		final int screenWidth = metrics.widthPixels;

		if (position.PosRadiusVisible > 0) {
			float pr = position.PosRadiusVisible < position.PosRadius ? position.PosRadius : position.PosRadiusVisible;
			float scale = screenWidth / (2 * pr);
			if (scale > getMaxScale()) {
				setMaxScale(scale);
			}
			setMinScale(0.1f);
			if (scale < getMinScale()) {
				setMinScale(scale);
			}

			setMinimumScaleType(SCALE_TYPE_CUSTOM);
			LOG.debug("InHouseMap: Zoom to position (PosRadVis) with scale=" + scale + ", Position=" + position);
			setScaleAndCenter(scale, new PointF(position.PosX, position.PosY));
			return;
		}

		float zoom = position.ZoomF / 100f;
		float dy = 1;

		if (screenHeight > screenWidth) {
			dy = position.MapHeight / (screenHeight * zoom);
		}
		float scale = dy * zoom;
		LOG.debug("InHouseMap: Zoom to position with scale=" + scale + ", Position=" + position);
		setScaleAndCenter(scale, new PointF(position.PosX, position.PosY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips the overlay until the base image is ready, since sourceToViewCoord needs a loaded
		// image.
		if (!isReady()) {
			return;
		}
		if (currentPosition == null) {
			return;
		}
		if (preview) {
			drawPreview(canvas);
		} else {
			drawPosition(canvas, currentPosition, true);
		}
	}

	/**
	 * Switches to preview mode; no shown method turns preview off again.
	 */
	public void setPreview(InHouseMapPosition currentPosition) {
		this.currentPosition = currentPosition;
		this.preview = true;
		if (localizationIcon == null) {
			localizationIcon = (AnimatedVectorDrawable) androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.localization_unknown);
			if (localizationIcon != null) {
				localizationIcon.start();
			}
		}
	}
}
