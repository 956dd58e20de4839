/*
 * Hosts an emoji grid in a popup pinned to the bottom of the window and tracks the soft keyboard
 * by watching layout changes on a root view. Once the listener is registered, each layout pass
 * measures the hidden screen area and resizes the popup to match. It also reports keyboard open
 * and close, and shows the popup if showWhenReady was called while the keyboard was closed.
 * registerKeyboardListener must be called first, or a deferred show never fires.
 */
package com.lormevio.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 表情面板：显示在软键盘的位置，点击表情回调 EmojiClickListener
 */
public class EmojiconsPopup extends PopupWindow {

    private final View rootView;
    private KeyboardListener keyboardListener;
    private EmojiGridPage.EmojiClickListener emojiListener;
    /**
     * Updated only by the layout listener, so it stays false until registerKeyboardListener has
     * run and a layout pass has happened.
     */
    private boolean keyboardOpen = false;
    /**
     * Set by showWhenReady while the keyboard is closed, and cleared just before the deferred show
     * so that show happens only once.
     */
    private boolean pendingShow = false;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        // This indirection lets setEmojiListener be set or changed after construction; taps made
        // before that are dropped.
        setContentView(new EmojiGridPage(context, Emojicon.DATA, new EmojiGridPage.EmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon emojicon) {
                if (emojiListener != null) {
                    emojiListener.onEmojiClick(emojicon);
                }
            }
        }));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Starting height is 255 dp in pixels, for example 765 px at density 3. The first measured
        // keyboard height replaces it.
        setHeight((int) (255 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * 监听根视图的布局变化来判断软键盘开合，面板高度取键盘高度
     */
    public void registerKeyboardListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Keyboard height is the gap between the full root height and the bottom of the
                // visible frame. For example, a root of 1920 with a visible bottom of 1100 gives
                // 820. The 100 px threshold keeps small gaps from counting as a keyboard.
                int keyboardHeight = rootView.getRootView().getHeight() - r.bottom;
                if (keyboardHeight > 100) {
                    setHeight(keyboardHeight);
                    // onKeyboardOpened fires only on the change from closed to open.
                    // onKeyboardClosed fires on every layout pass while the keyboard is down, not
                    // just once.
                    if (!keyboardOpen && keyboardListener != null) {
                        keyboardListener.onKeyboardOpened(keyboardHeight);
                    }
                    keyboardOpen = true;
                    if (pendingShow) {
                        pendingShow = false;
                        show();
                    }
                } else {
                    keyboardOpen = false;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardClosed();
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void setEmojiListener(EmojiGridPage.EmojiClickListener listener) {
        this.emojiListener = listener;
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /** 显示在窗口底部（键盘位置） */
    public void show() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** 键盘已打开则立即显示，否则等键盘打开后显示 */
    public void showWhenReady() {
        if (keyboardOpen) {
            show();
        } else {
            pendingShow = true;
        }
    }

    public interface KeyboardListener {
        void onKeyboardOpened(int keyboardHeight);

        void onKeyboardClosed();
    }
}
