/*
 * Shows plain strings in single text rows and passes the tapped string to an optional
 * OnStringClickListener.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;

public class StringAdapter extends BaseListAdapter<String> {

    private OnStringClickListener clickListener;

    public StringAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindView(int position, ViewHolder holder, final String text) {
        TextView tv_simple_text_item = (TextView) holder.findView(R.id.tv_simple_text_item);
        tv_simple_text_item.setText(text);
        // Each bind installs a new click listener that captures this row's string, replacing the
        // one from the view's previous item. The adapter's listener field is checked at click
        // time, so it can be set or changed after binding.
        tv_simple_text_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onStringClick(text);
                }
            }
        });
    }

    public void setOnStringClickListener(OnStringClickListener listener){
        this.clickListener = listener;
    }

    public interface OnStringClickListener {
        void onStringClick(String text);
    }
}
