/*
 * A grid of home service entries on a RecyclerView. The list is copied at construction and on
 * setItems, and onCreateViewHolder picks one of three row layouts from the EntrysMode. Binding
 * loads each icon through EntryLauncher.resolveUri and sets the title. A tap hands the context,
 * the fragment manager and the item to EntryLauncher.handleEntryClick.
 */
package com.lormevio.push2;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.FundMainEntrysFragment;
import com.lormevio.util.EntryLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务入口网格，每项图标加标题，点击按入口配置跳转
 */
public class EntrysAdapter extends RecyclerView.Adapter<EntrysAdapter.EntryHolder> {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final FundMainEntrysFragment.EntrysMode mode;
    /**
     * An owned copy of the entries; callers' lists are not kept, so later changes to them have no
     * effect until setItems is called.
     */
    private final List<GjjHomeEntryItemData> items = new ArrayList<>();

    public EntrysAdapter(Context context, FragmentManager fragmentManager,
                         List<GjjHomeEntryItemData> items, FundMainEntrysFragment.EntrysMode mode) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mode = mode;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setItems(List<GjjHomeEntryItemData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Default and MultColor each get their own layout; any other mode, including null, uses
        // the third layout.
        if (mode == FundMainEntrysFragment.EntrysMode.Default) {
            layout = R.layout.list_home_entry_item;
        } else if (mode == FundMainEntrysFragment.EntrysMode.MultColor) {
            layout = R.layout.list_home_entry_item_2;
        } else {
            layout = R.layout.list_home_entry_item_3;
        }
        return new EntryHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        final GjjHomeEntryItemData item = items.get(position);
        holder.icon.setImageURI(EntryLauncher.resolveUri(context, item.getImg()));
        holder.desc.setText(item.getTitle());
        // The listener is replaced on each bind, so a recycled holder opens the entry it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryLauncher.handleEntryClick(context, fragmentManager, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView desc;

        /**
         * Views are looked up once per holder, so every layout chosen in onCreateViewHolder must
         * contain both IDs.
         */
        EntryHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.home_entry_item_icon);
            desc = (TextView) itemView.findViewById(R.id.home_entry_item_desc);
        }
    }
}
