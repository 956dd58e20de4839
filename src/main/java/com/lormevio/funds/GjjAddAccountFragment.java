/*
 * Runs one page of the add-account screen: it fetches a per-city login configuration, builds
 * login-type tabs and input rows from it, and posts the entered values to bind a fund account. The
 * host page calls refresh or onSelected, which lead to fetchLoginConfig, then parseLoginConfig and
 * renderLoginConfig. The rendering passes through renderConfigTabs and renderInputs, and finally
 * updateSubmitState. A submit click goes through submitLogin, whose reply either finishes via the
 * loading dialog's dialogCallback, opens a step screen, or shows an error toast or guide dialog.
 * loginConfig, selectedConfig and the ordered inputViews map are the shared state every step
 * reads. Typed values are stored per mobile number, city, business type, login type and field, so
 * they come back the next time the same form is rendered.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.CodeEvent;
import com.lormevio.busevents.NameEvent;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.MaintainInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.JsonObject;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.LoginHelpDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.picker.GuideItem;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.dialog.LoadingDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Used as one page of a pager: the host drives it through refresh and onSelected, and this class
 * handles clicks on the submit button, the protocol text and the notify button in onClick.
 */
public class GjjAddAccountFragment extends BaseFragment implements View.OnClickListener, AddAccountActivity.AccountPage {

    private View rootView;


    /**
     * Index of this page in the host pager; it is compared with selectedPosition so that only the
     * visible page fetches its config right away.
     */
    private int viewPagerPos;

    /**
     * Set to true on every code-1 login reply; dialogCallback acts only while it is true and
     * clears it again.
     */
    private boolean accountBound;

    private CheckedTextView notifyServiceCheck;
    private RefreshLayout refreshLayout;

    private View normalAccountView;
    private TextView serviceStatusText;

    /**
     * One button of the server's "errorguide" btnlist, filled from JSON by JsonUtils.fromJsonList
     * and shown by LoginGuideDialog.
     */
    @JsonObject
    public static class ErrorGuideButton implements GuideItem, Serializable {

        private String cbtnname;
        private int cbtntype;
        private String android_btnurl;
        private String android_param;
        private String cbtnurl;

        public String getCbtnname() {
            return cbtnname;
        }

        public int getCbtntype() {
            return cbtntype;
        }

        public String getAndroidBtnurl() {
            return android_btnurl;
        }

        public String getAndroidParam() {
            return android_param;
        }

        /**
         * The guide dialog lists each button by its cbtnname.
         */
        @Override
        public String getItemContent() {
            return getCbtnname();
        }
    }


    private LinearLayout regardsLayout;


    private LinearLayout typeLayout;
    private LinearLayout inputsLayout;
    private TextView helpText;
    private TextView protocolText;
    private TextView submitButton;
    /**
     * Tabs kept in config order so selectTab can restyle every one of them.
     */
    private List<BorderTextVeiw> typeTabs = new ArrayList<>();
    /**
     * A LinkedHashMap, so iterating it follows the on-screen order of the rows; requestSmsCode
     * counts entries by that order, and submitLogin sends fields in it.
     */
    private LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> inputViews;

    /**
     * Holds the most recently rendered captcha image; refreshCaptcha clicks it to load a new
     * image.
     */
    private SimpleDraweeView captchaView;
    //登录的验证码的url
    private String captchaUrl;
    //获取短信验证码按钮
    private TextView sendCodeButton;

    private LoginHelpDialog helpDialog;

    /**
     * Used to post the login-success events one second after a successful reply.
     */
    private Handler mainHandler = new Handler();
    //验证码倒计时
    private int countdownSeconds = 60;
    //验证码倒计时Timer
    private Timer countdownTimer;

