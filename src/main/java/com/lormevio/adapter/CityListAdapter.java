/*
 * Shows city entries as rows and puts a letter header above a row only where its sort letter
 * differs from the row before it. It also lets callers jump to the first row for a letter. Rows
 * are read back by position from the base adapter's store, which setData fills. A tap on a name
 * goes to the listener given at construction. The header logic assumes entries arrive grouped by
 * sort letter; otherwise the same letter repeats.
 */
package com.lormevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.SupportCity;
import com.lormevio.fundhuaian.R;
import com.lormevio.push2.BaseMessageAdapter;
import com.lormevio.push2.ViewHolders;

import java.util.List;

/**
 * 城市列表，按首字母 csortletter 分段，每段第一项显示字母
 */
public class CityListAdapter extends BaseMessageAdapter<SupportCity.ListEntity> {

    /**
     * Must be non-null, because each name tap calls it without a check.
     */
    private final OnCityClickListener clickListener;

    public CityListAdapter(LayoutInflater inflater, OnCityClickListener listener) {
        super(inflater);
        this.clickListener = listener;
    }

    /**
     * append is passed straight to the base adapter's setItems, which decides whether to add to
     * the list or replace it.
     */
    public void setData(List<SupportCity.ListEntity> cities, boolean append) {
        setItems(cities, append);
    }

    /**
     * @return 首字母为 letter 的第一个城市的位置，没有时 -1
     */
    public int findPositionByLetter(char letter) {
        // Linear scan that returns on the first match, so a letter that is absent costs a full
        // pass. Entries with a null or empty sort letter are skipped. For example, with letters A,
        // A, B, searching 'B' returns 2.
        for (int i = 0; i < getCount(); i++) {
            String sort = getItem(i).getCsortletter();
            if (sort != null && sort.length() > 0 && sort.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_city_list, parent, false);
        }
        TextView letterView = ViewHolders.findView(convertView, R.id.city_item_letter);
        TextView nameView = ViewHolders.findView(convertView, R.id.city_item_name);

        final SupportCity.ListEntity city = getItem(position);
        String letter = city.getCsortletter();
        // Row 0 and any row whose letter differs from the row above show a header. With A, A, B,
        // rows 0 and 2 show one and row 1 hides it. A null letter after row 0 never shows a
        // header. The else branch is needed because a recycled row may still have its header
        // visible.
        if (position == 0 || letter != null && !letter.equals(getItem(position - 1).getCsortletter())) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setText(letter);
        } else {
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(city.getCcityname());
        // A new listener is set on each bind, so a recycled row reports the city it now shows, not
        // the one it showed before.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCityClick(city);
            }
        });
        return convertView;
    }

    public interface OnCityClickListener {
        void onCityClick(SupportCity.ListEntity city);
    }
}
