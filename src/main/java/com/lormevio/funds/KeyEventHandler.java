/*
 * Lets an object handle a key code and event, returning a boolean.
 */
package com.lormevio.funds;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean onKey(int keyCode, KeyEvent keyEvent);
}
