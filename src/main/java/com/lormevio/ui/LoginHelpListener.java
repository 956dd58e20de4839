/*
 * Callback for a changed list of help entries and for closing.
 */
package com.lormevio.ui;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

public interface LoginHelpListener
{
	void onHelpListChanged(List<GjjHomeEntryItemData> list);
	void onClose();
}
