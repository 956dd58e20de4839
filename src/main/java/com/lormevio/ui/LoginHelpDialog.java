/*
 * Shows a list of help entries in a dialog; tapping an entry opens it through EntryLauncher and
 * closes the dialog. The dialog is built lazily on the first showHelp call with a non-empty list.
 * Later calls act as a toggle: they dismiss the dialog if it is open, or else rebuild the rows
 * from the new list and show it again.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundhuaian.R;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.InputUtils;

import java.util.List;

public class LoginHelpDialog 
{
	private Context context;
	private Dialog dialog;
	private LinearLayout helpContainer;

	public LoginHelpDialog(Context context)
	{
		this.context = context;
	}
	
	public void showHelp(List<GjjHomeEntryItemData> myhelpList) 
	{
		// When InputUtils reports the list empty, nothing happens, even if the dialog is open.
		if (InputUtils.isEmpty(myhelpList)) {
			return;
		}
		
		if (dialog == null) {
			View rootView = LayoutInflater.from(context).inflate(R.layout.gjj_account_login_help_dialog, null);
			helpContainer = (LinearLayout) rootView.findViewById(R.id.login_help);
			addHelpItems(myhelpList);
			
			dialog = new Dialog(context, R.style.gjjDialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(rootView);
			dialog.show();
		} else if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			// Old rows and dividers are cleared before the new list is added.
			helpContainer.removeAllViewsInLayout();
			addHelpItems(myhelpList);
			dialog.show();
		}
	}

	private void addHelpItems(List<GjjHomeEntryItemData> myhelpList) 
	{
		for (int index = 0; index < myhelpList.size(); index++) 
		{
			TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.login_help_item, null);
			item.setText(myhelpList.get(index).getTitle());
			final GjjHomeEntryItemData itemData = myhelpList.get(index);
			item.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					EntryLauncher.handleEntryClick(context, null, itemData);	
					dialog.dismiss();
				}
			});
			
			helpContainer.addView(item);
			// A 1px divider follows every row but the last; for example, 3 items yield 5 child
			// views.
			if (index < myhelpList.size() - 1) {
				View line = new View(context);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setBackgroundResource(R.color.gjj_divider);
				line.setLayoutParams(lineParams);
				helpContainer.addView(line);
			}
		}
	}
}
