/*
 * Binds loan orders to rows showing product name, amount, period, status and monthly repayment,
 * each formatted through a string resource. statusText maps the numeric order state to a display
 * label; it is static and needs no adapter instance.
 */
package com.lormevio.adapter;

import android.content.Context;

import com.lormevio.data.LoanOrderInfo;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.NumberUtils;

public class LoanOrderAdapter extends BaseListAdapter<LoanOrderInfo> {

    public LoanOrderAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindView(int position, ViewHolder holder, LoanOrderInfo item) {
        holder.setText(R.id.tv_loan_pro_name,item.cloanProName);
        // The amount string is parsed with 0.0F as the fallback argument and divided by 10000.0,
        // so an imoney of 25000 is passed to thousand_unit as 2.5.
        holder.setText(R.id.tv_loan_amount,context.getString(R.string.thousand_unit,
                NumberUtils.parseDouble(item.imoney,0.0F)/10000.0));
        holder.setText(R.id.tv_loan_period,context.getString(R.string.period_unit,item.iperiod));
        holder.setText(R.id.tv_loan_status,statusText(item.istate));
        holder.setText(R.id.tv_monthly_payment,context.getResources()
                .getString(R.string.monthly_repayment,item.iperiodmoney));
    }

    /**
     * States 1, 2 and 3 share one in-review label. Any code outside 0 to 10 yields an empty
     * string.
     */
    public static String statusText(int istate) {
        String state = "";
        switch (istate) {
            case 0:
                state = "待完善资料";
                break;
            case 1:
            case 2:
            case 3:
                state = "审核中";
                break;
            case 4:
                state = "借款成功";
                break;
            case 5:
                state = "审核失败";
                break;
            case 6:
                state = "个人资料错误";
                break;
            case 7:
                state = "订单已过期";
                break;
            case 8:
                state = "借款失败";
                break;
            case 9:
                state = "放款成功";
                break;
            case 10:
                state = "放款失败";
                break;
        }
        return state;
    }
}
