/*
 * Draws a donut chart whose slices and callout labels are revealed by one progress value. draw
 * sizes a ring from the smaller view side and strokes each slice as an arc, in list order,
 * starting at startAngle. Once progress reaches 360, layoutLabels computes the anchor, elbow, end
 * and text points of every SliceInfo in one pass. drawConnector then uses the part of progress
 * above 360 to grow each leader line and fade in its labels, so values from 0 to 720 cover the
 * whole animation. setAnimProgress is what advances it.
 */
package com.lormevio.ui.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lormevio.fundhuaian.R;
import com.lormevio.funds.FundStyleables;

import java.util.ArrayList;

public class FundFormPieView extends View {
    private int lineLength;
    private int textSize;
    private int smallTextSize;
    private int defaultColor;
    private int textColor;
    private int labelMargin;
    private float radiusRatio;
    private int strokeWidth;
    /**
     * Scales the smaller view side into the length of the horizontal label segment passed to
     * layoutLabels; the lineLength field is used separately, for radii.
     */
    private final float lineRatio = .188524590164f;
    /**
     * Degrees of reveal: 0 to 360 sweeps the ring, 360 to 720 animates connectors and labels, and
     * 0 or less draws nothing beyond the background.
     */
    private float progress = 0f;
    private ValueAnimator animator;
    /**
     * Half-diagonal of the box taken by "12%" at textSize, computed once in initAttributes.
     */
    private float labelRadius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Canvas degrees run clockwise from 3 o'clock, so the first slice starts 75 degrees before
     * that.
     */
    private float startAngle = -75;
    private RectF arcRect = new RectF();
    /**
     * Drawn and laid out in list order; each ratio is a fraction of a full circle.
     */
    private ArrayList<SliceInfo> slices = new ArrayList<>();

