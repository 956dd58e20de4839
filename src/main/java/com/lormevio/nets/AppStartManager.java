/*
 * Seeds the shared user-string store with default home entry lists, banners, an advertising slot
 * and a loan tab page on first run, then refreshes upgrade data, contact groups and the loan tab
 * from a startup config request. cacheDefaults writes only blocks whose "cached" flag is not yet
 * "true", and picks the entry and banner set by the skin value from LormevioFund.getZero().
 * fetchAppConfig sends that skin and the stored loan tab version, caches the fields of the
 * response, and then notifies each registered AppStartListener. The static listener list is filled
 * by addListener and read only by the response handler.
 */
package com.lormevio.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.TabConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.funds.LormevioFund;
import com.lormevio.logger.Logger;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Descriptions: 启动时默认配置的缓存及启动配置请求的回调管理
 */

public final class AppStartManager {

    /**
     * Static registry of listeners for the startup response. It stays null until the first
     * addListener call, which is why the response handler checks for null before iterating.
     * Nothing removes entries, so registered listeners stay referenced for the life of the class.
     */
    private static List<AppStartListener> listeners;

    /**
     * Callback pair that the response handler invokes for each registered listener after parsing a
     * response, always onUpgradeInfo first and then onTabConfig.
     */
    public interface AppStartListener {
        /**
         * Receives null when the response has no tabConfig object, so implementations have to
         * handle a missing config.
         */
        void onTabConfig(TabConfig config);

        /**
         * Receives the one UpgradInfo that was filled from the app, config and activityConfig
         * sections of the same response.
         */
        void onUpgradeInfo(UpgradInfo upgradInfo);
    }

