/*
 * Binds a template-driven progress bar to a UGProgressBarView by turning string attributes into
 * colors, dimensions, a progress fraction and an interactive flag. setAttribute parses each known
 * attribute into a field as it arrives. applyAttributes later pushes all the fields into the view
 * in a fixed order. Milestones come from a nested "milestones" JSON object whose count may be a
 * template expression resolved against the component data. Their normal and reached icons load
 * asynchronously and reach the view from the image callback, possibly after the first draw.
 */
package com.lorradex.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge2.LoadResponse;
import com.lorradex.bridge2.ResultCallback;
import com.lorradex.view.BaseView;
import com.lorradex.image.ImageLoader;
import com.lorradex.template2.TemplateResolver;
import com.lorradex.util.ColorParser;
import com.lorradex.util.DimensionUtils;
import com.lorradex.util.IntParser;

import org.json.JSONObject;

@ClassMeta(tags = {0, 1, 401, 19})
public class ProgressBarComponent extends BaseView {

    // Stored exactly as parsed; the view clamps it into 0..1 when setProgress runs.
    public float progress;
    public int trackColor = 0xFFF1E5DD;
    public int fillColor = 0xFFFF6A55;
    public float lineHeight;
    public float cornerRadius;
    public float thumbSize;
    public int thumbColor = 0xFFFFFFFF;
    public int thumbBorderColor = 0xFFF6F1EE;
    public float thumbBorderWidth;
    public float horizontalInset;
    public boolean interactive;

    // Latches once a positive milestone count has been pushed. Later applyAttributes calls then
    // skip milestones, so edits to the milestones JSON are not re-read. A missing object or a zero
    // count leaves it false, so the next call tries again.
    public boolean milestonesApplied;

    public ProgressBarComponent(Context context) {
        super(context);
    }

    // Registering this component as the view's LayoutListener is what lets it receive the view's
    // measure, layout, size, attach, detach and focus callbacks.
    public UGProgressBarView createView() {
        UGProgressBarView ugProgressBarView = new UGProgressBarView(context);
        ugProgressBarView.setLifecycleListener(this);
        return ugProgressBarView;
    }

    @Override
    public void applyAttributes() {
        // The base attributes are applied first, then every parsed field is copied into the view.
        super.applyAttributes();
        ((UGProgressBarView) view).setTrackColor(trackColor);
        ((UGProgressBarView) view).setFillColor(fillColor);
        ((UGProgressBarView) view).setLineHeight(lineHeight);
        ((UGProgressBarView) view).setCornerRadius(cornerRadius);
        ((UGProgressBarView) view).setThumbSize(thumbSize);
        ((UGProgressBarView) view).setThumbColor(thumbColor);
        ((UGProgressBarView) view).setThumbBorderColor(thumbBorderColor);
        ((UGProgressBarView) view).setThumbBorderWidth(thumbBorderWidth);
        ((UGProgressBarView) view).setHorizontalInset(horizontalInset);
        ((UGProgressBarView) view).setInteractive(interactive);
        // The plain setters above do not invalidate, but setMilestones and the final setProgress
        // do, so one redraw picks up every value pushed here.
        applyMilestones();
        ((UGProgressBarView) view).setProgress(progress);
    }

