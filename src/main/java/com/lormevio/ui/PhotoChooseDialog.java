/*
 * Asks the user to take a photo or pick an existing one. A choice is reported to a ChooseListener
 * as 1 or 2, and backing out is reported to a CancelListener. The dialog is built in the
 * constructor but only displayed by setTitle, which also sets or hides the title. A choice
 * dismisses the dialog before notifying; pressing back or touching outside cancels it.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.StringUtils;

public class PhotoChooseDialog implements DialogInterface.OnCancelListener,View.OnClickListener
{
	private Context context;
	private Dialog dialog;
	private TextView titleView;
	private View titleLine;
	
	private ChooseListener chooseListener;
	private CancelListener cancelListener;
	
	public interface ChooseListener 
	{
		/**
		 *  1表示使用拍照 2表示使用已有照片
		 */
		void onChoose(int type);
	}
	
	public interface CancelListener
	{
		void onCancel();
	}
	
	public PhotoChooseDialog(Context context)
	{
		this.context = context;
		initView();
	}
	
	private void initView() 
	{
		View rootView = LayoutInflater.from(context).inflate(R.layout.photo_choose_dialog, null);
		titleView = (TextView) rootView.findViewById(R.id.choose_photo_title);
		titleLine = rootView.findViewById(R.id.line_title);
		rootView.findViewById(R.id.choose_photo_camero).setOnClickListener(this);
		rootView.findViewById(R.id.choose_photo_pic).setOnClickListener(this);
		
		dialog = new Dialog(context, R.style.gjjDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		dialog.setOnCancelListener(this);
	}
	
	public void setTitle(String title) 
	{
		// A blank title hides both the title text and its separator line.
		if (StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
		}
		// Showing is guarded, so repeated calls only update the title.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Runs only when the dialog is cancelled; the dismiss after a choice does not reach here, so a
	 * choice never also reports a cancel.
	 */
	public void onCancel(DialogInterface dialog) 
	{
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}

	public void onClick(View v) 
	{
		// Any click, including an unknown id, closes the dialog before the listener is told.
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.choose_photo_camero: //use camero
			if (chooseListener != null) {
				chooseListener.onChoose(1);
			}
			break;
		case R.id.choose_photo_pic: //use photo
			if (chooseListener != null) {
				chooseListener.onChoose(2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 用户选择相机或者照片时执行该方法
	 * @param l 回调
	 */
	public void setChooseListener(ChooseListener l)
	{
		this.chooseListener = l;
	}
	
	/**
	 *   用户取消时回调
	 * @param l
	 */
	public void setCancelListener(CancelListener l)
	{
		this.cancelListener = l;
	}
}
