/*
 * Shows the user's own forum activity in a two-page pager: the reply list first and the user's
 * posts second, matching the order of the tab titles. When a tab is selected, its fragment is told
 * the position if it implements FragmentCallback.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.lormevio.push2.FragmentCallback;
import com.lormevio.push2.FragmentsAdapter;
import com.lormevio.fundhuaian.R;
import com.lormevio.ui.LormevioSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumMinePostActivity extends BaseActivity implements LormevioSwitchTitle.TabSelectListener {

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_post);
        initSwipeBack();
        initPager();
    }

    /**
     * Only sets up the toolbar title and action bar, despite the method's name.
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.forum_mine_post));
        setSupportActionBar(toolbar);
    }

    private void initPager() {
        MyPostsFragment myPostsFragment = new MyPostsFragment();
        MineReplyPostFragment replyPostFragment = new MineReplyPostFragment();
        // The insertion order sets the page order and must match the title list passed to
        // setParams below.
        fragments.add(replyPostFragment);
        fragments.add(myPostsFragment);

        FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        LormevioSwitchTitle tabSwitch = (LormevioSwitchTitle) findViewById(R.id.post_tab_switch);
        tabSwitch.setParams(pager, Arrays.asList(getString(R.string.forum_mine_comment), getString(R.string.forum_mine_post)), this);
    }

    @Override
    public void onTabSelected(int position) {
        // The position indexes fragments directly, so it has to stay within the two pages added in
        // initPager.
        Fragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof FragmentCallback) {
            FragmentCallback callback = (FragmentCallback) fragment;
            callback.onPageSelected(position);
        }
    }
}