    /**
     * Creates the list lazily, then appends without a duplicate check, so a listener added twice
     * is notified twice per response. Only listeners present when a response arrives receive it;
     * no earlier result is stored or replayed to late listeners.
     */
    public static void addListener(AppStartListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * 缓存默认的FirstTab,首发banner
     *
     * @param context Context
     */
    public static void cacheDefaults(Context context) {
        // Skin selector: values 0 to 3 each pick their own entry and banner defaults, stored under
        // keys ending in that number. Any other value skips straight to the advertising and loan
        // defaults below.
        int zero = LormevioFund.getZero();
        if (zero == 0) {
            // The flag key is a one-time guard: the version and list are written first and the
            // flag last, so if the process stops between them the block runs again on the next
            // start. Because the guard looks up the exact key name, a changed suffix on the flag
            // key makes existing installs seed the list again.
            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_ENTRY_CACHED_5"))) {
                // Every skin's entry and banner defaults are stamped with the same version string
                // "12".
                AppUtils.saveUserString(context, "ENTRY_VERSION_0", "12");
                String defEnterList = "[{\"type\":1,\"logincheck\":1,\"title\":\"查公积金\",\"img\":\"res://gjj_" +
                        "inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds." +
                        "AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0;end\",\"android_param\":\"" +
                        "actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":" +
                        "\"res://gjj_ss_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio" +
                        ".funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"" +
                        "actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res" +
                        "://gjj_credit_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds" +
                        ".CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquiry" +
                        "login\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_" +
                        "inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuide" +
                        "Activity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity" +
                        ";end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract\",\"" +
                        "target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"}," +
                        "{\"type\":1,\"logincheck\":0,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity" +
                        ";end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity" +
                        ";end\"}]";
                AppUtils.saveUserString(context, "ENTRY_LIST_0", defEnterList);
                AppUtils.saveUserString(context, "IS_FIRST_ENTRY_CACHED_5", "true");
            }
            // Banner defaults have their own flag, so entries and banners are seeded
            // independently; a flag that is not "true" re-seeds only its own list.
            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_BANNER_CACHED_1"))) {
                AppUtils.saveUserString(context, "BANNER_VERSION_0", "12");
                // Two banners for skin 0: a loan banner whose intent passes the page URL as the
                // WEBPAGE_URL string extra, and a banner with a remote image and a plain web
                // target.
                String defaultBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res:" +
                        "//gjj_banner_loan\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds" +
                        ".LoanWebActivity;S.WEBPAGE_TITLE=;S.WEBPAGE_URL=http://www.loan-portal.example/5/dk/?" +
                        "qd=gongjijin&xt=az&wz=&jump=h5;end\",\"android_param\":\"1\"},{\"type\":0," +
                        "\"logincheck\":0,\"title\":\"交行信用卡申请\",\"img\":\"http://www.fund-portal.example/image/" +
                        "home/gjj_banner20170210_jiaohang.png\",\"target\":\"http://www.loan-portal.example/5/" +
                        "card/bank.html?ichannelid=101\"}]";
                AppUtils.saveUserString(context, "BANNER_LIST_0", defaultBanner);
                AppUtils.saveUserString(context, "IS_FIRST_BANNER_CACHED_1", "true");
            }
        } else if (zero == 1) {
            // Flag keys differ per skin, so a device that later runs under another skin seeds that
            // skin's lists once without touching the lists already stored for other skins.
            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_ENTRY_CACHED_TYPE1_4"))) {
                AppUtils.saveUserString(context, "ENTRY_VERSION_1", "12");
                // Skin 1 uses the _2 image names and inserts a web entry with an http target
                // between the lookups and the guides.
                String defEnterList = "[{\"type\":1,\"logincheck\":1,\"title\":\"查公积金\",\"img\":\"res://" +
                        "gjj_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds" +
                        ".AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0;end\",\"android_param\":\"" +
                        "actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":" +
                        "\"res://gjj_ss_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio" +
                        ".funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":" +
                        "\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\"," +
                        "\"img\":\"res://gjj_credit_inquiry_2\",\"target\":\"intent:#Intent;component=pkg" +
                        "/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=" +
                        "jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":" +
                        "\"res://gjj_estate_inquiry_2\",\"target\":\"http://m.house-partner.example?refereeID=REFEREE_ID" +
                        "\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry_2\"," +
                        "\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity" +
                        ";end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide_2" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity" +
                        ";end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract_2\"," +
                        "\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity" +
                        ";end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs_2" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity" +
                        ";end\"}]";
                AppUtils.saveUserString(context, "ENTRY_LIST_1", defEnterList);
                AppUtils.saveUserString(context, "IS_FIRST_ENTRY_CACHED_TYPE1_4", "true");
            }

            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_BANNER_CACHED_TYPE1_3"))) {
                AppUtils.saveUserString(context, "BANNER_VERSION_1", "12");
                // Single-item banner list for skin 1, without the android_param field that the
                // loan banner of the other skins carries.
                String defaultBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res:" +
                        "//gjj_banner_loan_3\",\"target\":\"intent:#Intent;component=" +
                        "pkg/com.lormevio.funds.LoanWebActivity;S.WEBPAGE_TITLE=;S.WEBPAGE_URL=" +
                        "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=&jump=h5;end\"}]";

                AppUtils.saveUserString(context, "BANNER_LIST_1", defaultBanner);
                AppUtils.saveUserString(context, "IS_FIRST_BANNER_CACHED_TYPE1_3", "true");
            }

        } else if (zero == 2) {
            // Skin 2 entries mix _2 and _3 image names and include the loan calculator entry.
            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_ENTRY_CACHED_TYPE2_3"))) {
                AppUtils.saveUserString(context, "ENTRY_VERSION_2", "12");
                String defEnterList = "[{\"type\":1,\"logincheck\":1,\"title\":\"查公积金\",\"img\":\"res://" +
                        "gjj_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds" +
                        ".AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0;end\",\"android_param\":\"" +
                        "actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":" +
                        "\"res://gjj_ss_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio" +
                        ".funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":" +
                        "\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\"," +
                        "\"img\":\"res://gjj_credit_inquriy_3\",\"target\":\"intent:#Intent;component=pkg" +
                        "/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=" +
                        "jumpcreditinquirylogin\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":" +
                        "\"res://gjj_payment_inquiry_3\",\"target\":\"intent:#Intent;component=pkg" +
                        "/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":" +
                        "\"贷款指南\",\"img\":\"res://gjj_loan_guide_2\",\"target\":\"intent:#Intent;component=" +
                        "pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0," +
                        "\"title\":\"提取指南\",\"img\":\"res://gjj_extract_2\",\"target\":\"intent:#Intent;" +
                        "component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1," +
                        "\"logincheck\":0,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator_2\",\"target\":" +
                        "\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity;end\"}," +
                        "{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs_2" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds." +
                        "ServiceCenterActivity;end\"}]";
                AppUtils.saveUserString(context, "ENTRY_LIST_2", defEnterList);
                AppUtils.saveUserString(context, "IS_FIRST_ENTRY_CACHED_TYPE2_3", "true");
            }
            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_BANNER_CACHED_TYPE2_2"))) {
                AppUtils.saveUserString(context, "BANNER_VERSION_2", "12");
                // Same two banners as skin 0, stored under the skin 2 keys.
                String defaultBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":" +
                        "\"res://gjj_banner_loan\",\"target\":\"intent:#Intent;component=pkg/com.lormevio." +
                        "funds.LoanWebActivity;S.WEBPAGE_TITLE=;S.WEBPAGE_URL=" +
                        "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=&jump=h5;end\",\"" +
                        "android_param\":\"1\"},{\"type\":0,\"logincheck\":0,\"title\":\"交行信用卡" +
                        "申请\",\"img\":\"http://www.fund-portal.example/image/home/gjj_banner20170210_jiaohang" +
                        ".png\",\"target\":\"http://www.loan-portal.example/5/card/bank.html?ichannelid=101\"}]";

                AppUtils.saveUserString(context, "BANNER_LIST_2", defaultBanner);
                AppUtils.saveUserString(context, "IS_FIRST_BANNER_CACHED_TYPE2_2", "true");
            }

        } else if (zero == 3) {
            // Skin 3 entries add a "param" string to most items and a "minSupportVersion" such as
            // "2.2.0" to several calculators, and many items omit logincheck, so code reading
            // ENTRY_LIST_3 meets fields and gaps the other skins' lists do not have.
            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_ENTRY_CACHED_TYPE3_4"))) {
                AppUtils.saveUserString(context, "ENTRY_VERSION_3", "12");
                String defEnterList = "[{\"type\":1,\"logincheck\":1,\"title\":\"查公积金\",\"img\":\"res" +
                        "://gjj_inquiry_4\",\"target\":\"intent:#Intent;component=pkg/com.lormevio." +
                        "funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0;end\"," +
                        "\"android_param\":\"actiontype=queryaccountdetail\",\"param\":\"1\"}," +
                        "{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry_4" +
                        "\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds." +
                        "AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":" +
                        "\"actiontype=queryaccountdetail\",\"param\":\"1\"},{\"type\":1,\"logincheck\":1,\"title\":" +
                        "\"查征信\",\"img\":\"res://gjj_credit_inquiry_4\",\"target\":\"intent:#Intent;" +
                        "component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":" +
                        "\"actiontype=jumpcreditinquirylogin\",\"param\":\"\"},{\"type\":1,\"logincheck\":0," +
                        "\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry_4\",\"target\":\"intent:" +
                        "#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\",\"param\":\"2\"}," +
                        "{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide_4\"," +
                        "\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"," +
                        "\"param\":\"1\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":" +
                        "\"res://gjj_extract_4\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds." +
                        "ExtractGuideActivity;end\",\"param\":\"0\"},{\"type\":1,\"title\":\"房贷计算器\"," +
                        "\"img\":\"res://gjj_calculator_4\",\"target\":\"intent:#Intent;component=pkg/com." +
                        "lormevio.funds.LoanCalculatorActivity;end\",\"param\":\"\"},{\"type\":0,\"title\":\"常见" +
                        "问题\",\"img\":\"res://gjj_questions_4\",\"target\":\"http://www.fund-portal.example/app/material/" +
                        "changjianwenti.html\",\"param\":\"\"},{\"type\":1,\"title\":\"二手房计算器\"," +
                        "\"img\":\"res://old_house_calculator_4\",\"target\":\"intent:#Intent;component=" +
                        "pkg/com.lormevio.funds.OldHouseCalculatorActivity;end\",\"param\":\"\",\"" +
                        "minSupportVersion\":\"2.2.0\"},{\"type\":1,\"title\":\"个税计算器\",\"img\":" +
                        "\"res://person_tax_calculator_4\",\"target\":\"intent:#Intent;component=pkg/com." +
                        "lormevio.funds.PersonTaxCalculatorActivity;end\",\"param\":\"\",\"minSupportVersion\":" +
                        "\"2.2.0\"},{\"type\":1,\"title\":\"公积金网点\",\"img\":\"res://gjj_branch_4\",\"target\":" +
                        "\"intent:#Intent;component=pkg/com.lormevio.funds.GjjCityBranchActivity;end\",\"param\":" +
                        "\"0\"},{\"type\":1,\"title\":\"年终奖计算器\",\"img\":\"res://year_bonus_calculator_4\"," +
                        "\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds." +
                        "YearBonusCalculatorActivity;end\",\"minSupportVersion\":\"2.1.0\"},{\"type\":1," +
                        "\"title\":\"新房计算器\",\"img\":\"res://new_house_calculator_4\",\"target\":" +
                        "\"intent:#Intent;component=pkg/com.lormevio.funds.NewHouseCalculatorActivity;end\"," +
                        "\"param\":\"\",\"minSupportVersion\":\"2.2.0\"},{\"type\":0,\"title\":\"信用卡\",\"img\":" +
                        "\"res://gjj_credit_card_4\",\"target\":\"http://www.loan-portal.example/5/coop/index." +
                        "html?ADTAG=gjj-1&ichannelid=142\",\"param\":\"\"}]";
                AppUtils.saveUserString(context, "ENTRY_LIST_3", defEnterList);
                AppUtils.saveUserString(context, "IS_FIRST_ENTRY_CACHED_TYPE3_4", "true");
            }

            if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_BANNER_CACHED_TYPE3_2"))) {
                AppUtils.saveUserString(context, "BANNER_VERSION_3", "12");
                // Same two banners as skin 0, stored under the skin 3 keys.
                String defaultBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":" +
                        "\"res://gjj_banner_loan\",\"target\":\"intent:#Intent;component=pkg/com.lormevio." +
                        "funds.LoanWebActivity;S.WEBPAGE_TITLE=;S.WEBPAGE_URL=" +
                        "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=&jump=h5;end\",\"" +
                        "android_param\":\"1\"},{\"type\":0,\"logincheck\":0,\"title\":\"交行信用卡" +
                        "申请\",\"img\":\"http://www.fund-portal.example/image/home/gjj_banner20170210_jiaohang" +
                        ".png\",\"target\":\"http://www.loan-portal.example/5/card/bank.html?ichannelid=101\"}]";

                AppUtils.saveUserString(context, "BANNER_LIST_3", defaultBanner);
                AppUtils.saveUserString(context, "IS_FIRST_BANNER_CACHED_TYPE3_2", "true");
            }
        }
        // Advertising defaults are written regardless of skin: version "1", display "0", and
        // ADVERTISING_LIST stored as an empty string.
        if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_ADVERTISING_CACHED_5"))) {
            AppUtils.saveUserString(context, "ADVERTISING_VERSION", "1");
            AppUtils.saveUserString(context, "ADVERTISING_DISPLAY", "0");
            AppUtils.saveUserString(context, "ADVERTISING_LIST", "");
            AppUtils.saveUserString(context, "IS_FIRST_ADVERTISING_CACHED_5", "true");
        }

        // Loan tab defaults are seeded once, independent of skin. fetchAppConfig later sends
        // LOAN_PAGE_INFO_VERSION as tabVersion and overwrites all five loan keys when a response
        // carries a tabConfig.
        if (!"true".equals(AppUtils.getUserString(context, "IS_FIRST_LOAN_CACHED_5"))) {
            AppUtils.saveUserString(context, "LOAN_PAGE_INFO_VERSION", "1");
            // isAlwaysEnabled picks the tab content: when false the tab points to a help material
            // page titled "百科", when true to the loan web page titled "贷款".
            if (!LormevioFund.isAlwaysEnabled()) {
                AppUtils.saveUserString(context, "LOAN_PAGE_INFO_URL", "http://help.fund-assist.example/" +
                        "app/material/changjianwenti.html");
                AppUtils.saveUserString(context, "LOAN_PAGE_INFO_TITLE", "百科");
            } else {
                AppUtils.saveUserString(context, "LOAN_PAGE_INFO_URL", "http://www.loan-portal.example/5/" +
                        "dk/?qd=gongjijin&xt=az&wz=");
                AppUtils.saveUserString(context, "LOAN_PAGE_INFO_TITLE", "贷款");
            }
            // The icon keys start as empty strings and keep them until a tabConfig response
            // supplies icons.
            AppUtils.saveUserString(context, "LOAN_PAGE_INFO_ICON_SEL", "");
            AppUtils.saveUserString(context, "LOAN_PAGE_INFO_ICON_UNSEL", "");
            AppUtils.saveUserString(context, "IS_FIRST_LOAN_CACHED_5", "true");
        }

    }

    /**
     * 处理网络请求获取的配置信息
     *
     * @param context Context
     */
    public static void fetchAppConfig(final Context context) {

        // Falls back to "1", the same version cacheDefaults seeds, when the key has not been
        // written yet.
        String loanPageVersion = AppUtils.getUserString(context,
                "LOAN_PAGE_INFO_VERSION", "1");

        AppUtils.SourceMsg sourceMsg = AppUtils.getSourceMsg(context);
        FormEncodingBuilder params = new FormEncodingBuilder();
        // skin carries the same getZero value that cacheDefaults branched on, and tabVersion
        // reports the loan tab version stored right now.
        params.add("skin", String.valueOf(LormevioFund.getZero()));
        params.add("channel", sourceMsg.getUmengChannel());
        params.add("tabVersion", loanPageVersion);

        String url = ApiConfig.getInstance(context).getAppStartUrl();
        // The request goes out with the application context while the callback writes through the
        // context passed in. Because the result arrives later through the callback, the values
        // seeded by cacheDefaults are what the app reads until this handler runs.
        HttpClientUtils.post(context.getApplicationContext(), url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                // Parsing relies on opt* calls returning null for missing keys. A null results
                // object, or a missing config object, raises NullPointerException at its first
                // direct dereference; the catch below logs it and ends the handler, so the later
                // caching and all listener calls are skipped for that response.
                try {
                    JSONObject results = msg.getResult().optJSONObject("results");
                    JSONObject appJsonObj = results.optJSONObject("app");
                    UpgradInfo upgradeInfo = new UpgradInfo();
                    upgradeInfo.fromJson(appJsonObj);

                    //缓存软件最新版本需要更新文案
                    AppUtils.saveUserString(context, "UPGRADE_CONTENT", upgradeInfo.getmContent());
                    //缓存软件最新版本号
                    AppUtils.saveUserString(context, "UPGRADE_VERSION", upgradeInfo.getmAppVersion());
                    //缓存软件最新版本更新类型
                    AppUtils.saveUserString(context, "UPGREADE_TYPE", "" + upgradeInfo.getmType());
                    //缓存软件最新版本下载地址
                    AppUtils.saveUserString(context, "UPGREADE_URL", upgradeInfo.getmUpgradeUrl());
                    // The same UpgradInfo instance goes through three parsers in turn, app, config
                    // and then activityConfig, and that single object is what listeners receive.
                    JSONObject configJsonRoot = results.optJSONObject("config");
                    upgradeInfo.fromConfigJson(configJsonRoot);
                    //解析mqgid
                    String mqgid = configJsonRoot.optString("mqgid");
                    // configJsonRoot was dereferenced just above, so reaching this line means the
                    // config object existed; optString yields an empty string when mqgid is
                    // absent, and that empty string is stored as is.
                    Logger.printFormat("mqgid:" + mqgid);
                    AppUtils.saveUserString(context, "mqgid", mqgid);

                    // activityConfig is read with optJSONObject and passed straight on, so how a
                    // missing object is handled is left to fromAdvertisingJson.
                    JSONObject advertisingJsonRoot = results.optJSONObject("activityConfig");
                    upgradeInfo.fromAdvertisingJson(advertisingJsonRoot);

                    JSONArray qqgroups = results.optJSONArray("qqlist");
                    if (qqgroups != null && qqgroups.length() > 0) {
                        // Builds a comma-terminated list of the non-empty cqqnum values; for
                        // entries "111", "" and "222" the result is "111,222,".
                        String safeQQStr = "";
                        for (int i = 0; i < qqgroups.length(); i++) {
                            // A null element makes the optString call below throw
                            // NullPointerException, which ends the handler through the catch.
                            JSONObject qqJson = (JSONObject) qqgroups.opt(i);
                            String qqStr = qqJson.optString("cqqnum");
                            if (!TextUtils.isEmpty(qqStr)) {
                                safeQQStr += qqStr + ",";
                            }
                        }
                        // An array whose numbers are all empty leaves the earlier SP_CONTACT_QQ
                        // value in place rather than clearing it.
                        if (!TextUtils.isEmpty(safeQQStr)) {
                            AppUtils.saveUserString(context, "SP_CONTACT_QQ", safeQQStr);
                        }
                    }

                    // tabConfig stays null when the response lacks a tabConfig object, and that
                    // null is what listeners receive in onTabConfig.
                    TabConfig tabConfig = null;
                    JSONObject tabConfigObj = results.optJSONObject("tabConfig");
                    if (tabConfigObj != null) {
                        tabConfig = new TabConfig();
                        // Status is set to 1 before fromJson runs. When this branch is skipped,
                        // the five loan keys keep their seeded or earlier values.
                        tabConfig.setStatus(1);
                        tabConfig.fromJson(tabConfigObj);
                        // Storing the returned tab version means the next fetchAppConfig sends it
                        // back: a response with tab version 3 makes the next request carry
                        // tabVersion=3.
                        AppUtils.saveUserString(context, "LOAN_PAGE_INFO_VERSION", String.valueOf(tabConfig.getTabVersion()));
                        AppUtils.saveUserString(context, "LOAN_PAGE_INFO_URL", tabConfig.getPageUrl());
                        AppUtils.saveUserString(context, "LOAN_PAGE_INFO_TITLE", tabConfig.getTitle());
                        AppUtils.saveUserString(context, "LOAN_PAGE_INFO_ICON_SEL", tabConfig.getIconSelected());
                        AppUtils.saveUserString(context, "LOAN_PAGE_INFO_ICON_UNSEL", tabConfig.getIconUnselected());
                    }

                    // Listeners are called in registration order on whatever thread runs this
                    // callback. A NullPointerException thrown inside a listener is also caught
                    // below and stops the remaining listeners.
                    if (listeners != null) {
                        for (AppStartListener listener : listeners) {
                            listener.onUpgradeInfo(upgradeInfo);
                            listener.onTabConfig(tabConfig);
                        }
                    }
                } catch (NullPointerException e) {
                    //解析异常,捕获异常避免程序闪退
                    Log.e("AppStart", e.toString());
                }
            }
        });
    }

}
