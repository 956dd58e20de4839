/*
 * Shows home-screen entry shortcuts as a paged grid with page-indicator dots. On view creation the
 * mode comes from the arguments and the cached entry JSON is parsed and passed to
 * onEntriesReceived. That method splits the list into pages of eight, adds or removes dots to
 * match the page count, hands the pages to the adapter and resets to page 0. The adapter builds
 * each page from the shared entrysMode, and page changes recolour the dots through selectDot.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.TextFormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.belnorex.yystat.StatBootstrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FundMainEntrysFragment extends BaseFragment implements ViewPager.OnPageChangeListener, HomeEntryDataListener {

    private ViewPager pager;
    private FrameLayout dotsWrapLayout;
    private LinearLayout dotsLayout;
    private EntrysPagerAdapter adapter;
    /**
     * Read by the adapter when it inflates items and by selectDot, so it must be set from the
     * arguments before initViews runs.
     */
    private EntrysMode entrysMode = EntrysMode.Default;

    /**
     * Serializable so it can travel in the argument Bundle built by createArguments.
     */
    public enum EntrysMode implements Serializable {
        Default,
        MultColor,
        GrayViewPager;
    }

    /**
     * Each page view is a grid of up to eight entry items, taken from the page list set by
     * setPages.
     */
    public class EntrysPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<List<GjjHomeEntryItemData>> pages = new ArrayList<>();

        public EntrysPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * POSITION_NONE makes the ViewPager destroy and rebuild every page after
         * notifyDataSetChanged, so a new page list replaces stale views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The incoming lists are copied into the adapter's own list; null yields zero pages.
         */
        public void setPages(List<List<GjjHomeEntryItemData>> pageList) {
            this.pages.clear();
            if (pageList != null) {
                this.pages.addAll(pageList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.fragment_fund_main_entrys,
                    container, false);
            GridLayout entryGridLayout = (GridLayout) itemView.findViewById(R.id.gjj_entry_list);
            List<GjjHomeEntryItemData> pageItems = pages.get(position);
            // Four zero-size spacer views, each weighted 1.0 in its own column, split the grid
            // into four equal columns for the entry items added below.
            for (int i = 0; i < 4; i++) {
                View v = new View(FundMainEntrysFragment.this.getContext());
                entryGridLayout.addView(v);
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) v.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.width = 0;
                layoutParams.columnSpec = GridLayout.spec(i, 1, 1.0f);
                v.setLayoutParams(layoutParams);
            }
            for (int j = 0; j < pageItems.size(); j++) {
                View entryViewItem = null;
                if (entrysMode == EntrysMode.Default) {
                    entryViewItem = inflater.inflate(R.layout.list_home_entry_item,
                            entryGridLayout, false);
                } else if (entrysMode == EntrysMode.MultColor) {
                    entryViewItem = inflater.inflate(R.layout.list_home_entry_item_2,
                            entryGridLayout, false);
                } else {
                    entryViewItem = inflater.inflate(R.layout.list_home_entry_item_3,
                            entryGridLayout, false);
                }
                final GjjHomeEntryItemData item = pageItems.get(j);
                SimpleDraweeView entryIcon = (SimpleDraweeView) entryViewItem
                        .findViewById(R.id.home_entry_item_icon);
                TextView entryDesc = (TextView) entryViewItem
                        .findViewById(R.id.home_entry_item_desc);
                String imgName = item.getImg();
                // The icon is cleared before the resolved image URI is set.
                entryIcon.setImageURI((Uri) null);
                entryIcon.setImageURI(EntryLauncher.resolveUri(inflater.getContext(), imgName));
                entryDesc.setText(item.getTitle());
                entryViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EntryLauncher.handleEntryClick(inflater.getContext(),
                                getFragmentManager(), item);
                        // Analytics events are sent only when hosted by FundHomeActivity. The
                        // first event name uses the page's one-based position, so any item on page
                        // 0 sends "Home_entrance_1"; the second uses the formatted title.
                        if (inflater.getContext() instanceof FundHomeActivity) {
                            MobclickAgent.onEvent(inflater.getContext(),
                                    "Home_entrance_" + (position + 1));
                            StatBootstrap.onEvent(inflater.getContext(),
                                    "Home_entrance_" + TextFormatUtils.format(item.getTitle()), null);
                        }
                    }
                });
                entryGridLayout.addView(entryViewItem);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The enum is stored under the same key that onCreateView reads.
     */
    public static Bundle createArguments(EntrysMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_MAIN_ENTRYS_MODE", mode);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = null;
        // With no arguments or no stored mode, entrysMode keeps its Default value.
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("PARAM_MAIN_ENTRYS_MODE");
            if (serializable != null) {
                entrysMode = (EntrysMode) serializable;
            }
        }
        layout = inflater.inflate(R.layout.fragment_fund_main_entrys_2, container, false);
        initViews(layout);
        return layout;
    }

    private void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.gjj_entry_pager);
        pager.addOnPageChangeListener(this);
        // Keeps up to six pages on each side of the current one alive instead of destroying them
        // while paging.
        pager.setOffscreenPageLimit(6);
        adapter = new EntrysPagerAdapter(getActivity().getLayoutInflater());
        dotsWrapLayout = (FrameLayout) view.findViewById(R.id.gjj_entry_pager_dots_wrap_layout);
        dotsLayout = (LinearLayout) view.findViewById(R.id.gjj_entry_pager_dots_layout);
        pager.setAdapter(adapter);
        // The pager height depends on the mode: 175dp for MultColor, 210dp for GrayViewPager and
        // 160dp for Default. The first two also pad the outer entry layout.
        if (entrysMode == EntrysMode.MultColor) {
            pager.getLayoutParams().height = AppUtils.dpToPx(getContext(), 175.0F);
            View entryLayout = view.findViewById(R.id.gjj_entry_layout);
            entryLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0,
                    getResources().getDimensionPixelSize(R.dimen.gjj_default_margin));
        } else if (entrysMode == EntrysMode.GrayViewPager) {
            pager.getLayoutParams().height = AppUtils.dpToPx(getContext(), 210.0F);
            View entryLayout = view.findViewById(R.id.gjj_entry_layout);
            entryLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, 0);
        } else if (entrysMode == EntrysMode.Default) {
            pager.getLayoutParams().height = AppUtils.dpToPx(getContext(), 160.0F);
        }
        // Cached entries are shown straight away; onEntriesReceived can later be called again with
        // fresh data.
        String json = AppUtils.getUserString(getContext(), "ENTRY_LIST_" + LormevioFund.getZero());
        List<GjjHomeEntryItemData> list = JsonUtils.fromJsonList(json,
                GjjHomeEntryItemData.class);
        onEntriesReceived(list);
    }

    @Override
    public void onEntriesReceived(List<GjjHomeEntryItemData> entries) {
        // Calls made before initViews has created the adapter are ignored, as are null lists.
        if (adapter != null && entries != null) {
            // Split the entries into pages of 8
            List<List<GjjHomeEntryItemData>> pages = new ArrayList<>();
            // For example, 19 entries give ceil(19 / 8.0) = 3 pages holding items 0–7, 8–15 and
            // 16–18. Only the last page takes the remainder, and an empty list gives zero pages.
            int pageCount = (int) Math.ceil(entries.size() / 8.0);
            for (int i = 0; i < pageCount; i++) {
                List<GjjHomeEntryItemData> currList = null;
                if (i + 1 == pageCount) {
                    // Each page is copied with new ArrayList because subList is only a view backed
                    // by the caller's list.
                    currList = new ArrayList<>(entries.subList(i * 8, entries.size()));
                } else {
                    currList = new ArrayList<>(entries.subList(i * 8, (i + 1) * 8));
                }
                pages.add(currList);
            }

            int dotCount = pages == null ? 0 : pages.size();
            // With zero or one page the dot row is hidden, but its existing children are kept.
            if (dotCount < 2) {
                dotsWrapLayout.setVisibility(View.GONE);
            } else {
                dotsWrapLayout.setVisibility(View.VISIBLE);
                // Check number of dots
                if (dotsLayout.getChildCount() > dotCount) {
                    // Remove extra dots
                    do {
                        // Dots are removed from the front until the count matches; all dots look
                        // alike until selectDot recolours them.
                        dotsLayout.removeViewAt(0);
                    } while (dotsLayout.getChildCount() > dotCount);
                } else if (dotsLayout.getChildCount() < dotCount) {
                    // Add missing dots
                    float density = getResources().getDisplayMetrics().density;
                    // Dots are 6dp squares with a 12dp left margin, scaled by density; at density
                    // 2.0 that is 12px wide with a 24px margin.
                    final int dotWidth = (int) (6.0F * density);
                    final int leftMargin = (int) (12.0F * density);
                    do {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotWidth);
                        params.leftMargin = leftMargin;
                        dotsLayout.addView(new View(getContext()), params);
                    } while (dotsLayout.getChildCount() < dotCount);
                }
            }
            // Pages are set before selecting dot 0 and page 0, so the pager and the dots both
            // start at the first page after every update.
            adapter.setPages(pages);
            selectDot(0);
            pager.setCurrentItem(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot in step with the page the user swipes to.
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Update dots to reflect current selected page
     */
    private void selectDot(int page) {
        int childCount = dotsLayout.getChildCount();
        // Exactly one dot, the one at index page, gets the selected drawable. GrayViewPager uses a
        // gray pair of drawables and every other mode uses red and grey.
        for (int i = 0; i < childCount; i++) {
            View dot = dotsLayout.getChildAt(i);
            if (entrysMode != EntrysMode.GrayViewPager) {
                dot.setBackgroundResource(i == page ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
            } else {
                dot.setBackgroundResource(i == page ? R.drawable.gjj_circle_dot_gray_3 : R.drawable.gjj_circle_dot_gray_4);
            }
        }
    }
}
