/*
 * A loading dialog built in code. showLoading shows a spinner, finishLoading swaps to a done
 * message and closes after 800 ms, and dismissLoading closes at once. They share one main-thread
 * Handler whose pending close is cleared on show, dismiss or cancel, so a late close from an
 * earlier finishLoading cannot end a newer load.
 */
package com.lormevio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.util.AppUtils;

/**
 * 加载对话框：showLoading显示加载中；finishLoading显示“完成”，稍后关闭并回调DialogListener；
 * 用户取消（返回键）时回调CancelListener
 */
public class LoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageView;
    private CancelListener cancelListener;
    /**
     * Uses the main looper so the delayed close runs on the UI thread, whatever thread created the
     * dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = AppUtils.dpToPx(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        layout.addView(progressBar);
        messageView = new TextView(context);
        messageView.setPadding(0, padding / 2, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        // The back key cancels the dialog; touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Drops a pending finish so its DialogListener is not called after the user has
                // cancelled.
                handler.removeCallbacksAndMessages(null);
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setCancelCallback(CancelListener listener) {
        cancelListener = listener;
    }

    public void showLoading() {
        // Clearing first stops an earlier finishLoading from closing this new load.
        handler.removeCallbacksAndMessages(null);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText("加载中...");
        if (!isShowing()) {
            show();
        }
    }

    public void dismissLoading() {
        handler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 显示“完成”，稍后关闭对话框并回调listener
     */
    public void finishLoading(final DialogListener listener) {
        progressBar.setVisibility(View.GONE);
        messageView.setText("加载完成");
        // Each call posts its own close. A dismissLoading or cancel within the 800 ms removes it,
        // and the listener then never runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, 800);
    }

    public interface DialogListener {
        void onFinished();
    }

    public interface CancelListener {
        void onCancel();
    }
}
