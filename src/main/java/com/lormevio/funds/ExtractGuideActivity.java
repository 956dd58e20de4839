/*
 * The withdrawal guide screen for the current city. onCreate reads the city code once. For a city
 * that HousingFundUrls supports, it wires the process and required-materials entries to web pages
 * built for that code; otherwise it hides the content and shows the not-supported layout. onClick
 * opens the matching page in WebActivity.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HousingFundUrls;
import com.lormevio.util.AppUtils;

/**
 * 提取指南：与贷款指南相同，按城市打开提取流程、所需材料页面
 */
public class ExtractGuideActivity extends BaseActivity {

    /**
     * Read once in onCreate, so a city change while this screen is open is not picked up.
     */
    private String cityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_guide);
        cityCode = AppUtils.getCityCode(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("提取指南");
        if (HousingFundUrls.isSupportedCity(cityCode)) {
            // Listeners are attached only for supported cities, so the two cases in onClick are
            // only reached with a supported code.
            setClickListenersById(R.id.extract_guide_process, R.id.extract_guide_required_data);
        } else {
            // 城市暂不支持
            findViewById(R.id.extract_guide_content_layout).setVisibility(View.GONE);
            findViewById(R.id.extract_guide_nosupport_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.extract_guide_process:// 提取流程说明界面
                // Both pages use the same cityCode that passed the isSupportedCity check above.
                WebActivity.launch(this, "提取流程", HousingFundUrls.getWithdrawProcessUrl(cityCode));
                break;
            case R.id.extract_guide_required_data:// 提取材料说明界面
                WebActivity.launch(this, getString(R.string.gjj_loan_guide_required_data), HousingFundUrls.getWithdrawMaterialsUrl(cityCode));
                break;
            default:
                break;
        }
    }
}
