/*
 * One page of account details, listing history records grouped by year in an expandable list. The
 * owner pushes data through showHistory, which may arrive before or after the view exists. The map
 * is always stored, but it is applied to the adapter only once onCreateView has created it, and
 * onCreateView then replays the stored map. canChildScrollUp lets the enclosing RefreshLayout
 * decide whether a pull should refresh.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lormevio.adapter.HistoryExpandableAdapter;
import com.lormevio.data.GjjHisData;
import com.lormevio.fundhuaian.R;
import com.lormevio.ui.RefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 账户明细的一页：按年份分组的缴存/社保流水
 */
public class GjjDetailFragment extends BaseFragment implements RefreshLayout.OnChildScrollUpListener {

    private ExpandableListView historyList;
    private HistoryExpandableAdapter adapter;
    //页面创建前就可能收到数据，先存起来
    private LinkedHashMap<String, ArrayList<GjjHisData>> history;

    /**
     * businessType is read in onCreateView to configure the adapter.
     */
    public static Bundle newArguments(int index, int businessType) {
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_DETAIL_INDEX", index);
        arguments.putInt("PARAM_BUSINESS_TYPE", businessType);
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gjj_detail, container, false);
        historyList = (ExpandableListView) view.findViewById(R.id.gjj_history_list);
        historyList.setGroupIndicator(null);
        historyList.setEmptyView(view.findViewById(R.id.gjj_history_empty));
        adapter = new HistoryExpandableAdapter(getContext(), getArguments().getInt("PARAM_BUSINESS_TYPE"));
        historyList.setAdapter(adapter);
        showHistory(history);
        return view;
    }

    public void showHistory(LinkedHashMap<String, ArrayList<GjjHisData>> history) {
        this.history = history;
        if (adapter != null) {
            adapter.setData(history);
            // Expands only the first group, which is the first key of the insertion-ordered map;
            // with no groups, nothing is expanded.
            if (adapter.getGroupCount() > 0) {
                historyList.expandGroup(0);
            }
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Returns false before the view exists; otherwise it returns true while the list can still
        // scroll up, so a pull triggers a refresh only at the top.
        return historyList != null && historyList.canScrollVertically(-1);
    }
}
