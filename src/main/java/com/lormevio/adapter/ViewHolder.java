/*
 * Ties a row view to a cache of its child views. obtain either inflates a new row and attaches a
 * holder as its tag, or gets the holder back from a reused view. findView looks each id up once,
 * then serves it from the cache. setText and setVisible return the holder so calls can be chained.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    private int position;
    private View rootView;
    private Context context;
    private int layoutId;

    private SparseArray<View> views;

    private ViewHolder(Context context, View view, int position) {
        this.context = context;
        this.rootView = view;
        this.position = position;
        views = new SparseArray<>();
        // Storing the holder as the root's tag is what lets obtain get it back when the view
        // returns as convertView.
        rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                    int layoutId, int position) {
        ViewHolder vh = null;

        if (convertView == null) {
            View child = LayoutInflater.from(context).inflate(layoutId, parent, false);
            vh = new ViewHolder(context, child, position);
            vh.layoutId = layoutId;

        } else {
            // A reused convertView must have been created by obtain, because its tag is cast
            // directly to ViewHolder.
            vh = (ViewHolder) convertView.getTag();
        }

        vh.position = position;
        return (vh);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            views.put(resId, view);
        }

        return ((T) view);
    }

    public View getRootView() {
        return (rootView);
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
