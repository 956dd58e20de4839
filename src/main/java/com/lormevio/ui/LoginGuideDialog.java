/*
 * Shows a dialog with a title, a content text and one tappable row per guide item, and reports the
 * chosen item to an optional listener. The constructor inflates the layout and creates the dialog
 * once. setItems, setTitle and setContent fill it, and toggle shows or hides it. Tapping a row or
 * the close button dismisses the dialog.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.ui.picker.GuideItem;
import com.lormevio.ui.picker.OnOptionSelectedListener;

import java.util.List;

public class LoginGuideDialog<T extends GuideItem>
{
	private Context context;
	private Dialog dialog;
	private TextView titleView;
	private TextView contentView;
	private LinearLayout listLayout;
	/**
	 * Optional; when it is null, tapping a row just closes the dialog.
	 */
	private OnOptionSelectedListener<T> itemListener;
	
	
	public LoginGuideDialog(Context context)
	{
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.login_guide_dialog, null);
		titleView = (TextView) rootView.findViewById(R.id.guide_title);
		contentView = (TextView) rootView.findViewById(R.id.guide_content);
		listLayout = (LinearLayout) rootView.findViewById(R.id.guide_list_layout);
		rootView.findViewById(R.id.guide_dialog_close).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Uses the dialog field, which is assigned later in this constructor but before
				// any click can arrive.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.gjjDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
	}
	
	
	public void setItems(List<T> guideList) 
	{
		// A null or empty list leaves the existing rows unchanged.
		if (guideList == null || guideList.size() <= 0) {
			return;
		}
		// Rows are appended after any already present, so calling this twice shows both lists.
		for (int i = 0; i < guideList.size(); i++) 
		{
			View itemView = LayoutInflater.from(context).inflate(R.layout.list_login_guide_item, null);
			TextView guideItemView = (TextView) itemView.findViewById(R.id.guide_item_btn);
			guideItemView.setText(guideList.get(i).getItemContent());
			// The item is stored as the view's tag and cast back to T on click, so the listener
			// receives the original object.
			guideItemView.setTag(guideList.get(i));
			guideItemView.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if (itemListener != null) {
						itemListener.onOptionSelected(v, (T)v.getTag());
					}
					// Dismisses after notifying, whether or not a listener is set.
					dialog.dismiss();
				}
			});
			listLayout.addView(itemView);
		}
	}
	
	
	public void setTitle(String title) 
	{
		titleView.setText(title);
	}
	
	
	public void setContent(String content) {
		contentView.setText(content);
	}
	
	
	public void toggle() 
	{
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}
	
	
	public void setItemListener(OnOptionSelectedListener<T> listener) {
		itemListener = listener;
	}
	
}
