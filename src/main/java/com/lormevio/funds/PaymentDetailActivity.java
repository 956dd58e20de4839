/*
 * Shows one payment record fetched from the server by record id, lets the user pull to refresh it,
 * and offers a continue-payment button that opens a payment web page. onCreate and onNewIntent
 * read the record id and start a refresh. The layout's refresh listener runs loadDetail, which
 * posts the id, converts the "results" object to PaymentDetailData and passes it to showDetail.
 * The last shown record is kept in detail. loadDetail compares new loads against it to announce
 * changes on the event bus, and onClick uses it to build the payment request.
 */
package com.lormevio.funds;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.PaymentChangedEvent;
import com.lormevio.data.PaymentDetailData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener
{
    private static final boolean DEBUG = LormevioFund.debugEnabled;

    /**
     * Sent as the recordId form field. onNewIntent replaces it when the activity is reused for
     * another record.
     */
    private String recordId;
    private RefreshLayout refreshLayout;

    private TextView statusText, amountText, rateText, recordIdText, nameText, phoneText, idCardText,
            censusText, censusTypeText, companyText, cityText, startMonthText, periodText, initialText, ssStartMonthText
            , ssPeriodText, ssInitialText, continuePayText;

    /**
     * Last successfully loaded record, null until the first load succeeds. continuePayText's
     * visibility is set only in showDetail, after this field is assigned.
     */
    private PaymentDetailData detail;

    /**
     * The extra key must match the one read by readRecordId.
     */
    public static Intent newIntent(Context context, String recordId)
    {
        Intent intent = new Intent(context, PaymentDetailActivity.class);
        intent.putExtra("PAYMENT_RECORD_ID_PARAM", recordId);
        return intent;
    }

    private void readRecordId(Intent intent)
    {
        if (intent != null)
        {
            recordId = intent.getStringExtra("PAYMENT_RECORD_ID_PARAM");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        readRecordId(getIntent());

        setContentView(R.layout.activity_payment_detail);

        // Must run before the refresh below, because it assigns refreshLayout and the text views
        // that the result handler fills.
        initSwipeBack();

        // Without network no load starts, and the content is left as the layout defines it.
        if (checkNetwork())
        {
            refreshLayout.triggerRefresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Reads the new id before refreshing, so the reload asks for the new record rather than
        // the previous one.
        readRecordId(intent);

        // Hides the previous record's content until the new one loads; a successful load makes it
        // visible again.
        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.GONE);

        if (checkNetwork())
        {
            refreshLayout.triggerRefresh();
        }
    }

    private void initSwipeBack()
    {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("缴存详情");

        refreshLayout = (RefreshLayout)findViewById(R.id.gjj_payment_refresh_layout);

        // Every pull-to-refresh reloads the record for the current recordId.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadDetail();
            }
        });

        statusText = (TextView)findViewById(R.id.gjj_payment_status);
        amountText = (TextView)findViewById(R.id.gjj_payment_amount);
        rateText = (TextView)findViewById(R.id.gjj_payment_rate);
        recordIdText = (TextView)findViewById(R.id.gjj_payment_recordid);
        nameText = (TextView)findViewById(R.id.gjj_payment_name);
        phoneText = (TextView)findViewById(R.id.gjj_payment_phone);
        idCardText = (TextView)findViewById(R.id.gjj_payment_idcard);

        censusText = (TextView)findViewById(R.id.gjj_payment_census);
        censusTypeText = (TextView)findViewById(R.id.gjj_payment_census_type);
        companyText = (TextView)findViewById(R.id.gjj_payment_company);
        cityText = (TextView)findViewById(R.id.gjj_payment_city);
        startMonthText = (TextView)findViewById(R.id.gjj_payment_start_month);
        periodText = (TextView)findViewById(R.id.gjj_payment_period);
        initialText = (TextView)findViewById(R.id.gjj_payment_initial);


        ssStartMonthText = (TextView)findViewById(R.id.ss_payment_start_month);
        ssPeriodText = (TextView)findViewById(R.id.ss_payment_period);
        ssInitialText = (TextView)findViewById(R.id.ss_payment_initial);

        continuePayText = (TextView)findViewById(R.id.gjj_payment_continue_pay);
        continuePayText.setOnClickListener(this);
    }

    private void showDetail(PaymentDetailData detail)
    {
        // Each payment section has a flag compared against the string "1". Only "1" shows that
        // section's tip and layout; any other value, including null, hides both.
        if ("1".equals(detail.getISPAYAF()))
        {
            findViewById(R.id.gjj_payment_layout_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.gjj_payment_layout).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.gjj_payment_layout_tip).setVisibility(View.GONE);
            findViewById(R.id.gjj_payment_layout).setVisibility(View.GONE);
        }

        if ("1".equals(detail.getISPAYSI()))
        {
            findViewById(R.id.ss_payment_layout_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.ss_payment_layout).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.ss_payment_layout_tip).setVisibility(View.GONE);
            findViewById(R.id.ss_payment_layout).setVisibility(View.GONE);
        }

        // Fields are cleared first so that values from a previously shown record do not remain
        // where this record sets nothing. Examples are a section whose flag is not "1", or a
        // residence type other than "1" or "2".
        statusText.setText("");
        amountText.setText("");
        rateText.setText("");
        recordIdText.setText("");
        nameText.setText("");
        phoneText.setText("");
        idCardText.setText("");

        censusText.setText("");
        censusTypeText.setText("");
        companyText.setText("");
        cityText.setText("");
        startMonthText.setText("");
        periodText.setText("");
        initialText.setText("");


        ssStartMonthText.setText("");
        ssPeriodText.setText("");
        ssInitialText.setText("");

        statusText.setText(detail.getCURRENTSTATUSNAME());
        amountText.setText(detail.getAMOUNT());
        rateText.setText(detail.getFEE());
        recordIdText.setText(detail.getRECORDID());
        nameText.setText(detail.getPERSONALNAME());
        phoneText.setText(detail.getPERSONALMOBILE());
        idCardText.setText(detail.getPERSONALIDCARDNO());

        censusText.setText(detail.getREGRESIDENCECITYNAME());
        // Residence type codes "1" and "2" map to two fixed labels. Any other code leaves the
        // label empty, as cleared above.
        if ("1".equals(detail.getREGRESIDENCEPROPERTY()))
        {
            censusTypeText.setText("(城镇户口)");
        }
        else if ("2".equals(detail.getREGRESIDENCEPROPERTY()))
        {
            censusTypeText.setText("(农村户口)");
        }

        companyText.setText(detail.getPERSONALCOMPANY());
        cityText.setText(detail.getTOCITYNAME());

        // Section values are filled only when the matching flag is "1", the same test that made
        // the section visible above.
        if ("1".equals(detail.getISPAYAF()))
        {

            startMonthText.setText(detail.getAFSTARTMONTY());
            periodText.setText(detail.getAFEXCUTEMONTHS());
            initialText.setText(detail.getAFBASENUMBER());
        }

        if ("1".equals(detail.getISPAYSI()))
        {
            ssStartMonthText.setText(detail.getSISTARTMONTY());
            ssPeriodText.setText(detail.getSIEXCUTEMONTHS());
            ssInitialText.setText(detail.getSIBASENUMBER());
        }

        // The continue button appears only for the pending-payment and payment-failed status
        // names. A pending record that loadDetail relabelled as locally paid therefore keeps it
        // hidden.
        if ("待支付".equals(detail.getCURRENTSTATUSNAME()) || "支付失败".equals(detail.getCURRENTSTATUSNAME()))
        {
            continuePayText.setVisibility(View.VISIBLE);
        }
        else
        {
            continuePayText.setVisibility(View.GONE);
        }
    }

    private void loadDetail()
    {
        // Without network the refresh indicator is stopped at once, so it does not keep spinning.
        if (!checkNetwork()) refreshLayout.finishRefresh(null);
        else
        {
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("recordId", recordId);

            HttpClientUtils.post(this, ApiConfig.getInstance(this).getDetailUrl(), params,
                    new ResultCallback()
                    {
                        @Override
                        public void onResult(RequestMsg requestMsg)
                        {
                            // The indicator is stopped before the result is inspected, so it ends
                            // on every outcome.
                            refreshLayout.finishRefresh(null);
                            if (requestMsg.getCode() == 1)
                            {
                                JSONObject recordObj = requestMsg.getResult().optJSONObject("results");
                                // A success code with no "results" object is still treated as an
                                // error.
                                if (recordObj == null)
                                {
                                    showToastRes(R.string.gjj_friendly_error_toast);
                                }
                                else
                                {
                                    PaymentDetailData detail = JsonUtils.fromJson(recordObj.toString(), PaymentDetailData.class);

                                    if (detail != null)
                                    {
                                        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.VISIBLE);
                                        // A locally stored success for this record shows a pending order as paid
                                        if ("待支付".equals(detail.getCURRENTSTATUSNAME()) && !TextUtils.isEmpty(AppUtils.getUserString(PaymentDetailActivity.this, "LOCAL_SUCCESS_RECORD_ID_" + detail.getRECORDID())))
                                        {
                                            // Example: a record with id 42 and a pending status,
                                            // plus a non-empty stored value under
                                            // LOCAL_SUCCESS_RECORD_ID_42, is shown under the
                                            // paid-awaiting-processing status instead. Its
                                            // continue button is then hidden.
                                            detail.setCURRENTSTATUSNAME("支付完成待处理");
                                        }

                                        // A change event is posted only when an earlier record
                                        // with a non-empty status exists and the new status or
                                        // amount differs from it. The first load never posts one.
                                        if (PaymentDetailActivity.this.detail != null && !TextUtils.isEmpty(PaymentDetailActivity.this.detail.getCURRENTSTATUSNAME()))
                                        {
                                            if (!PaymentDetailActivity.this.detail.getCURRENTSTATUSNAME().equals(detail.getCURRENTSTATUSNAME()) ||
                                                    !PaymentDetailActivity.this.detail.getAMOUNT().equals(detail.getAMOUNT()))
                                            {
                                                BusProvider.getInstance().post(new PaymentChangedEvent());
                                            }
                                        }
                                        // Stored before showDetail so that onClick works with the
                                        // record that is on screen.
                                        PaymentDetailActivity.this.detail = detail;

                                        showDetail(PaymentDetailActivity.this.detail);
                                    }
                                    else
                                    {
                                        // Content is hidden when the JSON cannot be converted into
                                        // a record.
                                        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.GONE);
                                    }
                                }
                            }
                            else
                            {
                                // Any code other than 1 shows the server's description, with a
                                // string resource as fallback.
                                showToastResFallback(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.gjj_payment_continue_pay:

                // Only the continue-payment button is handled. It needs a non-empty pay page URL
                // on the current record; otherwise a toast reports that no payment link was found.
                if (!TextUtils.isEmpty(detail.getPAYPAGEURL()))
                {
                    // In debug builds the order number is shown first. The payment page opens only
                    // after the dialog's copy button is pressed, and setCancelable(false) leaves
                    // that button as the only way to close the dialog.
                    if (DEBUG)
                    {
                        new AlertDialog.Builder(this).setTitle("亲亲小保订单编号(临时使用)").setMessage(detail.getDOCNO()).setPositiveButton("复制", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Before API 11 only the older text ClipboardManager exists. Later
                                // versions put a ClipData labelled docNo on the clipboard.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                                {
                                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(detail.getDOCNO());
                                }
                                else
                                {
                                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText("docNo", detail.getDOCNO()));
                                }
                                showToast("复制成功");

                                try
                                {
                                    // The payment page gets four form-encoded parameters: the
                                    // order number, the notify value, and failure and success
                                    // callback addresses that each carry the record id. Each value
                                    // is URL-encoded so that the callback addresses' own query
                                    // strings stay inside a single parameter.
                                    WebActivity.launchQqxb(PaymentDetailActivity.this, "继续支付", detail.getPAYPAGEURL(),
                                            "docNo=" + URLEncoder.encode(detail.getDOCNO(), "UTF-8") +
                                                    "&notify=" + URLEncoder.encode(detail.getNOTIFY(), "UTF-8") +
                                                    "&fail=" + URLEncoder.encode("http://api.example/user/qqxb_fail.go?recordId=" + detail.getRECORDID(), "UTF-8") +
                                                    "&succ=" + URLEncoder.encode("http://api.example/user/qqxb_success.go?recordId=" + detail.getRECORDID(), "UTF-8")
                                    );
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                }
                            }
                        }).setCancelable(false).show();
                    }
                    else
                    {
                        // Same launch as the debug path, without the dialog. Every Java platform
                        // must support UTF-8, so the encoding exception is not expected here.
                        try
                        {
                            WebActivity.launchQqxb(PaymentDetailActivity.this, "继续支付", detail.getPAYPAGEURL(),
                                    "docNo=" + URLEncoder.encode(detail.getDOCNO(), "UTF-8") +
                                            "&notify=" + URLEncoder.encode(detail.getNOTIFY(), "UTF-8") +
                                            "&fail=" + URLEncoder.encode("http://api.example/user/qqxb_fail.go?recordId=" + detail.getRECORDID(), "UTF-8") +
                                            "&succ=" + URLEncoder.encode("http://api.example/user/qqxb_success.go?recordId=" + detail.getRECORDID(), "UTF-8")
                            );
                        }
                        catch (UnsupportedEncodingException e)
                        {
                        }
                    }
                }
                else
                {
                    showToast("找不到支付链接");
                }
                break;
        }
    }
}
