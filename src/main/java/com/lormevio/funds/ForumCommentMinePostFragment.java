/*
 * A paged list of comments on the user's forum posts. Pull-to-refresh fetches page 1, and the
 * automatic load-more handler fetches the page after the last one received, tracked in
 * recordCount. Selecting the tab triggers a load if the list is empty or there are unread replies.
 * A successful load clears the unread count and posts IndexEvent(0) on the bus. Tapping a row
 * opens the detail screen for that row's articleId.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.adapter.ForumMinePostCommentedAdapter;
import com.lormevio.busevents.IndexEvent;
import com.lormevio.data.ForumMinePostCommentListInfo;
import com.lormevio.data.ForumMinePostCommentedInfo;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;

import org.json.JSONObject;

/**
 * 我的消息：论坛回复，即我的帖子收到的评论
 */
public class ForumCommentMinePostFragment extends BaseFragment implements FragmentCallback {

	private RefreshLayout refreshLayout;
	private ForumMinePostCommentedAdapter adapter;
	/**
	 * Paging state from the last successful response; while it is null, load-more starts at page
	 * 1.
	 */
	private RecordCount recordCount;
	/**
	 * Passed in as an argument. A nonzero value forces a reload on page selection and is zeroed
	 * after the first successful load.
	 */
	private int unreadCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			unreadCount = getArguments().getInt("INTENT_KEY_FORUM_UNREAD_COUNT", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_comment_mine_post, container, false);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestComments(false);
			}
		});
		refreshLayout.setLoadMoreHandler(new LoadMoreListener() {
			@Override
			public void onLoadMore(RecordCount recordCount) {
				requestComments(true);
			}
		});
		refreshLayout.setAutoLoadMore(true);

		adapter = new ForumMinePostCommentedAdapter(getContext(), R.layout.list_forum_message_item);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ForumMinePostCommentedInfo info = adapter.getItem(position);
				if (info != null) {
					getContext().startActivity(ForumDetailActivity.newIntent(getContext(), info.articleId));
				}
			}
		});
		return view;
	}

	@Override
	public void onPageSelected(int pos) {
		//有未读回复时总是刷新
		if ((adapter.isEmpty() || unreadCount > 0) && checkNetwork()) {
			requestComments(false);
		}
	}

	private void requestComments(final boolean loadMore) {
		// Example: if the last response reported pn 2, load-more asks for page 3; a refresh, or a
		// load-more before any response, asks for page 1.
		int pn = 1;
		if (loadMore && recordCount != null) {
			pn = recordCount.getPn() + 1;
		}

		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("pn", String.valueOf(pn));
		// The page size is fixed at 15 rows per request.
		params.add("ps", String.valueOf(15));

		HttpClientUtils.post(getContext(), ApiConfig.getInstance(getContext()).getForumNotificationsUrl(), params, new ResultCallback() {
			@Override
			public void onResult(RequestMsg msg) {
				JSONObject results = msg.getCode() == 1 ? msg.getResult().optJSONObject("results") : null;
				ForumMinePostCommentListInfo info = results == null ? null
						: JsonUtils.fromJson(results.toString(), ForumMinePostCommentListInfo.class);
				if (info != null && info.notifications != null) {
					adapter.setItems(info.notifications, loadMore);
					refreshLayout.finishRefresh(info.page);
					// Updated only on success, so a failed load-more asks for the same next page
					// on retry.
					recordCount = info.page;
					if (unreadCount > 0) {
						//已读，清除徽章
						unreadCount = 0;
						// Posts an unread value of 0, which FundMainToolbarFragment's IndexEvent
						// subscriber writes onto its message badge.
						BusProvider.getInstance().post(new IndexEvent(0));
					}
				} else if (loadMore) {
					refreshLayout.onLoadError(-1, null);
				} else {
					refreshLayout.finishRefresh(null);
				}
			}
		});
	}
}
