/*
 * Shows each BankInfo's cbankName in a single text row. A tap on that text is passed to an
 * optional OnBankClickListener, along with the bank bound to that row.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.BankInfo;
import com.lormevio.fundhuaian.R;

public class BankAdapter extends BaseListAdapter<BankInfo> {

    private OnBankClickListener clickListener;

    public BankAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindView(int position, ViewHolder holder, final BankInfo bank) {
        TextView tv_simple_text_item = (TextView) holder.findView(R.id.tv_simple_text_item);
        tv_simple_text_item.setText(bank.cbankName);
        // The listener field is read when the tap happens, so a listener set after binding still
        // gets clicks. Each rebind replaces this handler with one that captures the row's new
        // bank.
        tv_simple_text_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onBankClick(bank);
                }
            }
        });
    }

    public void setOnBankClickListener(OnBankClickListener listener){
        this.clickListener = listener;
    }

    public interface OnBankClickListener{
        void onBankClick(BankInfo bank);
    }
}
