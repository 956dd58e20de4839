/*
 * Shows the city field of each InsuranceTaxData in a single text row of the layout passed to the
 * constructor; the row sets no click handling here.
 */
package com.lormevio.adapter;

import android.content.Context;

import com.lormevio.data.InsuranceTaxData;
import com.lormevio.fundhuaian.R;

public class InsuranceTaxAdapter extends BaseListAdapter<InsuranceTaxData> {

    public InsuranceTaxAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindView(int position, ViewHolder holder, InsuranceTaxData item) {
        holder.setText(R.id.tv_simple_text_item,item.city);
    }
}
