/*
 * Turns payment records into rows that show kind, date, amount and status, and opens a detail
 * screen for the tapped record. setData puts records into the base adapter, and getView reads them
 * back by position. Views are looked up through ViewHolders on every bind.
 */
package com.lormevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.PaymentRecordData;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.PaymentDetailActivity;
import com.lormevio.push2.BaseMessageAdapter;
import com.lormevio.push2.ViewHolders;

import java.util.List;

/**
 * 我的缴存记录列表，点击进入缴存详情
 */
public class PaymentRecordsAdapter extends BaseMessageAdapter<PaymentRecordData> {

    public PaymentRecordsAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setData(List<PaymentRecordData> records, boolean append) {
        setItems(records, append);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_payment_records, parent, false);
        }
        TextView typeText = ViewHolders.findView(convertView, R.id.payment_record_type);
        TextView dateText = ViewHolders.findView(convertView, R.id.payment_record_date);
        TextView amountText = ViewHolders.findView(convertView, R.id.payment_record_amount);
        TextView statusText = ViewHolders.findView(convertView, R.id.payment_record_status);

        final PaymentRecordData record = getItem(position);
        // The label comes from two flags. Fund only gives 公积金缴存, social insurance only gives 社保缴存,
        // both give 公积金+社保缴存, and neither leaves just 缴存.
        String type = "";
        if (record.getISPAYAF() == 1) {
            type = "公积金";
        }
        if (record.getISPAYSI() == 1) {
            type = type.length() > 0 ? type + "+社保" : "社保";
        }
        typeText.setText(type + "缴存");
        dateText.setText(record.getADDDATE());
        // The amount is joined to 元 as returned, with no number formatting.
        amountText.setText(record.getAMOUNT() + "元");
        statusText.setText(record.getCURRENTSTATUSNAME());
        // The listener is set again on every bind, so a recycled row opens the record now at its
        // position. The whole row is the tap target.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(PaymentDetailActivity.newIntent(getContext(), record.getRECORDID()));
            }
        });
        return convertView;
    }
}
