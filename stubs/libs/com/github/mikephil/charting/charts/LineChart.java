// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws each data set as a line within the x axis and left axis ranges, with the left axis's limit
 * lines, evenly spaced axis labels and the highlighted entry. A tap (or a drag, when enabled)
 * highlights the nearest entry; a tap also counts as a click. The right axis, description and
 * legend are not drawn, and zoom, drag and animation settings are only kept.
 */
public class LineChart extends View implements LineDataProvider {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private boolean highlightPerTapEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private float maxHighlightDistance = 500f;
    private int animationMillisX;
    private int animationMillisY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private float downX;
    private float downY;
    private boolean dragging;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** In dp: a tap farther than this from every entry selects nothing. */
    public void setMaxHighlightDistance(float distance) {
        this.maxHighlightDistance = distance;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        this.animationMillisX = durationMillisX;
        this.animationMillisY = durationMillisY;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** New data drops the highlight. */
    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
        notifyDataSetChanged();
    }

    @Override
    public LineData getData() {
        return data;
    }

    /** Recomputes the axis ranges from the data's range; call LineData.notifyDataChanged first. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
    }

    public void highlightValue(float x, float y, int dataSetIndex) {
        highlightValue(x, y, dataSetIndex, true);
    }

    /**
     * Highlights the entry of the given data set closest to x (then to y). With callListener the
     * listener hears of it, or of nothing being selected when there is no such entry.
     */
    public void highlightValue(float x, float y, int dataSetIndex, boolean callListener) {
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        Entry closest = null;
        if (set != null) {
            for (Entry e : set.getValues()) {
                float dx = Math.abs(e.getX() - x);
                float closestDx = closest == null ? 0f : Math.abs(closest.getX() - x);
                if (closest == null || dx < closestDx
                        || dx == closestDx && Math.abs(e.getY() - y) < Math.abs(closest.getY() - y)) {
                    closest = e;
                }
            }
        }
        select(closest, dataSetIndex, callListener);
    }

    private void select(Entry entry, int dataSetIndex, boolean callListener) {
        highlight = entry == null ? null : new Highlight(entry.getX(), entry.getY(), dataSetIndex);
        if (callListener && selectionListener != null) {
            if (entry == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    /** Selects the entry nearest to the touch point, within the maximum highlight distance. */
    private void selectNearest(float touchX, float touchY, boolean nothingCounts) {
        updateContentRect();
        Entry nearest = null;
        int nearestSet = -1;
        float nearestDistance = maxHighlightDistance * getResources().getDisplayMetrics().density;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getValues()) {
                float distance = (float) Math.hypot(pixelX(e.getX()) - touchX, pixelY(e.getY()) - touchY);
                if (distance <= nearestDistance) {
                    nearest = e;
                    nearestSet = i;
                    nearestDistance = distance;
                }
            }
        }
        if (nearest != null || nothingCounts) {
            select(nearest, nearestSet, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && highlightPerDragEnabled && data != null) {
                    selectNearest(event.getX(), event.getY(), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (highlightPerTapEnabled && data != null) {
                        // Tapping the entry that is already highlighted selects it again here; in
                        // the library that tap clears the highlight.
                        selectNearest(event.getX(), event.getY(), true);
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Labels split the range evenly into labelCount - 1 steps: with min 0, max 10 and 5 labels
     * this gives 0, 2.5, 5, 7.5 and 10. A label count of 1 or less still divides by 1, so only the
     * minimum is labelled. The library instead picks rounded intervals.
     */
    private float labelValue(AxisBase axis, int i) {
        int steps = Math.max(axis.getLabelCount() - 1, 1);
        return axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / steps;
    }

    private float pixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    /** Leaves room for the left axis labels on the left and the x axis labels at the bottom. */
    private void updateContentRect() {
        float density = getResources().getDisplayMetrics().density;
        float pad = 8f * density;
        paint.setTextSize(10f * density);
        float left = pad;
        float bottom = getHeight() - pad;
        if (axisLeft.isEnabled()) {
            float widest = 0f;
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                widest = Math.max(widest, paint.measureText(axisLeft.getFormattedLabel(labelValue(axisLeft, i))));
            }
            left += widest + pad / 2f;
        }
        if (xAxis.isEnabled()) {
            bottom -= paint.getTextSize() + pad / 2f;
        }
        content.set(left, pad, getWidth() - pad, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        updateContentRect();

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }

        paint.setStrokeWidth(1f);
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xAxis.getLabelCount(); i++) {
                float value = labelValue(xAxis, i);
                float x = pixelX(value);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                String label = xAxis.getFormattedLabel(value);
                float half = paint.measureText(label) / 2f;
                // x labels always sit below the content; the library's XAxis puts them at the top
                // unless its position is changed.
                canvas.drawText(label, Math.max(half, Math.min(x, getWidth() - half)), getHeight() - 8f * density, paint);
            }
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                float value = labelValue(axisLeft, i);
                float y = pixelY(value);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(axisLeft.getFormattedLabel(value), content.left - 4f * density, y + paint.getTextSize() / 3f, paint);
            }
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }

        canvas.save();
        canvas.clipRect(content);
        paint.setStyle(Paint.Style.STROKE);
        // Limit lines are drawn under the data lines, and any label they carry is not drawn; by
        // default the library draws them over the data, with their labels.
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = pixelY(limitLine.getLimit());
            paint.setColor(limitLine.getLineColor());
            paint.setStrokeWidth(limitLine.getLineWidth() * density);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        // Each set is drawn only as straight segments between entries. By default the library also
        // draws a circle and the value text at each entry, and it honours the set's curve and fill
        // settings.
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            path.reset();
            boolean first = true;
            for (Entry e : set.getValues()) {
                if (first) {
                    path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                    first = false;
                } else {
                    path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        ILineDataSet highlighted = highlight == null ? null : data.getDataSetByIndex(highlight.getDataSetIndex());
        if (highlighted != null) {
            float x = pixelX(highlight.getX());
            float y = pixelY(highlight.getY());
            paint.setColor(highlighted.getHighLightColor());
            paint.setStrokeWidth(highlighted.getHighlightLineWidth() * density);
            // The vertical line is drawn whatever the set's vertical-indicator setting is; the
            // library honours that setting.
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            if (highlighted.isDrawHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        canvas.restore();
    }
}
