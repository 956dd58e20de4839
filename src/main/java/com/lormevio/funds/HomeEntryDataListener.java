/*
 * Callback that hands a receiver the list of home entry items.
 */
package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

public interface HomeEntryDataListener {

    void onEntriesReceived(List<GjjHomeEntryItemData> entries);

}
