/*
 * An expandable list of centre groups. setGroups copies the given groups; each group header shows
 * its section title, and each child shows an organisation name with a suffix chosen by
 * businessType. Tapping a child passes that organisation to the OrgSelectListener given at
 * construction.
 */
package com.lormevio.push2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lormevio.data.SupportOrgs;
import com.lormevio.fundhuaian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公积金/社保中心列表，按 sectiontitle 分组
 */
public class CityListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final OrgSelectListener selectListener;
    /**
     * 0 selects the housing-fund centre suffix; any other value selects the social-security centre
     * suffix.
     */
    private final int businessType;
    private final List<SupportOrgs.GroupEntity> groups = new ArrayList<>();

    public CityListAdapter(Context context, OrgSelectListener listener, int businessType) {
        this.inflater = LayoutInflater.from(context);
        this.selectListener = listener;
        this.businessType = businessType;
    }

    public void setGroups(List<SupportOrgs.GroupEntity> groups) {
        // The groups are copied, so later changes to the caller's list are not seen until
        // setGroups is called again; a null list leaves the adapter empty.
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SupportOrgs.ListEntity> orgs = groups.get(groupPosition).getSectionorgs();
        // A group whose sectionorgs is null counts as having no children, so no child rows are
        // shown for it.
        return orgs == null ? 0 : orgs.size();
    }

    @Override
    public SupportOrgs.GroupEntity getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SupportOrgs.ListEntity getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSectionorgs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast below requires the root view of item_org_group to be a TextView; recycled views
        // are reused as they are.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_org_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).getSectiontitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_org_child, parent, false);
        }
        final SupportOrgs.ListEntity org = getChild(groupPosition, childPosition);
        ((TextView) convertView).setText(org.getCorgname() + (businessType == 0 ? "公积金中心" : "社保中心"));
        // The listener is set on every bind because a recycled row may still hold the previous
        // organisation's listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.onOrgSelected(org);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OrgSelectListener {
        void onOrgSelected(SupportOrgs.ListEntity org);
    }
}
