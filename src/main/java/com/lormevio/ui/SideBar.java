/*
 * Draws a vertical strip of index labels (a leading "热" entry, then A to Z) and turns finger drags
 * on it into label selections. Each label gets an equal slice of the view's height. onDraw centers
 * each label in its slice and paints a rounded highlight behind the selected one.
 * dispatchTouchEvent maps the touch y to a slice index, reports a label only when that index
 * changes, mirrors it in an optional hint TextView, and clears the selection on release.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

public class SideBar extends View {
    public String[] letters = {"热", "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private TextView hintView;
    /**
     * -1 means nothing is selected, so no label in onDraw matches it and none is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public void setLetters(String[] items) {
        if (items == null || items.length <= 0) return;
        // The height is scaled before letters is replaced because it needs the old count. For
        // example, 540 px over 27 labels gives 20 px slices, and 10 new items then give 200 px.
        int height = getHeight();
        if (height > 0) {
            getLayoutParams().height = (height / letters.length) * items.length;
        }
        letters = items;
        // Relayout and redraw run on the main looper's thread through the shared static handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.gjj_city_hint_color));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(AppUtils.dpToPx(getContext(), 10.5f));
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline is pushed down by half the label's measured width, which stands in for
            // half its height.
            float yPos = singleHeight * i + singleHeight / 2 + paint.measureText(letters[i]) / 2;
            if (i == selectedIndex) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.gjj_text_green));
                paint.setFakeBoldText(true);
                paint.setTextSize(AppUtils.dpToPx(getContext(), 12.5f));
                // The corner radius equals the slice height.
                canvas.drawRoundRect(new RectF(0, singleHeight * i, width, singleHeight * (i + 1)),
                        singleHeight, singleHeight, paint);
                paint.setColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                canvas.drawText(letters[i], xPos, yPos, paint);
            } else {
                canvas.drawText(letters[i], xPos, yPos, paint);
            }
            // Resetting clears the highlight color, fake bold and larger size so the next label
            // starts plain.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // For example, at a height of 540 with 27 labels, y = 100 gives 100 / 540 * 27 = 5, which
        // is "E". The cast truncates toward zero, so a y slightly above the top still maps to 0. A
        // y at or past the bottom gives an index that the range check below rejects.
        final int c = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                setBackgroundResource(R.color.gjj_transparent);
                selectedIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundResource(R.color.gjj_transparent);
                // Moving within the same slice does nothing, so the listener fires once per newly
                // entered label.
                if (oldSelected != c) {
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[c]);
                        }
                        if (hintView != null) {
                            hintView.setText(letters[c]);
                            hintView.setVisibility(VISIBLE);
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the whole drag.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
