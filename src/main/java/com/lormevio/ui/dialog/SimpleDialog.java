/*
 * A DialogFragment with one single-line input and Cancel and Confirm buttons, all built in
 * onCreateView. The buttons only call their listeners; closing is left to the caller, who can read
 * getInputText in the confirm callback and then dismiss.
 */
package com.lormevio.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormevio.util.AppUtils;

/**
 * 输入对话框：一个输入框，取消与确定两个按钮；按钮只回调监听，由调用方决定是否关闭
 */
public class SimpleDialog extends DialogFragment {
    private EditText inputView;
    /**
     * Set before the dialog is shown; while a listener is null, its button does nothing.
     */
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;

    public SimpleDialog setCancelListener(CancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public SimpleDialog setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    public String getInputText() {
        // inputView exists only after onCreateView, so this must not be called before the dialog
        // is shown; the result is trimmed.
        return inputView.getText().toString().trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar. It has to run here, before the fragment's view becomes the
        // dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getActivity();
        int padding = AppUtils.dpToPx(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        inputView = new EditText(context);
        inputView.setSingleLine();
        inputView.setHint("请输入");
        // The fixed 260 dp input width sets the dialog's width.
        root.addView(inputView, new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 260), LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                }
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirmClick();
                }
            }
        });
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    public interface CancelListener {
        void onCancelClick();
    }

    public interface ConfirmListener {
        void onConfirmClick();
    }
}
