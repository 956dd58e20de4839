/*
 * Shows a fixed emoji array as a seven-column grid of centered text cells and passes a tapped
 * emoji to the given listener. The same array serves as the adapter's data and as the lookup for
 * clicks, so grid positions line up one to one with array indexes.
 */
package com.lormevio.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 一页表情网格，点击表情回调 EmojiClickListener
 */
public class EmojiGridPage extends GridView {

    public EmojiGridPage(Context context, final Emojicon[] emojis, final EmojiClickListener listener) {
        super(context);
        setNumColumns(7);
        // Resource id 0 works here because getView is overridden and builds the TextViews itself
        // instead of inflating them. Recycled cells keep their styling and only get new text.
        setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) convertView;
                if (view == null) {
                    view = new TextView(getContext());
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(24);
                    // Padding is in raw pixels, while setTextSize(24) is in scaled pixels by
                    // default.
                    view.setPadding(0, 12, 0, 12);
                }
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be non-null, because it is called without a check.
                listener.onEmojiClick(emojis[position]);
            }
        });
    }

    public interface EmojiClickListener {
        void onEmojiClick(Emojicon emojicon);
    }
}
