/*
 * Detects the soft keyboard opening or closing on an activity. A global layout listener on the
 * content view's first child compares the full window height with the visible display frame, and
 * notifies the caller only when the open state flips.
 */
package com.lormevio.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ConnectionUtil {

	public interface ConnectionListener {
		void onVisibilityChanged(boolean opened);
	}

	public static void addKeyboardListener(final Activity activity, final ConnectionListener listener) {
		if (activity == null || listener == null) {
			return;
		}

		final View rootView = getRootContentView(activity);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			private final Rect visibleFrame = new Rect();
			// The threshold is 100dp in pixels and is computed once per listener; the listener
			// keeps its own last state, so two registrations track state separately.
			private final int threshold = Math.round(AppUtils.dpToPx(activity, 100f));
			private boolean keyboardVisible = false;

			@Override
			public void onGlobalLayout() {
				rootView.getWindowVisibleDisplayFrame(visibleFrame);
				int displayHeight = visibleFrame.height();
				int windowHeight = rootView.getRootView().getHeight();
				// The keyboard counts as open when the hidden gap exceeds the threshold; with a
				// 300px threshold, a 1920px window showing 1100px leaves 820px and reads as open.
				boolean visible = windowHeight - displayHeight > threshold;
				if (visible != keyboardVisible) {
					keyboardVisible = visible;

					listener.onVisibilityChanged(keyboardVisible);
				}
			}
		});
	}
	
	/**
	 * Returns the first child of android.R.id.content, the root of the layout the activity set.
	 */
	private static View getRootContentView(Activity activity) {
		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		View contentChild = contentView.getChildAt(0);
		return contentChild;
	}
}