    /**
     * Builds the argument Bundle that readArguments reads back under the same keys; pass -1 as
     * enforceBusinessType when no type is enforced, since -1 is the "none" value used throughout.
     */
    public static Bundle createArguments(int pos, int type, boolean addForResult, int enforceBusinessType) {

        Bundle arguments = new Bundle();
        arguments.putInt("VIEWPAGER_POS", pos);
        arguments.putInt("ADDACCOUNT_TYPE", type);
        arguments.putBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", addForResult);
        arguments.putInt("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return arguments;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be read before initViews, which compares viewPagerPos with
        // selectedPosition to decide whether to start a refresh.
        readArguments();
        rootView = inflater.inflate(R.layout.fragment_gjj_add_account, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Without arguments the fields keep their defaults: page position 0, account type 0,
     * addForResult false, enforceBusinessType -1.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            viewPagerPos = args.getInt("VIEWPAGER_POS");
            accountType = args.getInt("ADDACCOUNT_TYPE");
            addForResult = args.getBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", false);
            enforceBusinessType = args.getInt("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -1);
        }
    }

    /**
     * Takes a new city and the host's selected position. With reload, the old config and views are
     * cleared, but only the visible page fetches now; other pages keep a null config, so their
     * onSelected fetches later.
     */
    @Override
    public void refresh(String cityCode, boolean reload, int position) {
        this.cityCode = cityCode;
        this.selectedPosition = position;
        if (reload) {
            if (viewPagerPos == selectedPosition && refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            setupConfigChange();
            refreshAccountView();
            if (viewPagerPos == selectedPosition) {
                fetchLoginConfig();
            }
        }
    }

    /**
     * Hides both the login form and the maintenance views until a new config arrives.
     */
    private void refreshAccountView() {
        this.normalAccountView.setVisibility(View.GONE);
        setServiceVisibility(View.GONE);
    }

    /**
     * Clearing loginConfig and rendering puts the page in its empty state and makes onSelected
     * fetch again.
     */
    private void setupConfigChange() {
        this.loginConfig = null;
        this.renderLoginConfig();
    }

    /**
     * Fetches only when no config is loaded, so switching back to an already loaded page keeps its
     * current form and input.
     */
    @Override
    public void onSelected() {
        if (loginConfig == null) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            setupConfigChange();
            fetchLoginConfig();
        }
    }


    /**
     * Reuses the captcha view's click listener, which reloads the image under a fresh URL. It does
     * nothing when no captcha field was ever rendered.
     */
    private void refreshCaptcha() {
        if (captchaView != null && !TextUtils.isEmpty(captchaUrl)) {
            captchaView.performClick();
        }
    }

    private void initViews(View rootView) {


        // Shown by submitLogin; when it finishes, it calls dialogCallback.
        progressDialog = new LoadingDialog(getContext(), R.style.gjjProgressDialog);

        this.normalAccountView = rootView.findViewById(R.id.gjj_accout_normal);
        this.serviceStatusText = (TextView) rootView.findViewById(R.id.iv_service_status);
        notifyServiceCheck = (CheckedTextView) rootView.findViewById(R.id.tv_notify_service);
        notifyServiceCheck.setOnClickListener(this);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setNoDataDrawableVisible(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadConfig();
            }
        });

        // selectedPosition starts at 0, so on first creation only the page at position 0 starts a
        // refresh, and only with network.
        if (viewPagerPos == selectedPosition && checkNetwork()) {
            refreshLayout.triggerRefresh();
        }

        helpDialog = new LoginHelpDialog(getContext());

        helpText = (TextView) rootView.findViewById(R.id.gjj_login_help);
        helpText.setText(R.string.gjj_account_login_help_text);
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // helpEntries is built in renderLoginConfig; the help text stays hidden until
                // then.
                helpDialog.showHelp(helpEntries);
            }
        });

        protocolText = (TextView) rootView.findViewById(R.id.gjj_login_protocol);
        // Highlights the agreement phrase inside the protocol sentence in the help color.
        protocolText.setText(StringUtils.highlightByRegex(getContext(), getString(R.string.gjj_account_login_protocol_text), getString(R.string.agreement), R.color.gjj_login_help_color, -1));
        protocolText.setOnClickListener(this);
        submitButton = (TextView) rootView.findViewById(R.id.gjj_login_submit);
        submitButton.setOnClickListener(this);
        // Stays unclickable until updateSubmitState finds every input filled.
        submitButton.setClickable(false);

        typeLayout = (LinearLayout) rootView.findViewById(R.id.gjj_type_linear);
        inputsLayout = (LinearLayout) rootView.findViewById(R.id.gjj_login_inputs);
        regardsLayout = (LinearLayout) rootView.findViewById(R.id.gjj_regards_layout);

        // With no config loaded yet, this clears and hides the form parts.
        renderLoginConfig();
    }

    /**
     * Pull-to-refresh fetches again without clearing the current form first.
     */
    private void reloadConfig() {
        fetchLoginConfig();
    }

    /**
     * Picks one of three states: no config, so everything is cleared and hidden; maintenance, when
     * maintainflag equals "true"; or the normal form. Both loaded states post a NameEvent with the
     * config's location name.
     */
    private void renderLoginConfig() {
        if (loginConfig == null) {
            typeLayout.removeAllViews();
            inputsLayout.removeAllViews();
            regardsLayout.removeAllViews();
            submitButton.setVisibility(View.GONE);
            protocolText.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            setServiceVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(loginConfig.getResults().getMaintainflag()) && "true".equals(loginConfig.getResults().getMaintainflag())) {
            BusProvider.getInstance().post(new NameEvent(loginConfig.getResults().getLocname()));
            normalAccountView.setVisibility(View.GONE);
            setServiceVisibility(View.VISIBLE);
            renderMaintainInfo();
        } else {
            normalAccountView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            protocolText.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            setServiceVisibility(View.GONE);

            GjjLoginConfig.ResultsEntity results = loginConfig.getResults();
            // Must run after loginConfig is set, because the feedback entry built here reads its
            // location name.
            helpEntries = buildHelpEntries(results.getNewquestions(), results.getQuestions());
            renderRegards(results.getRegards());
            renderConfigTabs(results.getConfig());
            BusProvider.getInstance().post(new NameEvent(loginConfig.getResults().getLocname()));
        }
    }

    /**
     * With maintaincode 1, the button shows the server's maintainbtn text and a click opens the
     * server's page. Any other code shows the notify-me text, and a click toggles the
     * subscription. A missing maintain block shows the unsupported view instead.
     */
    private void renderMaintainInfo() {
        MaintainInfo info = loginConfig.getResults().maintain;
        if (info != null) {
            if (info.maintaincode == 1) {
                notifyServiceCheck.setText(info.maintainbtn);
                serviceStatusText.setText(info.maintainhint);
            } else {
                notifyServiceCheck.setText(R.string.notify_me_service_available);
                serviceStatusText.setText(info.maintainhint);
            }

        } else {
            showUnsupportedService();
        }
    }

    /**
     * Shows the not-supported icon with no text and hides the notify button.
     */
    private void showUnsupportedService() {
        serviceStatusText.setText("");
        serviceStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nonsupport_service, 0, 0);
        serviceStatusText.setVisibility(View.VISIBLE);
        notifyServiceCheck.setVisibility(View.GONE);
    }

    /**
     * Also resets the icon to the maintaining drawable on every call, so a later call replaces the
     * icon set by showUnsupportedService.
     */
    private void setServiceVisibility(int visible) {
        serviceStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maintaining_service, 0, 0);
        serviceStatusText.setVisibility(visible);
        notifyServiceCheck.setVisibility(visible);
    }

    /**
     * One config hides the tab row and renders its inputs directly. Several configs build one
     * equal-width tab each, with a 1px separator between neighbours; for example, 3 configs give 3
     * tabs and 2 separators. An empty list leaves tabs and inputs as they were.
     */
    private void renderConfigTabs(final List<GjjLoginConfig.ResultsEntity.ConfigEntity> config) {
        if (config.size() == 1) {
            typeLayout.setVisibility(View.GONE);
            selectedConfig = config.get(0);
            renderInputs(selectedConfig);
        } else if (config.size() > 0) {
            typeLayout.setVisibility(View.VISIBLE);
            typeLayout.removeAllViewsInLayout();
            typeTabs.clear();
            BorderTextVeiw allView = null;

            for (int i = 0; i < config.size(); i++) {
                final BorderTextVeiw item = (BorderTextVeiw) LayoutInflater.from(getContext()).inflate(R.layout.login_tab_item, null);
                GjjLoginConfig.ResultsEntity.ConfigEntity e = config.get(i);

                final GjjLoginConfig.ResultsEntity.ConfigEntity tempConfig = e;
                item.setText(config.get(i).getLname());
                // The first tab is remembered so it can be selected once the loop ends.
                if (i == 0) {
                    item.setParams(true, null);
                    allView = item;
                }

                // Zero width with weight 1 splits the row evenly among the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1.0F;
                item.setLayoutParams(params);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current values must be saved before selectedConfig changes, because
                        // the storage key includes the selected config's lparam.
                        saveInputs();
                        item.setParams(true, null);
                        // selectTab restyles every tab, so this item ends up in the selected style
                        // whatever setParams was called with just before.
                        selectTab(item);
                        selectedConfig = tempConfig;
                        renderInputs(selectedConfig);
                    }
                });

                typeTabs.add(item);
                typeLayout.addView(item);

                // Separators go only between tabs, never after the last one.
                if (i < config.size() - 1) {
                    View line = new View(getContext());
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                    line.setBackgroundResource(R.color.gjj_login_border);
                    line.setLayoutParams(lineParams);
                    typeLayout.addView(line);
                }
            }

            // After a rebuild, the first tab is always the selected one and its inputs are shown.
            selectTab(allView);
            selectedConfig = config.get(0);
            renderInputs(selectedConfig);
        }
    }

    /**
     * Entries shown by the help dialog; the feedback entry is always the last one.
     */
    private List<GjjHomeEntryItemData> helpEntries;

    /**
     * If the server sent newquestions, the feedback entry is appended to that same list. Otherwise
     * each non-null legacy question becomes a type-0 entry titled with its question and linked to
     * its qlink, followed by the feedback entry. For example, no newquestions and 2 questions give
     * 3 entries.
     */
    private List<GjjHomeEntryItemData> buildHelpEntries(List<GjjHomeEntryItemData> newquestions, List<GjjLoginConfig.ResultsEntity.QuestionsEntity> questions) {
        if (!InputUtils.isEmpty(newquestions)) {
            newquestions.add(createFeedbackEntry());
        } else {
            newquestions = new ArrayList<>();
            if (!InputUtils.isEmpty(questions)) {
                for (GjjLoginConfig.ResultsEntity.QuestionsEntity q : questions) {
                    if (q != null) {
                        GjjHomeEntryItemData entry = new GjjHomeEntryItemData();
                        entry.setType(0);
                        entry.setTitle(q.getQues());
                        entry.setTarget(q.getQlink());
                        newquestions.add(entry);
                    }
                }
            }
            newquestions.add(createFeedbackEntry());
        }
        return newquestions;
    }

    /**
     * Builds a type-1 entry whose target is an Android intent URI string: a component made of
     * "pkg/" plus FeedbackHelpActivity's class name, then string extras written as ";S.NAME=value"
     * and closed by ";end". It reads loginConfig, so it needs a loaded config.
     */
    private GjjHomeEntryItemData createFeedbackEntry() {

        GjjHomeEntryItemData feedbackEntry = new GjjHomeEntryItemData();
        feedbackEntry.setTitle("反馈问题");
        feedbackEntry.setType(1);
        String startIntent = "intent:#Intent;component=pkg/";
        String feedbackActClsPath = FeedbackHelpActivity.class.getName();
        // Values are joined in as they are, with no escaping.
        String feedbackMoreParams = ";S.CITY_CODE=" + cityCode
                + ";S.GJJ_LOC_NAME=" + loginConfig.getResults().getLocname()
                + ";S.WEBPAGE_TITLE=" + getString(R.string.gjj_user_center_feedback_help)
                + ";S.WEBPAGE_URL=http://gjj.example/app/material/changjianwenti.html"
                + ";end";
        String feedbackIntentUrl = startIntent + feedbackActClsPath + feedbackMoreParams;
        feedbackEntry.setTarget(feedbackIntentUrl);
        return feedbackEntry;
    }

    /**
     * Adds one row per regard, and clears the layout when the list is null or empty. A row is
     * clickable only when it has a link, and the summary row is hidden when its text is empty.
     */
    private void renderRegards(List<GjjLoginConfig.ResultsEntity.RegardsEntity> regards) {
        if (regards != null && regards.size() > 0) {
            regardsLayout.removeAllViewsInLayout();
            for (final GjjLoginConfig.ResultsEntity.RegardsEntity regard : regards) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.list_add_account_regards_item, null);
                TextView title = (TextView) item.findViewById(R.id.gjj_regards_title);
                TextView summary = (TextView) item.findViewById(R.id.gjj_regards_summary);
                title.setText(regard.getRtitle());
                if (TextUtils.isEmpty(regard.getRsummary())) {
                    summary.setVisibility(View.GONE);
                } else {
                    // Each ';' starts a new line, so "a;b" shows as two lines.
                    summary.setText(regard.getRsummary().replace(';', '\n'));
                }

                if (!TextUtils.isEmpty(regard.getRlink())) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openWebPage(getContext(), regard.getRtitle(), regard.getRlink());
                        }
                    });
                }
                regardsLayout.addView(item);
            }
        } else {
            regardsLayout.removeAllViewsInLayout();
        }
    }

    /**
     * Stores each plain text field under a key built from the mobile number, city, account type,
     * the selected lparam and the field's paramsubmit. Captcha and SMS rows are skipped. It runs
     * on tab switches and in onPause, and does nothing without rendered inputs or a selected
     * config.
     */
    private void saveInputs() {
        if (inputViews != null && inputViews.size() > 0 && selectedConfig != null) {
            Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = inputViews.entrySet();
            Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
                EditText editText = entry.getValue();
                // captcha and SMS code inputs are not saved
                if (!entry.getKey().getParamname().equals(getString(R.string.gjj_account_yzm))
                        && TextUtils.isEmpty(entry.getKey().getBtn())) {
                    String key = "LOCAL_GJJ_INPUT_DATA_KEY_" + UserInfoActivity.getMobileNumber(getContext()) + "_"
                            + cityCode + "_"
                            + accountType + "_"
                            + selectedConfig.getLparam() + "_"
                            + entry.getKey().getParamsubmit();
                    AppUtils.saveUserString(getContext(), key, editText.getText().toString());
                }
            }
        }
    }

    /**
     * Must build exactly the same key as saveInputs, or stored values will not come back. It
     * returns "" when nothing is stored or no config is selected.
     */
    private String loadSavedInput(GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity key) {
        String inputSaved;
        if (selectedConfig != null) {
            String savedKey = "LOCAL_GJJ_INPUT_DATA_KEY_" + UserInfoActivity.getMobileNumber(getContext()) + "_" + cityCode + "_" + accountType + "_" + selectedConfig.getLparam() + "_" + key.getParamsubmit();
            inputSaved = AppUtils.getUserString(getContext(), savedKey, "");
        } else {
            inputSaved = "";
        }
        return inputSaved;
    }

    /**
     * The chosen tab gets setParams(false, null) and the help color; every other tab gets
     * setParams(true, null) and the primary text color.
     */
    private void selectTab(BorderTextVeiw item) {
        Iterator<BorderTextVeiw> iterator = typeTabs.iterator();
        while (iterator.hasNext()) {
            BorderTextVeiw v = iterator.next();
            if (v != item) {
                v.setParams(true, null);
                v.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
            } else {
                v.setParams(false, null);
                v.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_help_color));
            }
        }
    }

    /**
     * Rebuilds the rows for one login type. Each row is preceded by a 1px-wide, 10dp-tall spacer,
     * and rows are separated by 1px dividers inset 60dp from the left. loginFailCount is reset
     * here, so the guide-dialog threshold counts failures per rendered form.
     */
    private void renderInputs(GjjLoginConfig.ResultsEntity.ConfigEntity config) {
        inputsLayout.removeAllViewsInLayout();
        loginFailCount = 0;
        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity focus = null;
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> inputs = config.getInput();
        // Old entries must go, or fields from the previous login type would still count in
        // validation and in submitted parameters.
        if (inputViews != null) {
            inputViews.clear();
        } else {
            inputViews = new LinkedHashMap<>();
        }

        for (int i = 0; i < inputs.size(); i++) {
            //界面中添加分隔线
            View view = new View(getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, AppUtils.dpToPx(getContext(), 10.0F));
            view.setLayoutParams(params);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_login_border));

            inputsLayout.addView(view);


            final GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputData = inputs.get(i);

            View item;
            // A captcha row is found by comparing its display name with the same resource string
            // that saveInputs uses to skip it.
            if (inputData.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.login_input_itemwithyzm, null);
                captchaView = (SimpleDraweeView) item.findViewById(R.id.input_yzm);
                final StringBuilder urlBuilder = new StringBuilder();
                // Builds the captcha URL from the city, appId, accessToken, businessType and
                // clogintype. Each '+' in the token becomes %2b so that the server reads a literal
                // plus instead of a space.
                urlBuilder.append(ApiConfig.getInstance(getContext()).getCaptchaUrl())
                        .append(cityCode)
                        .append("&appId=")
                        .append(AppUtils.getUserString(getContext().getApplicationContext(), "appId"))
                        .append("&accessToken=")
                        .append(AppUtils.getUserString(getContext().getApplicationContext(), "accessToken")
                                .replaceAll("\\+", "%2b"))
                        .append("&businessType=")
                        .append(String.valueOf(accountType))
                        .append("&clogintype=")
                        .append(config.getLparam());
                captchaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The random rn parameter makes every URL distinct, so each click loads a
                        // new image rather than a cached one.
                        captchaView.setImageURI(Uri.parse(urlBuilder.toString() + "&rn=" + Math.random()));
                    }
                });
                // Recorded so refreshCaptcha knows a captcha row exists.
                this.captchaUrl = urlBuilder.toString();
                captchaView.setImageURI(Uri.parse(urlBuilder.toString() + "&rn=" + Math.random()));
            } else if (!TextUtils.isEmpty(inputData.getBtn())) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item_sms_verfiycode, null);
                sendCodeButton = (TextView) item.findViewById(R.id.input_sendbtn);
                sendCodeButton.setText(inputData.getBtn());
                // The row's position in the inputs list; requestSmsCode sends only the fields that
                // come before it.
                final int index = i;
                sendCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSmsCode(index);
                    }
                });
            } else {
                item = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item, null);
                EditText input = (EditText) item.findViewById(R.id.input_edittxt);
                // Only plain rows get their stored value back; captcha and SMS rows always start
                // empty.
                input.setText(loadSavedInput(inputData));
            }
            // All three row layouts must contain input_name and input_edittxt views.
            TextView textView = (TextView) item.findViewById(R.id.input_name);
            EditText inputText = (EditText) item.findViewById(R.id.input_edittxt);

            inputViews.put(inputData, inputText);

            textView.setText(inputData.getParamname());
            inputText.setHint(inputData.getHint());

            // Every text change re-checks whether submit can be enabled.
            inputText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            });
            inputsLayout.addView(item);

            // The first row gets focus and the keyboard once all rows are built.
            if (i == 0) {
                focus = inputData;
            }
            if (i < inputs.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.gjj_divider);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                dividerParams.setMargins(AppUtils.dpToPx(getContext(), 60.0F), 0, 0, 0);
                divider.setLayoutParams(dividerParams);
                inputsLayout.addView(divider);
            }
        }

        // If the restored values fill every field, submit is enabled right away.
        updateSubmitState();
        // With no inputs, focus stays null; LinkedHashMap.get(null) then returns null, so this
        // block is skipped.
        if (inputViews.get(focus) != null) {
            AppUtils.showKeyboard(getContext(), inputViews.get(focus));
            inputViews.get(focus).requestFocus();
        }
    }

    /**
     * Enables submit only when every field has some text; whitespace counts as text here and is
     * trimmed only at submit. An empty map leaves the button enabled.
     */
    private void updateSubmitState() {
        boolean validate = true;
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = inputViews.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
            EditText editText = entry.getValue();
            if (TextUtils.isEmpty(editText.getText().toString())) {
                validate = false;
                break;
            }
        }
        if (validate) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
        } else {
            submitButton.setClickable(false);
            submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }


    /**
     * Business type sent with the config, captcha, SMS and login requests, and part of every
     * stored-input key.
     */
    private int accountType;
    /**
     * When true, a successful bind finishes without opening the query screen; the value is also
     * passed on to the step screen.
     */
    private boolean addForResult = false;

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.gjj_login_submit:
                // Checks network and a loaded config; submitLogin checks each field again before
                // sending.
                if (checkNetwork() && loginConfig != null) {
                    submitLogin();
                }
                break;
            case R.id.gjj_login_protocol:
                WebActivity.launch(getContext(), "用户协议", "http://cms.example/gongjijinwenzhang/2016/0117/673.html");
                break;
            case R.id.tv_notify_service:
                // With maintaincode 1, the button opens the server-provided page. Otherwise it
                // flips its checked state at once, sends "add" or "delete" to match, and stays
                // disabled until the reply arrives.
                MaintainInfo maintainInfo = loginConfig.getResults().maintain;
                if (maintainInfo != null && maintainInfo.maintaincode == 1) {
                    WebActivity.launch(getContext(), "征集志愿者", maintainInfo.AndroidUrl);
                } else {
                    notifyServiceCheck.toggle();
                    submitNotifyToggle(cityCode, String.valueOf(accountType), notifyServiceCheck.isChecked() ? "add" : "delete");
                    notifyServiceCheck.setEnabled(false);
                }
                break;
        }
    }


    /**
     * The button is re-enabled on any reply, including a null one; its look changes only when the
     * code is 1 and the reply has a result.
     */
    private void submitNotifyToggle(String addressCode, String businessTye, String isChecked) {
        String url = ApiConfig.getInstance(getContext()).getNotifyServiceUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("addressCode", addressCode);
        params.add("businesstype", businessTye);
        params.add("handle", isChecked);
        HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                notifyServiceCheck.setEnabled(true);
                if (msg != null && msg.getCode() == 1) {
                    JSONObject result = msg.getResult();
                    if (result != null) {
                        String rs = result.optString("results");
                        int addState = NumberUtils.parseInt(rs);
                        updateNotifyState(addState);
                    }
                }
            }
        });
    }

    /**
     * 0 shows the notify-me text and 1 the already-subscribed text, each with its own background;
     * any other value leaves the button as it is.
     */
    private void updateNotifyState(int state) {
        switch (state) {
            case 0:
                notifyServiceCheck.setText(R.string.notify_me_service_available);
                notifyServiceCheck.setBackgroundResource(R.drawable.bg_green_2ebb2f_corner_5dp);
                break;
            case 1:
                notifyServiceCheck.setText(R.string.had_set_notify_service);
                notifyServiceCheck.setBackgroundResource(R.drawable.bg_green_89e18a_corner_5dp);
                break;
        }
    }

    //请求验证码
    private void requestSmsCode(int index) {
        // Sends the login type, city and business type, plus the fields that come before the SMS
        // row in map order. It stops with the first empty field's hint as a toast. For example,
        // rows [account, phone, sms] with sms at index 2 send account and phone. On code 1 it
        // shows the server message and starts the 60-second countdown.
        String url = ApiConfig.getInstance(getContext()).getSmsCodeUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("clogintype", selectedConfig.getLparam());
        params.add("city", cityCode);
        params.add("businessType", String.valueOf(accountType));
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = inputViews.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            // The check comes before next(), so exactly index entries are read.
            if (count >= index) {
                break;
            }
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
            EditText value = entry.getValue();
            if (!TextUtils.isEmpty(value.getText().toString())) {
                params.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            } else {
                showToast(value.getHint().toString());
                return;
            }
            count++;
        }
        ((BaseActivity) getActivity()).showProgress();
        HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                ((BaseActivity) getActivity()).hideProgress();
                if (msg.getCode() == 1) {
                    showToast(msg.getDesc());
                    startCountdown();
                } else {
                    showToast(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Counts automatic resubmits after a code-1 reply that could not be parsed; it is set back to
     * 0 on success, on failure and once retries run out.
     */
    private int loginRetryCount;
    /**
     * Sends every field trimmed, and aborts with the first empty field's hint. The reply code then
     * decides the outcome: 1 means bound, -4 opens the extra-step screen, -1150 or -1151 or a
     * second failure shows the server's guide dialog, and anything else shows a toast.
     */
    private void submitLogin() {
        String url = ApiConfig.getInstance(getContext()).getLoginUrl();

        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("clogintype", selectedConfig.getLparam());
        params.add("city", cityCode);
        params.add("businessType", String.valueOf(accountType));
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = inputViews.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
            EditText value = entry.getValue();
            if (!TextUtils.isEmpty(value.getText().toString())) {
                params.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            } else {
                showToast(value.getHint().toString());
                return;
            }
        }

        // Captured now so the callback uses the login type and business type of this request, even
        // if the user changes tabs meanwhile.
        final String lparam = selectedConfig.getLparam();
        final int type = accountType;
        // The dialog ends in finishLoading on success, or in dismissLoading on failure or when
        // retries run out.
        progressDialog.showLoading();
        HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    JSONObject result = msg.getResult();
                    if (result != null) {
                        try {
                            // throws when the response has no results object
                            result.getJSONObject("results");
                            // The account is parsed from the whole reply; it is only logged, and
                            // only when debug is on.
                            GjjAccountData accountData = new GjjAccountData();
                            accountData.fromJson(result);
                            if (LormevioFund.debugEnabled) {
                                Log.i("GjjAddAccountFragment", accountData.toString());
                            }

                            // Remembers this business type as the default for the account list.
                            AccountListActivity.saveDefaultBusinessType(getContext(), type);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // CodeEvent carries the type only when the page was opened
                                    // with an enforced business type, that is, one other than -1.
                                    if (enforceBusinessType == -1) {
                                        BusProvider.getInstance().post(new CodeEvent());
                                    } else {
                                        BusProvider.getInstance().post(new CodeEvent(type));
                                    }
                                    Intent intent = new Intent("ACTION_GJJ_LOGIN_SUCCESS");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 1000L);
                            loginRetryCount = 0;
                            // dialogCallback acts on accountBound, which is set further down for
                            // every code-1 reply.
                            progressDialog.finishLoading(dialogCallback);
                        } catch (Exception e) {
                            Log.e("GjjAddAccountFragment", e.toString());
                            // Resubmits while fewer than 3 retries were made and the dialog is
                            // still showing. Counts 0, 1 and 2 retry, and at 3 the dialog is
                            // dismissed, so at most 4 requests are sent.
                            if (loginRetryCount < 3 && progressDialog.isShowing()) {
                                submitLogin();
                                loginRetryCount++;
                            } else {
                                loginRetryCount = 0;
                                progressDialog.dismissLoading();
                            }
                        }

                    }
                    // Set for every code-1 reply whether or not parsing succeeded above; only
                    // dialogCallback reads it.
                    accountBound = true;
                } else {
                    JSONObject result = msg.getResult();
                    // Counts failed replies since the last renderInputs; at 2 or more, the
                    // guide-dialog branch is taken whatever the code.
                    loginFailCount++;

                    if (-4 == msg.getCode()) {
                        // -4 means the server wants more steps: the step config gets the current
                        // lparam and is handed to the step screen along with the result and
                        // business-type settings.
                        GjjLoginStepConfig stepConfig = JsonUtils.fromJson(msg.getResultStr(), GjjLoginStepConfig.class);
                        if (stepConfig.getResults() != null) {
                            stepConfig.getResults().setLparam(lparam);
                        }
                        Intent intent = AddAccountStepActivity.createIntent(getContext(), stepConfig, addForResult, enforceBusinessType);
                        startActivity(intent);
                    } else if (-1150 == msg.getCode() || -1151 == msg.getCode() || loginFailCount >= 2) {
                        try {
                            if (result != null) {
                                LoginGuideDialog<ErrorGuideButton> guideDialog = new LoginGuideDialog<>(getContext());

                                JSONObject jsonobj = result.optJSONObject("results");
                                if (jsonobj != null) {
                                    JSONObject errorGuideJsonObj = jsonobj.optJSONObject("errorguide");

                                    if (errorGuideJsonObj != null) {
                                        guideDialog.setTitle(errorGuideJsonObj.optString("ctitle"));
                                        guideDialog.setContent(errorGuideJsonObj.optString("ccontent"));
                                        List<ErrorGuideButton> items = JsonUtils.fromJsonList(errorGuideJsonObj.optString("btnlist"), ErrorGuideButton.class);
                                        guideDialog.setItems(items);
                                        guideDialog.setItemListener(new OnOptionSelectedListener<ErrorGuideButton>() {
                                            @Override
                                            public void onOptionSelected(View view, ErrorGuideButton item) {
                                                GjjHomeEntryItemData data = new GjjHomeEntryItemData();
                                                data.setType(item.getCbtntype());
                                                data.setTarget(item.getAndroidBtnurl());
                                                data.setTitle(item.getCbtnname());
                                                data.setAndroid_param(item.getAndroidParam());
                                                EntryLauncher.handleEntryClick(getContext(), null, data);
                                            }
                                        });
                                        guideDialog.toggle();
                                    } else {
                                        showError(msg.getDesc());
                                    }
                                } else {
                                    showError(msg.getDesc());
                                }
                            } else {
                                showError(msg.getDesc());
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        showError(msg.getDesc());
                    }
                    loginRetryCount = 0;
                    progressDialog.dismissLoading();
                    // A new captcha is loaded after every failed reply except -4.
                    if (-4 != msg.getCode()) {
                        refreshCaptcha();
                    }
                }
            }
        });
    }

    private void showError(String msg) {
        showToast(msg, R.string.gjj_friendly_error_toast);
    }

    /**
     * -1 means no business type was enforced by the caller.
     */
    private int enforceBusinessType = -1;

    private int loginFailCount = 0;

    /**
     * Set by refresh; used in every request and in stored-input keys.
     */
    private String cityCode;

    private LoadingDialog progressDialog;

    /**
     * The host's currently selected page index, updated by refresh.
     */
    private int selectedPosition = 0;


    /**
     * Runs when the loading dialog finishes. Only after a bind does it open the query screen
     * (unless addForResult is set), clear the flag, show the success toast and close the activity.
     */
    private LoadingDialog.DialogListener dialogCallback = new LoadingDialog.DialogListener() {
        @Override
        public void onFinished() {
            if (accountBound) {
                if (!addForResult) {
                    Intent intent = GjjQueryActivity.createHighTypeIntent(getContext(), accountType, enforceBusinessType);
                    startActivity(intent);
                }
                accountBound = false;
                showToast(R.string.gjj_bind_account_success);
                getActivity().finish();
            }
        }
    };

    /**
     * null means no config is loaded; renderLoginConfig then shows the empty state and onSelected
     * fetches again.
     */
    private GjjLoginConfig loginConfig;
    /**
     * The login type whose rows are shown; set only by renderConfigTabs.
     */
    private GjjLoginConfig.ResultsEntity.ConfigEntity selectedConfig;

    /**
     * Skipped without network or while the fragment is not attached. Any reply stops the refresh
     * indicator; code 1 stores and renders the config, and any other code goes to
     * handleConfigError.
     */
    private void fetchLoginConfig() {
        if (checkNetwork() && isAdded()) {
            String url = ApiConfig.getInstance(getContext()).getLoginConfigUrl();
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("addressCode", cityCode);
            params.add("businessType", String.valueOf(accountType));
            HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    refreshLayout.finishRefresh(null);
                    if (msg.getCode() == 1) {
                        parseLoginConfig(msg);
                    } else {
                        handleConfigError(msg);
                    }
                }
            });
        }
    }

    private void parseLoginConfig(RequestMsg msg) {
        loginConfig = JsonUtils.fromJson(msg.getResultStr(), GjjLoginConfig.class);
        renderLoginConfig();
    }

    /**
     * -3000 hides the form and shows the unsupported-city view; other codes show the server
     * message as a toast.
     */
    private void handleConfigError(RequestMsg msg) {
        if (-3000 == msg.getCode()) {
            normalAccountView.setVisibility(View.GONE);
            showUnsupportedService();
        } else {
            showToast(msg.getDesc(), R.string.gjj_friendly_error_toast);
        }
    }

    /**
     * Saving here lets typed values come back when this form is rendered again.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveInputs();
    }

    /**
     * Stops the timer so no more ticks reach countdownHandler after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; it receives Timer ticks and
     * updates the send button there.
     */
    private CountdownHandler countdownHandler = new CountdownHandler();
    private class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each 10002 tick takes one second off the counter. At 0 the timer is cancelled and
            // the original button text comes back; otherwise the button shows the seconds left.
            switch (msg.what) {
                case 10002:
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        countdownTimer.cancel();
                        countdownSeconds = 0;
                        sendCodeButton.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        sendCodeButton.setText(countdownSeconds + "秒");
                    }
                    updateCountdownButton();
                    break;
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Any running timer is cancelled first, so two timers can never count down the same
        // counter twice as fast.
        countdownSeconds = 60;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Runs on the Timer's own thread, so it only posts a message and leaves the views to the
        // handler; the partial wake lock is held just while sending it.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PowerManager pm = null;
                PowerManager.WakeLock wl = null;
                try {
                    pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, GjjAddAccountFragment.class.getSimpleName());
                    wl.acquire();
                    Message message = countdownHandler.obtainMessage(10002);
                    countdownHandler.sendMessage(message);
                } finally {
                    if (wl != null) {
                        wl.release();
                    }
                }
            }
        };

        countdownTimer = new Timer();
        // The first tick runs at once, so the button reads 59 right away and reaches 0 on the 60th
        // tick, about 59 seconds later.
        countdownTimer.schedule(task, 0L, 1000L);
    }

    /**
     * 更新倒计时按钮状态
     */
    private void updateCountdownButton() {
        if (countdownSeconds <= 0) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            sendCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_sendcode_disabled_color));
        }
    }

}
