package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.resources2.AttrIds;
import attrs.MaterialAttributes;
import themes.ThemeColors;

public class ElevationOverlayProvider {
    /**
     * 0.02 * 255 = 5.1, which rounds to an overlay alpha of 5 out of 255.
     */
    private static final int OVERLAY_ALPHA =
            (int) Math.round(
                    0.0200000028f
                            * 255);

    private final int overlayColor;
    private final int surfaceColor;
    private final int surfaceColorValue;
    private final float displayDensity;
    private final boolean enabled;

    /**
     * Missing theme attributes resolve to false or 0, so an unset enable attribute leaves the
     * overlay off.
     */
    public ElevationOverlayProvider(Context context) {
        this(
                MaterialAttributes.resolveBoolean(
                        context, AttrIds.overlayEnabled, false),
                ThemeColors.resolveInt(
                        context, AttrIds.surfaceColor, 0),
                ThemeColors.resolveInt(
                        context, AttrIds.overlayColor, 0),
                ThemeColors.resolveInt(
                        context, AttrIds.surfaceColorValue, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(
            boolean enabled,
            int surfaceColor,
            int overlayColor,
            int surfaceColorValue,
            float displayDensity) {
        this.enabled = enabled;
        this.surfaceColor = surfaceColor;
        this.overlayColor = overlayColor;
        this.surfaceColorValue = surfaceColorValue;
        this.displayDensity = displayDensity;
    }

    /**
     * Returns the theme surface color with the elevation overlay applied, if the overlay is enabled.
     */
    public int compositeOverlayWithThemeSurfaceColorIfNeeded(float elevation) {
        // Passes surfaceColorValue itself, so the surface check always matches and the overlay is
        // applied whenever it is enabled.
        return compositeOverlayIfNeeded(surfaceColorValue, elevation);
    }

    /**
     * Returns {@code true} if the elevation overlay is enabled, otherwise {@code false}.
     */
    public boolean isThemeElevationOverlayEnabled() {
        return enabled;
    }

    /**
     * Returns the provided {@code backgroundColor} with the elevation overlay composited over it,
     * keeping the original alpha.
     */
    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlphaPercent = calculateOverlayAlphaFraction(elevation);

        // The caller's alpha is saved here and restored at the end. Blending works on the opaque
        // color.
        int backgroundAlpha = Color.alpha(backgroundColor);
        backgroundColor = ThemeColors.blendAlpha(
                ColorUtils.setAlphaComponent(backgroundColor, 255), surfaceColor, overlayAlphaPercent);
        // The extra tint is skipped at zero elevation and when overlayColor is 0.
        if (overlayAlphaPercent > 0.0f && overlayColor != 0) {
            backgroundColor = ThemeColors.blend(backgroundColor, ColorUtils.setAlphaComponent(overlayColor, OVERLAY_ALPHA));
        }
        return ColorUtils.setAlphaComponent(backgroundColor, backgroundAlpha);
    }

    /**
     * Returns the provided {@code backgroundColor} with the elevation overlay composited over it
     * when the overlay is enabled and backgroundColor is the theme surface color.
     */
    public int compositeOverlayIfNeeded(
            int backgroundColor, float elevation) {

        // If the overlay isn't enabled or the color isn't the surface color, return it unchanged.
        if (!enabled || !isSurfaceColor(backgroundColor)) {
            return backgroundColor;
        }

        return compositeOverlay(backgroundColor, elevation);
    }

    /** Returns the calculated overlay alpha fraction for the provided elevation. */
    public float calculateOverlayAlphaFraction(float elevation) {
        // A density or elevation of zero or less gives no overlay, which also avoids dividing by
        // zero.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }
        float elevationDp = elevation / displayDensity;
        // Example: 8 px at density 2 is 4 dp, and 4.5 * ln(5) + 2 ≈ 9.24, giving 0.0924. The
        // result is capped at 1.
        float alphaFraction = 4.5f * (float) Math.log1p(elevationDp) + 2f;
        return Math.min(alphaFraction / 100f, 1f);
    }

    /**
     * Returns {@code true} if the provided color, ignoring its alpha, equals the theme surface color,
     * otherwise {@code false}.
     */
    private boolean isSurfaceColor(int backgroundColor) {
        // Alpha is forced to 255 before comparing, so a translucent variant of the surface color
        // also matches.
        return ColorUtils.setAlphaComponent(backgroundColor, 255) == this.surfaceColorValue;
    }
}
