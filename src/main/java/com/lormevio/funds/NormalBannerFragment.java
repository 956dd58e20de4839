/*
 * Runs a home-page image carousel. onCreateView reads the BannerMode argument and sizes the
 * ViewPager for that mode. It then loads the banner list stored in user storage under a key built
 * from "BANNER_LIST_" and LormevioFund.getZero(). onEntriesLoaded is the only place that fills
 * BannerAdapter: it hides the whole view when the list is empty and starts the autoPlay runnable
 * on the shared handler, which moves forward one page every 4 seconds. Each page is an image whose
 * click is passed to EntryLauncher together with its item.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告位：轮播 BANNER_LIST_<皮肤> 中的条目，点击按入口跳转
 */
public class NormalBannerFragment extends BaseFragment implements HomeEntryListener {

    /**
     * Serializable so the mode can travel in the fragment arguments Bundle built by newArguments.
     */
    public enum BannerMode implements Serializable {
        Default,
        High,
        Tile,
        Layered2;
    }

    private BannerMode mode = BannerMode.Default;
    private View rootView;
    private ViewPager bannerPager;
    private BannerAdapter adapter;
    private Handler handler = new Handler();

    //自动轮播
    private Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page after the last, e.g. with 3 banners at index 2 it moves to
            // (2 + 1) % 3 = 0. It is only posted after onEntriesLoaded finds more than one item,
            // so the modulo does not meet a zero count.
            bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % adapter.getCount());
            handler.postDelayed(this, 4000L);
        }
    };

    public static Bundle newArguments(BannerMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_BANNER_MODE", mode);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().getSerializable("PARAM_BANNER_MODE") != null) {
            mode = (BannerMode) getArguments().getSerializable("PARAM_BANNER_MODE");
        }
        rootView = inflater.inflate(R.layout.fragment_normal_banner, container, false);
        bannerPager = (ViewPager) rootView.findViewById(R.id.banner_pager);
        // Heights are in dp, and margins apply to left, top and right only. Default is 100 with no
        // margin, High is 160, Tile is 90 with a 10 margin, and Layered2 is 100 with a 10 margin.
        int height = 100;
        int margin = 0;
        if (mode == BannerMode.High) {
            height = 160;
        } else if (mode == BannerMode.Tile) {
            height = 90;
            margin = 10;
        } else if (mode == BannerMode.Layered2) {
            margin = 10;
        }
        // The cast needs the pager's parent in fragment_normal_banner to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
        params.height = AppUtils.dpToPx(getContext(), height);
        params.setMargins(AppUtils.dpToPx(getContext(), margin), AppUtils.dpToPx(getContext(), margin),
                AppUtils.dpToPx(getContext(), margin), 0);
        bannerPager.setLayoutParams(params);
        adapter = new BannerAdapter();
        bannerPager.setAdapter(adapter);

        onEntriesLoaded(JsonUtils.fromJsonList(AppUtils.getUserString(getContext(),
                "BANNER_LIST_" + LormevioFund.getZero()), GjjHomeEntryItemData.class));
        return rootView;
    }

    @Override
    public void onEntriesLoaded(List<GjjHomeEntryItemData> banners) {
        // Cancels any pending tick first, so repeated loads do not stack several timers that would
        // move the pager faster.
        handler.removeCallbacks(autoPlay);
        adapter.setItems(banners);
        rootView.setVisibility(InputUtils.isEmpty(banners) ? View.GONE : View.VISIBLE);
        if (adapter.getCount() > 1) {
            handler.postDelayed(autoPlay, 4000L);
        }
    }

    //首页销毁时停止轮播
    @Override
    public void onRefresh() {
        handler.removeCallbacks(autoPlay);
    }

    private class BannerAdapter extends PagerAdapter {
        private List<GjjHomeEntryItemData> items = new ArrayList<>();

        public void setItems(List<GjjHomeEntryItemData> banners) {
            items.clear();
            if (banners != null) {
                items.addAll(banners);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, so a new banner list replaces the old images instead of
            // keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GjjHomeEntryItemData item = items.get(position);
            SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
            imageView.setImageURI(EntryLauncher.resolveUri(container.getContext(), item.getImg()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntryLauncher.handleEntryClick(getContext(), getFragmentManager(), item);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
