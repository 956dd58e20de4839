/*
 * Callback pair: a refresh request, and delivery of a loaded home entry list.
 */
package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

public interface HomeEntryListener {
    void onRefresh();

    void onEntriesLoaded(List<GjjHomeEntryItemData> currentCountriyList);
}
