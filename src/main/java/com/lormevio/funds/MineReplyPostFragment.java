/*
 * Lists the user's reply posts from the server, 15 at a time. A pull-to-refresh, or selecting this
 * page while the list is empty and the network is up, fetches page 1. Auto load-more asks for the
 * page after the one last stored in recordCount. Parsed results go to the adapter with the
 * loadMore flag, and failures end the refresh or report a load error. Tapping a row opens
 * ForumDetailActivity for that reply's articleId.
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
import com.lormevio.adapter.ReplyPostAdapter;
import com.lormevio.data.RecordCount;
import com.lormevio.data.ReplayPostListInfo;
import com.lormevio.data.ReplyPostInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreListener;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.JsonUtils;

import org.json.JSONObject;

public class MineReplyPostFragment extends BaseFragment implements FragmentCallback {

	private RefreshLayout refreshLayout;
	private ReplyPostAdapter adapter;
	/**
	 * Paging info from the last successful load; the next load-more uses its page number plus one.
	 */
	private RecordCount recordCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine_replay_post, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		// Fetches only while the list is empty, so returning to a filled tab does not reload it.
		if (adapter.isEmpty() && checkNetwork()) {
			requestPosts(false);
		}
	}

	private void initViews(View view) {
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestPosts(false);
			}
		});
		refreshLayout.setLoadMoreHandler(new LoadMoreListener() {
			@Override
			public void onLoadMore(RecordCount recordCount) {
				requestPosts(true);
			}
		});
		refreshLayout.setAutoLoadMore(true);

		adapter = new ReplyPostAdapter(getContext(), R.layout.list_forum_message_item);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReplyPostInfo info = (ReplyPostInfo) adapter.getItem(position);
				// A null item is ignored, so no detail screen is opened.
				if (info != null) {
					getContext().startActivity(ForumDetailActivity.newIntent(getContext(), info.articleId));
				}
			}
		});
	}

	private void requestPosts(final boolean loadMore) {
		int pn = 1;
		// For example, a stored page of 2 gives pn 3. Before any successful load, recordCount is
		// null, so even a load-more asks for page 1.
		if (loadMore && recordCount != null) {
			pn = recordCount.getPn() + 1;
		}

		String url = ApiConfig.getInstance(getContext()).getMineReplyUrl();
		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("pn", String.valueOf(pn));
		params.add("ps", String.valueOf(15));

		HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
			@Override
			public void onResult(RequestMsg msg) {
				// Code 1 means success. Any other code reports a failure; a success without a
				// "results" object calls neither handler.
				if (msg.getCode() == 1) {
					JSONObject results = msg.getResult().optJSONObject("results");
					if (results != null) {
						ReplayPostListInfo info = JsonUtils.fromJson(results.toString(), ReplayPostListInfo.class);
						onPostsLoaded(loadMore, info);
					}
				} else {
					onLoadFailed(loadMore);
				}
			}
		});
	}

	/**
	 * The loadMore flag tells the adapter whether to append or replace. info.page is passed to
	 * finishRefresh and kept in recordCount for the next load-more.
	 */
	private void onPostsLoaded(boolean loadMore, ReplayPostListInfo info) {
		if (info != null) {
			adapter.setItems(info.userHomeComments, loadMore);
			refreshLayout.finishRefresh(info.page);
			recordCount = info.page;
		} else {
			onLoadFailed(loadMore);
		}
	}

	private void onLoadFailed(boolean loadMore) {
		// A failed load-more is reported as onLoadError(-1, null), and a failed refresh ends with
		// a null page.
		if (loadMore) {
			refreshLayout.onLoadError(-1, null);
		} else {
			refreshLayout.finishRefresh(null);
		}
	}
}