    private void applyMilestones() {
        if (milestonesApplied) {
            return;
        }
        // A null attribute JSON or a missing "milestones" key both end milestone setup without
        // setting the latch.
        JSONObject milestones = getAttributeJson() != null
                ? getAttributeJson().optJSONObject("milestones")
                : null;
        if (milestones == null) {
            return;
        }
        // For example, "4" gives 4, while an empty string gives 0, so no milestones are drawn and
        // the latch stays clear.
        int count = parseMilestoneCount(milestones.optString("count"));
        if (count <= 0) {
            return;
        }
        // The latch is set before any image load starts, so a failed image load is not retried on
        // the next apply.
        milestonesApplied = true;

        // An absent node_size falls back to "30" and node_gap to "0", both parsed with the context
        // like other dimensions.
        float nodeSize = DimensionUtils.parseDimension(context, milestones.optString("node_size", "30"));
        float nodeGap = DimensionUtils.parseDimension(context, milestones.optString("node_gap", "0"));
        ((UGProgressBarView) view).setMilestones(count, nodeSize, nodeGap);

        if (milestones.has("dot_radius")) {
            ((UGProgressBarView) view).setMilestoneDotRadius(
                    DimensionUtils.parseDimension(context, milestones.optString("dot_radius")));
        }
        // Both dot colors pass the bar's fill color as the parse fallback. The view also falls
        // back to the fill color when no dot color is set at all.
        if (milestones.has("dot_color")) {
            ((UGProgressBarView) view).setMilestoneDotColor(
                    ColorParser.parseColor(milestones.optString("dot_color"), fillColor));
        }
        if (milestones.has("dot_reached_color")) {
            ((UGProgressBarView) view).setMilestoneDotReachedColor(
                    ColorParser.parseColor(milestones.optString("dot_reached_color"), fillColor));
        }

        // Index 0 is the normal icon and 1 the reached icon, matching setMilestoneBitmap in the
        // view.
        loadMilestoneBitmap(milestones.optString("normal_src"), 0);
        loadMilestoneBitmap(milestones.optString("reached_src"), 1);
    }

    private int parseMilestoneCount(String raw) {
        if (raw == null || raw.length() == 0) {
            return 0;
        }
        // Only strings containing "${" are resolved against getData(); any other string is parsed
        // as written, with 0 as the default.
        String merged = raw.contains("${") ? TemplateResolver.resolveExpression(raw, getData()) : raw;
        return IntParser.parseInt(merged, 0);
    }

    private void loadMilestoneBitmap(String src, final int index) {
        if (src == null || src.length() == 0) {
            return;
        }
        // The load is asynchronous, so the icon is applied whenever the callback fires, even after
        // the bar has been drawn without it.
        ImageLoader.load(src)
                .setMode(2)
                .enqueue(new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(LoadResponse<Bitmap> response) {
                        Bitmap bitmap = response != null ? response.getData() : null;
                        // A null response, null bitmap or null view all drop the result silently.
                        if (bitmap != null && ProgressBarComponent.this.view != null) {
                            ((UGProgressBarView) ProgressBarComponent.this.view)
                                    .setMilestoneBitmap(index, bitmap);
                        }
                    }

                    // Errors are ignored, so the milestone keeps showing only its dot.
                    @Override
                    public void onError(int code, String message, Throwable throwable) {
                    }
                });
    }

    @Override
    public void setAttribute(String name, String value) {
        super.setAttribute(name, value);
        // The base class sees every attribute first, and names not listed here are ignored by this
        // switch.
        switch (name) {
            case "progress":
                progress = IntParser.parseFloat(value, 0f);
                break;
            case "track_color":
                // Each color case passes the field's initial value as the fallback argument.
                trackColor = ColorParser.parseColor(value, 0xFFF1E5DD);
                break;
            case "fill_color":
                fillColor = ColorParser.parseColor(value, 0xFFFF6A55);
                break;
            case "line_height":
                lineHeight = DimensionUtils.parseDimension(context, value);
                break;
            case "corner_radius":
                cornerRadius = DimensionUtils.parseDimension(context, value);
                break;
            case "thumb_size":
                thumbSize = DimensionUtils.parseDimension(context, value);
                break;
            case "thumb_color":
                thumbColor = ColorParser.parseColor(value, 0xFFFFFFFF);
                break;
            case "thumb_border_color":
                thumbBorderColor = ColorParser.parseColor(value, 0xFFF6F1EE);
                break;
            case "thumb_border_width":
                thumbBorderWidth = DimensionUtils.parseDimension(context, value);
                break;
            case "horizontal_inset":
                horizontalInset = DimensionUtils.parseDimension(context, value);
                break;
            case "interactive":
                // Boolean.parseBoolean is true only for "true" in any letter case, and every other
                // value disables touch.
                interactive = Boolean.parseBoolean(value);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView() {
        return createView();
    }
}
