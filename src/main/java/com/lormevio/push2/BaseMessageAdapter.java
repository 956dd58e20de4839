/*
 * Base for list adapters that keep their items in a list they own. setItems replaces or appends
 * and then notifies the list view, while subclasses supply getView using getInflater and getItem.
 */
package com.lormevio.push2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类实现 getView
 */
public abstract class BaseMessageAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> items = new ArrayList<>();

    public BaseMessageAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public Context getContext() {
        return inflater.getContext();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns the live list, so changes made through it are not reported to the view until
     * notifyDataSetChanged is called.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * @param append true 追加到末尾（加载更多），false 替换全部（刷新）
     */
    public void setItems(List<T> data, boolean append) {
        if (!append) {
            items.clear();
        }
        // A null list adds nothing, so setItems(null, false) just empties the adapter.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they change when items are inserted or removed.
        return position;
    }
}
