/*
 * Lists supported cities, highlights the last filter keyword inside each city name and reports
 * taps to an optional OnCityClickListener. filter narrows a city list supplied by the caller to
 * the names containing the typed text, then shows only those matches. clearItems empties the list.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.SupportCity;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityAdapter extends BaseListAdapter<SupportCity.ListEntity> {

    /**
     * Holds the quoted form of the last non-blank filter text, which bindView passes to
     * highlightByRegex; it stays null until filter first runs with such text and a non-empty list.
     */
    private String keyword;
    private OnCityClickListener clickListener;
    private Context context2;

    public CityAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context2 = context;
    }

    @Override
    public void bindView(int position, ViewHolder holder, final SupportCity.ListEntity city) {
        TextView tv_simple_text_item = (TextView) holder.findView(R.id.tv_simple_text_item);
        tv_simple_text_item.setText(StringUtils.highlightByRegex(context2,city.getCcityname(),keyword,R.color.gjj_city_color, -1));
        tv_simple_text_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onCityClick(city);
                }
            }
        });
    }

    public void filter(List<SupportCity.ListEntity> city, String text) {
        if (!StringUtils.isBlank(text)){
            // Pattern.quote makes the typed text match literally, so a typed dot matches only a
            // dot in a name, not any character.
            keyword = Pattern.quote(text);
            if (!InputUtils.isEmpty(city)){
                List<SupportCity.ListEntity> filteredList = new ArrayList<>();
                Pattern pattern = Pattern.compile(keyword);
                Matcher matcher ;
                for (SupportCity.ListEntity c : city){
                    if (null!=c){
                        matcher = pattern.matcher(c.getCcityname());
                        if (matcher.find()){
                            filteredList.add(c);
                        }
                    }
                }
                // The list is cleared before setItems because setItems ignores an empty list.
                // Without the clear, a search with no matches would leave the previous results on
                // screen.
                clearItems();
                setItems(filteredList);
                notifyDataSetChanged();
            }
        }
    }

    public void clearItems() {
        if(!InputUtils.isEmpty(items)){
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnCityClickListener{
        void onCityClick(SupportCity.ListEntity city);
    }
}