    public FundFormPieView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FundFormPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FundFormPieView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable array, so indices 0 to 6 must match its
        // order; the second argument of each call is the value used when the attribute is absent.
        TypedArray type = context.obtainStyledAttributes(attrs,
                FundStyleables.FundFormPieViewStyleable.FundFormPieView);
        lineLength = type.getDimensionPixelSize(0, 50);
        textSize = type.getDimensionPixelSize(1, 20);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.gjj_ts_smallest);
        labelMargin = type.getDimensionPixelOffset(3, 10);
        textColor = type.getColor(2, Color.BLACK);
        radiusRatio = type.getFloat(4, .295081967213f);
        strokeWidth = type.getDimensionPixelSize(5, 40);
        // With the fallback of 100, the slices share only a 100-degree sweep until setAnimProgress
        // raises progress.
        progress = type.getFloat(6, 100);
        type.recycle();
        defaultColor = 0xff0000ff;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // Half the width and half the height of a sample label give the radius of a circle
        // enclosing it; e.g. a 40 px wide label at textSize 20 gives sqrt(20*20 + 10*10), about
        // 22.4.
        float w = paint.measureText("12%") / 2;
        float h = textSize / 2;
        labelRadius = (float) Math.sqrt(w * w + h * h);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (progress <= 0) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        final int centerx = width / 2;
        final int centery = height / 2;
        final int def = Math.min(width, height);
        // strokeWidth / 2 is integer division; subtracting it keeps the stroke's outer edge on def
        // * radiusRatio, e.g. def 600, the default ratio and stroke 40 give about 177 - 20 = 157.
        final float radius = def * radiusRatio - strokeWidth / 2;
        arcRect.set(centerx - radius, centery - radius, centerx + radius, centery + radius);
        float angle = startAngle;
        // Capping at 360 stops the ring at one turn while progress keeps rising toward 720 for the
        // labels.
        final float sweep = Math.min(360, progress);
        final int num = slices.size();
        for (int i = 0; i < num; i++) {
            SliceInfo info = slices.get(i);
            paint.setColor(info.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Each slice takes its share of the current sweep; the arc is drawn one degree longer
            // so it overlaps its neighbour without a gap, while angle advances by the exact share.
            float s = sweep * info.ratio;
            canvas.drawArc(arcRect, angle, s + 1, false, paint);
            angle += s;
            // Labels only appear once the ring is complete, and a slice with an empty label gets
            // no connector.
            if (sweep >= 360 && !TextUtils.isEmpty(info.label)) {
                // layoutLabels fills the points of every slice at once, so this runs only for the
                // first labelled slice of the first complete frame; later frames reuse the stored
                // points.
                if (info.anchor == null) {
                    float start = startAngle;
                    float cx = arcRect.centerX();
                    float cy = arcRect.centerY();
                    // Outer edge of the stroke, where the leader lines start.
                    float r = arcRect.width() / 2 + strokeWidth / 2;
                    float lineLength = this.lineRatio * def;
                    layoutLabels(start, cx, cy, r, lineLength);
                }
                // Label phase: progress 360 gives 0, 540 gives 0.5 and 720 gives 1.
                drawConnector(canvas, paint, info, (progress - 360) / 360);
            }
        }
    }

    /**
     * Stores the reveal value and schedules a redraw; postInvalidate may be called from any
     * thread.
     */
    public void setAnimProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animator once the view leaves the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Draws one slice's two-segment leader line and its labels for a phase from 0 to 1: the first
     * half of the phase draws the lines, the second half adds the end dot and fades in the text. A
     * slice without an anchor draws nothing.
     */
    private void drawConnector(Canvas canvas, Paint paint, SliceInfo info, float progress) {
        if (info.anchor != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(info.color);
            paint.setStrokeWidth(2);
            if (progress <= .5) {//第一阶段绘制连接线
                // Remaps phase 0 to 0.5 onto 0 to 1, giving each segment a quarter of the phase;
                // e.g. phase 0.375 becomes 0.75, which draws the whole first segment and half of
                // the horizontal one.
                progress *= 2;
                if (progress <= .5) {//先画到拐点的线
                    progress *= 2;
                    // Linear interpolation from anchor toward elbow.
                    float ex = info.anchor.x + (info.elbow.x - info.anchor.x) * progress;
                    float ey = info.anchor.y + (info.elbow.y - info.anchor.y) * progress;
                    canvas.drawLine(info.anchor.x, info.anchor.y, ex, ey, paint);
                } else {//再画横线
                    float y = info.elbow.y;
                    float x = info.elbow.x + (progress - .5f) * 2 *
                            (info.end.x - info.elbow.x);
                    // The finished first segment is drawn again because each draw repaints from
                    // scratch.
                    canvas.drawLine(info.anchor.x, info.anchor.y, info.elbow.x, info.elbow.y, paint);
                    canvas.drawLine(info.elbow.x, info.elbow.y, x, y, paint);
                }
            } else {//画完连接线后绘制百分比
                canvas.drawLine(info.anchor.x, info.anchor.y, info.elbow.x, info.elbow.y, paint);
                canvas.drawLine(info.elbow.x, info.elbow.y, info.end.x, info.end.y, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(info.end.x, info.end.y, 6, paint);
                paint.setStyle(Paint.Style.FILL);
                //画百分比
                paint.setColor(textColor);
                // Maps phase 0.5 to 1 onto alpha 0 to 255, e.g. phase 0.75 gives 127.
                paint.setAlpha((int) ((progress * 2 - 1) * 0xff));
                paint.setTextSize(this.textSize);
                canvas.drawText(info.label, info.textPoint.x, info.textPoint.y, paint);
                // The sub label uses the slice colour at the smaller size; text colour and size
                // are reset afterwards, since this paint is shared with the ring drawing.
                paint.setColor(info.color);
                paint.setTextSize(smallTextSize);
                canvas.drawText(info.subLabel, info.subTextPoint.x, info.subTextPoint.y, paint);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
            }
        }
    }

    /**
     * Per-slice data: ratio is the slice's fraction of the circle, and label and subLabel are
     * drawn at the line's end. The points stay null until layoutLabels fills them with screen
     * coordinates.
     */
    private static class SliceInfo {
        float ratio;
        String label;
        String subLabel;
        int color;

        private Point anchor;//起始坐标在圆商的位置
        private Point elbow;//拐点位置
        /**
         * End of the horizontal segment, where the dot is drawn.
         */
        private Point end;
        private Point textPoint; //百分比文字位置
        private Point subTextPoint; //数字文字位置
    }

    /**
     * Computes leader-line and text points for every slice. Slices from index to the end of the
     * list, whose arcs are small next to the room a label needs, get elbows spaced evenly backward
     * from a computed angle. The rest get elbows on the radial line through the middle of their
     * arc. radius is the ring's outer edge.
     */
    private void layoutLabels(float start, float x, float y, float radius, float lineLength) {
        final int halfLineLength = this.lineLength / 2;
        final int count = slices.size();
        float currentAngle = start;
        // These radii come from the lineLength field, not the lineLength parameter.
        float labelRadius = radius + 3 * halfLineLength;
        float horizontalLineLength = radius + this.lineLength * 1.2f;
        float textRadius = labelRadius + halfLineLength + this.labelRadius;
        // Angle a label of height lineLength subtends at labelRadius, doubled for both sides; e.g.
        // lineLength 50 and labelRadius 175 give 2 * atan(25/175), about 16.3 degrees.
        double sliceAngle = Math.atan2(halfLineLength, labelRadius);
        sliceAngle = 2 * Math.toDegrees(sliceAngle);
        //向右开始布局
        float stepAngle = (float) (sliceAngle / 360);
        float angle = 0; //当前占比总和
        int index = count;
        // Walks back from the last slice, adding ratios until the tail covers at least one step
        // per slice it holds. If no tail qualifies, index stays count and every slice uses its
        // midpoint. E.g. ratios 0.5, 0.4, 0.06, 0.04 with step 0.045: the last slice gives 0.04 <
        // 0.045, the last two give 0.10 >= 0.09, so index is 2.
        for (int i = count - 1; i >= 0; i--) {
            angle += slices.get(i).ratio;
            if (angle >= (count - i) * stepAngle) {
                index = i; //找到向左和向右布局分界符
                break;
            }
        }
        if (index != count) {//当饼图占比少于360°时，有可能不存在向左布局的情况
            //存在一个角度偏移，使左布局均匀分布
            float as = (count - index - 1) * stepAngle - angle;
            float offset = (as + slices.get(index).ratio) * .5f;
            if (offset < (slices.get(index).ratio - stepAngle) * .5f) {
                index++;
            }
            // Converts the offset from a circle fraction to degrees from startAngle: 0.0025 * 360
            // - 75 gives about -74.1 in the example.
            float horiAngle = offset * 360 + this.startAngle; //计算出起始偏移角度
            for (int i = count - 1; i >= index; i--) {
                SliceInfo info = slices.get(i);
                float sweepAngle = info.ratio * 360;
                // currentAngle starts where the last slice ends, so subtracting half a sweep finds
                // each slice's middle going backward.
                double angleRadian = Math.toRadians(currentAngle - sweepAngle / 2);
                double horiRadian = Math.toRadians(horiAngle);
                info.anchor = new Point((int) (x + radius * Math.cos(angleRadian)),
                        (int) (y + radius * Math.sin(angleRadian)));
                info.elbow = new Point((int) (x + horizontalLineLength * Math.cos(horiRadian)),
                        (int) (y + horizontalLineLength * Math.sin(horiRadian)));
                // The horizontal segment runs right on the right half of the circle (cosine >= 0)
                // and left otherwise.
                info.end = new Point((int) (x + horizontalLineLength * Math.cos(horiRadian)
                        + (Math.cos(horiRadian) >= 0 ? lineLength : -lineLength)),
                        (int) (y + horizontalLineLength * Math.sin(horiRadian)));
                // With centred text, left puts the label's right edge 2 px before the end on the
                // right side and its left edge 2 px past it on the left side, so the text sits
                // over the segment.
                boolean left = Math.cos(horiRadian) >= 0;
                int lx = (int) (x + labelRadius * Math.cos(horiRadian));
                int ly = (int) (y + labelRadius * Math.sin(horiRadian));
                paint.setTextSize(textSize);
                float lw = paint.measureText(info.label) / 2;
                float lh = textSize / 2;
                paint.setTextSize(smallTextSize);
                float sw = paint.measureText(info.subLabel) / 2;
                float sh = smallTextSize / 2;
                // The main label's baseline sits just above the line; the sub label's baseline
                // sits below it, at twice half the small text size.
                info.textPoint = new Point((int) (left ? info.end.x - lw - 2 : info.end.x + lw + 2),
                        (int) (info.end.y - lh + 5));
                info.subTextPoint = new Point((int) (left ? info.end.x - sw - 2 : info.end.x + sw + 2),
                        (int) (info.end.y + sh + sh));
                paint.setTextSize(textSize);
                // Steps back by this slice's full sweep, and the elbow direction by one label
                // step.
                currentAngle -= info.ratio * 360;
                horiAngle -= sliceAngle;
            }
        }
        // The remaining slices, counted forward from start, get their anchor and elbow on the
        // radial line through their midpoint.
        for (int i = 0; i < index; i++) {
            SliceInfo info = slices.get(i);
            float sweepAngle = info.ratio * 360;
            double angleRadian = Math.toRadians(start + sweepAngle / 2);
            int lx = (int) (x + labelRadius * Math.cos(angleRadian));
            int ly = (int) (y + labelRadius * Math.sin(angleRadian));
            info.anchor = new Point((int) (x + radius * Math.cos(angleRadian)),
                    (int) (y + radius * Math.sin(angleRadian)));
            info.elbow = new Point((int) (x + horizontalLineLength * Math.cos(angleRadian)),
                    (int) (y + horizontalLineLength * Math.sin(angleRadian)));
            info.end = new Point((int) (x + horizontalLineLength * Math.cos(angleRadian)
                    + (Math.cos(angleRadian) >= 0 ? lineLength : -lineLength)),
                    (int) (y + horizontalLineLength * Math.sin(angleRadian)));
            boolean left = Math.cos(angleRadian) >= 0;
            paint.setTextSize(textSize);
            float lw = paint.measureText(info.label) / 2;
            float lh = textSize / 2;
            paint.setTextSize(smallTextSize);
            float sw = paint.measureText(info.subLabel) / 2;
            float sh = smallTextSize / 2;
            info.textPoint = new Point((int) (left ? info.end.x - lw - 2 : info.end.x + lw + 2),
                    (int) (info.end.y - lh + 5));
            info.subTextPoint = new Point((int) (left ? info.end.x - sw - 2 : info.end.x + sw + 2),
                    (int) (info.end.y + sh + sh));
            paint.setTextSize(textSize);
            start += info.ratio * 360;
        }
    }
}
