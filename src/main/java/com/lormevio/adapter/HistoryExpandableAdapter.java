/*
 * Backs an expandable list of history records grouped by title. setData copies a map from group
 * title to GjjHisData rows, rebuildGroups builds the ordered title list from its keys, and the
 * group and child callbacks index into both. The type given at construction picks the child layout
 * and how the second column is formatted: 0 for housing-fund records, any other value for
 * social-security queries. Each group row shows an up or down arrow that follows its expanded
 * state.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjHisData;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Debug logging follows LormevioFund.debugEnabled.
     */
    private final static boolean DEBUG = LormevioFund.debugEnabled & true;

    private List<String> groupTitles = new ArrayList<>();
    /**
     * The LinkedHashMap keeps the groups in the insertion order of the supplied data, and
     * rebuildGroups copies that order into groupTitles.
     */
    private LinkedHashMap<String, ArrayList<GjjHisData>> childrenMap = new LinkedHashMap<>();
    private int type = 0;//0 公积金流水  1社保查询
    private Context context;

    public HistoryExpandableAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setData(LinkedHashMap<String, ArrayList<GjjHisData>> data) {
        if (DEBUG) Log.i("GjjqueryAdapter", "reset data");

        // The map is cleared before copying, so a null argument leaves the adapter empty rather
        // than still showing old data.
        childrenMap.clear();
        if (data != null) {
            childrenMap.putAll(data);
        }
        rebuildGroups();
        notifyDataSetChanged();
    }

    /**
     * Must run after every change to childrenMap, because every position lookup goes through
     * groupTitles.
     */
    public void rebuildGroups() {
        groupTitles.clear();
        for (String key : childrenMap.keySet()) {
            groupTitles.add(key);
        }
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end of the titles yields zero children, as does a title whose list
        // is null.
        if (groupTitles.size() <= groupPosition) {
            return 0;
        }
        String titleText = groupTitles.get(groupPosition);
        ArrayList<GjjHisData> hisData = childrenMap.get(titleText);
        return (null == hisData) ? 0 : hisData.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groupTitles.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (childrenMap.get(groupTitles.get(groupPosition)).get(childPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gjj_accout_data_title, parent, false);
            holder = new GroupHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.gjj_arrow);
            convertView.setTag(holder);

        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        String titleText = groupTitles.get(groupPosition);
        holder.titleView.setText(titleText);
        if (isExpanded) {
            holder.arrowView.setImageResource(R.drawable.gjj_arrow_up_3);
        } else {
            holder.arrowView.setImageResource(R.drawable.gjj_arrow_down_3);
        }

        return (convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        String titleText = groupTitles.get(groupPosition);
        ArrayList<GjjHisData> dataList = childrenMap.get(titleText);

        if (null == convertView) {
            // The layout is chosen only when a view is inflated. Since type is fixed for the
            // adapter's lifetime, every recycled child view already has the matching layout.
            if (type == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gjj_account_data_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ss_account_data_item, null);
            }

            holder = new ChildHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            holder.moneyView = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(holder);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        GjjHisData data = dataList.get(childPosition);
        // The first column is a time value. Text containing 年 is reformatted from yyyy年MM月dd日 to
        // MM月dd日. An 8-character value is read as yyyyMMdd and shown as MM月dd日, a 6-character
        // value is read as yyyyMM and shown as yy年MM月, and anything else is shown unchanged.
        if (TextUtils.isEmpty(data.getItem1())) {
            holder.timeView.setText("");
        } else {
            if (data.getItem1().contains("年")) {
                String time = AppUtils.formatDate("yyyy年MM月dd日", "MM月dd日", data.getItem1());
                holder.timeView.setText(time);
            } else {
                if (data.getItem1().length() == 8) {
                    String time = AppUtils.formatDate("yyyyMMdd", "MM月dd日", data.getItem1());
                    holder.timeView.setText(time);
                } else if (data.getItem1().length() == 6) {
                    String time = AppUtils.formatDate("yyyyMM", "yy年MM月", data.getItem1());
                    holder.timeView.setText(time);
                } else {
                    holder.timeView.setText(data.getItem1());
                }
            }
        }

        if (type == 0) {
            holder.titleView.setText(data.getItem2());
        } else {
            if (TextUtils.isEmpty(data.getItem2())) {
                holder.titleView.setText("");
            } else {
                // Any 元 is stripped before one is appended, so both "100" and "100元" display as
                // "100元".
                String money = data.getItem2().replace("元", "") + "元";
                holder.titleView.setText(money);
            }
        }

        if (TextUtils.isEmpty(data.getItem3())) {
            holder.moneyView.setText("");
        } else {
            // The third column gets the same 元 handling, for both types.
            String item3 = data.getItem3().replace("元", "") + "元";
            holder.moneyView.setText(item3);
        }
        return (convertView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class ChildHolder {
        TextView timeView;
        TextView titleView;
        TextView moneyView;
    }

    private class GroupHolder {
        TextView titleView;
        ImageView arrowView;
    }
}
