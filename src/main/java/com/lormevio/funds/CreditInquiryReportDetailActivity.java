/*
 * Shows a detail screen with a title in the toolbar and, for each map entry, a section holding the
 * key, a count of its strings and one row per string, each row preceded by a 1px divider. Callers
 * build the launch intent with createIntent, and readIntent copies its extras into the fields.
 * initSwipeBack then sets the toolbar title and fills the container from those fields. onNewIntent
 * repeats the same flow on the existing instance after clearing the old sections.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditInquiryReportDetailActivity extends BaseActivity {

    private String title;
    private HashMap<String, List<String>> detailData;

    private LinearLayout detailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initSwipeBack, which reads the title and detailData fields this fills.
        readIntent(getIntent());

        setContentView(R.layout.activity_credit_inquiry_report_detail);

        initSwipeBack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        getSupportActionBar().setTitle(title);
        // Without clearing, the sections from the previous intent would stay above the new ones.
        detailLayout.removeAllViews();
        populateDetails(detailData);
    }

    private void readIntent(Intent intent) {
        // A null intent leaves the previous title and data in place.
        if (intent != null) {
            // A missing extra yields null, and populateDetails then adds no sections.
            detailData = (HashMap<String, List<String>>) intent.getSerializableExtra(PARAM_REPORT_DETAIL_DATA);
            title = intent.getStringExtra(PARAM_REPORT_DETAIL_TITLE);
        }
    }

    private final static String PARAM_REPORT_DETAIL_DATA = "PARAM_REPORT_DETAIL_DATA";
    private final static String PARAM_REPORT_DETAIL_TITLE = "PARAM_REPORT_DETAIL_TITLE";
    public static Intent createIntent(Context context,
                                      HashMap<String, List<String>> detailData, String title) {
        Intent intent = new Intent(context, CreditInquiryReportDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_REPORT_DETAIL_DATA, detailData);
        intent.putExtra(PARAM_REPORT_DETAIL_TITLE, title);
        return intent;
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);

        // detailLayout has to be assigned before populateDetails runs, since populateDetails adds
        // every section to it.
        detailLayout = (LinearLayout) findViewById(R.id.report_detail_layout);
        populateDetails(detailData);
    }

    private void populateDetails(HashMap<String, List<String>> detailData) {
        if (detailData != null) {
            // HashMap gives no fixed order, so the section order on screen may differ from the
            // order the caller inserted.
            for (Map.Entry<String, List<String>> entry : detailData.entrySet()) {
                // Inflated with a null parent, so detailLayout.addView supplies default layout
                // params.
                final View detailView = getLayoutInflater().inflate(R.layout.list_credit_inquiry_report_detail_item, null);
                TextView typeText = (TextView) detailView.findViewById(R.id.report_detail_type);
                TextView detailNumText = (TextView) detailView.findViewById(R.id.report_detail_count);
                LinearLayout itemLayout = (LinearLayout) detailView.findViewById(R.id.report_detail_item_layout);
                typeText.setText(entry.getKey());
                List<String> detailItems = entry.getValue();
                // Example: a list of 3 strings shows "3" in deep blue with three divider-and-row
                // pairs, while a null or empty list shows "0" in red with no rows.
                if (detailItems != null && detailItems.size() > 0) {
                    detailNumText.setText(String.valueOf(detailItems.size()));
                    detailNumText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_deep_blue));
                    for (String item : detailItems) {

                        View divider = new View(this);
                        // The divider is added first because getLayoutParams stays null until the
                        // view has a parent, and addView assigns default params.
                        itemLayout.addView(divider);
                        divider.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        divider.getLayoutParams().height = 1;
                        divider.setBackgroundResource(R.color.gjj_divider_color);

                        addDetailItem(itemLayout, item);
                    }
                } else {
                    detailNumText.setText("0");
                    detailNumText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_amount_red));
                }
                detailLayout.addView(detailView);
            }
        }
    }

    private void addDetailItem(LinearLayout layout, String detailItem) {
        TextView textView = new TextView(this);
        // Added before its params are set, for the same reason as the divider, because
        // getLayoutParams returns null on an unattached view.
        layout.addView(textView);

        textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setText(detailItem);

        // The left padding is 12.5dp converted to pixels, top and bottom use the shared item
        // padding, and the right padding is 0.
        textView.setPadding(AppUtils.dpToPx(this, 12.5f),
                getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding));
        textView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_second_2));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels, and the
        // default sp unit would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_second_size));
    }
}
