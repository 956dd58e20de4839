/*
 * Shows stored push notifications as a list. loadMessages reads every row of the local pushrecord
 * table newest first, turns each row into a JSON object, converts the array to PushMessageData
 * items and hands them to the adapter. It runs when the view is created, on pull-to-refresh and
 * whenever the page is selected, and then ends the refresh indicator.
 */
package com.lormevio.funds;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormevio.data.PushMessageData;
import com.lormevio.fundhuaian.R;
import com.lormevio.push.db.DbControl;
import com.lormevio.push.db.PushDbControl.PushColumn;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.push2.PushMessageAdapter;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我的消息：通知消息，即保存在本地 pushrecord 表中的推送
 */
public class PushMessageFragment extends BaseFragment implements FragmentCallback {

	private RefreshLayout refreshLayout;
	private PushMessageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_push_message, container, false);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMessages();
			}
		});
		adapter = new PushMessageAdapter(inflater);
		((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
		loadMessages();
		return view;
	}

	@Override
	public void onPageSelected(int pos) {
		loadMessages();
	}

	private void loadMessages() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		JSONArray messages = new JSONArray();
		// The rows come back sorted by the time column in descending order, so the newest
		// notification is first.
		Cursor cursor = DbControl.DbOpenHelper.getInstance(getContext(), "LormeVioPush.db", 3, null)
				.getReadableDatabase().query("pushrecord", null, null, null, null, null, PushColumn.time.name() + " DESC");
		// A JSONException ends the loop early and the rows collected so far are still shown;
		// finally closes the cursor either way.
		try {
			while (cursor.moveToNext()) {
				JSONObject message = new JSONObject();
				// The time column is read as epoch milliseconds and shown to the minute, as
				// yyyy-MM-dd HH:mm, in the China locale.
				message.put("pushdate", format.format(new Date(cursor.getLong(cursor.getColumnIndex(PushColumn.time.name())))));
				message.put("title", cursor.getString(cursor.getColumnIndex(PushColumn.title.name())));
				message.put("content", cursor.getString(cursor.getColumnIndex(PushColumn.desc.name())));
				message.put("type", cursor.getInt(cursor.getColumnIndex(PushColumn.type.name())));
				message.put("target", cursor.getString(cursor.getColumnIndex(PushColumn.target.name())));
				messages.put(message);
			}
		} catch (JSONException e) {
		} finally {
			cursor.close();
		}
		// The array is serialized and parsed back by JsonUtils, so the keys set above (pushdate,
		// title, content, type, target) are what the conversion to PushMessageData sees.
		adapter.setData(JsonUtils.fromJsonList(messages.toString(), PushMessageData.class), null,
				getString(R.string.app_name), false);
		refreshLayout.finishRefresh(null);
	}
}
