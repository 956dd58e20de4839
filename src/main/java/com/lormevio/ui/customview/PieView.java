/*
 * Draws a donut chart with a leader line and label per entry, optional wrapped text in the middle
 * and a legend row along the bottom edge. setEntries copies and sorts the entries and requests a
 * redraw. onDraw derives each slice's share from the sum of values at draw time. setCenterText has
 * to come before setEntries, because the centre layout is only built there.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lormevio.fundhuaian.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PieView extends View {
    private Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint;

    /**
     * Null elements are skipped when drawing slices but still take a legend column.
     */
    private List<PieEntry> entries = new ArrayList<>();

    private RectF bounds;

    private String centerText;

    /**
     * Null means no centre text is drawn.
     */
    private StaticLayout centerLayout;

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        bounds = new RectF();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.gjj_ts_big));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width takes all the space the parent allows; height asks for 500 px, which an at-most
        // limit can reduce and an exact size replaces.
        setMeasuredDimension(resolveSizeAndState(Integer.MAX_VALUE, widthMeasureSpec, 0),
                resolveSizeAndState(500, heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieEntry entry : entries) {
            total = entry == null ? total : (float) (total + entry.value);
        }
        // An empty list, all-null entries or values summing to zero draw nothing.
        if (total == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int totalWidth = width - left - right;
        int totalHeight = height - top - bottom;
        int arcWidth = 50;
        // Radius is capped at 150 px, and the centre sits 10 dp above the middle of the padded
        // area.
        int radius = Math.min(150, Math.min(totalWidth, totalHeight) / 2);
        int centerX = totalWidth / 2 + left;
        int centerY = totalHeight / 2 + top - dpToPx(getContext(), 10);
        bounds.set(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
        slicePaint.setStyle(Paint.Style.STROKE);
        slicePaint.setStrokeWidth(arcWidth);
        // -90 degrees is 12 o'clock; arcs run clockwise, each drawn one degree longer so
        // neighbours overlap without a gap.
        float angle = -90;
        for (PieEntry entry : entries) {
            if (entry == null) {
                continue;
            }
            slicePaint.setColor(entry.color);
            float sweep = (float) (entry.value / total) * 360;
            canvas.drawArc(bounds, angle, sweep + 1, false, slicePaint);
            angle += sweep;
        }
        // From here angle accumulates raw values, not degrees.
        angle = 0f;
        // Half the 50 px stroke beyond the radius, so leader lines start at the ring's outer edge.
        int r = radius + 25;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            PieEntry entry = entries.get(i);
            if (entry == null) {
                continue;
            }
            slicePaint.setColor(entry.color);
            slicePaint.setStrokeWidth(2);
            // Fraction of the circle at the slice's middle; e.g. with values 30 and 10, the second
            // entry gives (30 + 5) / 40 = 0.875, which lands upper left.
            float half = (float) (angle + entry.value / 2) / total;
            int sx = polarX(centerX, r, half);
            int sy = polarY(centerY, r, half);
            angle = (float) (angle + entry.value);
            float tx;
            int ex;
            int ty, ey;
            // Points at or right of the centre (upper by isLeftBelow, lower by isLeftAbove) extend
            // rightwards.
            if (isLeftBelow(centerX, centerY, sx, sy)
                    || isLeftAbove(centerX, centerY, sx, sy)) {//第一和第四象限
                // The first three entries holding 1% or less of the total get fixed ends 100 px
                // left of, at, and 100 px right of their start; for the first of them the text
                // goes left of the end.
                if (i == 0 && !isSignificant(entry.value, total)) {
                    ex = sx - 100;
                } else if (i == 1 && !isSignificant(entry.value, total)) {
                    ex = sx;
                } else if (i == 2 && !isSignificant(entry.value, total)) {
                    ex = sx + 100;
                } else {
                    ex = sx + entry.horizontalOffset;
                }
                if (i == 0 && !isSignificant(entry.value, total)) {
                    tx = ex - slicePaint.measureText(entry.label) - 20;
                } else {
                    tx = ex + 5;
                }
            } else {//第二和第三象限
                // On the left half the line runs left by horizontalOffset, and the text starts 40
                // px before its end.
                ex = sx - entry.horizontalOffset;
                tx = ex - 40;
            }
            // Points above the centre (isLeftBelow on the right, isRightBelow on the left) bend
            // upward with the text above; the others go down, with the baseline 30 px below the
            // end.
            if (isLeftBelow(centerX, centerY, sx, sy)
                    || isRightBelow(centerX, centerY, sx, sy)) {//第一和第二象限
                ey = sy - entry.verticalOffset;
                ty = ey - 10;
            } else {//第三、第四象限
                ey = sy + entry.verticalOffset;
                ty = ey + 30;
            }
            slicePaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(sx, sy, ex, ey, slicePaint);
            canvas.drawCircle(ex, ey, 6, slicePaint);
            slicePaint.setStrokeWidth(1);
            slicePaint.setTextSize(dpToPx(getContext(), 12));
            slicePaint.setColor(Color.BLACK);
            canvas.drawText(entry.label, tx, ty, slicePaint);
        }
        slicePaint.setColor(Color.BLACK);
        slicePaint.setStrokeWidth(1);
        slicePaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        if (centerLayout != null) {
            canvas.save();
            // Places the layout's top-left half the text width left of centre and one line height
            // above it.
            float cx = centerX - textPaint.measureText(centerText) / 2;
            float cy = centerY - (fm.bottom - fm.top);
            canvas.translate(cx, cy);
            centerLayout.draw(canvas);
            canvas.restore();
        }
        // Each entry, null or not, gets an equal column; its value is centred above the bottom
        // padding, with a ring in the entry's colour 20 px above the text.
        int rectWidth = totalWidth / entries.size();
        count = entries.size();
        for (int i = 0; i < count; i++) {
            PieEntry info = entries.get(i);
            if (info == null) {
                continue;
            }
            textPaint.setTextSize(dpToPx(getContext(), 14));
            textPaint.setColor(Color.BLACK);
            fm = textPaint.getFontMetrics();
            drawCenteredText(canvas, rectWidth / 2 + left + i * rectWidth,
                    height - bottom
                            - (fm.descent - fm.ascent) / 2f - 5,
                    info.valueText, textPaint);
            slicePaint.setStrokeWidth(4);
            slicePaint.setStyle(Paint.Style.STROKE);
            slicePaint.setColor(info.color);
            canvas.drawCircle(rectWidth / 2 + left + i * rectWidth,
                    height - bottom - (fm.descent - fm.ascent) - 5 - 20, 10, slicePaint);
        }
        // Restores the size the centre layout was built with, since it shares textPaint with the
        // legend.
        textPaint.setTextSize(getResources().getDimension(R.dimen.gjj_ts_big));
    }

    /**
     * angle is a fraction of a full turn measured clockwise from 12 o'clock; e.g. 0.25 gives x =
     * centerX + radius and y = centerY.
     */
    private int polarX(int centerX, int radius, double angle) {
        return (int) (radius * Math.sin(2 * angle * Math.PI))
                + centerX;
    }

    private int polarY(int centerY, int radius, double angle) {
        return centerY - (int) (radius * Math.cos(2 * angle * Math.PI));
    }

    /**
     * Null or empty input is ignored and the previous entries stay; otherwise the given list is
     * copied.
     */
    public void setEntries(List<PieEntry> entries, int orderBy) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        this.entries.clear();
        this.entries.addAll(entries);
        if (centerText != null && !centerText.trim().isEmpty()) {
            float w = textPaint.measureText(centerText);
            centerLayout = new StaticLayout(centerText, textPaint, (int) w,
                    Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        }
        sortEntries(orderBy);
        postInvalidate();
    }

    public void setCenterText(String text) {
        if (text == null) {
            return;
        }
        centerText = text;
    }

    /**
     * orderBy 0 sorts ascending by value, any other value descending; Collections.sort is stable,
     * so equal values keep their order.
     */
    private void sortEntries(final int orderBy) {
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByValue((PieEntry) o, (PieEntry) o1);
            }

            public int compareByValue(PieEntry a, PieEntry b) {
                int res;
                if (a.value < b.value) {
                    res = orderBy == 0 ? -1 : 1;
                } else {
                    if (a.value > b.value) {
                        res = orderBy == 0 ? 1 : -1;
                    } else {
                        res = 0;
                    }
                }
                return res;
            }
        });
    }

    private boolean isSignificant(double value, float total) {
        // Strictly above 1%: 1 of 100 is not significant.
        return (value / total > 0.01);
    }

    //四个象限
    private boolean isLeftBelow(int x, int y, int sx, int sy) {
        // True when the point is at or right of the centre and at or above it on screen.
        return x <= sx && y >= sy;
    }

    private boolean isLeftAbove(int x, int y, int sx, int sy) {
        // True when the point is right of the centre and below it on screen.
        return x < sx && y < sy;
    }

    private boolean isRightBelow(int x, int y, int sx, int sy) {
        // True when the point is left of the centre and above it on screen.
        return x > sx && y > sy;
    }


    private static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up; e.g. 10 dp at density 2.75 gives 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    private void drawCenteredText(Canvas canvas, float x, float y,
                                  String text, Paint paint) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = fm.ascent;    // 负数
        float descent = fm.descent;    // 正数
        // Moves the baseline so the middle of the ascent-descent box lands on y; e.g. ascent -30
        // and descent 8 give +11.
        float baselineOffset = -(ascent + descent) / 2;
        float textWidth = paint.measureText(text);
        float drawX = x - textWidth / 2;
        canvas.drawText(text, drawX, y + baselineOffset, paint);
    }

    /**
     * value holds the numeric weight passed as valueRatio, and valueText the string shown in the
     * legend; the offsets are leader-line lengths in px.
     */
    public static class PieEntry {
        private String label;
        public double value;
        private String valueText;
        public int horizontalOffset = 50;
        public int verticalOffset = 50;
        public int color;

        public PieEntry(String label, String value, double valueRatio, int color) {
            this.label = label;
            this.value = valueRatio;
            this.valueText = value;
            this.color = color;
        }
    }
}
