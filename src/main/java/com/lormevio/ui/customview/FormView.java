/*
 * Renders a table from FormRow lists. setData clears the view and adds one horizontal row per
 * FormRow. Each cell is a centered TextView with an equal share of the row width, 10 dp of
 * vertical padding, dark grey text and the cell's own background colour.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 表格：每个FormRow一行，行内各FormCell等宽，单元格背景色为FormCell的bgColor
 */
public class FormView extends LinearLayout {

    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<FormRow> rows) {
        // Each call replaces the whole table, and an empty list leaves it empty.
        removeAllViews();
        // 10 dp in pixels, for example 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (FormRow row : rows) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            for (FormCell cell : row.cells) {
                TextView cellView = new TextView(getContext());
                cellView.setText(cell.text);
                cellView.setGravity(Gravity.CENTER);
                cellView.setPadding(0, padding, 0, padding);
                cellView.setTextColor(0xFF333333);
                cellView.setBackgroundColor(cell.bgColor);
                // Width 0 with weight 1 splits each row evenly, so rows with different cell counts
                // have different cell widths.
                rowLayout.addView(cellView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * setData reads cells directly; the field is private, but setData is in the enclosing class.
     */
    public static class FormRow {
        private List<FormCell> cells;

        public FormRow(List<FormCell> cells) {
            this.cells = cells;
        }
    }

    public static class FormCell {
        private String text;
        private int bgColor;

        /**
         * The background defaults to opaque white.
         */
        public FormCell(String text) {
            this(text, 0xFFFFFFFF);
        }

        public FormCell(String text, int bgColor) {
            this.text = text;
            this.bgColor = bgColor;
        }
    }
}
