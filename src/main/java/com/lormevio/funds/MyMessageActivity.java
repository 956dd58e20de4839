package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.squareup.otto.Subscribe;
import com.lormevio.busevents.IndexEvent;
import com.lormevio.fundhuaian.R;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.push2.FragmentsAdapter;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.customview.BadgeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two tabs: push messages and the user's forum items. The forum unread count from the launching
 * intent is shown as a badge.
 */
public class MyMessageActivity extends BaseActivity implements LormevioSwitchTitle.TabSelectListener {

	private List<Fragment> fragments = new ArrayList<>();
	private BadgeTextView badgeView;
	private int unreadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		initSwipeBack();
		initToolbar();
		initViewPager();
		initPlaceholder();
	}

	/**
	 * The unread count defaults to 0 when the intent lacks it.
	 */
	private void initSwipeBack() {
		Intent intent = getIntent();
		if (intent != null) {
			unreadCount = intent.getIntExtra("INTENT_KEY_FORUM_UNREAD_COUNT", 0);
		}
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.gjj_white));

		toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
		toolbar.setTitleTextColor(getResources().getColor(R.color.gray_777777));

		toolbar.setTitle(getString(R.string.gjj_message_pagetitle));
		setSupportActionBar(toolbar);
	}

	private void initViewPager() {
		PushMessageFragment pushMsgFps = new PushMessageFragment();
		ForumCommentMinePostFragment forumCommentFps = new ForumCommentMinePostFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("INTENT_KEY_FORUM_UNREAD_COUNT",unreadCount);
		// The forum fragment gets the same count under the same key.
		forumCommentFps.setArguments(bundle);

		// The order of this list is the tab order. onTabSelected indexes it by position, so it
		// must match the order of gjj_message_titles.
		fragments.add(pushMsgFps);
		fragments.add(forumCommentFps);

		FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager(), fragments);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);

		LormevioSwitchTitle lormevioSwitchTitle = (LormevioSwitchTitle) findViewById(R.id.tab_switch);
		lormevioSwitchTitle.setParams(viewPager, Arrays.asList(getResources().getStringArray(R.array.gjj_message_titles)), this);
		//初始化徽章
		badgeView = new BadgeTextView(this);
		badgeView.setTargetView(findViewById(R.id.ll_forum_unread_msg_hint));
		badgeView.setBadgeMargin(0,3,40,0);
		// Counts 1 to 99 are shown as is, and 100 or more as "99+", so 150 shows "99+". A count of
		// 0 leaves the badge text unset.
		if (unreadCount > 0 && unreadCount < 100) {
			badgeView.setText(String.valueOf(unreadCount));
		} else if(unreadCount >= 100){
			badgeView.setText("99+");
		}

	}

	private void initPlaceholder() {
	}
	/**
	 * 接收bus事件
	 */
	@Subscribe
	public void onForumMsgEvent(IndexEvent indexEvent) {
		// A positive event value is shown in full, with no 99+ cap. A null event or a value of 0
		// or less shows "0".
		if (indexEvent != null && indexEvent.value > 0) {
			badgeView.setText(String.valueOf(indexEvent.value));
		} else {
			badgeView.setText("0");
		}
	}
	/**
	 * @param unreadForum
	 *            消息的未读数量
	 */
	public static void start(Context activity, int unreadForum) {

		Intent intent = new Intent(activity, MyMessageActivity.class);

		// A negative count is stored as 0.
		if (unreadForum <= 0) {
			unreadForum = 0;
		}
		intent.putExtra("INTENT_KEY_FORUM_UNREAD_COUNT", unreadForum);
		activity.startActivity(intent);
	}

	@Override
	public void onTabSelected(int position) {
		// Only fragments implementing FragmentCallback are told about the selection, which is how
		// they start their first load.
		Fragment fragment = fragments.get(position);
		if (fragment != null && fragment instanceof FragmentCallback) {
			((FragmentCallback) fragment).onPageSelected(position);
		}
	}
}
