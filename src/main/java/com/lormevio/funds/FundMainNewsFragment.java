/*
 * Shows a list of policy news items whose look depends on a NewsMode read from the arguments.
 * Cached JSON for the current city is shown on creation and again on each city-change event. A
 * fresh fetch runs through the Requester methods: getCallback creates a BlockingResult, request
 * blocks in awaitResult until the network callback stores a code, and cancel completes the result
 * so the wait ends with an exception. The PullStretchContent methods let a pull-to-refresh layout
 * resize the news container and move its eye and mouth views. A PageController done callback
 * clears the list.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;
import com.lormevio.busevents.CityEvent;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.NetsException;
import com.lormevio.nets.Requester;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.PullRefreshLayout.PullStretchContent;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundMainNewsFragment extends BaseFragment implements ListenerRegistry, Requester, PullStretchContent {

    public enum NewsMode implements Serializable {
        Default,
        Gray,
        RightOf;
    }

    private LinearLayout locationList;
    private LinearLayout houseContainer;
    private View houseContent;
    private TextView houseDesc;
    private View houseEye;
    private View houseMouse;
    private PageController presenter;
    /**
     * The in-flight request's result; null when no request is pending or after cancel.
     */
    private BlockingResult<Integer> newsRequest;

    private NewsMode mode = NewsMode.Default;

    @Override
    public Object request(BlockingResult result, boolean refreshing) throws NetsException {
        // Blocks the calling thread, so the caller must not be the UI thread.
        return awaitResult(result, refreshing);
    }

    @Override
    public void registerListener(PageController p) {
        this.presenter = p;
        if (presenter != null) {
            // When the controller signals done, the rows are cleared and the container is hidden,
            // the same reset showNews does first.
            p.setDoneCallback(new PageController.DoneCallback() {
                @Override
                public void onDone() {
                    locationList.removeAllViews();
                    houseContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The enum is stored under the same key that onCreateView reads.
     */
    public static Bundle createArguments(NewsMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_MAIN_NEWS_MODE", mode);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = null;
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("PARAM_MAIN_NEWS_MODE");
            if (serializable != null) {
                mode = (NewsMode) serializable;
            }
        }
        layout = inflater.inflate(R.layout.fragment_fund_main_news, container, false);
        initViews(layout);
        loadLocalNews();
        return layout;
    }

    /**
     * Runs when a city-change event is posted on the Otto bus this fragment is registered with; it
     * only swaps in the cached news for the new city and does not fetch.
     */
    @Subscribe
    public void onCityChangeEvent(CityEvent event) {
        loadLocalNews();
    }

    private void loadLocalNews() {
        // The cache key ends with the city code, so each city keeps its own saved news JSON.
        String cityCode = AppUtils.getCityCode(getContext());
        String json = AppUtils.getUserString(getContext(),
                "LOCAL_FUND_MAIN_NEWS_DATA_KEY_" + cityCode);
        List<PolicyNewsData> list = JsonUtils.fromJsonList(json,
                PolicyNewsData.class);
        showNews(list);
    }

    private void requestNews(final BlockingResult<Integer> result) {
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("articleType", "0");
        params.add("pn", "1");
        // Asks for news with articleType 0, page 1 and page size 15.
        params.add("ps", String.valueOf(15));
        // The city code is captured before posting, so the response is cached under the city that
        // was current when the request started.
        final String cityCode = AppUtils.getCityCode(getContext());
        HttpClientUtils.post(getContext(), ApiConfig.getInstance(getContext())
                .getNewsUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                // A result already completed by cancel is left untouched, so a late response is
                // neither stored nor shown.
                if (!result.isDone()) {
                    // The code is stored before parsing so a waiting awaitResult sees a non-null
                    // value. Code 1 means success.
                    result.setValue(msg.getCode());
                    if (msg.getCode() == 1) {
                        List<PolicyNewsData> datas = new ArrayList<>();
                        try {
                            JSONObject resultDataObj = msg.getResult().optJSONObject("results");
                            // A missing or empty "results" object leaves the current list and
                            // cache unchanged.
                            if (resultDataObj != null && resultDataObj.length() > 0) {
                                JSONArray reportArray = resultDataObj.optJSONArray("data");
                                JSONObject page = resultDataObj.optJSONObject("page");
                                // If "data" is absent, this call throws and the catch shows the
                                // generic error toast.
                                String json = reportArray.toString();
                                datas = JsonUtils.fromJsonList(json,
                                        PolicyNewsData.class);
                                showNews(datas);
                                // Only a successfully parsed response overwrites the cache that
                                // loadLocalNews reads.
                                AppUtils.saveUserString(getContext(),
                                        "LOCAL_FUND_MAIN_NEWS_DATA_KEY_" + cityCode, json);
                            }
                        } catch (Exception e) {
                            // Toasts are shown only while the fragment is still attached.
                            if (getContext() != null && isAdded()) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }
                        }
                    } else {
                        if (getContext() != null && isAdded()) {
                            // Shows the server's description, with the generic error string as the
                            // second argument.
                            showToast(msg.getDesc(), R.string.gjj_friendly_error_toast);
                        }
                    }
                }
            }
        });
    }

    private void showNews(List<PolicyNewsData> datas) {
        // The list is cleared and the container hidden first, so null or empty data leaves the
        // section hidden.
        locationList.removeAllViews();
        houseContainer.setVisibility(View.GONE);
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                final PolicyNewsData item = datas.get(i);
                View view = null;
                // Each of the three modes has its own row layout. Inflating with a null parent
                // lets addView later give the row LinearLayout params.
                if (mode == NewsMode.Default)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.list_policy_news_home_item, null);
                else if (mode == NewsMode.Gray)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.list_policy_news_home_item_2, null);
                else if (mode == NewsMode.RightOf)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.list_policy_news_home_item_3, null);

                RelativeLayout noticeLy = (RelativeLayout) view.findViewById(R.id.notice_list_content);
                SimpleDraweeView noticeImage = (SimpleDraweeView) view.findViewById(R.id.notice_thumbnails_img);
                TextView noticeSub = (TextView) view.findViewById(R.id.notice_subtitle);
                TextView noticeDate = (TextView) view.findViewById(R.id.notice_date);
                // Only in Default mode does the last row hide its bottom divider.
                if (mode == NewsMode.Default && i == datas.size() - 1) {
                    view.findViewById(R.id.notice_bootom_line).setVisibility(View.GONE);
                }
                // Rows with no image hide the thumbnail and clear any URI.
                if (!TextUtils.isEmpty(item.getImg())) {
                    noticeImage.setImageURI(Uri.parse("http://cms.example" + item.getImg()));
                    noticeImage.setVisibility(View.VISIBLE);
                } else {
                    noticeImage.setImageURI((Uri) null);
                    noticeImage.setVisibility(View.GONE);
                }
                noticeSub.setText(item.getNtitle());
                noticeDate.setText(item.getNdate());
                noticeLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows with a blank article path do nothing on tap; otherwise the path is
                        // appended to the base address.
                        if (!StringUtils.isBlank(item.getArcurl())) {
                            openWebPage("http://cms.example" + item.getArcurl(), "资讯", true);
                        }
                    }
                });
                // The cast to LinearLayout.LayoutParams works only after addView, because the
                // inflated row has no params until the LinearLayout creates them.
                locationList.addView(view);
                ((LinearLayout.LayoutParams) view.getLayoutParams())
                        .topMargin = getResources().getDimensionPixelSize(R.dimen.gjj_divider_margin);
                ((LinearLayout.LayoutParams) view.getLayoutParams())
                        .bottomMargin = getResources().getDimensionPixelSize(R.dimen.gjj_divider_margin);
            }
            // The container is shown only when at least one row was added.
            if (locationList.getChildCount() > 0) {
                houseContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWebPage(String url, String title, boolean isShare) {
        // A blank URL starts nothing. Otherwise WebActivity gets the URL, title and share flag as
        // extras.
        if (!StringUtils.isBlank(url)) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("WEBPAGE_URL", url);
            intent.putExtra("WEBPAGE_TITLE", title);
            intent.putExtra("WEBPAGE_IS_SHARE", isShare);
            startActivity(intent);
        }
    }

    private void initViews(View view) {
        locationList = (LinearLayout) view.findViewById(R.id.gjj_location_list);
        houseContainer = (LinearLayout) view.findViewById(R.id.gjj_home_house_containor);
        houseContent = view.findViewById(R.id.gjj_house_content);
        houseDesc = (TextView) view.findViewById(R.id.gjj_home_house_desc);
        houseEye = view.findViewById(R.id.gjj_house_eye);
        houseMouse = view.findViewById(R.id.gjj_house_mouse);
        // Gray and RightOf add 4dp vertical padding and restyle the header text. The size is given
        // in raw pixels because dpToPx has already converted 14dp.
        if (mode == NewsMode.Gray) {
            locationList.setPadding(0, AppUtils.dpToPx(getContext(), 4.0F), 0,
                    AppUtils.dpToPx(getContext(), 4.0F));
            View newsIcon = view.findViewById(R.id.gjj_near_icon);
            TextView neartext = (TextView) view.findViewById(R.id.gjj_near);
            newsIcon.setVisibility(View.VISIBLE);
            neartext.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPx(getContext(), 14.0F));
            neartext.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue_3));
        } else if (mode == NewsMode.RightOf) {
            locationList.setPadding(0, AppUtils.dpToPx(getContext(), 4.0F), 0,
                    AppUtils.dpToPx(getContext(), 4.0F));
            LinearLayout newsTitle = (LinearLayout) view.findViewById(R.id.gjj_news_head_layout);
            View newsIcon = view.findViewById(R.id.gjj_news_icon);
            TextView neartext = (TextView) view.findViewById(R.id.gjj_near);
            // RightOf also gives the header a white background and shows its news icon.
            newsTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
            newsIcon.setVisibility(View.VISIBLE);
            neartext.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPx(getContext(), 14.0F));
            neartext.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue_3));
        }
    }

    @Override
    public void cancel() {
        // Completing the result wakes awaitResult, which then throws, and makes onResult drop any
        // later response. Clearing the field makes isCancelled return true.
        if (newsRequest != null) {
            newsRequest.complete();
            newsRequest = null;
        }
    }

    @Override
    public BlockingResult<Integer> getCallback() {
        // Each call replaces the tracked request, so cancel and isCancelled act only on the latest
        // one.
        newsRequest = new BlockingResult<Integer>();
        return newsRequest;
    }

    @Override
    public boolean isCancelled() {
        // True when no request exists or the current one has been completed.
        return newsRequest == null || newsRequest.isDone();
    }

    // Starts the request and blocks until the callback notifies the result
    public Integer awaitResult(BlockingResult<Integer> result, boolean refreshing) throws NetsException {
        requestNews(result);
        // Waits on the result's own monitor until it is done or holds a value. This loop relies on
        // BlockingResult notifying waiters when setValue or complete is called.
        synchronized (result) {
            try {
                while (!result.isDone() && result.getValue() == null) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is reported as a NetsException.
                throw new NetsException();
            }
        }
        // A completed result means cancel ran, so it is reported as failure even if a code was
        // stored.
        if (result.isDone()) {
            throw new NetsException();
        }
        return result.getValue();
    }

    @Override
    public int getOriginalHeight() {
        // The container's resting height is defined by a dimension resource.
        return getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_height);
    }

    @Override
    public int getContentHeight() {
        // Returns the raw layout height, which can be a negative constant such as WRAP_CONTENT
        // until setContentHeight stores a pixel value.
        return houseContainer.getLayoutParams().height;
    }

    @Override
    public void setContentHeight(int height) {
        // The params are reassigned with setLayoutParams so the new height triggers a layout pass;
        // the same applies in setInnerHeight.
        ViewGroup.LayoutParams layoutParams = houseContainer.getLayoutParams();
        layoutParams.height = height;
        houseContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void setInnerHeight(int height) {
        ViewGroup.LayoutParams layoutParams = houseContent.getLayoutParams();
        layoutParams.height = height;
        houseContent.setLayoutParams(layoutParams);
    }

    @Override
    public void setHintText(String desc) {
        houseDesc.setText(desc);
    }

    @Override
    public FrameLayout.LayoutParams getEyeLayoutParams() {
        // The cast assumes the eye view sits in a FrameLayout; the mouth view below makes the same
        // assumption.
        return (android.widget.FrameLayout.LayoutParams) houseEye.getLayoutParams();
    }

    @Override
    public FrameLayout.LayoutParams getMouthLayoutParams() {
        return  (android.widget.FrameLayout.LayoutParams) houseMouse.getLayoutParams();
    }
}
