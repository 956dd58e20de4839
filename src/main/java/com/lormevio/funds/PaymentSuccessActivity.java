/*
 * Shows the result screen after a payment. A static factory packs a record id and a success flag
 * into an Intent, and onCreate reads them back before inflating the layout. The flag then picks
 * the toolbar title, the result icon and the tip text. Tapping the detail link opens the detail
 * screen for that record id and closes this one.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;

public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {

    private static final String PAYMENT_RECORD_ID_PARAM = "PAYMENT_RECORD_ID_PARAM";
    private static final String PAYMENT_IS_SUCCESS_PARAM = "PAYMENT_IS_SUCCESS_PARAM";

    private String recordId;
    private boolean paymentSuccess;

    /**
     * Build the launch Intent here so that its extra keys match the ones readIntentExtras reads.
     */
    public static Intent createIntent(Context context, String recordId, boolean paymentSuccess) {
        Intent intent = new Intent(context, PaymentSuccessActivity.class);
        intent.putExtra(PAYMENT_RECORD_ID_PARAM, recordId);
        intent.putExtra(PAYMENT_IS_SUCCESS_PARAM, paymentSuccess);
        return intent;
    }

    /**
     * A null Intent leaves recordId null and paymentSuccess false. An Intent without the flag
     * extra also gives false, so the screen then shows the failure state.
     */
    private void readIntentExtras(Intent extras) {
        if (extras != null) {
            Intent intent = extras;
            recordId = intent.getStringExtra(PAYMENT_RECORD_ID_PARAM);
            paymentSuccess = intent.getBooleanExtra(PAYMENT_IS_SUCCESS_PARAM, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initSwipeBack, because that method branches on
        // paymentSuccess.
        readIntentExtras(getIntent());
        setContentView(R.layout.activity_payment_success);
        initSwipeBack();
    }

    private void initSwipeBack() {
        // The toolbar has to be installed as the action bar first, or getSupportActionBar would
        // have no action bar to set the title on.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (paymentSuccess) {
            getSupportActionBar().setTitle("支付成功");
        } else {
            getSupportActionBar().setTitle("支付失败");
        }
        findViewById(R.id.gjj_payment_detail_link).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.gjj_payment_result_img);
        TextView textView = (TextView) findViewById(R.id.gjj_payment_result_tip);
        if (paymentSuccess) {
            imageView.setImageResource(R.drawable.gjj_payment_success_icon);
            textView.setText("支付成功");
        } else {
            imageView.setImageResource(R.drawable.gjj_payment_fail_icon);
            textView.setText("支付失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_payment_detail_link:
                Intent intent = PaymentDetailActivity.newIntent(this, recordId);
                // The detail screen is started and this one is finished, so pressing back on the
                // detail screen does not return to this result.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

}
