/*
 * Draws a horizontal threshold gauge on a disabled, transparent SeekBar. setValues takes up to
 * four optional limits, widens them into a padded display range and builds an ordered list of
 * ProgressItem segments. setValue or setAnimatedValue maps a reading to a 0 to 100 progress.
 * onDraw paints the segments, ticks, boundary labels and a pointer whose icon follows the segment
 * holding the reading. internalInitialization must run first to load colours, icons and
 * formatters, and setValues must run before any value is set, since the value mapping and the
 * drawing read the range and segments it produces.
 */
package com.soltador.skf_imx_8.customViews.StatusBar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.soltador.skf_imx_8.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatusBar extends AppCompatSeekBar {
    /**
     * Segment, tick and label colours, loaded from resources by internalInitialization.
     */
    private int neutralColor;   //Gray
    private int positiveColor;  //Green
    private int alertColor;     //Amber
    private int dangerColor;    //Red

    /**
     * Pointer icons per area type: a plain one, plus Left and Right variants used when the pointer
     * is pinned against an edge of the view.
     */
    private Drawable goodLeft;
    private Drawable good;
    private Drawable goodRight;
    private Drawable alertLeft;
    private Drawable alert;
    private Drawable alertRight;
    private Drawable dangerLeft;
    private Drawable danger;
    private Drawable dangerRight;

    /**
     * Display range in value units after padding; total is its width and is the denominator for
     * every segment percentage.
     */
    private float total;
    private float minValue;
    private float maxValue;

    /**
     * Length of the pointer animation in milliseconds.
     */
    private final int tweenDuration = 500;
    /**
     * Corner radius in raw pixels, not scaled by density; getRoundedRectPath shrinks it for
     * segments narrower than twice this.
     */
    private final int cornerRadius = 10;
    /**
     * Percent of the limit span added beyond each end of the range, so the outermost segments keep
     * a visible width.
     */
    private final int extraSpacingPercent = 25;

    /**
     * setAreas clears this list and then appends to it.
     */
    private List<ProgressItem> areas = new ArrayList<>();

    /**
     * Optional limits; a null limit drops its segment boundary and, for the low ones, its segment.
     */
    private Float lowDanger = null;
    private Float lowAlert = null;
    private Float highAlert = null;
    private Float highDanger = null;
    private Paint paint = new Paint();
    private Rect rect = new Rect();

    /**
     * Formats boundary labels with at most three decimals, so 12.5 stays 12.5 and 0.12345 becomes
     * 0.123.
     */
    DecimalFormat formatter3Decimals;
    DecimalFormat scientificFormatter;

    /**
     * Last reading in value units. It stays null until the first value arrives, which makes
     * setAnimatedValue jump instead of animate and makes onDraw skip the pointer.
     */
    private Float value = null;
    private ObjectAnimator animator;
    /**
     * Set by setValues; until then onDraw leaves all drawing to the base SeekBar.
     */
    private boolean initialized = false;
    /**
     * When non-null, forces the pointer icon of this area type instead of the one found from the
     * reading.
     */
    private ProgressItem.AreaType manualThumb = null;

    private String title = null;

    /**
     * Pointer icon variant: Normal, or pinned at the left or right edge when the centred icon
     * would overflow the view.
     */
    enum ThumbType {
        Normal,
        MaxLeft,
        MaxRight
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the colours, icons and formatters that setValues and onDraw rely on, so it must run
     * before either. Transparent progress and thumb drawables make the base SeekBar draw nothing
     * visible, leaving only the custom drawing. Disabling the view stops touch input from moving
     * the progress.
     */
    public void internalInitialization() {
        neutralColor = getResources().getColor(R.color.grey_main);
        positiveColor = getResources().getColor(R.color.skf_green);
        alertColor = getResources().getColor(R.color.skf_amber);
        dangerColor = getResources().getColor(R.color.skf_red);

        goodLeft = getContext().getDrawable(R.drawable.ic_pointer_good_max_left);
        good = getContext().getDrawable(R.drawable.ic_pointer_good);
        goodRight = getContext().getDrawable(R.drawable.ic_pointer_good_max_right);
        alertLeft = getContext().getDrawable(R.drawable.ic_pointer_alert_max_left);
        alert = getContext().getDrawable(R.drawable.ic_pointer_alert);
        alertRight = getContext().getDrawable(R.drawable.ic_pointer_alert_max_right);
        dangerLeft = getContext().getDrawable(R.drawable.ic_pointer_danger_max_left);
        danger= getContext().getDrawable(R.drawable.ic_pointer_danger);
        dangerRight = getContext().getDrawable(R.drawable.ic_pointer_danger_max_right);

        setThumbOffset(0);
        setProgressDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        formatter3Decimals = new DecimalFormat("#.###");
        scientificFormatter = new DecimalFormat("0E0");

        setThumb(new ColorDrawable(getResources().getColor(R.color.transparent)));
        setEnabled(false);
    }

    public void setValue(float newValue)
    {
        // Keeps the raw reading for icon selection, while progress holds the clamped percentage
        // used for positioning; getProgressFromValue needs the segments from setValues.
        value = newValue;
        setProgress(getProgressFromValue(newValue));
    }

    public Float getValue() {
        return value;
    }

    /**
     * The first reading jumps straight to its place. Later readings animate the "value" property,
     * so ObjectAnimator calls setValue on each frame for tweenDuration. manualThumb is replaced on
     * every call, so passing null goes back to choosing the icon from the reading.
     */
    public void setAnimatedValue(float newValue, ProgressItem.AreaType manualThumb)
    {
        if (value == null) {
            setValue(newValue);
        }
        else {
            animator = ObjectAnimator.ofFloat(this, "value", newValue);
            animator.setDuration(tweenDuration);
            animator.start();
        }
        this.manualThumb = manualThumb;
    }

    /**
     * Stores the limits, takes the outermost non-null ones as the raw range, pads it and rebuilds
     * the segments. Example: 10, 20, 80, 90 give 10 to 90 with span 80, padding 20 on each side,
     * so the range becomes -10 to 110 with total 120.
     */
    public void setValues(Float lowDanger, Float lowAlert, Float highAlert, Float highDanger) {

        this.lowDanger = lowDanger;
        this.lowAlert = lowAlert;
        this.highAlert = highAlert;
        this.highDanger = highDanger;

        // minValue is the first non-null limit in low-to-high order and maxValue the last; with no
        // limits both are 0.
        if(lowDanger != null)
            minValue = lowDanger;
        else if(lowAlert != null)
            minValue = lowAlert;
        else if(highAlert != null)
            minValue = highAlert;
        else if(highDanger != null)
            minValue = highDanger;
        else
            minValue = 0;

        if(highDanger != null)
            maxValue = highDanger;
        else if(highAlert != null)
            maxValue = highAlert;
        else if(lowAlert != null)
            maxValue = lowAlert;
        else if(lowDanger != null)
            maxValue = lowDanger;
        else
            maxValue = 0;

        total = Math.abs(maxValue - minValue);

        // A zero span means one limit, none, or all non-null limits equal. The range then runs
        // from 0 to the first non-null of highDanger, highAlert, lowAlert, lowDanger, extended by
        // 25 percent of it on the side of its sign. Only highAlert 40 gives 0 to 50, and only
        // highDanger -8 gives -10 to 0. With no limits, or a chosen limit of exactly 0, the range
        // stays 0 to 0.
        if (total == 0) {

            if (highDanger != null) {
                if (highDanger > 0) {
                    float extraSpacing = highDanger/100*extraSpacingPercent;
                    maxValue = highDanger + Math.abs(extraSpacing);
                    minValue = 0;
                }
                else {
                    float extraSpacing = highDanger/100*extraSpacingPercent;
                    maxValue = 0;
                    minValue = highDanger - Math.abs(extraSpacing);
                }
            }
            else if (highAlert != null) {
                if (highAlert > 0) {
                    float extraSpacing = highAlert/100*extraSpacingPercent;
                    maxValue = highAlert + Math.abs(extraSpacing);
                    minValue = 0;
                }
                else {
                    float extraSpacing = highAlert/100*extraSpacingPercent;
                    maxValue = 0;
                    minValue = highAlert - Math.abs(extraSpacing);
                }
            }
            else if (lowAlert != null) {
                if (lowAlert < 0) {
                    float extraSpacing = lowAlert/100*extraSpacingPercent;
                    maxValue = 0;
                    minValue = lowAlert - Math.abs(extraSpacing);
                }
                else {
                    float extraSpacing = lowAlert/100*extraSpacingPercent;
                    minValue = 0;
                    maxValue = lowAlert + Math.abs(extraSpacing);
                }
            }
            else if (lowDanger != null) {
                if (lowDanger < 0) {
                    float extraSpacing = lowDanger/100*extraSpacingPercent;
                    maxValue = 0;
                    minValue = lowDanger - Math.abs(extraSpacing);
                }
                else {
                    float extraSpacing = lowDanger/100*extraSpacingPercent;
                    minValue = 0;
                    maxValue = lowDanger + Math.abs(extraSpacing);
                }
            }
            total = Math.abs(maxValue - minValue);
        }
        else {
            // Pads both ends by extraSpacingPercent of the span.
            float extraSpacing = total/100*extraSpacingPercent;
            minValue = minValue - extraSpacing;
            maxValue = maxValue + extraSpacing;
            total = Math.abs(maxValue - minValue);
        }

        // Segments are rebuilt from the final range before initialized lets onDraw use them.
        setAreas();
        initialized = true;
    }

    /**
     * Builds segments from minValue upward, each starting where the previous one ended. Low danger
     * and low alert segments end at their limits. Next comes a Positive segment up to highAlert,
     * or to highDanger when there is no highAlert, or else to maxValue. Above highAlert comes
     * Alert up to highDanger or maxValue, and above highDanger comes Danger up to maxValue. The
     * range -10 to 110 from setValues yields Danger 16.67, Alert 8.33, Positive 50, Alert 8.33 and
     * Danger 16.67 percent.
     */
    public void setAreas() {

        areas.clear();
        float start = minValue;

        // Equal bounds leave no width to divide, so one Neutral segment fills the bar with start
        // and end values of 0.
        if (minValue == maxValue) {
            ProgressItem pi = new ProgressItem(ProgressItem.AreaType.Neutral, 100);
            areas.add(pi);
        }
        else {
            // Add the negative Danger part if exists
            if (lowDanger != null) {
                ProgressItem pi = new ProgressItem(ProgressItem.AreaType.Danger, start, lowDanger, total);
                start = lowDanger;
                areas.add(pi);
            }

            // Add the negative alert part if exists
            if (lowAlert != null) {
                ProgressItem pi = new ProgressItem(ProgressItem.AreaType.Alert, start, lowAlert, total);
                start = lowAlert;
                areas.add(pi);
            }

            // Add the positive part
            if (highAlert != null) {
                ProgressItem pi = new ProgressItem(ProgressItem.AreaType.Positive, start, highAlert, total);
                start = highAlert;
                areas.add(pi);

                // Add the positive Alert part if exists
                if (highDanger != null) {
                    pi = new ProgressItem(ProgressItem.AreaType.Alert, start, highDanger, total);
                    start = highDanger;
                    areas.add(pi);

                    // Add the positive Danger part if exists
                    pi = new ProgressItem(ProgressItem.AreaType.Danger, start, maxValue, total);
                    areas.add(pi);
                }
                else {
                    //There is no danger higher value
                    pi = new ProgressItem(ProgressItem.AreaType.Alert, start, maxValue, total);
                    areas.add(pi);
                }
            }
            else{
                if (highDanger != null) {
                    //There is no alert higher value
                    ProgressItem pi = new ProgressItem(ProgressItem.AreaType.Positive, start, highDanger, total);
                    start = highDanger;
                    areas.add(pi);

                    // Add the positive Danger part if exists
                    pi = new ProgressItem(ProgressItem.AreaType.Danger, start, maxValue, total);
                    areas.add(pi);
                }
                else{
                    //There is no alert or danger higher values
                    ProgressItem pi = new ProgressItem(ProgressItem.AreaType.Positive, start, maxValue, total);
                    areas.add(pi);
                }
            }
        }
    }

    /**
     * Derives all sizes in pixels from display density. The title sits at the top, the bar starts
     * 27 dp down, ticks and labels go below the bar, and the pointer icon spans 16 to 43 dp,
     * across the bar's top. Segments are placed left to right by their percentage of the view
     * width, then the pointer is placed from getProgress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (initialized) {

            final float density = getContext().getResources().getDisplayMetrics().density;

            int thumbSourceOffset = Math.round(16 * density);
            float topYOffset = thumbSourceOffset + (11 * density);
            float textYoffset = 9 * density;
            float barWidth = 24 * density;
            float barHeight = density * 24;
            float canvasWidth = getWidth();
            float footWidthHeight = (3 * density);
            float footLeftRightPadding = (2 * density);
            float extraTextSpacing = 15 * density;
            float textSize = 12 * density;
            float thumbHeightOffset = 27 * density;

            int xStart = 0;
            if (title != null) {
                paint.setTextSize(textSize);
                paint.setColor(neutralColor);
                canvas.drawText(title, xStart, textYoffset, paint);
            }
            // Labels keep at least 5 px apart; lastTextPosition is the right end of the last label
            // actually drawn.
            int textLeftRightPadding = 5;
            int lastTextPosition = 0;

            for (int i = 0; i < areas.size(); i++) {
                ProgressItem pi = areas.get(i);
                paint.setColor(getColorForAreaType(pi.getAreaType()));

                // Widths are truncated to whole pixels, for example 16.67 percent of 600 px gives
                // 100 px. The last segment is then stretched to the view edge to absorb the
                // accumulated rounding.
                int xEnd = xStart + (int) ((pi.getProgressItemPercentage() * canvasWidth) / 100F);
                int top = (int) (topYOffset);
                int bottom = (int) (topYOffset + barHeight);
                if (i == areas.size() - 1)
                    xEnd = (int) canvasWidth;

                // Only the outer corners are rounded: top-left on the first segment and top-right
                // on the last. A single segment takes the first branch, so only its top-left
                // corner is rounded.
                if (i == 0) {
                    //First Progress Item
                    Path fillPath = getRoundedRectPath(xStart, top, xEnd, bottom, cornerRadius, cornerRadius, true, false, false, false);
                    canvas.drawPath(fillPath, paint);
                }
                else if (i == areas.size() - 1) {
                    //Last Progress Item
                    Path fillPath = getRoundedRectPath(xStart, top, xEnd, bottom, cornerRadius, cornerRadius, false, true, false, false);
                    canvas.drawPath(fillPath, paint);
                }
                else {
                    rect.set(xStart, top, xEnd, bottom);
                    canvas.drawRect(rect, paint);
                }

                // Tick below the segment's left edge in the segment colour; the first tick is
                // neutral to match the end tick drawn under the last segment.
                int leftFootStart = (int) (xStart + footLeftRightPadding);

                int leftFootBottom = (int) (bottom + footWidthHeight);

                if (pi.isFootStart())
                {
                    if (i == 0)
                    {
                        //Start Foot for the first element
                        paint.setColor(neutralColor);
                    }

                    rect.set(xStart, bottom, leftFootStart, leftFootBottom);
                    canvas.drawRect(rect, paint);
                }

                if (i == areas.size() - 1)
                {
                    paint.setColor(neutralColor);
                    //Draw End Foot
                    int leftFootStartEnd = (int) (xEnd - footLeftRightPadding);
                    rect.set(leftFootStartEnd, bottom, xEnd, leftFootBottom);
                    canvas.drawRect(rect, paint);
                }

                paint.setTextSize(textSize);
                paint.setColor(neutralColor);

                // Each segment labels its start value, centred on its left edge. The first label
                // is aligned to the left border, and the others are pulled back when they would
                // cross the right edge.
                String text = getFormattedNumber(pi.getStartValue());
                float textLength = paint.measureText(text);
                float textStartingPosition = xStart - textLength/2 + footLeftRightPadding/2;

                if (i == 0)
                {
                    //First Element starts at the left border
                    textStartingPosition = xStart;
                }
                else
                {
                    if (textStartingPosition + textLength > canvasWidth)
                    {
                        //Too long from the right side
                        textStartingPosition = canvasWidth - textLength;
                    }
                }

                // A label that would overlap the previous one is pushed past it, and it is then
                // drawn only if it still ends inside the view; skipped labels leave
                // lastTextPosition unchanged.
                if (textStartingPosition < lastTextPosition)
                {
                    //Check if it is overwriting the previous text
                    textStartingPosition = lastTextPosition + textLeftRightPadding;
                }

                float textEndingPosition = textStartingPosition + textLength;

                //Draw only if the text fits inside the canvas
                if (textEndingPosition < canvasWidth) {
                    canvas.drawText(text, textStartingPosition, leftFootBottom + extraTextSpacing, paint);
                    lastTextPosition = (int) textEndingPosition;
                }

                // The last segment also labels its end value, right-aligned at the view edge, but
                // only when it starts after the previous label ends.
                if (i == areas.size() - 1)
                {
                    paint.setTextSize(textSize);
                    paint.setColor(neutralColor);

                    text = getFormattedNumber(pi.getEndValue());
                    textLength = paint.measureText(text);
                    textStartingPosition = xEnd - textLength;

                    if (textStartingPosition > lastTextPosition)
                    {
                        //Draw only if it does not overlap the previous text
                        canvas.drawText(text, textStartingPosition, leftFootBottom + extraTextSpacing, paint);
                    }
                }
                xStart = xEnd;
            }

            // Centres the icon on the progress percentage of the width: progress 50 on a 600 px
            // view at density 1 gives left edge 300 - 12 = 288. An icon that would overflow is
            // pinned to the edge and switches to the matching Left or Right variant.
            if(value != null) {
                ThumbType modifier = ThumbType.Normal;

                float thumbBarPosition = getProgress() * canvasWidth/100 - barWidth/2;
                if(thumbBarPosition < 0)
                {
                    modifier = ThumbType.MaxLeft;
                    thumbBarPosition = 0;
                }
                else if(thumbBarPosition + barWidth > canvasWidth)
                {
                    modifier = ThumbType.MaxRight;
                    thumbBarPosition = canvasWidth - barWidth;
                }

                int left = (int) thumbBarPosition;
                int right = (int) (thumbBarPosition + barWidth);
                int bottom = (int) (thumbSourceOffset + thumbHeightOffset);

                // A null icon, as for a Neutral segment with no manual type, leaves the pointer
                // undrawn.
                Drawable drawable;
                if (manualThumb == null)
                    drawable = getThumbDrawable(modifier);
                else
                    drawable = getThumbDrawable(modifier, manualThumb);
                if(drawable != null) {
                    drawable.setBounds(left, thumbSourceOffset, right, bottom);
                    drawable.draw(canvas);
                }
            }
        }
        // The base SeekBar draws only the transparent drawables set in internalInitialization, so
        // the custom drawing stays visible.
        super.onDraw(canvas);
    }

    public String getFormattedNumber(float number)
    {
        return formatter3Decimals.format(number);
    }

    /**
     * Neutral and any type not listed here map to neutralColor.
     */
    public int getColorForAreaType(ProgressItem.AreaType type)
    {
        switch (type) {
            case Alert: {
                return alertColor;
            }
            case Danger: {
                return dangerColor;
            }
            case Positive: {
                return positiveColor;
            }
            default: {
                return neutralColor;
            }
        }
    }

    /**
     * Finds the segment holding value, with start inclusive and end exclusive. Readings below the
     * first start count as the first segment, and readings at or beyond the last end count as the
     * last. That segment's type picks the icon family and the modifier picks the variant. A
     * Neutral segment matches no case, so the search moves on and ends with null. It is only
     * called while value is non-null.
     */
    private Drawable getThumbDrawable(ThumbType modifier) {
        for(int i = 0; i < areas.size(); i++) {

            if(((value >= areas.get(i).getStartValue() && value < areas.get(i).getEndValue())) || (i == 0 && value < areas.get(0).getStartValue())  || ((i == areas.size() - 1) && value >= areas.get(areas.size() - 1).getEndValue()))
            {
                switch (areas.get(i).getAreaType()) {
                    case Alert: {
                        switch (modifier) {
                            case MaxLeft:
                                return alertLeft;
                            case MaxRight:
                                return alertRight;
                            case Normal:
                                return alert;
                            default:
                                break;
                        }
                    }
                    case Positive: {
                        switch (modifier) {
                            case MaxLeft:
                                return goodLeft;
                            case MaxRight:
                                return goodRight;
                            case Normal:
                                return good;
                            default:
                                break;
                        }
                    }
                    case Danger: {
                        switch (modifier) {
                            case MaxLeft:
                                return dangerLeft;
                            case MaxRight:
                                return dangerRight;
                            case Normal:
                                return danger;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same icon choice as the method above, but the area type comes from the caller; Neutral
     * returns null.
     */
    private Drawable getThumbDrawable(ThumbType modifier, ProgressItem.AreaType thumbType) {
        switch (thumbType) {
            case Alert: {
                switch (modifier) {
                    case MaxLeft:
                        return alertLeft;
                    case MaxRight:
                        return alertRight;
                    case Normal:
                        return alert;
                    default:
                        break;
                }
            }
            case Positive: {
                switch (modifier) {
                    case MaxLeft:
                        return goodLeft;
                    case MaxRight:
                        return goodRight;
                    case Normal:
                        return good;
                    default:
                        break;
                }
            }
            case Danger: {
                switch (modifier) {
                    case MaxLeft:
                        return dangerLeft;
                    case MaxRight:
                        return dangerRight;
                    case Normal:
                        return danger;
                    default:
                        break;
                }
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Walks the segments by cumulative percentage in progress units and returns the one containing
     * getProgress. The last segment takes any remainder, and an empty list returns null. areaStart
     * adds only whole percents, so after a 16.67 percent segment the next is taken to start at 16.
     */
    public ProgressItem.AreaType getCurrentAreaType() {
        int progress = this.getProgress();
        int areaStart = 0;
        for (int i = 0; i < areas.size(); i++) {
            if (i == areas.size() - 1 || (progress >= areaStart && progress < areaStart + areas.get(i).getProgressItemPercentage())) {
                return areas.get(i).getAreaType();
            }
            areaStart += (int) areas.get(i).getProgressItemPercentage();
        }
        return null;
    }

    /**
     * Maps a reading linearly from the lowest segment start up to maxValue onto 0 to 100, then
     * truncates and clamps. With range -10 to 110, a reading of 50 gives 60 * 100 / 120 = 50, and
     * any reading below -10 gives 0. It needs a non-empty segment list, which setValues provides.
     */
    private int getProgressFromValue(float newValue)
    {
        Float startItem = null;
        for(ProgressItem item : areas) {
            if(startItem == null || startItem > item.getStartValue())
                startItem = item.getStartValue();
        }
        float totalValue = maxValue - startItem;
        int value = (int) ((newValue - startItem) * 100 / totalValue);
        if (value < 0) {
            value = 0;
        }
        else if (value > 100) {
            value = 100;
        }
        return value;
    }

    /**
     * Traces a closed outline that starts on the right edge just below the top corner. It runs
     * left along the top, down the left side, right along the bottom and back up the right side.
     * Each corner is either a quadratic curve with its control point at the corner or two straight
     * lines through it. Radii are clamped to half the side, so a 12 px wide segment with radius 10
     * uses rx 6.
     */
    private Path getRoundedRectPath(float left, float top, float right, float bottom, float rx, float ry, boolean roundedTopLeft, boolean roundedTopRight, boolean roundedBottomLeft, boolean roundedBottomRight){
        // set default values for incorrect or unspecified rx and ry
        Path path = new Path();
        if (rx < 0) rx = 0;

        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));
        path.moveTo(right, top + ry);

        if (roundedTopRight) {
            path.rQuadTo(0, -ry, -rx, -ry);
        } else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);

        if (roundedTopLeft) {
            path.rQuadTo(-rx, 0, -rx, ry);
        } else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);


        if (roundedBottomLeft) {
            path.rQuadTo(0, ry, rx, ry);
        } else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }

        path.rLineTo(widthMinusCorners, 0);
        if (roundedBottomRight) {
            path.rQuadTo(rx, 0, rx, -ry);
        } else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }

        path.rLineTo(0, -heightMinusCorners);
        path.close();//Given close, last lineto can be removed.
        return path;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
