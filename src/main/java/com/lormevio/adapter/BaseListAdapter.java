/*
 * Base for the list adapters. It keeps the items in an ArrayList, creates or reuses each row
 * through ViewHolder.obtain, and hands the row and its item to the subclass's bindView. setItems
 * replaces or appends data and refreshes the list, getItem checks the index range, and a row's id
 * is its position.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private int layoutId;
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, int layoutResId) {
        this.layoutId = layoutResId;
        this.context = context;
        this.items = new ArrayList<>();
    }

    public abstract void bindView(int position, ViewHolder holder, T item);

    public void setItems(List<T> data) {
        setItems(data, false);
    }

    public void setItems(List<T> data, boolean append) {
        // Null or empty data is ignored, so passing an empty list neither clears the current items
        // nor triggers a refresh.
        if (data != null) {
            if (!data.isEmpty()) {
                if (append) {
                    items.addAll(data);

                } else {
                    items.clear();
                    items.addAll(data);
                }

                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public T getItem(int position) {
        if (items != null) {
            if (position >= 0 && position < items.size()) {
                return (items.get(position));
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutId, position);

        // For an out-of-range position getItem returns null, and the row is returned without
        // bindView being called.
        if (getItem(position) != null)
            bindView(position, holder, getItem(position));

        return (holder.getRootView());
    }
}
